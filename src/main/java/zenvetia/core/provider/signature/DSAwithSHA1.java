package zenvetia.core.provider.signature;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.DSASigner;

/**
 * Signature "SHA-1/DSA": DSA with SHA-1, signature value DER SEQUENCE { r, s }.
 */
public final class DSAwithSHA1 extends SignatureSpi
{
	private final DSADigestSigner signer = new DSADigestSigner(new DSASigner(), new SHA1Digest());

	private static DSAParameters params(DSAParams p)
	{
		return new DSAParameters(p.getP(), p.getQ(), p.getG());
	}

	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
	{
		if(!(publicKey instanceof DSAPublicKey))
			throw new InvalidKeyException("not a DSA public key");
		DSAPublicKey k = (DSAPublicKey)publicKey;
		signer.init(false, new DSAPublicKeyParameters(k.getY(), params(k.getParams())));
	}

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
	{
		engineInitSign(privateKey, null);
	}

	protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException
	{
		if(!(privateKey instanceof DSAPrivateKey))
			throw new InvalidKeyException("not a DSA private key");
		DSAPrivateKey k = (DSAPrivateKey)privateKey;
		signer.init(true, new ParametersWithRandom(new DSAPrivateKeyParameters(k.getX(), params(k.getParams())),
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
		throw new InvalidParameterException("no parameters for DSA signatures");
	}

	protected Object engineGetParameter(String param)
	{
		throw new InvalidParameterException("no parameters for DSA signatures");
	}
}
