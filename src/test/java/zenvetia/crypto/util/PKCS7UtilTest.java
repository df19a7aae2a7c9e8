/*
 * Tests PKCS7Util end to end: attached, detached and co-signed data, signed-and-enveloped data,
 * signing with a raw key, with wrapped passwords and with a key-manager alias. Most messages made
 * by PKCS7Util are read back by a fresh PKCS7Util, and some are also checked with BouncyCastle's
 * CMS classes. That cross-check confirms that each signer verifies and that its digest algorithm
 * is listed in the message. The class-wide setUp must run before any test. It fills the shared kp,
 * cert and key arrays at matching indexes: each key is the PBES2-encrypted private key of the pair
 * at the same index, under PW. The other tests reuse these arrays, and those of the first two
 * entries are also used by helpers elsewhere.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ellazo.km.api.KMInit;

/** PKCS#7 signed and signed-and-enveloped data through PKCS7Util. */
public class PKCS7UtilTest {

	/**
	 * Every private key built here, including the key-manager files, is encrypted under this one
	 * password.
	 */
	public static final String PW = "pass1234";
	/** [0] signer, [1] second signer, [2] recipient */
	public static KeyPair[] kp = new KeyPair[3];
	/**
	 * cert[i] and key[i] belong to kp[i]: a self-signed certificate and the encrypted PKCS#8 key.
	 */
	public static byte[][] cert = new byte[3][], key = new byte[3][];
	/**
	 * getBytes uses the platform charset, so the Korean part's bytes may differ between machines;
	 * every check compares against this same array, so the tests hold either way.
	 */
	static final byte[] DATA = "PKCS#7 원문 data".getBytes();

	/**
	 * A fresh temporary folder for each test, removed afterwards; used for the signed file and the
	 * key-manager home.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		// Registration is needed because pbes2 and bcVerifies ask for the "BC" provider by name.
		Security.addProvider(new BouncyCastleProvider());
		for (int i = 0; i < 3; i++) {
			kp[i] = CertUtilTest.rsa();
			// Each distinguished name differs only in its CN index, so the three certificates can
			// be told apart.
			cert[i] = cert(kp[i], "CN=User" + i + ",O=Test,C=KR");
			// A second call to CertUtilTest.rsa gives a fresh pair each time, so the three signers
			// really use different keys.
			key[i] = pbes2(kp[i], PW);
		}
	}

	/** a self-signed SHA256withRSA certificate */
	public static byte[] cert(KeyPair kp, String dn) throws Exception {
		// SHA256withRSA is the default used by every certificate except the SHA-1 ones made for
		// the digest tests.
		return cert(kp, dn, "SHA256withRSA");
	}

	public static byte[] cert(KeyPair kp, String dn, String alg) throws Exception {
		// The current time doubles as the serial number, so certificates made in different
		// milliseconds get different serials.
		long now = System.currentTimeMillis();
		// Issuer and subject are the same name and the key signs its own certificate. It is valid
		// from one hour (3600000 ms) before now until one day (86400000 ms) after.
		return new JcaX509v3CertificateBuilder(CertUtilTest.name(dn), BigInteger.valueOf(now), new Date(now - 3600000L),
				new Date(now + 86400000L), CertUtilTest.name(dn), kp.getPublic())
				.build(new JcaContentSignerBuilder(alg).build(kp.getPrivate())).getEncoded();
	}

