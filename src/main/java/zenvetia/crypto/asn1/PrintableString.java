package zenvetia.crypto.asn1;

/**
 * POJO for decoding / encoding Asn1 printable strings.
 */
public class PrintableString extends Primitive {

	/**
	 * default constructor to be used prior to decoding or encoding
		*/
	public PrintableString() {
		// Universal tag 19, PRINTABLE STRING.
		tagNum = 19;
	}

	/**
		* constructs a wrapper for a given String
		*/
	public PrintableString(String value) {
		tagNum = 19;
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
		PrintableString retval = new PrintableString();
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
		System.out.print("PRINTABLE STRING ");
		System.out.println(new String(contents));
	}



}
