package zenvetia.crypto.asn1;

/**
 * POJO for decoding / encoding Asn1 visible strings.
 */
public class VisibleString extends Primitive {

	/**
	 * default constructor to be used prior to decoding or encoding
		*/
	public VisibleString() {
		tagNum = 26;
	}

	/**
		* constructs a wrapper for a given String
		*/
	public VisibleString(String value) {
		tagNum = 26;
		// Uses the platform default charset; getName and info decode with the same default, so
		// both sides depend on that setting.
		contents = value.getBytes();

	}
	
	/**
		*  decodes an ASN1 string back into the component String
		* as described by Asn1.decode(), suitable for cloning in
		* an AbstractFactory
		*/
	static public Asn1 decode(byte[] encoded, int[] marks)
		throws Asn1Exception {
		VisibleString retval = new VisibleString();
		retval.doDecode(encoded, marks);
		return retval;

	

	}


		/**
	 * returns the textual name
	 */
	public String getName() {
		return new String(contents);
	}


	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.print("VISIBLE STRING ");
		System.out.println(new String(contents));
	}



}
