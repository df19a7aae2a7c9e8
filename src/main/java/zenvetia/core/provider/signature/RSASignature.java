/*
 * Provides RSA signature engines, one nested subclass per digest, each giving DigestSignature an
 * RSADigestSigner for that digest. Key conversion is shared with RSACipher.keyParameters, so
 * signatures and the cipher accept the same keys.
 */
package zenvetia.core.provider.signature;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.signers.RSADigestSigner;

import zenvetia.core.provider.cipher.RSACipher;
import zenvetia.core.provider.md.HAS160;

/**
 * RSA signature with PKCS#1 v1.5 DigestInfo, over BouncyCastle's RSADigestSigner. Keys as for
 * {@link RSACipher}.
 */
public abstract class RSASignature extends DigestSignature
{
	protected RSASignature(Digest digest)
	{
		// This form relies on RSADigestSigner's built-in table to find the digest's identifier for
		// the DigestInfo. A digest outside that table gets its OID through the second constructor,
		// as HAS160 does.
		super(new RSADigestSigner(digest));
	}

	protected RSASignature(Digest digest, String digestOid)
	{
		// The dotted string becomes the algorithm identifier written into the DigestInfo.
		super(new RSADigestSigner(digest, new ASN1ObjectIdentifier(digestOid)));
	}

	protected CipherParameters keyParameters(Key key) throws InvalidKeyException
	{
		return RSACipher.keyParameters(key);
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
		/**
		 * The nested class name hides the imported HAS160 digest, so the digest is named in full
		 * here.
		 */
		public HAS160() { super(new zenvetia.core.provider.md.HAS160(), "1.2.410.200004.1.2"); }
	}
}
