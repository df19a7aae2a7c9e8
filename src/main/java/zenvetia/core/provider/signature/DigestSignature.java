/*
 * Bridges the JCE SignatureSpi interface to a single BouncyCastle Signer. Each init turns the key
 * into cipher parameters through the subclass's keyParameters and puts the signer into sign or
 * verify mode. Updates stream data into it, and sign or verify finish the operation. The mode is
 * whatever the last init chose, so an init must come before any update.
 */
package zenvetia.core.provider.signature;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * A signature over one of BouncyCastle's digest signers; the subclass turns a key into its parameters.
 */
public abstract class DigestSignature extends SignatureSpi
{
	private final Signer signer;

	protected DigestSignature(Signer signer)
	{
		this.signer = signer;
	}

	protected abstract CipherParameters keyParameters(Key key) throws InvalidKeyException;

	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
	{
		signer.init(false, keyParameters(publicKey));
	}

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
	{
		engineInitSign(privateKey, null);
	}

	protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException
	{
		// The signing key is wrapped with a random source, a new SecureRandom when the caller
		// gives none, for signers that need randomness, such as DSA's per-signature value.
		signer.init(true, new ParametersWithRandom(keyParameters(privateKey),
			random == null ? new SecureRandom() : random));
	}

	protected void engineUpdate(byte b)
	{
		signer.update(b);
	}

	protected void engineUpdate(byte[] b, int off, int len)
	{
		signer.update(b, off, len);
	}

	protected byte[] engineSign() throws SignatureException
	{
		try {
			// Any failure of the signer, checked or runtime, is reported as a SignatureException
			// that carries its text.
			return signer.generateSignature();
		} catch(Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	protected boolean engineVerify(byte[] sigBytes)
	{
		return signer.verifySignature(sigBytes);
	}

	protected void engineSetParameter(String param, Object value)
	{
		throw new InvalidParameterException("no parameters for this signature");
	}

	protected Object engineGetParameter(String param)
	{
		throw new InvalidParameterException("no parameters for this signature");
	}
}
