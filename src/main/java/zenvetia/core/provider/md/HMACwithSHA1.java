/*
 * Adapts BouncyCastle's HMac over SHA-1 to the JCE MacSpi interface. Init keys the HMac with the
 * key's encoded bytes, updates pass straight through, and doFinal returns a new 20-byte tag and
 * leaves the HMac ready for another message under the same key.
 */
package zenvetia.core.provider.md;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Mac "HMACwithSHA1" (also "HMAC/SHA1"): HMAC-SHA1 over the raw bytes of any secret key, as the
 * library passes them in SecretKeySpec(..., "HMAC").
 */
public final class HMACwithSHA1 extends MacSpi
{
	private final HMac hmac = new HMac(new SHA1Digest());

	protected int engineGetMacLength()
	{
		return hmac.getMacSize();
	}

	protected void engineInit(Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		if(params != null)
			throw new InvalidAlgorithmParameterException("no parameters for HMAC");
		// The key's algorithm name is never checked; any key that yields raw bytes is accepted.
		if(key == null || key.getEncoded() == null)
			throw new InvalidKeyException("no key bytes");
		hmac.init(new KeyParameter(key.getEncoded()));
	}

	protected void engineUpdate(byte input)
	{
		hmac.update(input);
	}

	protected void engineUpdate(byte[] input, int offset, int len)
	{
		hmac.update(input, offset, len);
	}

	protected byte[] engineDoFinal()
	{
		byte[] out = new byte[hmac.getMacSize()];
		hmac.doFinal(out, 0);
		return out;
	}

	protected void engineReset()
	{
		hmac.reset();
	}
}
