package zenvetia.crypto.asn1;

import java.io.IOException;

/**
 * the base class of every ASN1 component: holds the tag and the DER
 * encoding, builds the DER encoding from the contents and decodes DER
 * back into a tree of components.
 * <P>
 * marks[] used by decode: on entry marks[0] is the offset of the
 * identifier octet and marks[1] the end of the region that holds the
 * element; on return marks[1] is the offset just past the element.
 */
public abstract class Asn1 {

	/** the last DER encoding built (or preset by an IMPLICIT copy) */
	protected byte[] encoded;

	/** tag number, the low five bits of the identifier octet */
	protected int tagNum;

	/** class bits as in the identifier octet: 0x00, 0x40, 0x80 or 0xC0 */
	protected byte classType;

	/** indentation level used by info() */
	protected int depth;

	/** label printed by info() for constructed types */
	protected String typeName;

	/**
	 * decodes the first complete DER element of encoded; bytes after it
	 * are ignored.
	 */
	public static Asn1 decode(byte[] encoded) throws Asn1Exception {
		if (encoded == null)
			throw new Asn1Exception("no data to decode");
		return decode(encoded, new int[] { 0, encoded.length });
	}

	/**
	 * decodes the element whose identifier octet is at marks[0] into the
	 * matching component class; on return marks[1] is the offset just past
	 * the element.
	 */
	public static Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		int start = marks[0];
		int limit = marks[1];
		if (limit <= start || limit > encoded.length)
			limit = encoded.length;
		if (start < 0 || start >= limit)
			throw new Asn1Exception("truncated data at " + start);
		marks[1] = limit;

		int id = encoded[start] & 0xFF;
		// High tag numbers (tag bits all set) are not supported.
		if ((id & 0x1F) == 0x1F)
			throw new Asn1Exception("unsupported tag " + id + " at " + start);

		Asn1 retval;
		if ((id & 0x20) != 0) {
			if ((id & 0xC0) == 0) {
				if ((id & 0x1F) == 16)
					retval = Sequence.decode(encoded, marks);
				else if ((id & 0x1F) == 17)
					retval = SetOf.decode(encoded, marks);
				else
					throw new Asn1Exception("Unknown constructed universal tag " + (id & 0x1F));
			} else {
				// every constructed context-specific, application or private element
				retval = Explicit.decode(encoded, marks);
			}
		} else {
			retval = Primitive.decode(encoded, marks);
		}
		// A bad or overrunning length leaves marks[1] without progress.
		if (marks[1] <= start || marks[1] > limit)
			throw new Asn1Exception("bad length at " + start);
		return retval;
	}

	/**
	 * reads the length octets of the element at marks[0]; returns the offset
	 * of the first contents octet and sets marks[1] just past the contents.
	 * A malformed, indefinite or overrunning length returns -1 and sets
	 * marks[1] to -1.
	 */
	static int decodeLengthOctets(byte[] encoded, int[] marks) {
		int limit = marks[1];
		if (limit <= marks[0] || limit > encoded.length)
			limit = encoded.length;
		marks[1] = -1;
		int i = marks[0] + 1;
		if (marks[0] < 0 || i >= limit)
			return -1;
		int len = encoded[i++] & 0xFF;
		if (len == 0x80)
			return -1; // indefinite length is not supported
		if (len > 0x80) {
			int n = len & 0x7F;
			if (n > 4 || n > limit - i)
				return -1;
			len = 0;
			for (; n > 0; n--)
				len = (len << 8) | (encoded[i++] & 0xFF);
			if (len < 0)
				return -1;
		}
		if (len > limit - i)
			return -1;
		marks[1] = i + len;
		return i;
	}

	/**
	 * builds the DER encoding from the tag and the current contents
	 */
	public byte[] encode() {
		byte[] body;
		try {
			body = doContents();
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
		if (body == null) {
			// an IMPLICIT copy keeps its preset encoding
			if (encoded != null)
				return encoded;
			body = new byte[0];
		}
		int len = body.length;
		int n = 0;
		for (int l = len; l > 0; l >>>= 8)
			n++;
		int head = (len < 0x80) ? 2 : 2 + n;
		byte[] out = new byte[head + len];
		doTag(out);
		if (len < 0x80) {
			out[1] = (byte) len;
		} else {
			out[1] = (byte) (0x80 | n);
			for (int i = 0; i < n; i++)
				out[1 + n - i] = (byte) (len >>> (8 * i));
		}
		System.arraycopy(body, 0, out, head, len);
		encoded = out;
		return out;
	}

	/**
	 * returns the contents octets
	 */
	protected abstract byte[] doContents() throws IOException;

	/**
	 * writes the identifier octet into encoding[0]
	 */
	protected abstract void doTag(byte[] encoding);

	/**
	 * prints the component tree to System.out, indented by dep
	 */
	public abstract void info(int dep);

	/**
	 * returns the tag number
	 */
	public int getTagNumber() {
		return tagNum;
	}

	/**
	 * sets the tag number (IMPLICIT tagging)
	 */
	public void setTagNumber(int tagNumber) {
		tagNum = tagNumber;
	}

	/**
	 * sets the class bits, e.g. (byte)0x80 for context-specific (IMPLICIT tagging)
	 */
	public void setTagClass(byte tagClass) {
		classType = tagClass;
	}

	/**
	 * prints depth tabs for info()
	 */
	protected void spit() {
		for (int i = 0; i < depth; i++)
			System.out.print("\t");
	}

}