	/** PBES2 (PBKDF2-HMAC-SHA1, SEED-CBC) as KeyUtil opens it */
	public static byte[] pbes2(KeyPair kp, String passwd) throws Exception {
		// The key is wrapped with SEED-CBC under PBKDF2 using HMAC-SHA1 and 1024 iterations.
		return new JcaPKCS8EncryptedPrivateKeyInfoBuilder(kp.getPrivate()).build(
				new JcePKCSPBEOutputEncryptorBuilder(KISAObjectIdentifiers.id_seedCBC).setProvider("BC")
						.setPRF(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA1, DERNull.INSTANCE))
						.setIterationCount(1024).build(passwd.toCharArray())).getEncoded();
	}

	/** attached PEM and DER give the content back; a second signer is added and both verify; time and certificates */
	@Test
	public void attachedSignAndCoSign() throws Exception {
		// The same signer object is reused for the co-signature below.
		PKCS7Util u = new PKCS7Util();
		String pem = u.genSignedData(key[0], PW, cert[0], DATA);
		assertTrue(pem.startsWith("-----BEGIN PKCS7-----"));
		PKCS7Util v = new PKCS7Util();
		// The error message is passed as the assertion text, so a failure shows why verify refused
		// the message.
		assertTrue(v.getErrorMsg(), v.verify(pem));
		assertArrayEquals(DATA, v.getRecvData());
		// The signer's certificate comes back byte for byte from the message.
		assertArrayEquals(cert[0], v.getCertificate()[0].getEncoded());

		v = new PKCS7Util();
		// The DER form is given with no key or password, because signed data needs no decryption.
		assertTrue(v.getErrorMsg(), v.verify(u.genSignedDataDer(key[0], PW, cert[0], DATA), null, null));
		assertArrayEquals(DATA, v.getRecvData());

		// addSign takes the existing PEM and adds key[1]'s signature over the same content.
		String two = u.addSign(pem, key[1], PW, cert[1]);
		v = new PKCS7Util();
		assertTrue(v.getErrorMsg(), v.verify(two));
		assertArrayEquals(DATA, v.getRecvData());
		assertEquals(2, v.getCertificate().length);
		// One time per signer, in the same order as the signers.
		String[] times = v.getSignedTime(two.getBytes());
		assertEquals(2, times.length);
		// The times are UTCTime text such as 240101093000Z, read as UTC. times[1] must lie within
		// a minute of now, so the co-signer's time was set when it signed.
		SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertTrue(times[1], Math.abs(utc.parse(times[1]).getTime() - System.currentTimeMillis()) < 60000L);
	}

	/** detached PEM verifies with its data, not with changed data; a second detached signer verifies too */
	@Test
	public void detachedSignAndCoSign() throws Exception {
		PKCS7Util u = new PKCS7Util();
		String p7 = u.genDetachedSignedData(key[0], PW, cert[0], DATA);
		// A new PKCS7Util is used for each verification so that no state from an earlier call can
		// affect it.
		assertTrue(new PKCS7Util().verifyDetached(DATA, p7.getBytes()));
		byte[] changed = DATA.clone();
		// Flipping the lowest bit of the first byte gives content that differs by one bit, which
		// must change the digest.
		changed[0] ^= 1;
		assertFalse(new PKCS7Util().verifyDetached(changed, p7.getBytes()));

		// The original content must be passed again, since a detached message does not carry it.
		String two = u.addDetachedSign(DATA, p7.getBytes(), key[1], PW, cert[1]);
		PKCS7Util v = new PKCS7Util();
		assertTrue(v.getErrorMsg(), v.verifyDetached(DATA, two.getBytes()));
		assertEquals(2, v.getCertificate().length);
	}

	/** every signer verifies in BouncyCastle, and its digest algorithm is in the message's digestAlgorithms */
	static void bcVerifies(String pem, byte[] detachedData) throws Exception {
		// Removes every BEGIN/END armor line and all whitespace, leaving only the Base64 body to
		// decode.
		byte[] der = Base64Util.decode(pem.replaceAll("-----[A-Z0-9 ]+-----|\\s", ""));
		// With detached data, the content is supplied beside the DER so that the signatures can be
		// checked against it.
		CMSSignedData s = detachedData == null ? new CMSSignedData(der) : new CMSSignedData(new CMSProcessableByteArray(detachedData), der);
		for (SignerInformation si : s.getSignerInfos().getSigners()) {
			assertTrue(s.getDigestAlgorithmIDs().contains(si.getDigestAlgorithmID()));
			// Picks the certificate whose issuer and serial or key identifier match the signer. If
			// no certificate matches, next() throws, which fails the test.
			X509CertificateHolder c = (X509CertificateHolder) s.getCertificates().getMatches(si.getSID()).iterator().next();
			assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(c)));
		}
	}

	/** the digest follows the signature algorithm, set by the constructor or taken from each signer's certificate */
	@Test
	public void signatureAlgorithmAndDigestAgree() throws Exception {
		// The constructor argument sets SHA-1 as the signature algorithm.
		String p7 = new PKCS7Util("SHA1withRSA").genSignedData(key[0], PW, cert[0], DATA);
		String sha224 = new PKCS7Util("SHA224withRSA").genSignedData(key[0], PW, cert[0], DATA);
		PKCS7Util u = new PKCS7Util();
		// This first signature only puts a default-algorithm signing into u's history before the
		// next call.
		u.genSignedData(key[0], PW, cert[0], DATA);
		// The same object now signs with a SHA1withRSA certificate. The message must still verify,
		// with its digest taken from this certificate rather than kept from the first call.
		String second = u.genSignedData(key[1], PW, cert(kp[1], "CN=Sha1,O=Test,C=KR", "SHA1withRSA"), DATA);
		for (String m : new String[] { p7, sha224, second }) {
			PKCS7Util v = new PKCS7Util();
			assertTrue(v.getErrorMsg(), v.verify(m));
			bcVerifies(m, null);
		}
	}

	/** a message without certificates cannot be checked, and one without signers has nothing to check: both are refused */
	@Test
	public void uncheckedMessagesRefused() throws Exception {
		X509CertificateHolder holder = new X509CertificateHolder(cert[0]);
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		// The signer is added with a certificate, but addCertificate is never called, so the
		// message carries no certificates.
		g.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").build("SHA256withRSA", kp[0].getPrivate(),
				new JcaX509CertificateConverter().getCertificate(holder)));
		// The true argument encapsulates the content, so the message is attached and lacks only
		// certificates.
		byte[] noCerts = g.generate(new CMSProcessableByteArray(DATA), true).getEncoded("DER");
		assertFalse(new PKCS7Util().verify(noCerts, null, null));

		g = new CMSSignedDataGenerator();
		// Only the certificate is added and no signer generator, so the signerInfos set is empty.
		g.addCertificate(holder);
		byte[] noSigners = g.generate(new CMSProcessableByteArray(DATA), true).getEncoded("DER");
		PKCS7Util v = new PKCS7Util();
		assertFalse(v.verify(noSigners, null, null));
		// This exact Korean message is the one reported for a message without signers.
		assertEquals("정상적인 PKCS#7 메시지가 아닙니다.", v.getErrorMsg());
	}

	/** a SHA-1 co-signer on a SHA-256 message adds SHA-1 to digestAlgorithms */
	@Test
	public void coSignAddsDigestAlgorithm() throws Exception {
		byte[] sha1Cert = cert(kp[1], "CN=Sha1,O=Test,C=KR", "SHA1withRSA");
		PKCS7Util u = new PKCS7Util();
		// The first signer uses SHA-256 and the second a SHA-1 certificate. bcVerifies then
		// requires SHA-1 to be in digestAlgorithms.
		String two = u.addSign(u.genSignedData(key[0], PW, cert[0], DATA), key[1], PW, sha1Cert);
		assertTrue(new PKCS7Util().verify(two));
		bcVerifies(two, null);
		two = u.addDetachedSign(DATA, u.genDetachedSignedData(key[0], PW, cert[0], DATA).getBytes(), key[1], PW, sha1Cert);
		assertTrue(new PKCS7Util().verifyDetached(DATA, two.getBytes()));
		bcVerifies(two, DATA);
	}

	/** a detached message gives its signing time */
	@Test
	public void detachedSignedTime() throws Exception {
		// Two separate instances are used: one makes the detached message and a fresh one reads
		// its time.
		String[] times = new PKCS7Util().getSignedTime(new PKCS7Util().genDetachedSignedData(key[0], PW, cert[0], DATA).getBytes());
		assertEquals(1, times.length);
		// 13 characters is the UTCTime form yyMMddHHmmssZ.
		assertEquals(13, times[0].length());
	}

	/** an envelope whose padding no longer holds is refused, with the cipher's message */
	@Test
	public void corruptedEnvelope() throws Exception {
		byte[] der = new PKCS7Util().genEnvelopedDataDer(cert[2], DATA);
		// In CBC the previous ciphertext block is XORed into each decrypted block. Flipping the
		// last byte of the block before the final one, 17 bytes from the end with 16-byte blocks
		// and the ciphertext closing the DER, flips the last plaintext byte.
		der[der.length - 17] ^= 1; // the last plaintext byte, the padding, changes
		PKCS7Util v = new PKCS7Util();
		assertFalse(v.verify(der, key[2], PW));
		// The message must not be empty, but its wording comes from the cipher and is not fixed
		// here.
		assertFalse(v.getErrorMsg().isEmpty());
		v = new PKCS7Util();
		// The same corrupted envelope must also be refused through verifyDetached.
		assertFalse(v.verifyDetached(DATA, der, key[2], PW));
		assertFalse(v.getErrorMsg().isEmpty());
	}

	/** signed and enveloped with SEED (signed attributes) and ARIA (none): the recipient opens and checks it */
	@Test
	public void signAndEnvelope() throws Exception {
		// Index 0 uses SEED with signed attributes and index 1 uses ARIA without them, through the
		// i == 0 flag below.
		String[] algs = { "SEED/CBC/PKCS5", "ARIA/CBC/PKCS5" };
		for (int i = 0; i < 2; i++) {
			PKCS7Util u = new PKCS7Util();
			u.setEncryptionAlgorithm(algs[i]);
			String p7 = u.genSignedAndEnvelopedData(key[0], PW, cert[0], cert[2], DATA, i == 0);
			PKCS7Util v = new PKCS7Util();
			// The envelope is opened with the recipient's key, key[2], and the inner signature is
			// then checked.
			assertTrue(algs[i] + v.getErrorMsg(), v.verify(p7.getBytes(), key[2], PW));
			assertArrayEquals(DATA, v.getRecvData());
			// key[1] is not the recipient, so the envelope cannot be opened.
			assertFalse(new PKCS7Util().verify(p7.getBytes(), key[1], PW));
		}
	}

	/** a detached signature made with the raw (unencrypted DER) RSA key verifies */
	@Test
	public void docsSignedData() throws Exception {
		// src holds the content and dest receives the detached signature that genDOCSSignedData
		// writes.
		File src = tmp.newFile(), dest = tmp.newFile();
		Files.write(src.toPath(), DATA);
		PKCS7Util u = new PKCS7Util();
		// getEncoded on the RSA private key gives unencrypted PKCS#8 DER, so this call takes no
		// password.
		assertTrue(u.getErrorMsg(), u.genDOCSSignedData(kp[0].getPrivate().getEncoded(), cert[0], src.getPath(), dest.getPath(), PKCS7Util.DER));
		PKCS7Util v = new PKCS7Util();
		// The detached signature is verified with the file's original content.
		assertTrue(v.getErrorMsg(), v.verifyDetached(DATA, Files.readAllBytes(dest.toPath())));
	}

	/** the passwords come wrapped by CipherUtil.envEncrypt on both sides */
	@Test
	public void encPass() throws Exception {
		String encpass = CipherUtil.envEncrypt(PW);
		String p7 = new PKCS7Util().genEncPassSignedAndEnvelopedData(key[0], encpass, cert[0], cert[2], DATA, true);
		PKCS7Util v = new PKCS7Util();
		assertTrue(v.getErrorMsg(), v.verifyEncPass(p7, key[2], encpass));
		assertArrayEquals(DATA, v.getRecvData());
	}

	/** signed by a key-manager alias, attached and detached, verifies with the alias's certificate */
	@Test
	public void kmAlias() throws Exception {
		// The certificate and key files go in a cert subfolder, and the properties file goes in
		// the home folder above it.
		File home = tmp.newFolder(), dir = new File(home, "cert");
		dir.mkdir();
		// One alias, kmuser, whose key password is given in plain form as PW.
		StringBuffer conf = new StringBuffer("certificates.1.alias=kmuser\ncertificates.1.dir=" + dir.getPath()
				+ "\ncertificates.1.password.type=plain\ncertificates.1.password.value=" + PW + "\n");
		// Index 0 is the signature pair and index 1 the encryption pair; t picks the group and the
		// file names.
		String[] groups = { "signature", "encryption" };
		byte[][] kmCert = new byte[2][];
		for (int t = 0; t < 2; t++) {
			KeyPair pair = CertUtilTest.rsa();
			kmCert[t] = cert(pair, "CN=kmuser" + t + ",O=Test,C=KR");
			// Files are named 0.der/0.key and 1.der/1.key, and the config refers to them by these
			// names relative to the cert dir.
			Files.write(new File(dir, t + ".der").toPath(), kmCert[t]);
			Files.write(new File(dir, t + ".key").toPath(), pbes2(pair, PW));
			conf.append("certificates.1." + groups[t] + ".certFile=" + t + ".der\ncertificates.1." + groups[t] + ".keyFile=" + t + ".key\n");
		}
		// The properties file must be written before KMInit.init reads the home folder.
		Files.write(new File(home, "SG_KM.properties").toPath(), conf.toString().getBytes());
		KMInit.init(home.getPath());

		PKCS7Util u = new PKCS7Util();
		PKCS7Util v = new PKCS7Util();
		// The alias replaces the key, password and certificate arguments; SIGN selects the
		// signature pair.
		assertTrue(v.getErrorMsg(), v.verify(u.genSignedData("kmuser", PKCS7Util.SIGN, DATA)));
		assertArrayEquals(DATA, v.getRecvData());
		// kmCert[0] is the signature-group certificate, so SIGN used the signature pair and not
		// the encryption pair.
		assertArrayEquals(kmCert[0], v.getCertificate()[0].getEncoded());
		String detached = u.genDetachedSignedData("kmuser", PKCS7Util.SIGN, DATA);
		v = new PKCS7Util();
		assertTrue(v.getErrorMsg(), v.verifyDetached(DATA, detached.getBytes()));
		// it carries no content, so it does not verify on its own
		assertFalse(new PKCS7Util().verify(detached));
	}
}
