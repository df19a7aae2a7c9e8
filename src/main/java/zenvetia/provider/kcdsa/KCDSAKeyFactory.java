/*
 * Key factory for KCDSA keys. It builds KCDSAPublicKey from X.509 SubjectPublicKeyInfo bytes or a
 * DSAPublicKeySpec, and KCDSAPrivateKey from PKCS#8 bytes or a DSAPrivateKeySpec. It converts
 * those keys back into the same spec types. Byte decoding is left to the key classes' own
 * constructors. Their Asn1Exception is rethrown as the JCA exception each method declares, so
 * callers see only InvalidKeySpecException or InvalidKeyException.
 */
package zenvetia.provider.kcdsa;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import zenvetia.crypto.asn1.Asn1Exception;

/**
 * KeyFactory "KCDSA1": KCDSA keys from X.509 (SubjectPublicKeyInfo) and PKCS#8 encodings, or from
 * DSA key specs holding the same values (y or x with p, q, g).
 */
public class KCDSAKeyFactory extends KeyFactorySpi
{
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
	{
		if(keySpec instanceof X509EncodedKeySpec)
		{
			try{
				// KCDSAPublicKey reads the parameters and y from the structure without checking
				// the algorithm OID.
				return new KCDSAPublicKey(((X509EncodedKeySpec)keySpec).getEncoded());
			}catch(Asn1Exception e){
				throw new InvalidKeySpecException(e.getMessage());
			}
		}
		else if(keySpec instanceof DSAPublicKeySpec)
		{
			DSAPublicKeySpec spec = (DSAPublicKeySpec)keySpec;
			// The DSA spec only carries the numbers: y together with p, q and g gives the same key
			// the X.509 path would decode.
			return new KCDSAPublicKey(spec.getY(), spec.getP(), spec.getQ(), spec.getG());
		}
		throw new InvalidKeySpecException("Not supported KCDSA public key spec: " + keySpec);
	}

	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
	{
		if(keySpec instanceof PKCS8EncodedKeySpec)
		{
			try{
				// The private key holds only x and p, q, g. y must be given to the signature
				// engine separately.
				return new KCDSAPrivateKey(((PKCS8EncodedKeySpec)keySpec).getEncoded());
			}catch(Asn1Exception e){
				throw new InvalidKeySpecException(e.getMessage());
			}
		}
		else if(keySpec instanceof DSAPrivateKeySpec)
		{
			DSAPrivateKeySpec spec = (DSAPrivateKeySpec)keySpec;
			return new KCDSAPrivateKey(spec.getX(), spec.getP(), spec.getQ(), spec.getG());
		}
		throw new InvalidKeySpecException("Not supported KCDSA private key spec: " + keySpec);
	}

	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException
	{
		if(key instanceof KCDSAPublicKey)
		{
			KCDSAPublicKey pub = (KCDSAPublicKey)key;
			if(keySpec.isAssignableFrom(X509EncodedKeySpec.class))
				return keySpec.cast(new X509EncodedKeySpec(pub.getEncoded()));
			if(keySpec.isAssignableFrom(DSAPublicKeySpec.class))
				return keySpec.cast(new DSAPublicKeySpec(pub.getY(), pub.getParams().getP(), pub.getParams().getQ(), pub.getParams().getG()));
		}
		else if(key instanceof KCDSAPrivateKey)
		{
			KCDSAPrivateKey pri = (KCDSAPrivateKey)key;
			if(keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class))
				return keySpec.cast(new PKCS8EncodedKeySpec(pri.getEncoded()));
			if(keySpec.isAssignableFrom(DSAPrivateKeySpec.class))
				return keySpec.cast(new DSAPrivateKeySpec(pri.getX(), pri.getP(), pri.getQ(), pri.getG()));
		}
		// Reached when the key is not a KCDSA key, or when the requested class fits neither spec
		// type for that key.
		throw new InvalidKeySpecException("Not supported KCDSA key or key spec: " + keySpec);
	}

	protected Key engineTranslateKey(Key key) throws InvalidKeyException
	{
		if(key instanceof KCDSAPublicKey || key instanceof KCDSAPrivateKey)
			return key;
		try{
			// Other keys are re-read from their encodings, chosen by the format string: "X.509"
			// for public keys and "PKCS#8" for private keys.
			if(key instanceof PublicKey && "X.509".equals(key.getFormat()))
				return new KCDSAPublicKey(key.getEncoded());
			if(key instanceof PrivateKey && "PKCS#8".equals(key.getFormat()))
				return new KCDSAPrivateKey(key.getEncoded());
		}catch(Asn1Exception e){
			throw new InvalidKeyException(e.getMessage());
		}
		// A key in any other format, or of neither interface, cannot be translated.
		throw new InvalidKeyException("Not a KCDSA key: " + key);
	}
}
