package zenvetia.crypto.asn1;

/**
 * POJO for decoding / encoding Asn1 IA5 (ASCII) strings.
 */
public class IA5String extends Primitive {

	/**
	 * default constructor to be used prior to decoding or encoding
	 */
	public IA5String() {
		tagNum = 22;
	}

	/**
	 *  decodes an Asn1 IA5 string as described by Asn1.decode()
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		IA5String retval = new IA5String();
		retval.doDecode(encoded, marks);
		return retval;
	}

	/**
	 * returns the textual name
	 */
	public String getName() {
		return new String(contents, java.nio.charset.StandardCharsets.US_ASCII);
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.print("IA5 STRING ");
		System.out.println(getName());
	}

}
