/*
 * Forwards every SecureRandomSpi call to a private platform SecureRandom, so seeding, output and
 * seed generation all behave as that instance does.
 */
package zenvetia.core.provider.random;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * SecureRandom "TPRNG": the platform's default SecureRandom under the provider's name.
 */
public final class TPRNG extends SecureRandomSpi
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created per engine instance, so each TPRNG has its own state.
	 */
	private final SecureRandom random = new SecureRandom();

	protected void engineSetSeed(byte[] seed)
	{
		random.setSeed(seed);
	}

	protected void engineNextBytes(byte[] bytes)
	{
		random.nextBytes(bytes);
	}

	protected byte[] engineGenerateSeed(int numBytes)
	{
		return random.generateSeed(numBytes);
	}
}
