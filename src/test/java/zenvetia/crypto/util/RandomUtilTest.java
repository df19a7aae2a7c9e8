package zenvetia.crypto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** the provider's TPRNG through RandomUtil, as a program's first crypto call (nothing registers the provider first). */
public class RandomUtilTest {

	@Test
	public void tprngAsFirstCall() throws Exception {
		byte[] rand = new RandomUtil("TPRNG").generate(32);
		assertEquals(32, rand.length);
		assertFalse(Arrays.equals(new byte[32], rand));
	}
}
