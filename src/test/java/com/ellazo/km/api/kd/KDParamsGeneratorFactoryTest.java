/*
 * Checks the key-derivation generators made by KDParamsGeneratorFactory against hand-computed
 * SHA-1 values and the JDK's PBKDF2WithHmacSHA1. Each test asks the factory, through generator,
 * for one generator type with the SHA1 digest, SALT, a password and a count. It then compares the
 * derived key, or the key and IV, with the reference.
 */
package com.ellazo.km.api.kd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import zenvetia.core.provider.ZenveTia;

public class KDParamsGeneratorFactoryTest
{
	private static final byte[] SALT = "0123456".getBytes();

	@BeforeClass
	public static void register()
	{
		ZenveTia.addProvider();
	}

	private static KDParametersGenerator generator(int type, String password, int count) throws Exception
	{
		return KDParamsGeneratorFactory.getInstance().getParameterGenerator(type, "SHA1",
			new KDParamsGeneratorFactory.DerivationParameters(password, SALT, count));
	}

	/** PBKDF1-SHA1: T1 = SHA1(password || salt), Ti = SHA1(Ti-1). */
	private static byte[] pbkdf1(String password, int count) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// A null password adds nothing, so T1 is the SHA-1 of the salt alone.
		if (password != null)
			md.update(password.getBytes());
		// digest resets the MessageDigest, so each later digest(t) hashes only the previous T;
		// count 1024 gives one digest here and 1023 in the loop.
		byte[] t = md.digest(SALT);
		for (int i = 1; i < count; i++)
			t = md.digest(t);
		return t;
	}

	@Test
	public void pkcs5s1KeyAndIvAsCertStoreAsks() throws Exception
	{
		// 32 bytes are requested but SHA-1 gives only 20. The key is therefore the first 16 bytes,
		// and the IV is the first 16 bytes of SHA-1 over bytes 16 to 19.
		ParametersWithIV params = (ParametersWithIV)generator(KDParamsGeneratorFactory.PKCS5S1, null, 1024)
			.generateDerivedParameters(16, 16);

		byte[] dk = pbkdf1(null, 1024);
		byte[] iv = MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(dk, 16, 20));
		assertArrayEquals(Arrays.copyOf(dk, 16), ((KeyParameter)params.getParameters()).getKey());
		assertArrayEquals(Arrays.copyOf(iv, 16), params.getIV());
	}

	@Test
	public void pkcs5s1KeyWithPassword() throws Exception
	{
		KeyParameter key = (KeyParameter)generator(KDParamsGeneratorFactory.PKCS5S1, "secret", 3)
			.generateDerivedParameters(16);
		assertArrayEquals(Arrays.copyOf(pbkdf1("secret", 3), 16), key.getKey());
	}

	@Test
	public void pkcs5s1TwentyByteMacKeyIsTheWholeDigest() throws Exception
	{
		// A 20-byte MAC key equals the full SHA-1 output, with no truncation.
		KeyParameter key = (KeyParameter)generator(KDParamsGeneratorFactory.PKCS5S1, "secret", 3)
			.generateDerivedMacParameters(20);
		assertArrayEquals(pbkdf1("secret", 3), key.getKey());
	}

	@Test
	public void pkcs5s2IsPbkdf2HmacSha1() throws Exception
	{
		ParametersWithIV params = (ParametersWithIV)generator(KDParamsGeneratorFactory.PKCS5S2, "secret", 1000)
			.generateDerivedParameters(16, 16);

		// 256 bits is 32 bytes, split into 16 key bytes and 16 IV bytes to match the 16, 16
		// request.
		byte[] dk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
			.generateSecret(new PBEKeySpec("secret".toCharArray(), SALT, 1000, 256)).getEncoded();
		assertArrayEquals(Arrays.copyOf(dk, 16), ((KeyParameter)params.getParameters()).getKey());
		assertArrayEquals(Arrays.copyOfRange(dk, 16, 32), params.getIV());
	}

	@Test
	public void unknownTypeIsRefused() throws Exception
	{
		try
		{
			// PKCS12 is refused when the generator is requested, before any derivation runs.
			generator(KDParamsGeneratorFactory.PKCS12, null, 1);
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}
}
