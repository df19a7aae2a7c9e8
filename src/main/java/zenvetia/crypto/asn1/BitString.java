package zenvetia.crypto.asn1;

/**
 * POJO for decoding / encoding Asn1 bit strings. The contents keep the
 * leading unused-bits octet, so decoded data re-encodes unchanged.
 */
public class BitString extends Primitive {

	/**
	 * default constructor to be used prior to decoding or encoding
	 */
	public BitString() {
		tagNum = 3;
	}

	/**
	 * constructs a bit string of whole octets (no unused bits)
	 */
	public BitString(byte[] data) {
		tagNum = 3;
		contents = new byte[data.length + 1];
		System.arraycopy(data, 0, contents, 1, data.length);
	}

	/**
	 *  decodes an Asn1 bit string as described by Asn1.decode()
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		BitString retval = new BitString();
		retval.doDecode(encoded, marks);
		return retval;
	}

	/**
	 * returns the bit string data without the unused-bits octet
	 */
	public byte[] getBytes() {
		if (contents == null)
			return null;
		if (contents.length == 0)
			return new byte[0];
		byte[] data = new byte[contents.length - 1];
		System.arraycopy(contents, 1, data, 0, data.length);
		return data;
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.print("BIT STRING ");
		printHex(getBytes());
	}

}
