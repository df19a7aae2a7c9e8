package zenvetia.crypto.asn1;

import java.io.UnsupportedEncodingException;

/**
 * POJO for decoding / encoding Asn1 UTF8 strings.
 */
public class UTF8String extends Primitive {

	/**
	 * default constructor to be used prior to decoding or encoding
		*/
	public UTF8String() {
		tagNum = 12;
	}

	/**
		* constructs a wrapper for a given String
		*/
	public UTF8String(String value) {
		tagNum = 12;
		try
		{
			// If the charset is rejected, the trace is printed and contents stay null.
			contents = value.getBytes("UTF8");
		}
		catch (java.io.UnsupportedEncodingException usee)
		{
			usee.printStackTrace(); 
		}
	}
	
	/**
		*  decodes an ASN1 string back into the component String
		* as described by Asn1.decode(), suitable for cloning in
		* an AbstractFactory
		*/
	static public Asn1 decode(byte[] encoded, int[] marks)
		throws Asn1Exception {
		UTF8String retval = new UTF8String();
		retval.doDecode(encoded, marks);
		return retval;

	

	}


	/**
	 * returns the UTF-8 textual name
	 */
	public String getName() {
		String retValue = null;
		try
		{
			// Returns null if the charset is rejected.
			retValue = new String(contents, "UTF8");
		}
		catch (java.io.UnsupportedEncodingException usee)
		{
			usee.printStackTrace(); 
		}
		
		return retValue;
	}


	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.print("UTF8 STRING ");
		// Decodes with the platform default charset, unlike getName.
		System.out.println(new String(contents));
	}

	/**
	 * returns bytes[] as string but does not use UTF-8
	 */
	public String getNameNonUTF8() {
		return new String(contents);
	}

	/**
	 * returns bytes[] as string but does not use UTF-8 but uses encoding
	 */
	public String getNameNonUTF8(String encoding) {
		 try
		 {
			 // An unknown encoding name prints the trace and falls back to the platform default
			 // charset.
			 return new String(contents, encoding);
		 }
		 catch (java.io.UnsupportedEncodingException e)
		 {
			 e.printStackTrace();
			 return new String(contents);
		 }
	}


}
