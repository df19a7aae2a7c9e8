package zenvetia.crypto.util.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;
import java.util.Random;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.PKCS7Util;

/** J10 PKCS#7 enveloped data */
public class P7EnvelopedDataGeneratorTest {

	static final String PW = "pass1234";
	static byte[][] certs = new byte[3][], keys = new byte[3][];

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		long now = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) {
			KeyPair kp = kpg.generateKeyPair();
			X500Name dn = new X500Name("CN=Receiver" + i + ",O=Test,C=KR");
			certs[i] = new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(i + 1), new Date(now - 3600000L),
					new Date(now + 86400000L), dn, kp.getPublic())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
			// PBES2 (PBKDF2-HMAC-SHA1, SEED-CBC)
			keys[i] = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(kp.getPrivate()).build(
					new JcePKCSPBEOutputEncryptorBuilder(KISAObjectIdentifiers.id_seedCBC).setProvider("BC")
							.setPRF(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA1, DERNull.INSTANCE))
							.setIterationCount(1024).build(PW.toCharArray())).getEncoded();
		}
	}

	static byte[] data(int n) {
		byte[] data = new byte[n];
		new Random(n).nextBytes(data);
		return data;
	}

	/** two recipients each open the PEM message with their own key (P7Verify and PKCS7Util); a third key cannot */
	@Test
	public void eachRecipientOpensIt() throws Exception {
		byte[] data = data(1000);
		String p7 = new P7EnvelopedDataGenerator().genEnvelopedData(
				new CertUtil[] { new CertUtil(certs[0]), new CertUtil(certs[1]) }, data);
		for (int i = 0; i < 2; i++) {
			P7Verify v = new P7Verify();
			assertTrue(v.getErrorMsg(), v.verify(p7.getBytes(), keys[i], PW));
			assertArrayEquals(data, v.getRecvData());
		}
		PKCS7Util u = new PKCS7Util();
		assertTrue(u.getErrorMsg(), u.verify(p7.getBytes(), keys[1], PW));
		assertArrayEquals(data, u.getRecvData());

		assertFalse(new P7Verify().verify(p7.getBytes(), keys[2], PW));
	}

	/** detached ARIA from a file: the ciphertext goes to its own file, P7Verify picks ARIA from the OID */
	@Test
	public void detachedAriaFile() throws Exception {
		byte[] data = data(2500);
		File src = tmp.newFile(), enc = tmp.newFile(), dest = tmp.newFile();
		Files.write(src.toPath(), data);
		P7EnvelopedDataGenerator gen = new P7EnvelopedDataGenerator();
		gen.setEncryptionAlgorithm("ARIA/CBC/PKCS5");
		assertTrue(gen.genDetachedEnvelopedData(certs[0], src.getPath(), enc.getPath(), dest.getPath(), 1));

		P7Verify v = new P7Verify();
		assertTrue(v.getErrorMsg(), v.verifyDetached(Files.readAllBytes(enc.toPath()), Files.readAllBytes(dest.toPath()), keys[0], PW));
		assertArrayEquals(data, v.getRecvData());
	}

	/** a cipher without a PKCS#7 identifier is refused with a message */
	@Test
	public void unknownCipherRefused() throws Exception {
		P7EnvelopedDataGenerator gen = new P7EnvelopedDataGenerator();
		gen.setEncryptionAlgorithm("DES/CBC/PKCS5");
		try {
			gen.genEnvelopedDataDer(certs[0], data(10));
			fail();
		} catch (Exception e) {
			assertTrue(gen.getErrorMsg(), gen.getErrorMsg().startsWith("DES/CBC/PKCS5"));
		}
	}
}
