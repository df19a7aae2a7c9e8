package zenvetia.core.provider.pbe;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Derives key material from a password key (see zenvetia.crypto.pkcs.PKCS12KeyDerivation).
 */
public interface PBEKeyDerivation
{
	/**
	 * @param opmode derivation purpose
	 * @param md the digest to derive with
	 * @param key the password key ({@link PBEKey})
	 * @param params salt and iteration count
	 * @param keyLen length of the derived key in bytes
	 * @return the derived key bytes
	 */
	public byte[] generateKey(int opmode, MessageDigest md, Key key, AlgorithmParameterSpec params, int keyLen)
		throws InvalidKeyException, InvalidAlgorithmParameterException;
}
