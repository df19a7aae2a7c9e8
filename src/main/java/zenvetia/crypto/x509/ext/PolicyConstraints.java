/*
 * Reads a policy-constraints extension whose value is a SEQUENCE of up to two context-tagged
 * integers, [0] and [1], into two int fields that the getters return.
 */
package zenvetia.crypto.x509.ext;

import java.math.BigInteger;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.Extension;

public class PolicyConstraints extends Extension {
	private int intRequireExplicitPolicy;
	private int intInhibitPolicyMapping;
	
	public PolicyConstraints(Object obj) throws Asn1Exception{
		super(obj);
		Sequence seq = (Sequence) Asn1.decode(value);
		Vector vec = seq.getComponents();
		// A field missing from the sequence stays 0, so a missing field and an explicit 0 read the
		// same. A repeated tag overwrites the earlier value, and any other tag rejects the whole
		// extension.
		for (int i = 0; i < vec.size(); i++){
			Asn1 asn = (Asn1) vec.get(i);
			if (asn.getTagNumber() == 0){
				Primitive imp = (Primitive) asn;
				byte[] intValue = imp.getBytes();
				// Content bytes are read as a signed big-endian integer, so {0x03} gives 3;
				// intValue keeps only the low 32 bits.
				intRequireExplicitPolicy = new BigInteger(intValue).intValue();
			}
			else if (asn.getTagNumber() == 1){
				Primitive imp = (Primitive) asn;
				byte[] intValue = imp.getBytes();
				intInhibitPolicyMapping = new BigInteger(intValue).intValue();
			} else
				throw new Asn1Exception("Bad PolicyConstraints info...");
		}
	}
	public int getRequireExplicitPolicy(){
		return intRequireExplicitPolicy;
	}
	public int getInhibitPolicyMapping(){
		return intInhibitPolicyMapping;
	}
}
