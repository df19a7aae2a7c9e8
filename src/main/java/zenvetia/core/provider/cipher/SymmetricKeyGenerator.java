/*
 * Produces random raw keys as SecretKeySpec objects. Each subclass passes an algorithm name and
 * the allowed bit sizes, the first of which is the default. engineInit can choose one of those
 * sizes, and engineGenerateKey fills that many bytes from the random source.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key generator giving random raw keys (SecretKeySpec) of the algorithm's key size.
 */
public abstract class SymmetricKeyGenerator extends KeyGeneratorSpi
{
	private final String algorithm;
	private final int[] sizes;
	private int keySize;
	private SecureRandom random;

	/**
	 * @param algorithm the key algorithm name
	 * @param sizes allowed key sizes in bits; the first is the default
	 */
	protected SymmetricKeyGenerator(String algorithm, int[] sizes)
	{
		this.algorithm = algorithm;
		this.sizes = sizes;
		this.keySize = sizes[0];
	}

	protected void engineInit(SecureRandom random)
	{
		// Keeps the current key size and only replaces the random source.
		this.random = random;
	}

	protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidAlgorithmParameterException
	{
		// Parameter specs are never accepted.
		throw new InvalidAlgorithmParameterException("no parameters for " + algorithm + " keys");
	}

	protected void engineInit(int keysize, SecureRandom random)
	{
		// Only an exact match is allowed: AES accepts 192 but rejects 160. The random source is
		// replaced only when the size is accepted.
		for(int i = 0; i < sizes.length; i++)
		{
			if(sizes[i] == keysize)
			{
				this.keySize = keysize;
				this.random = random;
				return;
			}
		}
		throw new InvalidParameterException("key size not supported: " + keysize);
	}

	protected SecretKey engineGenerateKey()
	{
		// A generator that was never initialised creates its own SecureRandom here.
		if(random == null)
			random = new SecureRandom();
		// Bits become bytes, e.g. 128 gives a 16-byte key.
		byte[] key = new byte[keySize / 8];
		random.nextBytes(key);
		return new SecretKeySpec(key, algorithm);
	}

	public static final class SEED extends SymmetricKeyGenerator
	{
		public SEED() { super("SEED", new int[] { 128 }); }
	}
}
