/*
 * Builds a key-manager home in a temporary folder before any test runs, then checks the key
 * manager against the JDK and Bouncy Castle. The checks cover certificates and private keys per
 * alias, symmetric ciphers, RSA encryption, secret-key wrapping, PKCS#7 signed-and-enveloped data,
 * HMAC, and the TLS and EWS key derivations. initHome writes the certificates, encrypted keys,
 * password file and SG_KM.properties, and only then calls KMInit.init. Every test shares the state
 * that this one call sets up. certs keeps each written certificate, so the tests can compare what
 * the key manager returns against it. The broken BAD_KM file is read only by the last test.
 */
package com.ellazo.km.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sg.common.configuration.ConfigUtils;
import com.sg.common.configuration.ConfigureException;
import com.sg.common.configuration.ConfigureLoader;
import com.sg.common.configuration.Properties;

import zenvetia.crypto.util.PKCS7Util;
import zenvetia.crypto.util.impl.P7Verify;

/**
 * The key manager on a home made here: two aliases, each with an RSA signing and key-management
 * certificate and a PBES2 (PBKDF2-HMAC-SHA1, SEED-CBC) encrypted key; the first alias's password
 * is a value, the second's is read from a file.
 */
public class KeyManagerTest {

	/**
	 * As a class rule the folder exists before initHome runs and stays until every test has
	 * finished, so the home it holds is shared by all tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Index a of ALIASES and PASSWORDS belongs with rows a*2 and a*2+1 of certs; ALIASES[a]
	 * becomes certificates.(a+1).alias in the properties file.
	 */
	private static final String[] ALIASES = { "first", "second" };
	private static final String[] PASSWORDS = { "secret1", "secret2" };
	/**
	 * Group names in the order of the t loop in initHome: t=0 is the signing pair, stored at
	 * certs[a*2], and t=1 the key-management pair at certs[a*2+1], as the tests' use of SIGN_CERT
	 * and KM_CERT shows.
	 */
	private static final String[] GROUPS = { "signature", "encryption" };
	/**
	 * Used as an instance, both in makeKeyAndCert and as the reference cipher provider; the shown
	 * code never adds it to Security.
	 */
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();
	private static final byte[] DATA = "key manager data".getBytes();

	/** certificates, [alias * 2 + SIGN_CERT/KM_CERT] */
	private static byte[][] certs = new byte[4][];

	@BeforeClass
	public static void initHome() throws Exception {
		// Every key, certificate and password file goes into one cert directory, which each alias
		// names through its dir property.
		File dir = tmp.newFolder("cert");
		File passFile = new File(dir, "second.pass");
		write(passFile, PASSWORDS[1].getBytes());
		// The first alias gives its password as password.value and the second as password.file
		// pointing at second.pass, so both ways of reading a password are used.
		String[] password = { "value=" + PASSWORDS[0], "file=" + passFile.getPath() };

		StringBuffer conf = new StringBuffer();
		for (int a = 0; a < 2; a++) {
			// The prefix is certificates.1. for the first alias and certificates.2. for the
			// second.
			String p = "certificates." + (a + 1) + ".";
			conf.append(p + "alias=" + ALIASES[a] + "\n" + p + "dir=" + dir.getPath() + "\n");
			conf.append(p + "password.type=plain\n" + p + "password." + password[a] + "\n");
			for (int t = 0; t < 2; t++) {
				String name = ALIASES[a] + t;
				// For a=1, t=0 this writes second0.der and second0.key under secret2 and stores
				// the certificate in certs[2].
				certs[a * 2 + t] = makeKeyAndCert(dir, name, PASSWORDS[a]);
				// The file names carry no directory; they are given relative to the dir property
				// written above.
				conf.append(p + GROUPS[t] + ".certFile=" + name + ".der\n" + p + GROUPS[t] + ".keyFile=" + name + ".key\n");
			}
		}
		// Written at the folder root, the directory later handed to KMInit.init and to the BAD_KM
		// loader.
		write(new File(tmp.getRoot(), "SG_KM.properties"), conf.toString().getBytes());
		// a second file with a wrong password and an unknown password type
		write(new File(tmp.getRoot(), "BAD_KM.properties"), (conf.toString()
			.replace("password.value=" + PASSWORDS[0], "password.value=wrong")
			.replace("certificates.2.password.type=plain", "certificates.2.password.type=vault")).getBytes());

		// Called only after every file exists, since init reads this home; the tests rely on the
		// keys loaded here and never call it again.
		KMInit.init(tmp.getRoot().getPath());
	}

