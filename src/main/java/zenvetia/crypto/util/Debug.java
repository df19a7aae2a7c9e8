/*
 * Console logging helpers that print strings, Base64 text and hex dumps of byte arrays, plus
 * logException, which turns an exception's stack trace into a string; DWPKCS7Util keeps that
 * string in its stackTraceMsg.
 */
package zenvetia.crypto.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * Debug 기능을 제공하는 Class
 */

public class Debug {

    public Debug() { }

	public static void log(String value) {

		System.out.println(value + "\n");
	}

	public static void log(boolean isDebug, String value) {

		if(isDebug) {
			System.out.println(value + "\n");
		}
	}

	public static void logB64(byte[] value) {

		System.out.println(Base64Util.encode(value) + "\n");
	}

	public static void logHex(byte[] value) {

		for(int i = 0; i < value.length; i++) {
			// Starts a new row after every 22 bytes, so index 22 begins the second row.
			if(i != 0 && i % 22 == 0) {
				System.out.println("");
			}
			// Values 0 to 15 get a leading zero so every byte prints as two digits; negative bytes
			// are masked with 0xFF, so -1 prints as ff.
			if(value[i] <= 0x0F && value[i] >= 0x00) {
				System.out.print("0" + Integer.toHexString(value[i] & 0xFF) + " ");
			} else {
				System.out.print(Integer.toHexString(value[i] & 0xFF) + " ");
			}
		}

		System.out.println("\n");
	}

	public static void log(String title, String value) {

		System.out.println(title + " : " + value.length());
		System.out.println(value + "\n");
	}

	public static void logB64(String title, byte[] value) {

		System.out.println(title + " : " + value.length);
		System.out.println(Base64Util.encode(value) + "\n");
	}

	public static void logHex(String title, byte[] value) {

		System.out.println(title + " : " + value.length);

		for(int i = 0; i < value.length; i++) {
			if(i != 0 && i % 22 == 0) {
				System.out.println("");
			}

			if(value[i] <= 0x0F && value[i] >= 0x00) {
				System.out.print("0" + Integer.toHexString(value[i] & 0xFF) + " ");
			} else {
				System.out.print(Integer.toHexString(value[i] & 0xFF) + " ");
			}
		}

		System.out.println("\n");
	}

    /**
     * Returns an empty string if capturing the trace throws.
     */
    public static String logException(Exception e){
    	
    	String exceptionMsg = "";
    	PrintWriter pw = null;
    	
    	try
    	{
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pw = new PrintWriter(baos);
	    	e.printStackTrace(pw);
	    	// The flush is needed before baos.toString(), or text still buffered in the
	    	// PrintWriter would be missing.
	    	pw.flush();
	    	exceptionMsg = baos.toString();
	    	
    	}catch(Exception ex){
    		
    	}finally{
    		pw.close();
    	}
    	return exceptionMsg;
	}

}
