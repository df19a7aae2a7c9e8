/*
 * Exercises the ZenveTia_advance provider through standard JCA lookups. It covers registration,
 * SEED and ARIA known answers, symmetric and password-based ciphers checked against SunJCE, the
 * default IV, cipher errors, digests including HAS160, HMAC, RSA with the library's private-key
 * class, and DSA. Every cipher call goes through run, which fetches the transformation from
 * provider P and leaves the IV to the provider when none is given. Results are either compared
 * with fixed hex vectors or decrypted and verified by the JDK's own providers.
 */
package zenvetia.core.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import zenvetia.core.provider.pbe.PBEKey;
import zenvetia.provider.rsa.RSAPrivateCrtKey;

public class ZenveTiaTest
{
	/**
	 * The provider name every getInstance here asks for; the registration test searches for it in
	 * upper case.
	 */
	private static final String P = "ZenveTia_advance";
	private static final byte[] DATA = "provider round trip, more than one block of text".getBytes();

	@BeforeClass
	public static void register()
	{
		// addProvider runs twice, and the registration test then requires exactly one provider
		// under this name, so a repeated call must not add a second.
		ZenveTia.addProvider();
		ZenveTia.addProvider();
	}

	private static byte[] run(String alg, int mode, SecretKey key, byte[] iv, byte[] in) throws Exception
	{
		Cipher c = Cipher.getInstance(alg, P);
		// With no IV, init carries no parameters and the provider chooses the IV, which
		// missingIvIsTheFixedDefault checks.
		if(iv == null)
			c.init(mode, key);
		else
			c.init(mode, key, new IvParameterSpec(iv));
		return c.doFinal(in);
	}

	@Test
	public void registeredOnceUnderTheNameTheLibrarySearchesFor()
	{
		int found = 0;
		Provider[] list = Security.getProviders();
		// Matches the name in any case anywhere in the provider's toString.
		for(int i = 0; i < list.length; i++)
			if(list[i].toString().toUpperCase().indexOf("ZENVETIA_ADVANCE") > -1)
				found++;
		assertEquals(1, found);
	}

	@Test
	public void seedAndAriaKnownAnswers() throws Exception
	{
		// RFC 4269 appendix B
		String[][] seed = {
			{ "00000000000000000000000000000000", "000102030405060708090A0B0C0D0E0F", "5EBAC6E0054E166819AFF1CC6D346CDB" },
			{ "000102030405060708090A0B0C0D0E0F", "00000000000000000000000000000000", "C11F22F20140505084483597E4370F43" },
			{ "4706480851E61BE85D74BFB3FD956185", "83A2F8A288641FB9A4E9A5CC2F131C7D", "EE54D13EBCAE706D226BC3142CD40D4A" } };
		// RFC 5794 appendix A
		String pt = "00112233445566778899aabbccddeeff";
		String[][] aria = {
			{ "009e604a6e419cd6a010ed980eea3d8a", pt, "d718fbd6ab644c739da95f3be6451778" },
			{ "009e604a6e419cd6a010ed980eea3d8a1011121314151617", pt, "26449c1805dbe7aa25a468ce263a9e79" },
			{ "009e604a6e419cd6a010ed980eea3d8a101112131415161718191a1b1c1d1e1f", pt, "f92bd7c79fb72e2f2b8f80c1972d24fc" } };
		// The ARIA rows cover 16-, 24- and 32-byte keys with the same plaintext.
		String[][][] all = { seed, aria };
		String[] names = { "SEED/ECB/NoPadding", "ARIA/ECB/NoPadding" };
		for(int a = 0; a < 2; a++)
		{
			for(int i = 0; i < all[a].length; i++)
			{
				// substring(0, 4) turns the transformation into the key algorithm, SEED or ARIA.
				SecretKey k = new SecretKeySpec(Hex.decode(all[a][i][0]), names[a].substring(0, 4));
				byte[] ct = run(names[a], Cipher.ENCRYPT_MODE, k, null, Hex.decode(all[a][i][1]));
				// Hex.toHexString gives lower case, so the expected value is lowered first; each
				// vector is then decrypted back to its plaintext.
				assertEquals(names[a] + " " + i, all[a][i][2].toLowerCase(), Hex.toHexString(ct));
				assertArrayEquals(Hex.decode(all[a][i][1]), run(names[a], Cipher.DECRYPT_MODE, k, null, ct));
			}
		}
	}