	/**
	 * Makes one self-signed RSA certificate and its password-encrypted PKCS#8 key. It writes them
	 * as name.der and name.key in dir and returns the DER certificate for later comparison.
	 */
	private static byte[] makeKeyAndCert(File dir, String name, String password) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// With 1024-bit keys, an RSA ciphertext or signature under these certificates is 128
		// bytes.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		X500Name dn = new X500Name("CN=" + name + ",O=Test,C=KR");
		// Issuer and subject are the same DN and the serial is one; the certificate is valid from
		// now for 86400000 ms, one day, which covers a test run.
		byte[] cert = new JcaX509v3CertificateBuilder(dn, BigInteger.ONE, new Date(),
			new Date(System.currentTimeMillis() + 86400000L), dn, pair.getPublic())
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
		// The key is encrypted under the alias password with the SEED-CBC OID. The Bouncy Castle
		// instance is passed through setProvider because it is not registered. The key manager
		// must decrypt this exact encoding with the password from the configuration.
		byte[] key = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(pair.getPrivate())
			.build(new JcePKCSPBEOutputEncryptorBuilder(KISAObjectIdentifiers.id_seedCBC).setProvider(BC)
				.build(password.toCharArray())).getEncoded();
		write(new File(dir, name + ".der"), cert);
		write(new File(dir, name + ".key"), key);
		return cert;
	}

	private static void write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/**
	 * Parses DER certificate bytes with the JDK so a public key can be taken from them.
	 */
	private static X509Certificate x509(byte[] cert) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
	}

	@Test
	public void initLoadsEveryAliasAndSignsWithItsKey() throws Exception {
		KMKeyFactory keys = KMKeyFactory.getInstance();
		// Without an alias, the first alias in the configuration is used: certs[0] is its signing
		// certificate and certs[1] its key-management certificate.
		assertArrayEquals(certs[0], keys.getCertificate(KMKeyFactory.SIGN_CERT));
		assertArrayEquals(certs[1], keys.getCertificate(KMKeyFactory.KM_CERT));
		for (int a = 0; a < 2; a++) {
			assertArrayEquals(certs[a * 2 + 1], keys.getCertificate(ALIASES[a], KMKeyFactory.KM_CERT));

			// A signature made by the key manager with the alias's private signing key must verify
			// with the JDK against that alias's own signing certificate; a mix-up of aliases or
			// groups fails here.
			KMSignature signer = new KMSignature("SHA1withRSA");
			signer.init(keys.getPrivateKey(ALIASES[a], KMKeyFactory.SIGN_CERT));
			byte[] sig = signer.sign(DATA);

			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(x509(keys.getCertificate(ALIASES[a], KMKeyFactory.SIGN_CERT)).getPublicKey());
			verifier.update(DATA);
			assertTrue(ALIASES[a], verifier.verify(sig));
		}
	}

	@Test
	public void cipherRoundTripMatchesTheAlgorithm() throws Exception {
		// In each pair the first name is the key manager's and the second the Bouncy Castle name
		// for the same cipher.
		String[][] algs = { { "ARIA/CBC/PKCS5", "ARIA/CBC/PKCS5Padding" }, { "SEED/CBC/PKCS5", "SEED/CBC/PKCS5Padding" } };
		for (int i = 0; i < algs.length; i++) {
			KMSecretKey key = KMSecretKeyFactory.getInstance().generateSecretKey();
			KMCipher cipher = new KMCipher(algs[i][0]);
			cipher.init(KMConstants.ENCRYPT_MODE, key);
			byte[] enc = cipher.doFinal(DATA);

			// transform exposes the raw key and IV of the KMSecretKey. Bouncy Castle, given that
			// key and IV, must produce the same ciphertext, which shows that KMCipher encrypts
			// with the key's own IV.
			CipherParameter raw = CertStore.getInstance().transform(key);
			Cipher reference = Cipher.getInstance(algs[i][1], BC);
			// substring(0, 4) gives the key algorithm, ARIA or SEED.
			reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw.getKey(), algs[i][0].substring(0, 4)),
				new IvParameterSpec(raw.getIv()));
			assertArrayEquals(algs[i][0], reference.doFinal(DATA), enc);

			// The same cipher, initialised again in decrypt mode, must undo the encryption.
			cipher.init(KMConstants.DECRYPT_MODE, key);
			assertArrayEquals(algs[i][0], DATA, cipher.doFinal(enc));
		}
	}

	@Test
	public void keysOpenUnderConcurrentUse() throws Exception {
		// Counted atomically because eight threads increment it. An exception thrown inside a
		// thread would not fail the test, so each one is caught and counted instead.
		final AtomicInteger failures = new AtomicInteger();
		Thread[] threads = new Thread[8];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				// 8 threads times 200 rounds give 1600 generate, encrypt and decrypt cycles
				// through the same getInstance factory.
				for (int i = 0; i < 200; i++) {
					try {
						KMSecretKey key = KMSecretKeyFactory.getInstance().generateSecretKey();
						KMCipher cipher = new KMCipher("ARIA/CBC/PKCS5");
						cipher.init(KMConstants.ENCRYPT_MODE, key);
						byte[] enc = cipher.doFinal(DATA);
						cipher.init(KMConstants.DECRYPT_MODE, key);
						if (!Arrays.equals(DATA, cipher.doFinal(enc)))
							failures.incrementAndGet();
					}
					catch (Exception e) {
						failures.incrementAndGet();
					}
				}
			});
			threads[t].start();
		}
		// Joining every thread before the assertion ensures all 1600 rounds have been counted.
		for (int t = 0; t < threads.length; t++)
			threads[t].join();
		assertEquals(0, failures.get());
	}

	@Test
	public void rsaCipherEncryptsToCertificateAndDecryptsWithAliasKey() throws Exception {
		// Plain RSA and the OAEP name must each round-trip with the second alias's key-management
		// certificate and private key.
		String[] algs = { "RSA", "RSA-OAEPv2_1" };
		for (int i = 0; i < algs.length; i++) {
			KMRSACipher encrypter = new KMRSACipher(algs[i]);
			// Encryption takes the DER certificate bytes, here certs[3]; decryption takes the
			// private key of the same alias and group.
			encrypter.init(KMConstants.ENCRYPT_MODE, KMKeyFactory.getInstance().getCertificate(ALIASES[1], KMKeyFactory.KM_CERT));
			byte[] enc = encrypter.doFinal(DATA);

			KMRSACipher decrypter = new KMRSACipher(algs[i]);
			decrypter.init(KMConstants.DECRYPT_MODE, KMKeyFactory.getInstance().getPrivateKey(ALIASES[1], KMKeyFactory.KM_CERT));
			assertArrayEquals(algs[i], DATA, decrypter.doFinal(enc));
		}
	}

	@Test
	public void wrappedSecretKeyUnwrapsWithTheKmKey() throws Exception {
		KMSecretKeyFactory factory = KMSecretKeyFactory.getInstance();
		KMSecretKey key = factory.generateSecretKey();
		// The encoded raw form of the original key is the reference each unwrapped key must match.
		byte[] raw = CertStore.getInstance().transform(key).getEncoded();

		// certs[1] is the first alias's KM certificate, so unwrapSecretKey without an alias must
		// find the first alias's key.
		KMSecretKey unwrapped = factory.unwrapSecretKey(factory.wrapSecretKey(certs[1], key));
		assertArrayEquals(raw, CertStore.getInstance().transform(unwrapped).getEncoded());

		// certs[3] belongs to the second alias, so unwrapping has to be told ALIASES[1].
		unwrapped = factory.unwrapSecretKey(factory.wrapSecretKey(certs[3], key), ALIASES[1]);
		assertArrayEquals(raw, CertStore.getInstance().transform(unwrapped).getEncoded());
	}

	@Test
	public void longSecretKeysKeepTheirLengthThroughWrapAndUnwrap() throws Exception {
		KMSecretKeyFactory factory = KMSecretKeyFactory.getInstance();
		// len takes 16, 24 and 32, so keys longer than 16 bytes are covered. Key and IV are
		// compared separately, so a truncated key and a shifted IV are told apart.
		for (int len = 16; len <= 32; len += 8) {
			KMSecretKey key = factory.generateSecretKey(len);
			CipherParameter raw = CertStore.getInstance().transform(key);
			KMSecretKey[] unwrapped = { factory.unwrapSecretKey(factory.wrapSecretKey(certs[1], key)),
				factory.unwrapSecretKey(factory.wrapSecretKey(certs[3], key), ALIASES[1]) };
			for (int u = 0; u < 2; u++) {
				CipherParameter param = CertStore.getInstance().transform(unwrapped[u]);
				assertArrayEquals(len + "", raw.getKey(), param.getKey());
				assertArrayEquals(len + "", raw.getIv(), param.getIv());
			}
		}
	}

	@Test
	public void signedAndEnvelopedWithEncryptedSignatureOpensByAlias() throws Exception {
		PKCS7Util sender = new PKCS7Util();
		// The sender signs with the first alias's SIGN key and envelopes to certs[1], the first
		// alias's KM certificate. Both PKCS7Util and P7Verify must then open it with the first
		// alias's KM key and recover DATA.
		sender.setisSignAttrEncrytion(true);
		String p7 = sender.genSignedAndEnvelopedData(ALIASES[0], PKCS7Util.SIGN, certs[1], DATA);
		PKCS7Util receiver = new PKCS7Util();
		// getErrorMsg is the assertion message, so a failed verify reports the reason the receiver
		// recorded.
		assertTrue(receiver.getErrorMsg(), receiver.verify(p7, ALIASES[0], PKCS7Util.KM));
		assertArrayEquals(DATA, receiver.getRecvData());
		P7Verify implReceiver = new P7Verify();
		assertTrue(implReceiver.getErrorMsg(), implReceiver.verify(p7, ALIASES[0], PKCS7Util.KM));
		assertArrayEquals(DATA, implReceiver.getRecvData());
	}

	@Test
	public void hmacEqualsHmacSha1WithTheSameKey() throws Exception {
		KMSecretKey key = KMSecretKeyFactory.getInstance().generateSecretKey();
		// HMAC/SHA1 must match the JDK's HmacSHA1 keyed with the raw key bytes from transform; 20
		// is the SHA-1 output length.
		KMHMac hmac = new KMHMac("HMAC/SHA1");
		hmac.init(key);
		hmac.update(DATA);

		Mac reference = Mac.getInstance("HmacSHA1");
		reference.init(new SecretKeySpec(CertStore.getInstance().transform(key).getKey(), "HmacSHA1"));
		assertArrayEquals(reference.doFinal(DATA), hmac.digest());
		assertEquals(20, hmac.getMacLength());
	}

	@Test
	public void tlsAndEwsFactoriesDeriveTheirKeys() throws Exception {
		byte[] pms = "pre-master".getBytes(), r1 = "client random".getBytes(), r2 = "server random".getBytes();

		// The TLS factory takes a pre-master secret, two randoms, and key and IV lengths of 16
		// each, 32 bytes in all.
		KMSecretKeyFactory tls = KMSecretKeyFactory.getInstance("TLS");
		CipherParameter derived = CertStore.getInstance().transform(
			tls.generateSecretKey(new KMSecretKeyFactory.KDFParameters(pms, r1, r2, 16, 16)));
		// RFC 2246 P_hash: A(1) = HMAC(pms, r1 || r2), A(2) = HMAC(pms, A(1)); round i writes HMAC(pms, A(i) || r1 || r2)
		Mac mac = Mac.getInstance("HmacSHA1");
		// doFinal resets the Mac, so after each doFinal the next update starts a new HMAC under
		// the same pms key.
		mac.init(new SecretKeySpec(pms, "HmacSHA1"));
		// seed is r1 followed by r2.
		byte[] seed = (new String(r1) + new String(r2)).getBytes();
		byte[] a = mac.doFinal(seed);
		// update(a) then doFinal(seed) gives the first 20-byte round; the inner doFinal(a) below
		// computes A(2) before the second round.
		mac.update(a);
		byte[] out1 = mac.doFinal(seed);
		mac.update(mac.doFinal(a));
		byte[] out2 = mac.doFinal(seed);
		assertArrayEquals(Arrays.copyOf(out1, 16), derived.getKey());
		// SHA-1 gives 20 bytes per round, so the key takes the first 16. The IV is the 4 bytes
		// left over, out1[16..19], followed by out2[0..11]: 4 + 12 = 16.
		assertArrayEquals(new byte[] { out1[16], out1[17], out1[18], out1[19], out2[0], out2[1], out2[2], out2[3],
			out2[4], out2[5], out2[6], out2[7], out2[8], out2[9], out2[10], out2[11] }, derived.getIv());

		KMSecretKeyFactory ews = KMSecretKeyFactory.getInstance("EWS");
		// getInstance("EWS") must hand back the EwsSecretKeyFactory subclass.
		assertTrue(ews instanceof EwsSecretKeyFactory);
		derived = CertStore.getInstance().transform(ews.generateSecretKey(pms, r1, 16));
		// SHA1(master || seed) digested 1023 more times; then 16 bytes of SHA1(its bytes 16..19)
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(pms);
		// digest(r1) finishes the first hash over pms and r1, and the loop adds 1023 more, 1024 in
		// all. This is the same scheme KDParamsGeneratorFactoryTest checks for PKCS5S1 with count
		// 1024.
		byte[] k = sha1.digest(r1);
		for (int i = 0; i < 1023; i++)
			k = sha1.digest(k);
		assertArrayEquals(Arrays.copyOf(k, 16), derived.getKey());
		// The IV is not cut from the 20-byte digest: bytes 16 to 19 are hashed again, and the
		// first 16 bytes of that hash are taken.
		assertArrayEquals(Arrays.copyOf(sha1.digest(Arrays.copyOfRange(k, 16, 20)), 16), derived.getIv());
	}

	@Test
	public void wrongPasswordOrUnknownPasswordTypeStopsTheKeyLoading() throws Exception {
		// The loader reads BAD_KM.properties from the folder root; findProperties returns one
		// entry per certificates.N block, index 0 for the first alias.
		ConfigureLoader loader = ConfigureLoader.getInstance("BAD_KM");
		loader.load(tmp.getRoot().getPath());
		List entries = loader.getConfigUtils().findProperties("certificates").getPropertiesList();
		for (int a = 0; a < 2; a++) {
			try {
				// Each entry must fail with ConfigureException: entry 0 because secret1 became
				// wrong, entry 1 because vault is not plain. Any other exception fails the test,
				// and fail names the alias whose key loaded.
				CertStore.getInstance().getPrivateKey(CertStore.SIGN_CERT, ConfigUtils.getInstance((Properties) entries.get(a)));
				fail(ALIASES[a]);
			}
			catch (ConfigureException expected) {
			}
		}
	}
}
