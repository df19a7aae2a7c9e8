/*
 * Decodes a CRLNumber extension. The Extension superclass splits out the extension value, and that
 * value is read as one ASN.1 INTEGER, kept as a BigInteger for toString.
 */
package zenvetia.crypto.x509.ext;

import java.math.BigInteger;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.x509.Extension;

/**
 * CRLNumber ::= INTEGER (0..MAX)
 */
public class CRLNumber extends Extension
{
	private BigInteger crlNumber;

	public CRLNumber(byte[] encoded) throws Asn1Exception {
		super(encoded);
		// If the value does not decode as an INTEGER, the cast throws ClassCastException rather
		// than Asn1Exception.
		crlNumber = ((zenvetia.crypto.asn1.Integer)Asn1.decode(this.value)).getBigInteger();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CRLNumber extension:\n");
		sb.append("\t" + crlNumber + "\n");
		return sb.toString();
	}
}