	@Test
	public void symmetricRoundTrips() throws Exception
	{
		byte[] iv16 = Hex.decode("a0a1a2a3a4a5a6a7a8a9aaabacadaeaf");
		byte[] iv8 = Hex.decode("0102030405060708");

		SecretKey seed = SecretKeyFactory.getInstance("SEED", P).generateSecret(new SecretKeySpec(new byte[16], "SEED"));
		byte[] ct = run("SEED/CBC/PKCS5", Cipher.ENCRYPT_MODE, seed, iv16, DATA);
		// DATA is 48 bytes, a multiple of 16, so PKCS5 adds a whole block: 48 + 16 - 0 = 64 bytes.
		assertEquals(DATA.length + 16 - DATA.length % 16, ct.length);
		assertArrayEquals(DATA, run("SEED/CBC/PKCS5", Cipher.DECRYPT_MODE, seed, iv16, ct));

		KeyGenerator kg = KeyGenerator.getInstance("AES", P);
		kg.init(256);
		SecretKey aes = kg.generateKey();
		assertEquals(32, aes.getEncoded().length);
		// The generated key also passes through the provider's AES key factory. SunJCE then
		// decrypts, showing the ciphertext is standard AES-CBC.
		aes = SecretKeyFactory.getInstance("AES", P).generateSecret(new SecretKeySpec(aes.getEncoded(), "AES"));
		ct = run("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, aes, iv16, DATA);
		Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aes.getEncoded(), "AES"), new IvParameterSpec(iv16));
		assertArrayEquals(DATA, jdk.doFinal(ct));

