package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import zenvetia.core.provider.ZenveTia;
import zenvetia.core.provider.pbe.PBEKey;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.pkcs.PKCS12KeyDerivation;
import zenvetia.crypto.x509.AlgorithmId;

/** encrypted PKCS#8 private keys opened with KeyUtil. */
public class KeyUtilTest {

	static KeyPair kp;

	@BeforeClass
	public static void setUp() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		ZenveTia.addProvider();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		kp = kpg.generateKeyPair();
	}

	/** PBES2 (PBKDF2-HMAC-SHA1, SEED-CBC) as bcpkix writes it */
	static byte[] pbes2(String passwd) throws Exception {
		PKCS8EncryptedPrivateKeyInfo info = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(kp.getPrivate()).build(
				new JcePKCSPBEOutputEncryptorBuilder(KISAObjectIdentifiers.id_seedCBC).setProvider("BC")
						.setPRF(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA1, DERNull.INSTANCE))
						.setIterationCount(2048).build(passwd.toCharArray()));
		return info.getEncoded();
	}

	/** pbeWithSHA1AndSEED-CBC: DK = SHA1^c(pw || salt), key = DK[0..16], IV = SHA1(DK[16..20])[0..16] */
	static byte[] seedPbe(String passwd) throws Exception {
		byte[] salt = "12345678".getBytes();
		int count = 2048;
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(passwd.getBytes());
		byte[] dk = sha1.digest(salt);
		for (int i = 1; i < count; i++)
			dk = sha1.digest(dk);
		byte[] iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", "BC");
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dk, 0, 16, "SEED"), new IvParameterSpec(iv));
		byte[] encrypted = seed.doFinal(kp.getPrivate().getEncoded());
		AlgorithmIdentifier alg = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.410.200004.1.15"),
				new DERSequence(new ASN1Encodable[] { new DEROctetString(salt), new ASN1Integer(count) }));
		return new EncryptedPrivateKeyInfo(alg, encrypted).getEncoded();
	}

	static void assertSameKey(PrivateKey key) {
		assertTrue(key instanceof zenvetia.provider.rsa.RSAPrivateCrtKey);
		RSAPrivateCrtKey expected = (RSAPrivateCrtKey) kp.getPrivate();
		assertEquals(expected.getModulus(), ((RSAPrivateCrtKey) key).getModulus());
		assertEquals(expected.getPrivateExponent(), ((RSAPrivateCrtKey) key).getPrivateExponent());
		assertEquals(expected.getCrtCoefficient(), ((RSAPrivateCrtKey) key).getCrtCoefficient());
	}

	/** PBES2 (given as PEM), SEED-PBE and the tree's own PBEwithMD5andDES-CBC writer open to the same RSA key */
	@Test
	public void opensEncryptedKeys() throws Exception {
		String pem = "-----BEGIN ENCRYPTED PRIVATE KEY-----\n" + Base64Util.encode(pbes2("pass1234"), true)
				+ "\n-----END ENCRYPTED PRIVATE KEY-----\n";
		assertSameKey(new KeyUtil(pem.getBytes()).getPrivateKey("pass1234"));
		assertSameKey(new KeyUtil(seedPbe("pass1234")).getPrivateKey("pass1234"));

		byte[] rsaKey = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded()).parsePrivateKey()
				.toASN1Primitive().getEncoded();
		byte[] md5Des = new zenvetia.crypto.pkcs.PrivateKeyInfo(new AlgorithmId("1.2.840.113549.1.1.1"), rsaKey).encrypt("pass1234");
		assertSameKey(new KeyUtil(md5Des).getPrivateKey("pass1234"));
	}

	/**
	 * a wrong password gives no key: the padding check fails (InvalidKeySpecException), or in the rare case that the
	 * padding happens to fit, the decoding of the decrypted key (Asn1Exception)
	 */
	@Test
	public void wrongPassword() throws Exception {
		byte[][] keys = { pbes2("pass1234"), seedPbe("pass1234") };
		for (byte[] k : keys) {
			KeyUtil ku = new KeyUtil(k);
			try {
				ku.getPrivateKey("wrong");
				fail("wrong password accepted");
			} catch (InvalidKeySpecException expected) {
				assertEquals("개인키 복호화에 실패했습니다. 패스워드를 확인하십시요.", ku.getErrorMsg());
			} catch (Asn1Exception expected) {
				assertEquals("복호화된 개인키 디코딩에 실패했습니다.", ku.getErrorMsg());
			}
		}
	}

	/** RSA keys read from PKCS#8 and SubjectPublicKeyInfo encode back to forms the JDK reads as the same keys */
	@Test
	public void rsaKeyEncodings() throws Exception {
		KeyFactory kf = KeyFactory.getInstance("RSA", "SunRsaSign");
		byte[] p8 = new zenvetia.provider.rsa.RSAPrivateCrtKey(kp.getPrivate().getEncoded()).getEncoded();
		assertEquals(kp.getPrivate(), kf.generatePrivate(new PKCS8EncodedKeySpec(p8)));
		byte[] spki = new zenvetia.provider.rsa.RSAPublicKey(kp.getPublic().getEncoded()).getEncoded();
		assertEquals(kp.getPublic(), kf.generatePublic(new X509EncodedKeySpec(spki)));
		// a raw key read from PKCS#1 gives PKCS#1 back and says so
		byte[] pkcs1 = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
		zenvetia.provider.rsa.RawRSAPrivateCrtKey raw = new zenvetia.provider.rsa.RawRSAPrivateCrtKey(pkcs1);
		assertArrayEquals(pkcs1, raw.getEncoded());
		assertEquals("PKCS#1", raw.getFormat());
	}

	/** PKCS#12 key derivation (RFC 7292 appendix B) gives BouncyCastle's bytes */
	@Test
	public void pkcs12KeyDerivation() throws Exception {
		byte[] pw = PBEParametersGenerator.PKCS12PasswordToBytes("pass14".toCharArray());
		byte[] salt = Hex.decode("25eba3409593e90d");
		PKCS12ParametersGenerator gen = new PKCS12ParametersGenerator(new SHA1Digest());
		gen.init(pw, salt, 657);
		byte[] expected = ((KeyParameter) gen.generateDerivedMacParameters(128)).getKey(); // id 3
		assertArrayEquals(expected, new PKCS12KeyDerivation().generateKey(3, MessageDigest.getInstance("SHA"),
				new PBEKey(pw), new PBEParameterSpec(salt, 657), 16));
	}
}
