package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MDUtil digests equal the JDK's */
public class MDUtilTest {

	static final byte[] DATA = "message digest".getBytes();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** bytes in parts (SHA1 by default) and the static Base64 form */
	@Test
	public void bytes() throws Exception {
		MDUtil mu = new MDUtil();
		mu.update(DATA, 0, 8);
		mu.update("digest".getBytes());
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(DATA), mu.digest());
		assertEquals(Base64Util.encode(MessageDigest.getInstance("SHA-256").digest(DATA)), MDUtil.digest("SHA-256", DATA));
	}

	/** a file by name (the Base64 result is also written to the named file) and as a stream */
	@Test
	public void file() throws Exception {
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		File src = tmp.newFile(), dest = new File(tmp.getRoot(), "digest.txt");
		Files.write(src.toPath(), data);

		MDUtil mu = new MDUtil("SHA-256", true);
		mu.update(src.getPath(), dest.getPath());
		String expected = Base64Util.encode(MessageDigest.getInstance("SHA-256").digest(data));
		assertEquals(expected, new String(mu.digest()));
		assertEquals(expected, new String(Files.readAllBytes(dest.toPath())));

		MDUtil md5 = new MDUtil("MD5");
		md5.update(new FileInputStream(src));
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), md5.digest());
	}
}
