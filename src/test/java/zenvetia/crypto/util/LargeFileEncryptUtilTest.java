package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** LargeFileEncryptUtil (SEED/CBC in 3 KB pieces) */
public class LargeFileEncryptUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a file of several pieces comes back; a wrong key fails with CipherUtil's message */
	@Test
	public void roundTrip() throws Exception {
		byte[] data = new byte[3 * 3072 + 100];
		new Random(2).nextBytes(data);
		File org = tmp.newFile(), enc = tmp.newFile(), dec = tmp.newFile();
		Files.write(org.toPath(), data);
		byte[] key = "0123456789abcdef".getBytes();

		LargeFileEncryptUtil lfe = new LargeFileEncryptUtil();
		assertTrue(lfe.encryptFile(org.getPath(), enc.getPath(), key));
		assertEquals(3 * 3088 + 112, enc.length());
		assertTrue(lfe.decryptFile(enc.getPath(), dec.getPath(), key));
		assertArrayEquals(data, Files.readAllBytes(dec.toPath()));
		assertTrue(LargeFileEncryptUtil.checkOrgFileAndDecFile(org.getPath(), dec.getPath()));

		assertFalse(lfe.decryptFile(enc.getPath(), dec.getPath(), "fedcba9876543210".getBytes()));
		assertEquals("개인키와 공개키가 일치하는지 확인해 주십시요.", lfe.getErrorMsg());
	}

	/** two different files of 6144 bytes (a multiple of 1024) do not compare equal */
	@Test
	public void compareWholeKiB() throws Exception {
		File a = tmp.newFile(), b = tmp.newFile();
		byte[] data = new byte[6144];
		Files.write(a.toPath(), data);
		data[100] = 1;
		Files.write(b.toPath(), data);
		assertFalse(LargeFileEncryptUtil.checkOrgFileAndDecFile(a.getPath(), b.getPath()));
		assertTrue(LargeFileEncryptUtil.checkOrgFileAndDecFile(a.getPath(), a.getPath()));
	}
}
