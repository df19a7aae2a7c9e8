package zenvetia.crypto.asn1;

/**
 * POJO for decoding / encoding the Asn1 NULL.
 */
public class Null extends Primitive {

	/**
	 * constructs a NULL (05 00)
	 */
	public Null() {
		tagNum = 5;
		contents = new byte[0];
	}

	/**
	 *  decodes an Asn1 NULL as described by Asn1.decode()
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		Null retval = new Null();
		retval.doDecode(encoded, marks);
		return retval;
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.println("NULL");
	}

}
