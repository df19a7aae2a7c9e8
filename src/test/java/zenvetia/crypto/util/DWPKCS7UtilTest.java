package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenvetia.crypto.util.PKCS7UtilTest.DATA;
import static zenvetia.crypto.util.PKCS7UtilTest.PW;
import static zenvetia.crypto.util.PKCS7UtilTest.cert;
import static zenvetia.crypto.util.PKCS7UtilTest.key;

import org.junit.BeforeClass;
import org.junit.Test;

/** DWPKCS7Util checks a detached signature against the data it is given */
public class DWPKCS7UtilTest {

	@BeforeClass
	public static void setUp() throws Exception {
		PKCS7UtilTest.setUp();
	}

	@Test
	public void verifiesDetached() throws Exception {
		String p7 = new PKCS7Util().genDetachedSignedData(key[0], PW, cert[0], "detached data".getBytes());
		DWPKCS7Util dw = new DWPKCS7Util();
		assertTrue(dw.getErrorMsg(), dw.verify(p7, "detached data", null, null));
		assertFalse(new DWPKCS7Util().verify(p7, "detached date", null, null));
	}

	/** signed and enveloped without signed attributes (the signature is encrypted): the recipient verifies it */
	@Test
	public void verifiesSignedAndEnvelopedEncryptedSignature() throws Exception {
		byte[] data = "enveloped data".getBytes();
		String p7 = new PKCS7Util().genSignedAndEnvelopedData(key[0], PW, cert[0], cert[2], data, false);
		DWPKCS7Util dw = new DWPKCS7Util();
		assertTrue(dw.getErrorMsg(), dw.verify(p7, (byte[]) null, key[2], PW));
		assertArrayEquals(data, dw.getRecvData());
	}

	/** an envelope whose padding no longer holds is refused, with the cipher's message */
	@Test
	public void corruptedEnvelope() throws Exception {
		byte[] der = new PKCS7Util().genEnvelopedDataDer(cert[2], DATA);
		der[der.length - 17] ^= 1; // the last plaintext byte, the padding, changes
		DWPKCS7Util dw = new DWPKCS7Util();
		assertFalse(dw.verify(der, DATA, key[2], PW));
		assertFalse(dw.getErrorMsg().isEmpty());
	}
}
