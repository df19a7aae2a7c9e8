package zenvetia.crypto.asn1;

/**
 * POJO for decoding / encoding Asn1 generalized time
 * (YYYYMMDDHHMMSS[.f]Z); getBytes() gives the ASCII text.
 */
public class GeneralizedTime extends Primitive {

	/**
	 * default constructor to be used prior to decoding or encoding
	 */
	public GeneralizedTime() {
		tagNum = 24;
	}

	/**
	 *  decodes an Asn1 generalized time as described by Asn1.decode()
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		GeneralizedTime retval = new GeneralizedTime();
		retval.doDecode(encoded, marks);
		return retval;
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.print("GENERALIZED TIME ");
		System.out.println(new String(contents));
	}

}
