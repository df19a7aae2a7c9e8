/*
 * Gives DigestSignature a BouncyCastle DSA signer that hashes its input with SHA-1, and translates
 * JCE DSA keys into that signer's parameter objects.
 */
package zenvetia.core.provider.signature;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.DSASigner;

/**
 * Signature "SHA-1/DSA": DSA with SHA-1, signature value DER SEQUENCE { r, s }.
 */
public final class DSAwithSHA1 extends DigestSignature
{
	public DSAwithSHA1()
	{
		// DSADigestSigner hashes all updated data with SHA-1. On sign it runs DSASigner on the
		// hash and DER-encodes r and s.
		super(new DSADigestSigner(new DSASigner(), new SHA1Digest()));
	}

	private static DSAParameters params(DSAParams p)
	{
		return new DSAParameters(p.getP(), p.getQ(), p.getG());
	}

	protected CipherParameters keyParameters(Key key) throws InvalidKeyException
	{
		// Public keys are tested first. Each key's P, Q and G are copied through params, and any
		// other key type fails with InvalidKeyException.
		if(key instanceof DSAPublicKey)
			return new DSAPublicKeyParameters(((DSAPublicKey)key).getY(), params(((DSAPublicKey)key).getParams()));
		if(key instanceof DSAPrivateKey)
			return new DSAPrivateKeyParameters(((DSAPrivateKey)key).getX(), params(((DSAPrivateKey)key).getParams()));
		throw new InvalidKeyException("not a DSA key");
	}
}
