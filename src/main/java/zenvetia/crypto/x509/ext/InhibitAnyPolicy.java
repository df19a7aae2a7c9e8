/*
 * Decodes the inhibit any policy extension value as one ASN.1 INTEGER and keeps it as an int: the
 * content bytes go through BigInteger, whose intValue keeps only the low 32 bits.
 */
package zenvetia.crypto.x509.ext;

import java.math.BigInteger;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.x509.Extension;

public class InhibitAnyPolicy extends Extension {

	private int intInhibitAnyPolicy;
	
	public InhibitAnyPolicy(Object obj) throws Asn1Exception {
		super(obj);
		
		zenvetia.crypto.asn1.Integer skipCerts = (zenvetia.crypto.asn1.Integer)Asn1.decode(this.value);
		byte [] intValue = skipCerts.getBytes();
		intInhibitAnyPolicy = new BigInteger(intValue).intValue();
	}
	
	public int getInhibitAnyPolicy() {
		return intInhibitAnyPolicy;
	}

}
