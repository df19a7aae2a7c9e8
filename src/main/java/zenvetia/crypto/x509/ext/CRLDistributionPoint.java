/*
 * Reads the URI of a CRL distribution point extension into value, replacing the raw extension
 * bytes. Each distribution point is a SEQUENCE whose first element is expected to be a [0] name
 * holding a [0] full name, and the content bytes of its first entry are kept.
 * getCRLDistributionPoint and toString turn those bytes into a String with the platform default
 * charset. The byte-array constructor picks a point by its content and falls back on errors; the
 * Object constructor picks by count.
 */
package zenvetia.crypto.x509.ext;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.Extension;

public class CRLDistributionPoint extends Extension
{
	public CRLDistributionPoint() {}
	
	public CRLDistributionPoint(byte[] encoded) throws Asn1Exception {
		super(encoded);
		
		Sequence seq1 = null;
		Vector comp1 = null;
		try {
			seq1 = (Sequence)Asn1.decode(this.value);
			comp1 = seq1.getComponents();
			
			Sequence seq2 = (Sequence)comp1.elementAt(0);
			Vector comp2 = seq2.getComponents();
			
			Explicit exp =(Explicit) comp2.elementAt(0);
			if ( exp.getTagNumber() == 0) {
				// Each explicit level is re-encoded and decoded again so that its inner element
				// can be read as a new ASN.1 object.
				Explicit exp1 = (Explicit)Asn1.decode(exp.getComponent().encode());
				if ( exp1.getTagNumber() == 0 ) {
					Primitive dummy = (Primitive)Asn1.decode(exp1.getComponent().encode());
					this.value = dummy.getBytes();
				}
			}
			
			// If either tag is not [0], value still holds the whole extension value, and that is
			// what is tested here.
			String crl = new String(this.value);
			
			// Prefer the second distribution point when the first one is this host
			if (crl.indexOf("http://mca.crl-host.example:4700") > -1){
				try{
					seq2 = (Sequence)comp1.elementAt(1);
					comp2 = seq2.getComponents();
							
					exp =(Explicit) comp2.elementAt(0);
					if ( exp.getTagNumber() == 0) {
						Explicit exp1 = (Explicit)Asn1.decode(exp.getComponent().encode());
						if ( exp1.getTagNumber() == 0 ) {
							Primitive dummy = (Primitive)Asn1.decode(exp1.getComponent().encode());
							this.value = dummy.getBytes();
						}
					}
				} catch(Exception ex){
				}
			}
			
		} catch(Exception ex){
			// Any failure on the first point lands here and the second point is tried instead; if
			// comp1 was never set or this also fails, value keeps whatever it held.
			try{
				Sequence seq2 = (Sequence)comp1.elementAt(1);
				Vector comp2 = seq2.getComponents();
						
				Explicit exp =(Explicit) comp2.elementAt(0);
				if ( exp.getTagNumber() == 0) {
					Explicit exp1 = (Explicit)Asn1.decode(exp.getComponent().encode());
					if ( exp1.getTagNumber() == 0 ) {
						Primitive dummy = (Primitive)Asn1.decode(exp1.getComponent().encode());
						this.value = dummy.getBytes();
					}
				}
			} catch(Exception ex2){
			}
		}
	}
	
	/** <DT>Description.<DD> CRLDistributionPoint extension object(OID, Value) */
	public CRLDistributionPoint(Object obj) throws Asn1Exception {
		super(obj);
		
		Sequence seqCRLDistributionPointValue = (Sequence)Asn1.decode(this.value);
		
		Vector vector = seqCRLDistributionPointValue.getComponents();
		// With one point its URI is taken, and with two points the second one's is; any other
		// count throws.
		if ( vector.size() == 1 ) {
			Sequence seqSubRoot = (Sequence)vector.elementAt(0);
			Explicit explicit = (Explicit)seqSubRoot.getComponents().elementAt(0);
			Explicit expInner = (Explicit)explicit.getComponents().elementAt(0);
			Primitive primCrlDP = (Primitive) expInner.getComponents().elementAt(0);
			
			this.value = primCrlDP.getBytes();
		}
		else if ( vector.size() == 2 ) {
			Sequence seqSubRoot = (Sequence)vector.elementAt(1);
			Explicit explicit = (Explicit)seqSubRoot.getComponents().elementAt(0);
			Explicit expInner = (Explicit)explicit.getComponents().elementAt(0);
			Primitive primCrlDP = (Primitive) expInner.getComponents().elementAt(0);
			
			this.value = primCrlDP.getBytes();
		}
		else throw new Asn1Exception("Bad CRLDistributionPoint info...");
	}
	
	public String getCRLDistributionPoint() {
		return new String(this.value);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nCRL Distribution Point extension:\n");
		sb.append("\t" + new String(this.value) + "\n");
		
		return sb.toString();
	}
}
