package zenvetia.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * a base class for constructed ASN1 data (SEQUENCE, SET, tagged
 * wrappers) that holds its components in order.
 */
public class Constructed extends Asn1 {

	protected Vector components = new Vector();

	/**
	 * returns the components (the live vector)
	 */
	public Vector getComponents() {
		return components;
	}

	/**
	 * appends a component
	 */
	public void addComponent(Asn1 component) {
		components.addElement(component);
	}

	/**
	 * decodes the first complete element of encoded into this object's
	 * components; the identifier octet is not checked and bytes after the
	 * element are ignored.
	 */
	protected void doDecode(byte[] encoded) throws Asn1Exception {
		doDecode(encoded, new int[] { 0, encoded.length });
	}

	/**
	 * decodes the element at marks[0]: every TLV of its contents becomes a
	 * component; marks[1] is set just past the element.
	 */
	protected void doDecode(byte[] encoded, int[] marks) throws Asn1Exception {
		int start = marks[0];
		int info = Asn1.decodeLengthOctets(encoded, marks);
		if (info < 0)
			throw new Asn1Exception("bad length at " + start);
		int end = marks[1];
		Vector comps = new Vector();
		int[] sub = new int[2];
		for (int pos = info; pos < end; pos = sub[1]) {
			sub[0] = pos;
			sub[1] = end;
			comps.addElement(Asn1.decode(encoded, sub));
		}
		components = comps;
		marks[1] = end;
	}

	/**
	 * concatenates the encodings of the components in order
	 */
	protected byte[] doContents() throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < components.size(); i++)
			out.write(((Asn1) components.elementAt(i)).encode());
		return out.toByteArray();
	}

	protected void doTag(byte[] encoding) {
		encoding[0] = (byte) (tagNum | classType | 0x20);
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.println(typeName);
		for (int i = 0; i < components.size(); i++)
			((Asn1) components.elementAt(i)).info(depth);
	}

}
