/*
 * Runs one signed-and-enveloped exchange between two self-signed RSA parties made with
 * MsgHandlerTest's helpers. The sender begins with its encrypted signing key and the receiver's
 * certificate, which yields the wrapped session key. It then encrypts pieces in order and ends
 * with a signature. The receiver makes the matching calls with its own key, the sender's
 * certificate and the wrapped key.
 */
package zenvetia.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

/** data signed and SEED-encrypted in pieces, decrypted and checked by the receiver. */
public class SignAndEnvMessageTest {

	@Test
	public void roundTrip() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		KeyPair signer = MsgHandlerTest.rsa(), receiver = MsgHandlerTest.rsa();
		byte[] signCert = MsgHandlerTest.selfSigned(signer, "cn=Sender,o=Test,c=KR", BigInteger.ONE);
		byte[] encCert = MsgHandlerTest.selfSigned(receiver, "cn=Receiver,o=Test,c=KR", BigInteger.TWO);
		byte[] encKey = MsgHandlerTest.encKey(receiver, "recv1234");

		SignAndEnvMessage s = new SignAndEnvMessage();
		String encSeedKey = s.encryptInit(MsgHandlerTest.encKey(signer, "sign1234"), "sign1234", encCert);
		String ct1 = s.encryptUpdate("첫째 조각, ");
		String ct2 = s.encryptUpdate("second piece");
		String sig = s.encryptFinal();

		SignAndEnvMessage r = new SignAndEnvMessage();
		r.decryptInit(encKey, "recv1234", signCert, encSeedKey);
		// Pieces are decrypted in the order they were encrypted.
		assertEquals("첫째 조각, ", r.decryptUpdate(ct1));
		assertEquals("second piece", r.decryptUpdate(ct2));
		// The final signature matches only when every piece has been decrypted.
		assertTrue(r.decryptFinal(sig));

		// a piece missing: the signature no longer matches
		r.decryptInit(encKey, "recv1234", signCert, encSeedKey);
		// decryptInit reset the receiver, and only the second piece is decrypted this time, so the
		// signature check fails.
		r.decryptUpdate(ct2);
		assertFalse(r.decryptFinal(sig));
	}
}
