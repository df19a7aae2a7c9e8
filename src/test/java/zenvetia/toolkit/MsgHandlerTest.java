package zenvetia.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import zenvetia.crypto.util.Base64Util;

/** the message of signer DN, signature, time and serial (MsgHandler), login credentials and signed messages. */
public class MsgHandlerTest {
	static final String DN = "cn=Hong Gildong,ou=People,o=Test,c=KR";
	static KeyPair kp;
	static byte[] cert, encKey;

	@BeforeClass
	public static void setUp() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		kp = rsa();
		// a serial that fills the 10-digit field
		cert = selfSigned(kp, DN, new BigInteger("3000000000"));
		encKey = encKey(kp, "pass1234");
	}

	static KeyPair rsa() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	static byte[] selfSigned(KeyPair kp, String dn, BigInteger serial) throws Exception {
		long now = System.currentTimeMillis();
		X500Principal name = new X500Principal(dn);
		return new JcaX509v3CertificateBuilder(name, serial, new Date(now - 3600000L), new Date(now + 86400000L), name, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
	}

	/** PBES2 (PBKDF2-HMAC-SHA1, SEED-CBC), as KeyUtil opens it */
	static byte[] encKey(KeyPair kp, String passwd) throws Exception {
		return new JcaPKCS8EncryptedPrivateKeyInfoBuilder(kp.getPrivate()).build(
				new JcePKCSPBEOutputEncryptorBuilder(KISAObjectIdentifiers.id_seedCBC).setProvider("BC")
						.setPRF(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA1, DERNull.INSTANCE))
						.setIterationCount(2048).build(passwd.toCharArray())).getEncoded();
	}

	/** 40-byte header of four 10-digit fields (DN size, signature size, time size, serial), then the three values */
	@Test
	public void composeAndParse() throws Exception {
		String msg = new MsgHandler().compose(DN, "c2lnbmF0dXJl", "20240101120000", "3000000000");
		assertEquals("0000000037000000001200000000143000000000" + DN + "c2lnbmF0dXJl20240101120000", new String(Base64Util.decode(msg)));
		MsgHandler m = new MsgHandler();
		m.parse(msg);
		assertEquals(DN, m.getSignerDN());
		assertEquals("c2lnbmF0dXJl", m.getSignature());
		assertEquals("20240101120000", m.getTimeStamp());
		assertEquals("3000000000", m.getSerialNumber());
		// a serial longer than the field gives null
		assertNull(new MsgHandler().compose(DN, "c2lnbmF0dXJl", "20240101120000", "12345678901"));
	}

	/** signer DN and time signed with the encrypted key; checked with the certificate, not with another one */
	@Test
	public void loginCredential() throws Exception {
		String msg = new LoginCredential().create(encKey, "pass1234", cert);
		LoginCredential lc = new LoginCredential();
		lc.parse(msg);
		assertEquals(DN, lc.getSignerDN());
		assertEquals("3000000000", lc.getSerialNumber());
		assertTrue(lc.validate(cert));
		assertFalse(lc.validate(selfSigned(rsa(), DN, BigInteger.ONE)));
	}

	/** a SHA1withRSA signature of the data travels in the message; other data fails */
	@Test
	public void signedMessage() throws Exception {
		byte[] data = "transfer 10000 KRW".getBytes();
		SignedMessage sm = new SignedMessage();
		sm.parse(new SignedMessage().create(encKey, "pass1234", cert, data));
		assertEquals(DN, sm.getSignerDN());
		Signature jdk = Signature.getInstance("SHA1withRSA");
		jdk.initVerify(kp.getPublic());
		jdk.update(data);
		assertTrue(jdk.verify(Base64Util.decode(sm.getSignature())));
		assertTrue(sm.verify(cert, data));
		assertFalse(sm.verify(cert, "transfer 90000 KRW".getBytes()));
	}
}
