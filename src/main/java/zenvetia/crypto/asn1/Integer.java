package zenvetia.crypto.asn1;

import java.math.BigInteger;

/**
 * POJO for decoding / encoding Asn1 integers.
 */
public class Integer extends Primitive {

	/**
	 * default constructor to be used prior to decoding or encoding
	 */
	public Integer() {
		tagNum = 2;
	}

	/**
	 * constructs a wrapper for an int value
	 */
	public Integer(int value) {
		this(BigInteger.valueOf(value));
	}

	/**
	 * constructs a wrapper for a BigInteger value
	 */
	public Integer(BigInteger value) {
		tagNum = 2;
		// minimal two's complement, as DER requires
		contents = value.toByteArray();
	}

	/**
	 *  decodes an Asn1 integer as described by Asn1.decode()
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		Integer retval = new Integer();
		retval.doDecode(encoded, marks);
		return retval;
	}

	/**
	 * returns the value
	 */
	public BigInteger getBigInteger() {
		return new BigInteger(contents);
	}

	/**
	 * returns the value as an int (low 32 bits)
	 */
	public int getInt() {
		return getBigInteger().intValue();
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.println("INTEGER " + getBigInteger());
	}

}
