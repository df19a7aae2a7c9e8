/*
 * Signs a message with a password-encrypted RSA key and checks it through SignUtil's streaming
 * calls and its static doSign/doVerify. The plain JDK Signature confirms that the output is an
 * ordinary SHA256withRSA signature in Base64. The key arrives as the project's own encrypted
 * PrivateKeyInfo, built from the PKCS#1 form of a JDK key. signInit must come before signUpdate
 * and signFinal, and verifyInit before verifyUpdate and verifyFinal. verifyInit is called again
 * with the DER certificate to start a new check on the same object.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Date;

import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.x509.AlgorithmId;

/** signing with an encrypted private key and verifying with the signer's certificate */
public class SignUtilTest {

	/** SignUtil sign/verify (Base64 mode, stream input) and doSign/doVerify; a changed message fails */
	@Test
	public void signAndVerify() throws Exception {
		// Registers the project's provider before SignUtil is used.
		ZenveTia.addProvider();
		KeyPair kp = CertUtilTest.rsa();
		long now = System.currentTimeMillis();
		byte[] cert = new JcaX509v3CertificateBuilder(CertUtilTest.name("CN=Signer,O=Test,C=KR"), BigInteger.ONE,
				new Date(now - 3600000L), new Date(now + 86400000L), CertUtilTest.name("CN=Signer,O=Test,C=KR"), kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA1withRSA").build(kp.getPrivate())).getEncoded();
		// Unwraps PKCS#8 to the inner PKCS#1 RSAPrivateKey DER, which the project's PrivateKeyInfo
		// wraps next.
		byte[] rsaKey = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded()).parsePrivateKey()
				.toASN1Primitive().getEncoded();
		// The rsaEncryption OID labels the key, and encrypt applies the password to produce the
		// encrypted form that signInit takes.
		byte[] encKey = new zenvetia.crypto.pkcs.PrivateKeyInfo(new AlgorithmId("1.2.840.113549.1.1.1"), rsaKey).encrypt("pass1234");
		byte[] data = "signed message".getBytes();

		// "SHA2withRSA" produces SHA-256 signatures, as the JDK check below shows, and true makes
		// signFinal return Base64 text as bytes.
		SignUtil su = new SignUtil("SHA2withRSA", true);
		su.signInit(encKey, "pass1234");
		su.signUpdate(new ByteArrayInputStream(data));
		byte[] b64Sig = su.signFinal();
		// a plain SHA256withRSA signature, handed out as Base64
		Signature jdk = Signature.getInstance("SHA256withRSA");
		jdk.initVerify(kp.getPublic());
		jdk.update(data);
		assertTrue(jdk.verify(Base64Util.decode(new String(b64Sig))));

		SignUtil vu = new SignUtil("SHA2withRSA", true);
		// Verification is first set up from the PEM form of the certificate.
		vu.verifyInit(new CertUtil(cert).derToPem().getBytes());
		vu.verifyUpdate(data);
		assertTrue(vu.verifyFinal(b64Sig));
		// Re-initialising with the raw DER certificate starts a fresh verification on the same
		// object.
		vu.verifyInit(cert);
		// Only the last letter's case differs, which is enough to change the digest.
		vu.verifyUpdate("signed messagE".getBytes());
		assertFalse(vu.verifyFinal(b64Sig));
		// The fixed Korean failure message SignUtil reports when the signature does not match.
		assertEquals("전자서명 검증에 실패했습니다.", vu.getErrorMsg());

		// doSign returns the signature as a String, which doVerify accepts directly.
		String sig = SignUtil.doSign("SHA1withRSA", encKey, "pass1234", data);
		assertTrue(SignUtil.doVerify("SHA1withRSA", cert, data, sig));
		assertFalse(SignUtil.doVerify("SHA1withRSA", cert, "other message".getBytes(), sig));
	}
}
