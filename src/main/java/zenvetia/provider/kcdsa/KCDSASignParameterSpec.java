package zenvetia.provider.kcdsa;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Carries the public value y, which the KCDSA engine needs before initSign.
 */
public class KCDSASignParameterSpec implements AlgorithmParameterSpec
{
	private BigInteger y;

	public KCDSASignParameterSpec(BigInteger y)
	{
		this.y = y;
	}

	public BigInteger getY()
	{
		return y;
	}
}
