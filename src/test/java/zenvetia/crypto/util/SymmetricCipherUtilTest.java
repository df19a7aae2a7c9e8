package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** SymmetricCipherUtil (SEED/CBC, the provider's default IV) */
public class SymmetricCipherUtilTest {

	/** encryption in pieces equals encryption in one call; it decrypts with the key, here and in CipherUtil */
	@Test
	public void roundTrip() throws Exception {
		byte[] key = "0123456789abcdef".getBytes();
		byte[] data = "a message longer than one SEED block".getBytes();
		SymmetricCipherUtil scu = new SymmetricCipherUtil();
		assertTrue(scu.encryptInit(key));
		ByteArrayOutputStream ct = new ByteArrayOutputStream();
		ct.write(scu.encryptUpdate(data));
		ct.write(scu.encryptFinal());
		assertArrayEquals(ct.toByteArray(), scu.encryptFinal(data));

		assertTrue(scu.decryptInit(key, null));
		assertArrayEquals(data, scu.decryptUpdate(ct.toByteArray()));
		CipherUtil cu = new CipherUtil();
		assertTrue(cu.decryptInit(key));
		assertArrayEquals(data, cu.decryptUpdate(ct.toByteArray()));
	}
}
