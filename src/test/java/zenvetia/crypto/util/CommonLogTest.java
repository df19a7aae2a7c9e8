/*
 * Checks that CommonLog.convertLogLang gives English text for a known error code only in mode "2",
 * null for an unknown code there, and a fixed language-mode message in mode "1".
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CommonLogTest {

	@Test
	public void onlyModeTwoLooksUpTheEnglishText() {
		CommonLog log = new CommonLog();
		assertEquals("Certificate invalid.", log.convertLogLang("Error_0042", "2"));
		assertNull(log.convertLogLang("Error_9999", "2"));
		assertEquals("1: Korean, 2: English Error Message return. language mode check.",
				log.convertLogLang("Error_0042", "1"));
	}
}
