/*
 * Pairs an AlgorithmId with public key bytes carried in a BIT STRING, either built from those two
 * values or decoded from DER bytes or from a parsed Sequence.
 */
package zenvetia.crypto.x509;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Sequence;

/**
 * <p>Title: SubjectPublicKeyInfo</p>
 * <p>Description: Class for SubjectPublicKeyInfo.</p>
 */
public class SubjectPublicKeyInfo extends Sequence {
	private AlgorithmId algoId;
	private byte[] encodedKey;

	public SubjectPublicKeyInfo(AlgorithmId algoId, byte[] encodedKey) {
		this.algoId = algoId;
		addComponent(algoId);
		this.encodedKey = encodedKey;
		addComponent(new BitString(encodedKey));
	}

	public SubjectPublicKeyInfo(byte[] encoded) throws Asn1Exception {
		try {
			// Any failure here, including a wrong element type or too few elements, becomes an
			// Asn1Exception with a fixed message.
			doDecode(encoded);
			algoId = new AlgorithmId(((Sequence) components.elementAt(0)).encode());
			encodedKey = ((BitString) components.elementAt(1)).getBytes();
		} catch (Exception _e) {
			throw new Asn1Exception("Failed in SubjectPublicKeyInfo decoding.");
		}
	}

	public SubjectPublicKeyInfo(Object obj) throws Asn1Exception {
		Sequence seq = null;
		if (obj instanceof Sequence) {
			seq = (Sequence) obj;
			// Decodes the sequence's own encoding, then takes the given sequence's component
			// vector; anything other than a Sequence is rejected.
			doDecode(seq.encode());
			components = seq.getComponents();
			algoId = new AlgorithmId(components.elementAt(0));
			encodedKey = ((BitString) components.elementAt(1)).getBytes();
		} else
			throw new Asn1Exception("Bad SubjectPublicKeyInfo info");
	}

	public byte[] getEncodedKey() {
		return encodedKey;
	}

	public AlgorithmId getAlgorithmId() {
		return algoId;
	}
}
