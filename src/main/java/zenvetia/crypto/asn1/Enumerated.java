package zenvetia.crypto.asn1;

import java.math.BigInteger;

/**
 * POJO for decoding / encoding Asn1 enumerated values.
 */
public class Enumerated extends Primitive {

	/**
	 * default constructor to be used prior to decoding or encoding
	 */
	public Enumerated() {
		tagNum = 10;
	}

	/**
	 *  decodes an Asn1 enumerated value as described by Asn1.decode()
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		Enumerated retval = new Enumerated();
		retval.doDecode(encoded, marks);
		return retval;
	}

	/**
	 * returns the value
	 */
	public int getInt() {
		return new BigInteger(contents).intValue();
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.println("ENUMERATED " + getInt());
	}

}