		// SessionInfo: DES key through DESKeySpec, DES/OFB/PKCS5Padding
		SecretKey des = SecretKeyFactory.getInstance("DES", P).generateSecret(new DESKeySpec(Hex.decode("133457799bbcdff1aabb")));
		assertEquals(8, des.getEncoded().length);
		ct = run("DES/OFB/PKCS5Padding", Cipher.ENCRYPT_MODE, des, iv8, DATA);
		jdk = Cipher.getInstance("DES/OFB/PKCS5Padding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(des.getEncoded(), "DES"), new IvParameterSpec(iv8));
		assertArrayEquals(DATA, jdk.doFinal(ct));

		// StructureKeyUtil: "DES/EDE/PKCS5" is two-key triple DES (CBC) over a "DES" key factory key
		byte[] k16 = Hex.decode("0123456789abcdeffedcba9876543210");
		SecretKey ede = SecretKeyFactory.getInstance("DES", P).generateSecret(new SecretKeySpec(k16, "DES"));
		ct = run("DES/EDE/PKCS5", Cipher.ENCRYPT_MODE, ede, iv8, DATA);
		// SunJCE needs a 24-byte DESede key; copying the first 8 bytes after the 16 gives K1, K2,
		// K1, the two-key form the provider's output must match.
		byte[] k24 = new byte[24];
		System.arraycopy(k16, 0, k24, 0, 16);
		System.arraycopy(k16, 0, k24, 16, 8);
		jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k24, "DESede"), new IvParameterSpec(iv8));
		assertArrayEquals(DATA, jdk.doFinal(ct));

		// PrivateKeyInfo.encrypt: PBES1 MD5/DES, readable by the JDK's PBEWithMD5AndDES
		PBEParameterSpec pbe = new PBEParameterSpec(Hex.decode("0011223344556677"), 2048);
		Cipher c = Cipher.getInstance("PBEwithMD5andDES-CBC", P);
		// PBEKey takes the password as bytes while the JDK spec takes chars. The same salt and
		// 2048 count go to both, so the SunJCE decryption shows both sides derive the same key and
		// IV.
		c.init(Cipher.ENCRYPT_MODE, new PBEKey("secret".getBytes()), pbe);
		ct = c.doFinal(DATA);
		jdk = Cipher.getInstance("PBEWithMD5AndDES", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES", "SunJCE")
			.generateSecret(new PBEKeySpec("secret".toCharArray())), pbe);
		assertArrayEquals(DATA, jdk.doFinal(ct));
		java.security.AlgorithmParameters ap = java.security.AlgorithmParameters.getInstance("PBEwithMD5andDES-CBC", P);
		ap.init(pbe);
		java.security.AlgorithmParameters back = java.security.AlgorithmParameters.getInstance("PBEwithMD5andDES-CBC", P);
		// A second instance decodes the encoded parameters; getting the count back shows that
		// encoding and decoding agree.
		back.init(ap.getEncoded());
		assertEquals(2048, back.getParameterSpec(PBEParameterSpec.class).getIterationCount());
	}

	@Test
	public void missingIvIsTheFixedDefault() throws Exception
	{
		SecretKey k = new SecretKeySpec(Hex.decode("009e604a6e419cd6a010ed980eea3d8a"), "SEED");
		byte[] fixed = "0123456789012345".getBytes();
		// Encrypting with no IV must equal encrypting with the 16 ASCII bytes of fixed, and
		// decrypting with no IV must undo it.
		byte[] ct = run("SEED/CBC/PKCS5", Cipher.ENCRYPT_MODE, k, null, DATA);
		assertArrayEquals(run("SEED/CBC/PKCS5", Cipher.ENCRYPT_MODE, k, fixed, DATA), ct);
		assertArrayEquals(DATA, run("SEED/CBC/PKCS5", Cipher.DECRYPT_MODE, k, null, ct));
		// a bare name is CBC with PKCS5 padding
		assertArrayEquals(ct, run("SEED", Cipher.ENCRYPT_MODE, k, null, DATA));
		// After an IV-less init, getIV returns that same fixed value for ARIA.
		Cipher c = Cipher.getInstance("ARIA", P);
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k.getEncoded(), "ARIA"));
		assertArrayEquals(fixed, c.getIV());

		// DES blocks take the first 8 bytes
		SecretKey des = new SecretKeySpec(Hex.decode("133457799bbcdff1"), "DES");
		byte[] o = run("DES/OFB/PKCS5Padding", Cipher.ENCRYPT_MODE, des, null, DATA);
		// For 8-byte DES blocks the default IV is the first 8 bytes, 01234567.
		assertArrayEquals(run("DES/OFB/PKCS5Padding", Cipher.ENCRYPT_MODE, des, "01234567".getBytes(), DATA), o);
		assertArrayEquals(DATA, run("DES/OFB/PKCS5Padding", Cipher.DECRYPT_MODE, des, null, o));
	}

	@Test
	public void cipherErrors() throws Exception
	{
		SecretKey k = new SecretKeySpec(new byte[16], "SEED");
		byte[] ct = run("SEED/CBC/PKCS5", Cipher.ENCRYPT_MODE, k, null, DATA);
		try {
			// One byte short leaves 63 bytes, not a multiple of 16, so decryption must throw
			// IllegalBlockSizeException.
			run("SEED/CBC/PKCS5", Cipher.DECRYPT_MODE, k, null, Arrays.copyOf(ct, ct.length - 1));
			fail("truncated ciphertext accepted");
		} catch(IllegalBlockSizeException e) {
		}
		try {
			// Sixteen zero bytes encrypted without padding decrypt back to sixteen zero bytes. A
			// final byte of 0 is no valid PKCS5 pad length, so BadPaddingException must follow.
			run("SEED/ECB/PKCS5", Cipher.DECRYPT_MODE, k, null, run("SEED/ECB/NoPadding", Cipher.ENCRYPT_MODE, k, null, new byte[16]));
			fail("bad padding accepted");
		} catch(BadPaddingException e) {
		}
		try {
			// The exception type tells the cases apart: NoSuchPaddingException for an unknown
			// padding, NoSuchAlgorithmException for an unknown mode.
			Cipher.getInstance("SEED/CBC/ISO10126", P);
			fail("unknown padding accepted");
		} catch(NoSuchPaddingException e) {
		}
		try {
			Cipher.getInstance("SEED/GCM/NoPadding", P);
			fail("unknown mode accepted");
		} catch(NoSuchAlgorithmException e) {
		}
	}

	@Test
	public void digestsIncludingHas160() throws Exception
	{
		// Known HAS160 answers for inputs from empty to 80 characters; the last input is the
		// 100-character string cut to 80.
		String[][] v = {
			{ "", "307964ef34151d37c8047adec7ab50f4ff89762d" },
			{ "a", "4872bcbc4cd0f0a9dc7c2f7045e5b43b6c830db8" },
			{ "abc", "975e810488cf2a3d49838478124afce4b1c78804" },
			{ "message digest", "2338dbc8638d31225f73086246ba529f96710bc6" },
			{ "1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890".substring(0, 80),
				"07f05c8c0773c55ca3a5a695ce6aca4c438911b5" } };
		MessageDigest md = MessageDigest.getInstance("HAS160", P);
		for(int i = 0; i < v.length; i++)
			assertEquals(v[i][0], v[i][1], Hex.toHexString(md.digest(v[i][0].getBytes())));

		// the library's names for the standard digests give the JDK's values
		String[][] names = { { "SHA1", "SHA-1" }, { "SHA", "SHA-1" }, { "SHA-256", "SHA-256" }, { "SHA-512", "SHA-512" }, { "MD5", "MD5" } };
		// Each provider name, including the aliases SHA1 and SHA, must give the same bytes as the
		// JDK digest named in the second column.
		for(int i = 0; i < names.length; i++)
			assertArrayEquals(names[i][0], MessageDigest.getInstance(names[i][1]).digest(DATA),
				MessageDigest.getInstance(names[i][0], P).digest(DATA));
	}

	@Test
	public void hmacMatchesJdk() throws Exception
	{
		byte[] key = "mac key of twenty-odd bytes".getBytes();
		Mac jdk = Mac.getInstance("HmacSHA1");
		jdk.init(new SecretKeySpec(key, "HmacSHA1"));
		byte[] expected = jdk.doFinal(DATA);
		// Both names must reach HMAC-SHA1, with the key given under algorithm HMAC rather than
		// HmacSHA1.
		String[] names = { "HMACwithSHA1", "HMAC/SHA1" };
		for(int i = 0; i < names.length; i++)
		{
			Mac mac = Mac.getInstance(names[i], P);
			mac.init(new SecretKeySpec(key, "HMAC"));
			assertArrayEquals(expected, mac.doFinal(DATA));
		}
	}

	@Test
	public void rsaWithTheLibrarysKeyClass() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		// The library's RSAPrivateCrtKey is built from the JDK key's PKCS#8 encoding and used for
		// every decryption and signature below.
		RSAPrivateCrtKey priv = new RSAPrivateCrtKey(kp.getPrivate().getEncoded());
		byte[] sessionKey = Hex.decode("009e604a6e419cd6a010ed980eea3d8a");

		String[] names = { "RSA", "RSA-OAEPv2_1" };
		String[] jdkNames = { "RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" };
		for(int i = 0; i < names.length; i++)
		{
			Cipher c = Cipher.getInstance(names[i], P);
			c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
			byte[] ct = c.doFinal(sessionKey);
			// A 1024-bit modulus gives 128 bytes of ciphertext for the 16-byte input.
			assertEquals(128, ct.length);
			c.init(Cipher.DECRYPT_MODE, priv);
			assertArrayEquals(sessionKey, c.doFinal(ct));
			// SunJCE, decrypting with the JDK private key, shows the provider's output is standard
			// PKCS#1 padding or OAEP with SHA-1 and MGF1.
			Cipher jdk = Cipher.getInstance(jdkNames[i], "SunJCE");
			jdk.init(Cipher.DECRYPT_MODE, kp.getPrivate());
			assertArrayEquals(names[i], sessionKey, jdk.doFinal(ct));
		}

		// signatures: the library's names and aliases, checked against the JDK
		String[][] sigs = { { "SHA256withRSA", "SHA256withRSA" }, { "SHA2withRSA", "SHA256withRSA" },
			{ "SHA-1/RSA", "SHA1withRSA" }, { "SHA-512/RSA", "SHA512withRSA" } };
		// Each provider name or alias signs, and the JDK verifies under its standard name. The
		// provider's own verifier must then reject the same signature over DATA without its first
		// byte.
		for(int i = 0; i < sigs.length; i++)
		{
			Signature s = Signature.getInstance(sigs[i][0], P);
			s.initSign(priv);
			s.update(DATA);
			byte[] sig = s.sign();
			Signature v = Signature.getInstance(sigs[i][1]);
			v.initVerify(kp.getPublic());
			v.update(DATA);
			assertTrue(sigs[i][0], v.verify(sig));
			s.initVerify(kp.getPublic());
			s.update(DATA, 1, DATA.length - 1);
			assertFalse(sigs[i][0], s.verify(sig));
		}
	}

	@Test
	public void dsaWithSha1() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		// A signature from the provider's SHA-1/DSA must verify with the JDK's SHA1withDSA on the
		// same key pair.
		Signature s = Signature.getInstance("SHA-1/DSA", P);
		s.initSign(kp.getPrivate());
		s.update(DATA);
		Signature v = Signature.getInstance("SHA1withDSA");
		v.initVerify(kp.getPublic());
		v.update(DATA);
		assertTrue(v.verify(s.sign()));
	}
}
