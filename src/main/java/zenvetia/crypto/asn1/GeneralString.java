package zenvetia.crypto.asn1;

/**
 * POJO for decoding Asn1 general strings (raw contents).
 */
public class GeneralString extends Primitive {

	/**
	 * default constructor to be used prior to decoding
	 */
	public GeneralString() {
		tagNum = 27;
	}

	/**
	 *  decodes an Asn1 general string as described by Asn1.decode()
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		GeneralString retval = new GeneralString();
		retval.doDecode(encoded, marks);
		return retval;
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.print("GENERAL STRING ");
		System.out.println(new String(contents));
	}

}
