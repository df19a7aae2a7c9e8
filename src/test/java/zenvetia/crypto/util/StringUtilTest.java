/*
 * Checks two StringUtil text helpers. A PEM body given on one line is re-broken into 64-character
 * lines between its armor lines, and replace does not rescan text it has inserted. ASN.1 times
 * without seconds gain 00 seconds and a GMT offset.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void pemIsRewrappedIn64CharLines() {
		StringBuffer body = new StringBuffer();
		// 130 letters cycling A to Z give lines of 64 + 64 + 2 characters.
		for (int i = 0; i < 130; i++)
			body.append((char) ('A' + i % 26));
		String b = body.toString();

		// The armor lines touch the body with no line breaks, so the helper must also split them
		// off.
		String pem = StringUtil.insertCRLFToCert("-----BEGIN CERTIFICATE-----" + b + "-----END CERTIFICATE-----");
		assertEquals("-----BEGIN CERTIFICATE-----\n" + b.substring(0, 64) + "\n" + b.substring(64, 128) + "\n"
				+ b.substring(128) + "\n-----END CERTIFICATE-----", pem);

		// the inserted text is not scanned again
		assertEquals("a&amp;b&amp;", StringUtil.replace("a&b&", "&", "&amp;"));
	}

	@Test
	public void asn1TimesGetSecondsAndGmtOffset() {
		// Z becomes GMT+00:00 and +0900 becomes GMT+09:00, with the hour and minute unchanged.
		assertEquals("240101093000GMT+00:00", StringUtil.getTime("2401010930Z"));
		assertEquals("240101093000GMT+09:00", StringUtil.getTime("2401010930+0900"));
	}
}
