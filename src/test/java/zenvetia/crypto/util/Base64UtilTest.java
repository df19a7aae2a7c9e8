/*
 * Round-trips 100 bytes through Base64Util with and without line wrapping, and checks that
 * malformed input raises InvalidBase64Exception.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class Base64UtilTest {

	@Test
	public void roundTripSkipsLineBreaks() throws Exception {
		byte[] data = new byte[100];
		// i * 7 cast to byte wraps around: i = 19 gives 133, stored as -123, so bytes with the
		// high bit set are covered.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);

		String plain = Base64Util.encode(data);
		// 100 bytes form 34 groups of three (the last one padded), each written as 4 characters:
		// 34 * 4 = 136.
		assertEquals(136, plain.length());
		String wrapped = Base64Util.encode(data, true);
		assertEquals(64, wrapped.indexOf('\n'));

		// decode must skip the CR, LF and space characters between groups.
		assertArrayEquals(data, Base64Util.decode(wrapped.replace("\n", "\r\n ")));
		assertArrayEquals(data, Base64Util.decode(plain));
		assertNull(Base64Util.encode(null));
	}

	@Test
	public void rejectsWhatIsNotBase64() {
		// A character outside the alphabet, a length that is not a multiple of four, and padding
		// followed by data.
		String[] bad = { "QUJD*", "QUJDR", "QU=D" };
		for (int i = 0; i < bad.length; i++) {
			try {
				Base64Util.decode(bad[i]);
				fail(bad[i]);
			}
			catch (InvalidBase64Exception expected) {
			}
		}
	}
}
