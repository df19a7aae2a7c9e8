package zenvetia.crypto.asn1;

/**
 * a constructed tagged component, e.g. [0] EXPLICIT; decoding also gives
 * this class for every constructed context-specific element, with the
 * inner elements as components.
 */
public class Explicit extends Constructed {

	/**
	 * constructs a context-specific [0] tag; callers set the tag afterwards
	 */
	public Explicit() {
		classType = (byte) 0x80;
		tagNum = 0;
		typeName = "EXPLICIT";
	}

	/**
	 * constructs a tag of the given class and number, e.g. ((byte)0x80, 0) for [0]
	 */
	public Explicit(byte tagClass, int tagNumber) {
		classType = tagClass;
		tagNum = tagNumber;
		typeName = "EXPLICIT";
	}

	/**
	 * decodes a constructed tagged element and keeps its class and tag number
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		int id = encoded[marks[0]] & 0xFF;
		Explicit retval = new Explicit();
		retval.doDecode(encoded, marks);
		retval.tagNum = id & 0x1F;
		retval.classType = (byte) (id & 0xC0);
		return retval;
	}

	/**
	 * returns the first component, or null if there is none
	 */
	public Asn1 getComponent() {
		if (components.size() == 0)
			return null;
		return (Asn1) components.elementAt(0);
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.println("[" + tagNum + "]");
		for (int i = 0; i < components.size(); i++)
			((Asn1) components.elementAt(i)).info(depth);
	}

}
