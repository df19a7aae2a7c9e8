package zenvetia.crypto.asn1;

/**
 * POJO for decoding / encoding Asn1 octet strings.
 */
public class OctetString extends Primitive {

	/**
	 * constructor to be used prior to decoding or encoding
	 */
	public OctetString() {
		// Universal tag 4 is OCTET STRING; doTag writes it into the identifier octet.
		tagNum = 4;
	}

	/**
	 * constructs an OctetString wrapper around some
	 * octet bytes
	 */
	public OctetString(byte[] in) {
		tagNum = 4;
		// Keeps the caller's array itself, not a copy, so later changes to it show through
		// getContents.
		contents = in;
	}
	
	/**
	 *  decodes encoded ASN1 octet string back into its components
	 * as described by Asn1.decode(), suitable for cloning in
	 * an AbstractFactory
	 */
	static public Asn1 decode(byte[] encoded, int[] marks) throws Asn1Exception {
		OctetString retval = new OctetString();
		retval.doDecode(encoded, marks);
		return retval;
	}
	
	/**
	 * returns the raw contents of the octet string
	 */
	public byte[] getContents() {
		return contents;
	}
	
	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.print("OCTET STRING ");
		printHex(contents);
	}


}
