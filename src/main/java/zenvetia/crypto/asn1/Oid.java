package zenvetia.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * POJO for decoding / encoding Asn1 object identifiers.
 */
public class Oid extends Primitive {

	private static final BigInteger FORTY = BigInteger.valueOf(40);

	/**
	 * default constructor to be used prior to decoding or encoding
	 */
	public Oid() {
		tagNum = 6;
	}

	/**
	 * constructs an object identifier from its dotted form, e.g. "1.2.840.113549"
	 */
	public Oid(String oid) {
		tagNum = 6;
		StringTokenizer st = new StringTokenizer(oid, ".");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// the first two arcs share one sub-identifier: 40 * first + second
		BigInteger first = new BigInteger(st.nextToken().trim());
		BigInteger second = new BigInteger(st.nextToken().trim());
		writeArc(out, first.multiply(FORTY).add(second));
		while (st.hasMoreTokens())
			writeArc(out, new BigInteger(st.nextToken().trim()));
		contents = out.toByteArray();
	}

	/**
	 * writes one sub-identifier in base 128, high bit set on all but the last octet
	 */
	private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
		int groups = (arc.bitLength() + 6) / 7;
		if (groups == 0)
			groups = 1;
		for (int i = groups - 1; i >= 0; i--) {
			int b = arc.shiftRight(7 * i).intValue() & 0x7F;
			out.write(i > 0 ? (b | 0x80) : b);
		}
	}

	/**
	 *  decodes an Asn1 object identifier as described by Asn1.decode()
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		Oid retval = new Oid();
		retval.doDecode(encoded, marks);
		return retval;
	}

	/**
	 * returns the dotted form, e.g. "1.2.840.113549"
	 */
	public String getOid() {
		StringBuffer sb = new StringBuffer();
		BigInteger arc = BigInteger.ZERO;
		boolean first = true;
		for (int i = 0; i < contents.length; i++) {
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(contents[i] & 0x7F));
			if ((contents[i] & 0x80) != 0)
				continue;
			if (first) {
				// 0.x and 1.x take values below 80, everything above is 2.x
				int a = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				sb.append(a).append('.').append(arc.subtract(BigInteger.valueOf(40L * a)));
				first = false;
			} else {
				sb.append('.').append(arc);
			}
			arc = BigInteger.ZERO;
		}
		return sb.toString();
	}

	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.println("OBJECT IDENTIFIER " + getOid());
	}

}
