/*
 * Adapts a BouncyCastle digest to the JCA MessageDigestSpi contract. Each nested subclass builds
 * one digest object for its algorithm, and every engine method forwards to it, so each instance
 * holds the running state of one message.
 */
package zenvetia.core.provider.md;

import java.security.MessageDigestSpi;

import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * MessageDigest of the provider over a BouncyCastle digest (HAS160 over {@link HAS160}).
 */
public abstract class Digest extends MessageDigestSpi
{
	/**
	 * One digest per instance. The class does not implement Cloneable, so cloning a MessageDigest
	 * built on it throws CloneNotSupportedException.
	 */
	private final org.bouncycastle.crypto.Digest digest;

	protected Digest(org.bouncycastle.crypto.Digest digest)
	{
		this.digest = digest;
	}

	protected int engineGetDigestLength()
	{
		return digest.getDigestSize();
	}

	protected void engineUpdate(byte input)
	{
		digest.update(input);
	}

	protected void engineUpdate(byte[] input, int offset, int len)
	{
		digest.update(input, offset, len);
	}

	protected byte[] engineDigest()
	{
		// The result has the digest's own size, e.g. 32 bytes for SHA-256.
		byte[] out = new byte[digest.getDigestSize()];
		// BouncyCastle's doFinal resets the digest, so the next update starts a new message.
		digest.doFinal(out, 0);
		return out;
	}

	protected void engineReset()
	{
		digest.reset();
	}

	public static final class SHA1 extends Digest
	{
		public SHA1() { super(new SHA1Digest()); }
	}

	public static final class SHA224 extends Digest
	{
		public SHA224() { super(new SHA224Digest()); }
	}

	public static final class SHA256 extends Digest
	{
		public SHA256() { super(new SHA256Digest()); }
	}

	public static final class SHA384 extends Digest
	{
		public SHA384() { super(new SHA384Digest()); }
	}

	public static final class SHA512 extends Digest
	{
		public SHA512() { super(new SHA512Digest()); }
	}

	public static final class MD5 extends Digest
	{
		public MD5() { super(new MD5Digest()); }
	}

	public static final class MD2 extends Digest
	{
		public MD2() { super(new MD2Digest()); }
	}

	public static final class HAS160 extends Digest
	{
		/**
		 * The name is fully qualified because this nested class is itself called HAS160.
		 */
		public HAS160() { super(new zenvetia.core.provider.md.HAS160()); }
	}
}
