package zenvetia.crypto.util.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static zenvetia.crypto.util.PKCS7UtilTest.PW;
import static zenvetia.crypto.util.PKCS7UtilTest.cert;
import static zenvetia.crypto.util.PKCS7UtilTest.key;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import zenvetia.crypto.util.PKCS7UtilTest;

/** signed-and-enveloped data from P7SignedAndEnvelopedGenerator, opened by P7Verify */
public class P7SignedAndEnvelopedGeneratorTest {

	@BeforeClass
	public static void setUp() throws Exception {
		PKCS7UtilTest.setUp();
	}

	/** SEED with signed attributes and without (signature over the content): the recipient gets every byte back */
	@Test
	public void signAndEnvelope() throws Exception {
		byte[] data = new byte[1000];
		new Random(7).nextBytes(data);
		for (int i = 0; i < 2; i++) {
			P7SignedAndEnvelopedGenerator gen = new P7SignedAndEnvelopedGenerator();
			byte[] p7 = gen.genSignedAndEnvelopedDataDer(key[0], PW, cert[0], cert[2], data, i == 0);
			P7Verify v = new P7Verify();
			assertTrue("attributes " + (i == 0) + ": " + v.getErrorMsg(), v.verify(p7, key[2], PW));
			assertArrayEquals(data, v.getRecvData());
		}
	}
}
