package zenvetia.crypto.asn1;

/**
 * POJO for decoding / encoding Asn1 t61 strings.
 */
public class T61String extends Primitive {

	/**
	 * default constructor to be used prior to decoding or encoding
		*/
	public T61String() {
		tagNum = 20;
	}

	/**
		* constructs a wrapper for a given String
		*/
	public T61String(String value) {
		tagNum = 20;
		// Bytes come from the platform default charset, and getName decodes with that same
		// default, not a T.61 character set.
		contents = value.getBytes();

	}
	
	/**
		*  decodes an ASN1 string back into the component String
		* as described by Asn1.decode(), suitable for cloning in
		* an AbstractFactory
		*/
	static public Asn1 decode(byte[] encoded, int[] marks)
		throws Asn1Exception {
		T61String retval = new T61String();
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
		System.out.print("T61 STRING ");
		System.out.println(new String(contents));
	}



}
