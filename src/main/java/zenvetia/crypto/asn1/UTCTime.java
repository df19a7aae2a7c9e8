package zenvetia.crypto.asn1;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * POJO for decoding / encoding Asn1 UTC Time.
 */
public class UTCTime extends Primitive {

	/**
	 * default constructor
	 */
	public UTCTime() {
		tagNum = 23;
	}

	
	/**
	 * constructs a wrapper new time that is offset from the current system time by offset hours
	 */
	public UTCTime(int offset) {
		tagNum = 23;
		// Built in GMT so the trailing Z holds; a negative offset steps back in time.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.add(Calendar.HOUR_OF_DAY,offset);
		StringBuffer now = new StringBuffer();
		// Keeps the last two digits of a four-digit year, e.g. 1999 gives "99".
		now.append(String.valueOf(cal.get(Calendar.YEAR)).substring(2,4));
		// Calendar months are zero-based, hence +1; the finished value has 13 characters,
		// YYMMDDHHMMSSZ.
		append(now,cal.get(Calendar.MONTH)+1);
		append(now,cal.get(Calendar.DATE));
		append(now,cal.get(Calendar.HOUR_OF_DAY));
		append(now,cal.get(Calendar.MINUTE));
		append(now,cal.get(Calendar.SECOND));
		now.append("Z");
		contents = now.toString().getBytes();
	}
	
	private void append(StringBuffer sb,int number) {
		// Pads to two digits, so 7 becomes "07".
		if(number < 10)
			sb.append("0" + number);
		else
			sb.append(number);
	}

	/**
		* constructs a wrapper for a given time string with
		* format
		* YYMMDDHHMMSSZ
		*/
	public UTCTime(String time) {
		tagNum = 23;
		contents = time.getBytes();

	}
	
	/**
		*  decodes an Asn1's UTC Time back into the component String
		* as described by Asn1.decode(), suitable for cloning in
		* an AbstractFactory
		*/
	static public Asn1 decode(byte[] encoded, int[] marks)
		throws Asn1Exception {
		UTCTime retval = new UTCTime();
		retval.doDecode(encoded, marks);
		return retval;

	

	}


	/**
	 * returns the textual date
	 */
	public String getTime() {
		return new String(contents);
	}


	/**
	 * @see Asn1#info(int)
	 */
	public void info(int dep) {
		depth = dep + 1;
		spit();
		System.out.print("UTC TIME ");
		System.out.println(new String(contents));
	}


	/**
	 * @return corresponding Date object	 */
	public java.util.Date getDate() {
		String utc = new String(contents);
		Date retval = null;
		// A time without a trailing Z gives null.
		if(utc.endsWith("Z")) { //Zulu time
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			int year;
			int month;
			int date;
			int hour;
			int minute;
			int second;
			// 11 characters are YYMMDDHHMMZ without seconds and 13 include seconds; other lengths
			// leave the calendar as created.
			switch(utc.length()) { //find out what elements are specified
					
				case 11 :
					// Two-digit years map to 1950 to 2049 (X.509), e.g. "99" gives 1999; the month is made
					// zero-based for Calendar.
					year = java.lang.Integer.parseInt(utc.substring(0,2));
					year += (year >= 50) ? 1900 : 2000;
					month = java.lang.Integer.parseInt(utc.substring(2,4)) - 1;
					date = java.lang.Integer.parseInt(utc.substring(4,6));
					hour = java.lang.Integer.parseInt(utc.substring(6,8));
					minute = java.lang.Integer.parseInt(utc.substring(8,10));
					cal.set(year,month,date,hour,minute,0);
					break;
				case 13:
					year = java.lang.Integer.parseInt(utc.substring(0,2));
					year += (year >= 50) ? 1900 : 2000;
					month = java.lang.Integer.parseInt(utc.substring(2,4)) - 1;
					date = java.lang.Integer.parseInt(utc.substring(4,6));
					hour = java.lang.Integer.parseInt(utc.substring(6,8));
					minute = java.lang.Integer.parseInt(utc.substring(8,10));
					second = java.lang.Integer.parseInt(utc.substring(10,12));
					cal.set(year,month,date,hour,minute,second);
			}
			cal.set(Calendar.MILLISECOND, 0);
			retval = cal.getTime();
		
		}
		return retval;
	}

}
