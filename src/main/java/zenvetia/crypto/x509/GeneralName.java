package zenvetia.crypto.x509;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;

/**
 * <p>Title: GeneralName</p>
 * <p>Description: Class for GeneralName. String forms (rfc822Name [1], dNSName [2],
 * uniformResourceIdentifier [6]) are kept as IMPLICIT primitives; directoryName [4] is read as
 * an SGX500Name.</p>
 */
public class GeneralName extends Primitive {
	private String name;

	/**
	 * @param tag context tag of the choice, e.g. 1 = rfc822Name
	 * @param name IA5 text of the name
	 */
	public GeneralName(int tag, String name) {
		this.name = name;
		setTagClass((byte) 0x80);
		setTagNumber(tag);
		contents = name.getBytes();
	}

	/**
	 * Decodes one GeneralName. A bare Name SEQUENCE (the contents of [4] as
	 * AuthorityKeyIdentifier passes it) is taken as a directoryName. Constructed names keep
	 * their encoding as given.
	 */
	public GeneralName(byte[] encoded) throws Asn1Exception {
		Asn1 asn1 = Asn1.decode(encoded);

		setTagClass((byte) 0x80);
		setTagNumber(asn1.getTagNumber());

		if (asn1 instanceof Sequence) {
			setTagNumber(4);
			name = new SGX500Name(asn1.encode()).getName();
			this.encoded = asn1.encode();
		}
		else if (asn1 instanceof Explicit) {
			if (asn1.getTagNumber() == 4)
				name = new SGX500Name(((Explicit) asn1).getComponent().encode()).getName();
			this.encoded = asn1.encode();
		}
		else {
			contents = ((Primitive) asn1).getBytes();
			name = new String(contents);
		}
	}

	/**
	 * @return the text of the name; a directoryName in the SGX500Name form, null for other
	 * constructed choices
	 */
	public String getName() {
		return name;
	}
}
