package zenvetia.crypto.asn1;

/**
 * POJO for decoding / encoding Asn1 booleans.
 */
public class Boolean extends Primitive {

	/**
	 * default constructor to be used prior to decoding or encoding
	 */
	public Boolean() {
		tagNum = 1;
	}

	/**
	 * constructs a boolean; any non-zero value is TRUE, encoded as 0xFF (DER)
	 */
	public Boolean(int value) {
		tagNum = 1;
		contents = new byte[] { (byte) (value != 0 ? 0xFF : 0x00) };
	}

	/**
	 *  decodes an Asn1 boolean as described by Asn1.decode()
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		Boolean retval = new Boolean();
		retval.doDecode(encoded, marks);
		return retval;
	}

	/**
	 * returns the value
	 */
	public boolean getTruth() {
		return contents != null && contents.length > 0 && contents[0] != 0;
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.println("BOOLEAN " + getTruth());
	}

}
