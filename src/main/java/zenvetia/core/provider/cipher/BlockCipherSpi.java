/*
 * Adapts a BouncyCastle block engine to the JCA CipherSpi contract; each subclass only says which
 * engine to use through newEngine. Mode and padding are chosen by engineSetMode and
 * engineSetPadding, and are read only when init runs. All three engineInit overloads reduce the
 * key to its encoded bytes and the parameters to an optional IV, then call init, which builds the
 * mode wrapper and buffered cipher in the cipher field. The update and doFinal methods work on
 * that field, so any call before a successful init throws IllegalStateException.
 */
package zenvetia.core.provider.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Block cipher of the provider over a BouncyCastle engine. Modes ECB, CBC, CFB, OFB and CTR;
 * paddings "PKCS5", "PKCS5Padding" and "NoPadding". A bare algorithm name is CBC with PKCS5
 * padding. When init gets no IV in a mode that needs one, the IV is the first block-size bytes of
 * "0123456789012345", the value the library writes into envelopes made that way.
 */
public abstract class BlockCipherSpi extends CipherSpi
{
	/** default IV used when init gets none */
	public static final byte[] DEFAULT_IV = "0123456789012345".getBytes();

	/**
	 * Stored upper-cased because init compares it with equals; changing it after init has no
	 * effect until the next init.
	 */
	protected String mode = "CBC";
	/**
	 * True selects BouncyCastle's PKCS7Padding, which is what the "PKCS5" names map to here.
	 */
	protected boolean padding = true;
	/**
	 * The IV really in use, already cut to the block size; null in ECB mode and before the first
	 * init.
	 */
	protected byte[] iv;
	/**
	 * Null until init succeeds, and set back to null when init fails.
	 */
	protected BufferedBlockCipher cipher;
	private final int blockSize;

	/**
	 * newEngine runs here, during the superclass constructor and before any subclass field is
	 * initialised, so an engine factory must not rely on subclass fields.
	 */
	protected BlockCipherSpi()
	{
		blockSize = newEngine().getBlockSize();
	}

	/** a fresh engine for each init */
	protected abstract BlockCipher newEngine();

	/**
	 * Case is ignored, so "cbc" is accepted and stored as "CBC"; any other mode fails here rather
	 * than at init.
	 */
	protected void engineSetMode(String m) throws NoSuchAlgorithmException
	{
		String u = m.toUpperCase();
		if(!(u.equals("ECB") || u.equals("CBC") || u.equals("CFB") || u.equals("OFB") || u.equals("CTR")))
			throw new NoSuchAlgorithmException("mode not supported: " + m);
		mode = u;
	}

	protected void engineSetPadding(String p) throws NoSuchPaddingException
	{
		String u = p.toUpperCase();
		if(u.equals("PKCS5") || u.equals("PKCS5PADDING"))
			padding = true;
		else if(u.equals("NOPADDING"))
			padding = false;
		else
			throw new NoSuchPaddingException("padding not supported: " + p);
	}

	protected int engineGetBlockSize()
	{
		return blockSize;
	}

	/**
	 * Before init the size is only an estimate of one extra block, e.g. 20 input bytes with a
	 * 16-byte block gives 36. After init BouncyCastle also counts bytes already buffered.
	 */
	protected int engineGetOutputSize(int inputLen)
	{
		if(cipher == null)
			return inputLen + blockSize;
		return cipher.getOutputSize(inputLen);
	}

	/**
	 * A clone is returned, so a caller changing the array cannot change the IV held here.
	 */
	protected byte[] engineGetIV()
	{
		return iv == null ? null : (byte[])iv.clone();
	}

	protected AlgorithmParameters engineGetParameters()
	{
		return null;
	}

	/**
	 * With no parameters the default IV path is taken. The parameter exception is rethrown as
	 * InvalidKeyException because this overload may only declare that one.
	 */
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
	{
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
		} catch(InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/**
	 * AlgorithmParameters are accepted only if they can give an IvParameterSpec.
	 */
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		AlgorithmParameterSpec spec = null;
		if(params != null)
		{
			try {
				spec = params.getParameterSpec(IvParameterSpec.class);
			} catch(InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException(e.getMessage());
			}
		}
		engineInit(opmode, key, spec, random);
	}

