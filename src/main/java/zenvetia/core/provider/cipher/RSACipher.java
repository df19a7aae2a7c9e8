/*
 * Adapts BouncyCastle RSA with a padding scheme to the JCA CipherSpi contract. At init,
 * keyParameters turns the key into BouncyCastle parameters and newCipher builds the padding; the
 * OAEP subclass overrides newCipher. Update only collects input in a buffer. doFinal passes the
 * whole buffer to processBlock as a single RSA block and then clears it, so each doFinal handles
 * exactly one block.
 */
package zenvetia.core.provider.cipher;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * Cipher "RSA": RSA with PKCS#1 v1.5 padding. Takes the library's zenvetia.provider.rsa keys and
 * JDK keys alike (both implement the java.security.interfaces RSA types). The whole input is
 * buffered and processed by doFinal.
 */
public class RSACipher extends CipherSpi
{
	/**
	 * Null until init; doFinal checks it.
	 */
	private AsymmetricBlockCipher cipher;
	/**
	 * Collects input across update calls and is emptied by init and by doFinal.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * Modulus length rounded up to bytes, e.g. (2048 + 7) / 8 = 256; a 2047-bit modulus also gives
	 * 256.
	 */
	private int modulusBytes;

	/** the padding scheme over the raw RSA engine */
	protected AsymmetricBlockCipher newCipher()
	{
		// RSABlindedEngine uses the random source from ParametersWithRandom to blind private-key
		// operations.
		return new PKCS1Encoding(new RSABlindedEngine());
	}

	/**
	 * Converts an RSA key to BouncyCastle parameters.
	 */
	public static RSAKeyParameters keyParameters(Key key) throws InvalidKeyException
	{
		// The order of these checks matters. A CRT private key also implements RSAPrivateKey, so
		// it is tested first. If any CRT part is null, it falls through to the plain
		// modulus-and-exponent form below.
		if(key instanceof RSAPublicKey)
		{
			RSAPublicKey k = (RSAPublicKey)key;
			return new RSAKeyParameters(false, k.getModulus(), k.getPublicExponent());
		}
		if(key instanceof RSAPrivateCrtKey)
		{
			RSAPrivateCrtKey k = (RSAPrivateCrtKey)key;
			if(k.getPublicExponent() != null && k.getPrimeP() != null && k.getPrimeQ() != null
				&& k.getPrimeExponentP() != null && k.getPrimeExponentQ() != null && k.getCrtCoefficient() != null)
				return new RSAPrivateCrtKeyParameters(k.getModulus(), k.getPublicExponent(),
					k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(),
					k.getPrimeExponentQ(), k.getCrtCoefficient());
		}
		if(key instanceof RSAPrivateKey)
		{
			RSAPrivateKey k = (RSAPrivateKey)key;
			return new RSAKeyParameters(true, k.getModulus(), k.getPrivateExponent());
		}
		throw new InvalidKeyException("not an RSA key: " + (key == null ? null : key.getClass().getName()));
	}

	/**
	 * ECB and NONE are accepted but change nothing.
	 */
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException
	{
		if(!(mode.equalsIgnoreCase("ECB") || mode.equalsIgnoreCase("NONE")))
			throw new NoSuchAlgorithmException("mode not supported: " + mode);
	}

	protected void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		// Only PKCS1Padding is accepted, and only by this class; the OAEP subclass rejects any
		// explicitly named padding.
		if(!padding.equalsIgnoreCase("PKCS1Padding") || this instanceof OAEP)
			throw new NoSuchPaddingException("padding not supported: " + padding);
	}

	protected int engineGetBlockSize()
	{
		return 0;
	}

	/**
	 * The modulus size is returned whatever the input length, and it is 0 before init.
	 */
	protected int engineGetOutputSize(int inputLen)
	{
		return modulusBytes;
	}

	protected byte[] engineGetIV()
	{
		return null;
	}

	protected AlgorithmParameters engineGetParameters()
	{
		return null;
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
	{
		RSAKeyParameters params = keyParameters(key);
		boolean forEncryption = (opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE);
		cipher = newCipher();
		// A missing random source is replaced, because PKCS#1 encryption padding and blinding both
		// need one.
		cipher.init(forEncryption, new ParametersWithRandom(params, random == null ? new SecureRandom() : random));
		BigInteger n = params.getModulus();
		modulusBytes = (n.bitLength() + 7) / 8;
		// Input left from an earlier use is dropped.
		buffer.reset();
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		if(params != null)
			throw new InvalidAlgorithmParameterException("no parameters for RSA");
		engineInit(opmode, key, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		if(params != null)
			throw new InvalidAlgorithmParameterException("no parameters for RSA");
		engineInit(opmode, key, random);
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		// Nothing is output before doFinal.
		if(inputLen > 0)
			buffer.write(input, inputOffset, inputLen);
		return new byte[0];
	}

	/**
	 * The output array is not written; the data is only buffered.
	 */
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	{
		engineUpdate(input, inputOffset, inputLen);
		return 0;
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
		throws IllegalBlockSizeException, BadPaddingException
	{
		if(cipher == null)
			throw new IllegalStateException("cipher not initialised");
		engineUpdate(input, inputOffset, inputLen);
		byte[] data = buffer.toByteArray();
		// The buffer is cleared before processing, so input that fails does not carry into the
		// next call.
		buffer.reset();
		try {
			// Too much data gives IllegalBlockSizeException. With PKCS#1 v1.5 a 256-byte modulus
			// encrypts at most 256 - 11 = 245 bytes; with OAEP and SHA-1 the limit is 256 - 2*20 -
			// 2 = 214.
			return cipher.processBlock(data, 0, data.length);
		} catch(DataLengthException e) {
			throw new IllegalBlockSizeException(e.getMessage());
		} catch(InvalidCipherTextException e) {
			throw new BadPaddingException(e.getMessage());
		}
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
	{
		byte[] out = engineDoFinal(input, inputOffset, inputLen);
		if(output.length - outputOffset < out.length)
			throw new ShortBufferException();
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}

	protected int engineGetKeySize(Key key) throws InvalidKeyException
	{
		// The key size is the modulus length in bits.
		return keyParameters(key).getModulus().bitLength();
	}

	/**
	 * Cipher "RSA-OAEPv2_1": RSA with OAEP padding (PKCS#1 v2.1, SHA-1, MGF1 with SHA-1, empty label).
	 */
	public static final class OAEP extends RSACipher
	{
		protected AsymmetricBlockCipher newCipher()
		{
			return new OAEPEncoding(new RSABlindedEngine(), new SHA1Digest());
		}
	}
}
