/*
 * Checks that ByteUtil converts an int to four big-endian bytes and back. 0x800001ff has its sign
 * bit set and a low byte of 0xff, so byteToint must mask each byte rather than let it sign-extend
 * over the higher ones.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilTest {

	@Test
	public void intsAreBigEndianWithoutSignExtension() {
		assertArrayEquals(new byte[] { (byte) 0x80, 0x00, 0x01, (byte) 0xff }, ByteUtil.intToByte(0x800001ff));
		assertEquals(0x800001ff, ByteUtil.byteToint(new byte[] { (byte) 0x80, 0x00, 0x01, (byte) 0xff }));
	}
}
