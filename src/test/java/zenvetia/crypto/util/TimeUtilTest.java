/*
 * Checks that TimeUtil formats dates as UTC and that TimeZoneResource maps locale keys to zone
 * IDs. A second copy of TimeUtil, loaded with the default locale set to ko_KR, converts UTC to
 * Seoul time. The default locale is restored afterwards so other tests are not affected.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class TimeUtilTest {

	@Test
	public void stampsAreUtcAndConvertToTheZoneOfTheLocale() throws Exception {
		// The epoch formats as midnight 1970-01-01, so no local offset is applied.
		assertEquals("19700101000000", TimeUtil.getTime(new Date(0)));

		assertEquals("Asia/Seoul", TimeZoneResource.getString("ko_KR"));
		// An unknown key returns "nullkey" rather than null.
		assertEquals("nullkey", TimeZoneResource.getString("xx_YY"));

		// TimeUtil picks its zone once, at class init; a fresh loader runs that init under ko_KR.
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.KOREA);
		try {
			URL classes = TimeUtil.class.getProtectionDomain().getCodeSource().getLocation();
			// A null parent stops delegation to the application loader, so TimeUtil is loaded
			// again and its static init runs under ko_KR.
			ClassLoader loader = new URLClassLoader(new URL[] { classes }, null);
			Method convert = loader.loadClass(TimeUtil.class.getName())
					.getMethod("convertUTCtoLocalTime", String.class);
			// 23:59:59 UTC plus nine hours crosses into the next day and year: 08:59:59 on
			// 2024-01-01.
			assertEquals("20240101085959", convert.invoke(null, "20231231235959"));
		}
		finally {
			Locale.setDefault(saved);
		}
	}
}
