package zenvetia.crypto.asn1;

/**
 * POJO for decoding / encoding Asn1 BMP (UTF-16BE) strings.
 */
public class BMPString extends Primitive {

	/**
	 * default constructor to be used prior to decoding or encoding
	 */
	public BMPString() {
		tagNum = 30;
	}

	/**
	 *  decodes an Asn1 BMP string as described by Asn1.decode()
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		BMPString retval = new BMPString();
		retval.doDecode(encoded, marks);
		return retval;
	}

	/**
	 * returns the textual name
	 */
	public String getName() {
		return new String(contents, java.nio.charset.StandardCharsets.UTF_16BE);
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.print("BMP STRING ");
		System.out.println(getName());
	}

}
