/*
 * Reads the URI from an issuing distribution point extension by taking the first element of the
 * value SEQUENCE and that element's first inner element, both cast as Explicit, then the content
 * bytes of the first entry inside. getIssuingDistributionPoint turns those bytes into a String
 * with the platform default charset.
 */
package zenvetia.crypto.x509.ext;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.Extension;

public class IssuingDistributionPoint extends Extension
{
	private byte[] issuingDistributionPoint;
	
	public IssuingDistributionPoint(byte[] encoded) throws Asn1Exception {
		super(encoded);
		Sequence seq = (Sequence)Asn1.decode(this.value);
		Vector comps = seq.getComponents();
		
		
		Explicit exp = (Explicit)comps.elementAt(0);
		exp = (Explicit)exp.getComponents().elementAt(0);
		
		Primitive imp = (Primitive)exp.getComponents().elementAt(0);
		this.issuingDistributionPoint = imp.getBytes();
	}

	public String getIssuingDistributionPoint() {
		return new String(issuingDistributionPoint);
	}

}
