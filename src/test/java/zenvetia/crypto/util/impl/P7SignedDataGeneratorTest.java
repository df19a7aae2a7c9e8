package zenvetia.crypto.util.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenvetia.crypto.util.PKCS7UtilTest.PW;
import static zenvetia.crypto.util.PKCS7UtilTest.cert;
import static zenvetia.crypto.util.PKCS7UtilTest.key;
import static zenvetia.crypto.util.PKCS7UtilTest.kp;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenvetia.crypto.util.PKCS7UtilTest;

/** signed data from P7SignedDataGenerator, checked by P7Verify */
public class P7SignedDataGeneratorTest {

	static final byte[] DATA = "P7SignedDataGenerator 원문".getBytes();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		PKCS7UtilTest.setUp();
	}

	/** attached PEM and DER give the content back; addSign adds a second signer and both verify */
	@Test
	public void attachedSignAndCoSign() throws Exception {
		P7SignedDataGenerator gen = new P7SignedDataGenerator();
		P7Verify v = new P7Verify();
		assertTrue(v.getErrorMsg(), v.verify(gen.genSignedDataDer(key[0], PW, cert[0], DATA), null, null));
		assertArrayEquals(DATA, v.getRecvData());

		String two = gen.addSign(gen.genSignedData(key[0], PW, cert[0], DATA), key[1], PW, cert[1]);
		v = new P7Verify();
		assertTrue(v.getErrorMsg(), v.verify(two));
		assertArrayEquals(DATA, v.getRecvData());
		assertEquals(2, v.getCertificate().length);
		assertEquals(2, v.getSignedTime(two.getBytes()).length);
	}

	/** detached: verifies with its data, fails with changed data; a second detached signer verifies too */
	@Test
	public void detachedSignAndCoSign() throws Exception {
		P7SignedDataGenerator gen = new P7SignedDataGenerator();
		byte[] p7 = gen.genDetachedSignedDataDer(key[0], PW, cert[0], DATA);
		P7Verify v = new P7Verify();
		assertTrue(v.getErrorMsg(), v.verifyDetached(DATA, p7));
		byte[] changed = DATA.clone();
		changed[1] ^= 1;
		assertFalse(new P7Verify().verifyDetached(changed, p7));

		String two = gen.addDetachedSign(DATA, gen.genDetachedSignedData(key[0], PW, cert[0], DATA).getBytes(), key[1], PW, cert[1]);
		v = new P7Verify();
		assertTrue(v.getErrorMsg(), v.verifyDetached(DATA, two.getBytes()));
		assertEquals(2, v.getCertificate().length);
	}

	/** data, a detached p7s of signer 0 (DER) and an empty destination file */
	private File[] detachedFiles() throws Exception {
		File[] f = { tmp.newFile(), tmp.newFile(), tmp.newFile() };
		Files.write(f[0].toPath(), DATA);
		Files.write(f[1].toPath(), new P7SignedDataGenerator().genDetachedSignedDataDer(key[0], PW, cert[0], DATA));
		return f;
	}

	private static void assertTwoSigners(File dest) throws Exception {
		P7Verify v = new P7Verify();
		assertTrue(v.getErrorMsg(), v.verifyDetached(DATA, Files.readAllBytes(dest.toPath())));
		assertEquals(2, v.getCertificate().length);
	}

	/** file form: a second detached signer is added to the p7s file */
	@Test
	public void addDetachedSignFile() throws Exception {
		File[] f = detachedFiles();
		assertTrue(new P7SignedDataGenerator().addDetachedSign(key[1], PW, cert[1], f[0].getPath(), f[1].getPath(), f[2].getPath(), 1));
		assertTwoSigners(f[2]);
	}

	/** file form: a DOCS (raw DER key) signer is added to the p7s file's message */
	@Test
	public void addDOCSSignFile() throws Exception {
		File[] f = detachedFiles();
		assertTrue(new P7SignedDataGenerator().addDOCSSign(kp[1].getPrivate().getEncoded(), cert[1], f[0].getPath(), f[1].getPath(), f[2].getPath(), 1));
		assertTwoSigners(f[2]);
	}
}
