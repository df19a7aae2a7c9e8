package zenvetia.core.provider.signature;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.RSADigestSigner;

import zenvetia.core.provider.cipher.RSACipher;
import zenvetia.core.provider.md.HAS160;

/**
 * RSA signature with PKCS#1 v1.5 DigestInfo, over BouncyCastle's RSADigestSigner. Keys as for
 * {@link RSACipher}.
 */
public abstract class RSASignature extends SignatureSpi
{
	private final RSADigestSigner signer;

	protected RSASignature(Digest digest)
	{
		signer = new RSADigestSigner(digest);
	}

	protected RSASignature(Digest digest, String digestOid)
	{
		signer = new RSADigestSigner(digest, new ASN1ObjectIdentifier(digestOid));
	}

	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
	{
		signer.init(false, RSACipher.keyParameters(publicKey));
	}

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
	{
		engineInitSign(privateKey, null);
	}

	protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException
	{
		signer.init(true, new ParametersWithRandom(RSACipher.keyParameters(privateKey),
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
		throw new InvalidParameterException("no parameters for RSA signatures");
	}

	protected Object engineGetParameter(String param)
	{
		throw new InvalidParameterException("no parameters for RSA signatures");
	}

	public static final class SHA1 extends RSASignature
	{
		public SHA1() { super(new SHA1Digest()); }
	}

	public static final class SHA224 extends RSASignature
	{
		public SHA224() { super(new SHA224Digest()); }
	}

	public static final class SHA256 extends RSASignature
	{
		public SHA256() { super(new SHA256Digest()); }
	}

	public static final class SHA384 extends RSASignature
	{
		public SHA384() { super(new SHA384Digest()); }
	}

	public static final class SHA512 extends RSASignature
	{
		public SHA512() { super(new SHA512Digest()); }
	}

	public static final class MD5 extends RSASignature
	{
		public MD5() { super(new MD5Digest()); }
	}

	public static final class MD2 extends RSASignature
	{
		public MD2() { super(new MD2Digest()); }
	}

	/** HAS-160 under its KISA identifier 1.2.410.200004.1.2 */
	public static final class HAS160 extends RSASignature
	{
		public HAS160() { super(new zenvetia.core.provider.md.HAS160(), "1.2.410.200004.1.2"); }
	}
}
