package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Security;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** CipherUtil: symmetric encryption, RSA wrapping of session keys, machine-bound password wrapping */
public class CipherUtilTest {

	static final byte[] KEY = "0123456789abcdef".getBytes();
	static final byte[] IV = "fedcba9876543210".getBytes();
	static KeyPair kp;
	static byte[] cert, encKey;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		kp = CertUtilTest.rsa();
		long now = System.currentTimeMillis();
		cert = new JcaX509v3CertificateBuilder(CertUtilTest.name("CN=Receiver,O=Test,C=KR"), BigInteger.ONE,
				new Date(now - 3600000L), new Date(now + 86400000L), CertUtilTest.name("CN=Receiver,O=Test,C=KR"), kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
		// PBES2 (PBKDF2-HMAC-SHA1, SEED-CBC)
		encKey = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(kp.getPrivate()).build(
				new JcePKCSPBEOutputEncryptorBuilder(KISAObjectIdentifiers.id_seedCBC).setProvider("BC")
						.setPRF(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA1, DERNull.INSTANCE))
						.setIterationCount(2048).build("pass1234".toCharArray())).getEncoded();
	}

	/** SEED and ARIA with a raw key: bytes and a file of several 1 KB pieces come back; a SEED key not 16 bytes long fails */
	@Test
	public void rawKey() throws Exception {
		byte[] data = new byte[2500];
		new Random(1).nextBytes(data);
		File plain = tmp.newFile(), encFile = tmp.newFile(), decFile = tmp.newFile();
		Files.write(plain.toPath(), data);
		for (String alg : new String[] { "SEED/CBC/PKCS5", "ARIA" }) {
			CipherUtil enc = new CipherUtil(alg);
			assertTrue(enc.encryptInitBySeed(KEY));
			byte[] ct = enc.encryptUpdate(data);
			assertTrue(enc.encryptUpdate(new FileInputStream(plain), encFile.getPath()));
			enc.encryptFinal();

			CipherUtil dec = new CipherUtil(alg);
			assertTrue(dec.decryptInit(KEY));
			assertArrayEquals(data, dec.decryptUpdate(ct));
			assertTrue(dec.decryptUpdate(new FileInputStream(encFile), decFile.getPath()));
			assertArrayEquals(data, Files.readAllBytes(decFile.toPath()));
			dec.decryptFinal();
		}
		CipherUtil cu = new CipherUtil();
		assertTrue(cu.encryptInitBySeed(Arrays.copyOf(KEY, 10)));
		assertNull(cu.encryptUpdate(data));
		assertEquals("암호화를 위한 키가 올바르지 않습니다.", cu.getErrorMsg());
	}

	/**
	 * a structure key (code, IV, key) sets the algorithm and the IV whatever the CipherUtil was made with:
	 * SEED/ARIA with a 16-byte IV, DES with an 8-byte one; the result is the plain cipher with that IV
	 */
	@Test
	public void structureKey() throws Exception {
		byte[] data = "structure key".getBytes();
		String[][] cases = { { "SEED/CBC", "0123456789abcdef", "SEED/CBC/PKCS5Padding" },
				{ "ARIA/CBC", "0123456789abcdef", "ARIA/CBC/PKCS5Padding" }, { "DES/CBC", "8bytekey", "DES/CBC/PKCS5Padding" } };
		for (String[] c : cases) {
			byte[] key = c[1].getBytes();
			byte[] structure = new StructureKeyUtil().codeIvKey2Structure(c[0], key, IV);
			CipherUtil enc = new CipherUtil();
			assertTrue(enc.encryptInitBySeed(structure));
			byte[] ct = enc.encryptUpdate(data);

			Cipher bc = Cipher.getInstance(c[2], "BC");
			bc.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, c[0].substring(0, c[0].indexOf('/'))),
					new IvParameterSpec(IV, 0, bc.getBlockSize()));
			assertArrayEquals(c[0], data, bc.doFinal(ct));

			CipherUtil dec = new CipherUtil("ARIA");
			assertTrue(dec.decryptInit(structure));
			assertArrayEquals(c[0], data, dec.decryptUpdate(ct));
		}
	}

	/** DES/CBC and DES/EDE (8-byte blocks): a file of several 1 KB pieces comes back */
	@Test
	public void desFile() throws Exception {
		byte[] data = new byte[5000];
		new Random(3).nextBytes(data);
		File plain = tmp.newFile(), encFile = tmp.newFile(), decFile = tmp.newFile();
		Files.write(plain.toPath(), data);
		for (String[] c : new String[][] { { "DES/CBC", "8bytekey" }, { "DES/EDE", "0123456789abcdef" } }) {
			byte[] structure = new StructureKeyUtil().codeIvKey2Structure(c[0], c[1].getBytes(), IV);
			CipherUtil enc = new CipherUtil();
			assertTrue(enc.encryptInitBySeed(structure));
			assertTrue(enc.encryptUpdate(new FileInputStream(plain), encFile.getPath()));
			CipherUtil dec = new CipherUtil();
			assertTrue(dec.decryptInit(structure));
			assertTrue(c[0], dec.decryptUpdate(new FileInputStream(encFile), decFile.getPath()));
			assertArrayEquals(c[0], data, Files.readAllBytes(decFile.toPath()));
		}
	}

	/** encryptString/decryptString with the built-in session key; what is not a ciphertext gives null */
	@Test
	public void strings() {
		String enc = CipherUtil.encryptString("비밀 text");
		assertNotEquals("비밀 text", enc);
		assertEquals("비밀 text", CipherUtil.decryptString(enc));
		assertNull(CipherUtil.decryptString(Base64Util.encode("12345".getBytes())));
	}

	/**
	 * a session key encrypted to a certificate (PKCS#1 v1.5, as the JDK reads it) opens with the encrypted key
	 * file and its password; a wrong password gives false/null and an error message
	 */
	@Test
	public void rsaWrapping() throws Exception {
		String b64 = CipherUtil.encryptRSA(cert, KEY);
		Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		jdk.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertArrayEquals(KEY, jdk.doFinal(Base64Util.decode(b64)));
		assertArrayEquals(KEY, CipherUtil.decryptRSA(encKey, "pass1234", b64));
		assertArrayEquals(KEY, CipherUtil.decryptRSA(encKey, "pass1234", CipherUtil.encryptRSA(new CertUtil(cert), KEY)));

		assertNull(CipherUtil.decryptRSA(encKey, "wrong", b64));
		CipherUtil cu = new CipherUtil("RSA");
		assertFalse(cu.decryptInit(encKey, "wrong"));
		assertNotNull(cu.getErrorMsg());
	}

	/** envEncrypt/envDecrypt on this machine, and the RSA decryption whose key password comes wrapped so */
	@Test
	public void envWrapping() throws Exception {
		String wrapped = CipherUtil.envEncrypt("pass1234");
		assertNotEquals("pass1234", wrapped);
		assertEquals("pass1234", CipherUtil.envDecrypt(wrapped));
		assertArrayEquals(KEY, CipherUtil.decryptEncPassRSA(encKey, wrapped, CipherUtil.encryptRSA(cert, KEY)));
	}
}
