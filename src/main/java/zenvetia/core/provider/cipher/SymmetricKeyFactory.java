/*
 * Secret-key factory that relabels raw key bytes: each conversion copies the encoded bytes into a
 * SecretKeySpec named with this factory's algorithm. The bytes pass through unchanged, whatever
 * their length. The nested classes fix the algorithm names SEED, ARIA and DES.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secret-key factory for raw keys: takes a SecretKeySpec (any algorithm label, e.g. the bytes of a
 * structure key) or a DESKeySpec and gives a SecretKeySpec of this algorithm.
 */
public abstract class SymmetricKeyFactory extends SecretKeyFactorySpi
{
	private final String algorithm;

	protected SymmetricKeyFactory(String algorithm)
	{
		this.algorithm = algorithm;
	}

	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException
	{
		// The incoming label is replaced, e.g. a SecretKeySpec labelled "HMAC" comes back labelled
		// "SEED".
		if(keySpec instanceof SecretKeySpec)
			return new SecretKeySpec(((SecretKeySpec)keySpec).getEncoded(), algorithm);
		// DESKeySpec.getKey gives the 8 DES key bytes.
		if(keySpec instanceof DESKeySpec)
			return new SecretKeySpec(((DESKeySpec)keySpec).getKey(), algorithm);
		throw new InvalidKeySpecException("key spec not supported: " + keySpec);
	}

	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException
	{
		try {
			// isAssignableFrom means that asking for KeySpec.class itself also yields a
			// SecretKeySpec.
			if(keySpec.isAssignableFrom(SecretKeySpec.class))
				return new SecretKeySpec(key.getEncoded(), algorithm);
			// DESKeySpec needs at least 8 key bytes; a shorter key ends as
			// InvalidKeySpecException.
			if(keySpec.isAssignableFrom(DESKeySpec.class))
				return new DESKeySpec(key.getEncoded());
		} catch(InvalidKeyException e) {
			throw new InvalidKeySpecException(e.getMessage());
		}
		throw new InvalidKeySpecException("key spec not supported: " + keySpec);
	}

	protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException
	{
		if(key == null || key.getEncoded() == null)
			throw new InvalidKeyException("no key bytes");
		return new SecretKeySpec(key.getEncoded(), algorithm);
	}

	public static final class SEED extends SymmetricKeyFactory
	{
		public SEED() { super("SEED"); }
	}

	public static final class ARIA extends SymmetricKeyFactory
	{
		public ARIA() { super("ARIA"); }
	}

	public static final class DES extends SymmetricKeyFactory
	{
		public DES() { super("DES"); }
	}
}
