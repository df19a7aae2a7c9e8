/*
 * Checks that a PrivateKeyInfo built by hand can be password-encrypted and then opened again by
 * KeyUtil. The bare RSA key structure is taken out of the JCA PKCS#8 encoding through
 * BouncyCastle, wrapped with an AlgorithmId and encrypted. It is then decrypted, and its private
 * exponent is compared with that of the generated key.
 */
package zenvetia.crypto.pkcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;

import org.junit.Test;

import zenvetia.crypto.util.KeyUtil;
import zenvetia.crypto.x509.AlgorithmId;

/** PrivateKeyInfo.encrypt as a program's first crypto call (nothing registers the provider first). */
public class PrivateKeyInfoTest {

	@Test
	public void encryptAsFirstCall() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair kp = gen.generateKeyPair();
		// parsePrivateKey strips the PKCS#8 wrapper, leaving the bare RSA private key DER that
		// PrivateKeyInfo wraps again.
		byte[] rsaKey = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded()).parsePrivateKey()
				.toASN1Primitive().getEncoded();

		byte[] encrypted = new PrivateKeyInfo(new AlgorithmId("1.2.840.113549.1.1.1"), rsaKey).encrypt("pass1234");
		assertNotNull(encrypted);
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) new KeyUtil(encrypted).getPrivateKey("pass1234");
		assertEquals(((RSAPrivateCrtKey) kp.getPrivate()).getPrivateExponent(), key.getPrivateExponent());
	}
}
