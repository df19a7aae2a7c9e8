/*
 * Computes HAS-160 incrementally: update gathers bytes into a 64-byte buffer and passes each full
 * block to processBlock, which mixes it into the five chaining words in h. doFinal pads the tail,
 * processes the last block, writes h out little-endian and calls reset, so one instance can hash
 * one message after another.
 */
package zenvetia.core.provider.md;

import org.bouncycastle.crypto.ExtendedDigest;

/**
 * HAS-160 hash function (TTAS.KO-12.0011/R2): 512-bit blocks, little-endian words, 160-bit
 * result, 80 steps in four rounds of 20. Written as a BouncyCastle digest so that the provider's
 * MessageDigest and RSA signature classes can use it like the others.
 */
public final class HAS160 implements ExtendedDigest
{
	private static final int DIGEST_LENGTH = 20;
	private static final int BLOCK_LENGTH = 64;

	/** rotation of A, by step within the round */
	private static final int[] S1 = { 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13 };
	/** rotation of B, by round */
	private static final int[] S2 = { 10, 17, 25, 30 };
	/** additive constants, by round */
	private static final int[] K = { 0x00000000, 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc };
	/** message word used by each step, by round */
	private static final int[][] L = {
		{ 18, 0, 1, 2, 3, 19, 4, 5, 6, 7, 16, 8, 9, 10, 11, 17, 12, 13, 14, 15 },
		{ 18, 3, 6, 9, 12, 19, 15, 2, 5, 8, 16, 11, 14, 1, 4, 17, 7, 10, 13, 0 },
		{ 18, 12, 5, 14, 7, 19, 0, 9, 2, 11, 16, 4, 13, 6, 15, 17, 8, 1, 10, 3 },
		{ 18, 7, 2, 13, 8, 19, 3, 14, 9, 4, 16, 15, 10, 5, 0, 17, 11, 6, 1, 12 } };
	/** the four message words XORed into X[16..19], by round */
	private static final int[][][] XS = {
		{ { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11 }, { 12, 13, 14, 15 } },
		{ { 3, 6, 9, 12 }, { 15, 2, 5, 8 }, { 11, 14, 1, 4 }, { 7, 10, 13, 0 } },
		{ { 12, 5, 14, 7 }, { 0, 9, 2, 11 }, { 4, 13, 6, 15 }, { 8, 1, 10, 3 } },
		{ { 7, 2, 13, 8 }, { 3, 14, 9, 4 }, { 15, 10, 5, 0 }, { 11, 6, 1, 12 } } };

	private final int[] h = new int[5];
	private final int[] x = new int[20];
	private final byte[] buf = new byte[BLOCK_LENGTH];
	private int bufOff;
	private long byteCount;

	public HAS160()
	{
		reset();
	}

	public String getAlgorithmName()
	{
		return "HAS160";
	}

	public int getDigestSize()
	{
		return DIGEST_LENGTH;
	}

	public int getByteLength()
	{
		return BLOCK_LENGTH;
	}

	public void update(byte in)
	{
		buf[bufOff++] = in;
		byteCount++;
		if(bufOff == BLOCK_LENGTH)
		{
			processBlock(buf, 0);
			bufOff = 0;
		}
	}

	public void update(byte[] in, int inOff, int len)
	{
		// Tops up a partly filled buffer first, so the whole-block loop below only starts on a
		// block boundary.
		while(len > 0 && bufOff != 0)
		{
			update(in[inOff++]);
			len--;
		}
		while(len >= BLOCK_LENGTH)
		{
			processBlock(in, inOff);
			inOff += BLOCK_LENGTH;
			len -= BLOCK_LENGTH;
			// Counted here because these blocks bypass update(byte), which otherwise keeps
			// byteCount.
			byteCount += BLOCK_LENGTH;
		}
		while(len > 0)
		{
			update(in[inOff++]);
			len--;
		}
	}

	public int doFinal(byte[] out, int outOff)
	{
		// Taken before padding, since the padding bytes also pass through update and raise
		// byteCount.
		long bitLength = byteCount << 3;
		update((byte)0x80);
		// If 0x80 landed past offset 55, update flushes the full block and wraps to 0 first. For
		// example, with 60 bytes in, 0x80 makes 61, three zeros flush the block, then 56 zeros
		// follow.
		while(bufOff != BLOCK_LENGTH - 8)
			update((byte)0);
		for(int i = 0; i < 8; i++)
			buf[bufOff++] = (byte)(bitLength >>> (8 * i));
		processBlock(buf, 0);
		for(int i = 0; i < 5; i++)
		{
			out[outOff + 4 * i]     = (byte)h[i];
			out[outOff + 4 * i + 1] = (byte)(h[i] >>> 8);
			out[outOff + 4 * i + 2] = (byte)(h[i] >>> 16);
			out[outOff + 4 * i + 3] = (byte)(h[i] >>> 24);
		}
		reset();
		return DIGEST_LENGTH;
	}

	public void reset()
	{
		h[0] = 0x67452301;
		h[1] = 0xefcdab89;
		h[2] = 0x98badcfe;
		h[3] = 0x10325476;
		h[4] = 0xc3d2e1f0;
		bufOff = 0;
		byteCount = 0;
	}

	private void processBlock(byte[] in, int off)
	{
		// The top byte needs no mask: shifting by 24 pushes its sign extension out of the int.
		for(int i = 0; i < 16; i++, off += 4)
			x[i] = (in[off] & 0xff) | ((in[off + 1] & 0xff) << 8) | ((in[off + 2] & 0xff) << 16) | (in[off + 3] << 24);

		int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
		for(int r = 0; r < 4; r++)
		{
			// Words 16..19 are rebuilt each round as XORs of four message words, and L reads them
			// at steps 0, 5, 10 and 15.
			for(int i = 0; i < 4; i++)
			{
				int[] s = XS[r][i];
				x[16 + i] = x[s[0]] ^ x[s[1]] ^ x[s[2]] ^ x[s[3]];
			}
			for(int j = 0; j < 20; j++)
			{
				int f;
				if(r == 0)
					f = (b & c) | (~b & d);
				else if(r == 2)
					f = c ^ (b | ~d);
				else
					f = b ^ c ^ d;
				int t = Integer.rotateLeft(a, S1[j]) + f + e + x[L[r][j]] + K[r];
				e = d;
				d = c;
				// Only the value moving into c is rotated, by a per-round amount.
				c = Integer.rotateLeft(b, S2[r]);
				b = a;
				a = t;
			}
		}
		// The block's result is added mod 2^32 to the previous chaining value.
		h[0] += a;
		h[1] += b;
		h[2] += c;
		h[3] += d;
		h[4] += e;
	}
}
