package zenvetia.core.provider.random;

import java.security.SecureRandom;

/**
 * Random seed bytes from the platform's SecureRandom.
 */
public class PrimeRandom
{
	private static final SecureRandom random = new SecureRandom();

	/**
	 * @param length number of bytes
	 * @return length random bytes
	 */
	public static byte[] genSeed(int length)
	{
		byte[] seed = new byte[length];
		random.nextBytes(seed);
		return seed;
	}
}