	/**
	 * The key must expose encoded bytes; its algorithm label is not checked. Only IvParameterSpec
	 * or null is accepted, and null means the default IV.
	 */
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		if(key == null || key.getEncoded() == null)
			throw new InvalidKeyException("no key bytes");
		byte[] ivBytes = null;
		if(params instanceof IvParameterSpec)
			ivBytes = ((IvParameterSpec)params).getIV();
		else if(params != null)
			throw new InvalidAlgorithmParameterException("IvParameterSpec expected");
		init(opmode, key.getEncoded(), ivBytes);
	}

	/**
	 * Sets up the BouncyCastle cipher. An IV longer than the block is cut to the block; a missing
	 * one is the default IV. ECB ignores the IV.
	 */
	protected void init(int opmode, byte[] keyBytes, byte[] ivBytes)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// A fresh engine for every init, so no chaining state from an earlier message carries
		// over.
		BlockCipher engine = newEngine();
		BlockCipher modeCipher;
		if(mode.equals("ECB"))
			modeCipher = engine;
		else if(mode.equals("CBC"))
			modeCipher = CBCBlockCipher.newInstance(engine);
		else if(mode.equals("CFB"))
			modeCipher = CFBBlockCipher.newInstance(engine, blockSize * 8);
		else if(mode.equals("OFB"))
			modeCipher = new OFBBlockCipher(engine, blockSize * 8);
		else
			modeCipher = SICBlockCipher.newInstance(engine);

		// Without padding in ECB or CBC, the total input must be a whole number of blocks, or
		// doFinal fails with IllegalBlockSizeException.
		cipher = padding ? new PaddedBufferedBlockCipher(modeCipher, new PKCS7Padding())
						 : new DefaultBufferedBlockCipher(modeCipher);

		CipherParameters cp = new KeyParameter(keyBytes);
		if(mode.equals("ECB"))
			iv = null;
		else
		{
			if(ivBytes == null)
				ivBytes = DEFAULT_IV;
			// A longer IV is cut to the block: for DES (8-byte block) the 16-byte default gives
			// its first 8 bytes. A shorter IV is kept as is and is rejected by cipher.init below.
			iv = new byte[Math.min(ivBytes.length, blockSize)];
			System.arraycopy(ivBytes, 0, iv, 0, iv.length);
			cp = new ParametersWithIV(cp, iv);
		}
		// WRAP_MODE counts as encryption; every other mode, including UNWRAP_MODE, decrypts.
		boolean forEncryption = (opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE);
		try {
			cipher.init(forEncryption, cp);
		} catch(IllegalArgumentException e) {
			cipher = null;
			// An IV of the wrong length is reported as a parameter error, for example an 8-byte IV
			// with a 16-byte block; anything else, such as a bad key length, is a key error.
			if(iv != null && iv.length != blockSize)
				throw new InvalidAlgorithmParameterException(e.getMessage());
			throw new InvalidKeyException(e.getMessage());
		}
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		checkInit();
		// getUpdateOutputSize gives room only for whole blocks that can leave now. When decrypting
		// with padding, BouncyCastle holds the last block back, so fewer bytes may come out and
		// trim cuts the array.
		byte[] out = new byte[cipher.getUpdateOutputSize(inputLen)];
		int n = cipher.processBytes(input, inputOffset, inputLen, out, 0);
		return trim(out, n);
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException
	{
		checkInit();
		// The space check comes before processBytes, so a ShortBufferException leaves the buffered
		// state unchanged.
		if(output.length - outputOffset < cipher.getUpdateOutputSize(inputLen))
			throw new ShortBufferException();
		return cipher.processBytes(input, inputOffset, inputLen, output, outputOffset);
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
		throws IllegalBlockSizeException, BadPaddingException
	{
		checkInit();
		byte[] out = new byte[cipher.getOutputSize(inputLen)];
		int n = 0;
		try {
			// When inputLen is 0, processBytes is skipped and doFinal only flushes what earlier
			// updates buffered.
			if(inputLen > 0)
				n = cipher.processBytes(input, inputOffset, inputLen, out, 0);
			n += cipher.doFinal(out, n);
		} catch(DataLengthException e) {
			// Resetting after a length or padding failure lets the same key and IV start a new
			// message.
			cipher.reset();
			throw new IllegalBlockSizeException(e.getMessage());
		} catch(InvalidCipherTextException e) {
			cipher.reset();
			throw new BadPaddingException(e.getMessage());
		}
		return trim(out, n);
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
	{
		// The message is finished before the space check, so after a ShortBufferException the
		// input has already been consumed.
		byte[] out = engineDoFinal(input, inputOffset, inputLen);
		if(output.length - outputOffset < out.length)
			throw new ShortBufferException();
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}

	private void checkInit()
	{
		if(cipher == null)
			throw new IllegalStateException("cipher not initialised");
	}

	private static byte[] trim(byte[] out, int n)
	{
		// The same array is returned when it is already full, which avoids a copy.
		if(n == out.length)
			return out;
		byte[] r = new byte[n];
		System.arraycopy(out, 0, r, 0, n);
		return r;
	}

	public static final class SEED extends BlockCipherSpi
	{
		protected BlockCipher newEngine() { return new SEEDEngine(); }
	}

	public static final class ARIA extends BlockCipherSpi
	{
		protected BlockCipher newEngine() { return new ARIAEngine(); }
	}

	public static final class DES extends BlockCipherSpi
	{
		protected BlockCipher newEngine() { return new DESEngine(); }
	}

	/** also "DES/EDE/PKCS5" and "DES/EDE3/PKCS5" (two- and three-key DESede, CBC) */
	public static final class DESede extends BlockCipherSpi
	{
		/**
		 * DESede takes 16-byte (two-key) or 24-byte (three-key) keys; the block is 8 bytes, as for
		 * DES, while SEED and ARIA use 16.
		 */
		protected BlockCipher newEngine() { return new DESedeEngine(); }
	}
}
