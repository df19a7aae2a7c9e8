/*
 * Holds a certificate's notBefore and notAfter as UTCTime strings and encodes them as a
 * two-element SEQUENCE. The int constructor stamps the current UTC time and that time plus the
 * given number of days. getNotBefore and getNotAfter pass a string through getTime, which rewrites
 * it into a form SimpleDateFormat can parse, and then through getDate.
 */
package zenvetia.crypto.x509;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.UTCTime;

/**
 * <p>Title: Validity</p>
 * <p>Description: Class for Validity.</p>
 */
public class Validity extends Sequence {
	private String notBefore;
	private String notAfter;

	/**
	 * Validity Object.
	 * @param days Period of validity.
	 */
	public Validity(int days) {
		// Fields read from this UTC calendar form YYMMDDhhmmssZ: a two-digit year, then the month
		// (Calendar counts months from zero, hence the plus one) and the rest, each padded to two
		// digits by append.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.KOREA);
		StringBuffer now = new StringBuffer();

		now.append(String.valueOf(cal.get(cal.YEAR)).substring(2, 4));

		append(now, cal.get(cal.MONTH) + 1);
		append(now, cal.get(cal.DATE));
		append(now, cal.get(cal.HOUR_OF_DAY));
		append(now, cal.get(cal.MINUTE));
		append(now, cal.get(cal.SECOND));
		now.append("Z");

		notBefore = now.toString();
		addComponent(new UTCTime(notBefore));

		cal.add(cal.DATE, days);
		now = new StringBuffer();

		now.append(String.valueOf(cal.get(cal.YEAR)).substring(2, 4));

		append(now, cal.get(cal.MONTH) + 1);
		append(now, cal.get(cal.DATE));
		append(now, cal.get(cal.HOUR_OF_DAY));
		append(now, cal.get(cal.MINUTE));
		append(now, cal.get(cal.SECOND));
		now.append("Z");

		notAfter = now.toString();
		addComponent(new UTCTime(notAfter));
	}

	Validity(String notBefore, String notAfter) {
		this.notBefore = notBefore;
		addComponent(new UTCTime(notBefore));
		this.notAfter = notAfter;
		addComponent(new UTCTime(notAfter));
	}

	Validity(byte[] encoded) throws Asn1Exception {
		doDecode(encoded);
		this.notBefore = ((UTCTime) components.elementAt(0)).getTime();
		this.notAfter =  ((UTCTime) components.elementAt(1)).getTime();
	}

	Validity(Object obj) throws Asn1Exception {
		Sequence seq = null;
		if (obj instanceof Sequence) {
			seq = (Sequence) obj;
			// doDecode on the re-encoded sequence fills this object's components, while the two
			// times are read from the given sequence's own components.
			doDecode(seq.encode());
			Vector vec = seq.getComponents();
			this.notBefore = ((UTCTime) vec.elementAt(0)).getTime();
			this.notAfter = ((UTCTime) vec.elementAt(1)).getTime();
		} else
			throw new Asn1Exception("Bad Validity info...");
	}

	public String toString() {
		return new StringBuffer(new StringBuffer("Not Before: ").append(notBefore).append("\n").append("Not After:\t ").append(notAfter).toString()).
				toString();
	}

	Date getNotBefore() {
		return getDate(notBefore);
	}

	Date getNotAfter() {
		return getDate(notAfter);
	}

	/**
	 * ASN.1 유효기간 String날짜를 Date 형식으로 변환한다.
	 * @param utc ASN.1 유효기간 String날짜
	 * @return Date 형식 날짜
	 */
	static final Date getDate(String utc) {
		Date retval = null;
		// The pattern needs seconds and a general time zone such as GMT+00:00, both of which
		// getTime supplies; on a ParseException the stack trace is printed and null is returned.
		SimpleDateFormat dateF = new SimpleDateFormat("yyMMddHHmmssz");
		dateF.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			retval = dateF.parse(getTime(utc));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * String 형 UTC 시간을 GMT시간 MM로 변환한다.
	 * @param time UTC시간 String
	 * @return        변환된 GMT시간 String
	 */
	static String getTime(String time) {
		// An offset form keeps its sign and hours and gets "00" minutes when only hours follow the
		// sign (sign three from the end). With the sign at index 10 the time lacks seconds, so
		// "00" is inserted: YYMMDDhhmm+hhmm becomes YYMMDDhhmm00GMT+hh:mm.
		if ( (time.indexOf('-') >= 0) || (time.indexOf('+') >= 0)) {
			int index = time.indexOf('-');
			if (index < 0) {
				index = time.indexOf('+');
			}
			String d = time;
			if (index == (time.length() - 3)) {
				d += "00";
			}
			if (index == 10) {
				return d.substring(0, 10) + "00" + "GMT" + d.substring(10, 13) + ":" + d.substring(13, 15);
			} else {
				return d.substring(0, 12) + "GMT" + d.substring(12, 15) + ":" + d.substring(15, 17);
			}
		} else {
			// A Z form of length 11 lacks seconds and gets "00"; otherwise the first twelve
			// characters are kept, and both end in GMT+00:00.
			if (time.length() == 11) {
				return time.substring(0, 10) + "00" + "GMT+00:00";
			} else {
				return time.substring(0, 12) + "GMT+00:00";
			}
		}
	}
	private void append(StringBuffer sb, int number) {
		if (number < 10)
			sb.append("0" + number);
		else
			sb.append(number);
	}
}
