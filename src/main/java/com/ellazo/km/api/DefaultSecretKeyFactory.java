package com.ellazo.km.api;

import com.ellazo.km.logging.KMLoggerFactory;
import com.sg.common.logging.Logger;

import java.security.NoSuchAlgorithmException;

import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.MDUtil;
import zenvetia.crypto.util.RandomUtil;

/**
 * 키 팩토리
 * 비밀키의 생성 및 충전을 담당한다 .
 */
class DefaultSecretKeyFactory extends KMSecretKeyFactory {

	public static Logger log = KMLoggerFactory.getInstance().getLogger(DefaultSecretKeyFactory.class);
	
	CertStore store;

	public DefaultSecretKeyFactory() {
		store = CertStore.getInstance();
	}

	/* (non-Javadoc)
	 * @see com.ellazo.km.api.KMSecretKeyFactory#unwrapSecretKey(byte[], java.lang.String)
	 */
	public KMSecretKey unwrapSecretKey(byte[] keyData, String signerCertDN) {
		return unwrapSecretKey(keyData, null, signerCertDN);
	}
	
	/* (non-Javadoc)
	 * @see com.ellazo.km.api.KMSecretKeyFactory#unwrapSecretKey(byte[], byte[], java.lang.String)
	 */
	public KMSecretKey unwrapSecretKey(byte[] keyData, byte[] iv, String signerCertDN) {
		// Unwraps keyData with the KM_CERT private key held for signerCertDN. A non-null iv is
		// paired with the recovered key bytes; otherwise the recovered bytes are the key followed
		// by its 16-byte IV.
		byte[] secretKey = decryptRSA(store.transform(store.getPrivateKey(signerCertDN, KMKeyFactory.KM_CERT) ),keyData);
		if(iv!=null) {
			return store.transform(new CipherParameter(secretKey, iv));
		} else {
			return store.transform(new CipherParameter(secretKey.length - 16, secretKey));
		}
	}

	/* (non-Javadoc)
	 * @see com.ellazo.km.api.KMSecretKeyFactory#unwrapSecretKey(byte[])
	 */
	public KMSecretKey unwrapSecretKey(byte[] keyData) {
		// Without a DN, the store's default KM_CERT private key does the unwrapping; the recovered
		// bytes are the key followed by its 16-byte IV.
		byte[] secretKey = decryptRSA(store.transform(store.getPrivateKey(KMKeyFactory.KM_CERT) ),keyData);
		return store.transform(new CipherParameter(secretKey.length - 16, secretKey));
	}

	/* (non-Javadoc)
	 * @see com.ellazo.km.api.KMSecretKeyFactory#wrapSecretKey(zenvetia.crypto.util.CertUtil, com.ellazo.km.api.KMSecretKey)
	 */
	public byte[] wrapSecretKey(CertUtil certutil, KMSecretKey secretKey) {
		return encryptRSA(certutil, store.transform(secretKey).getEncoded() );
	}

	/* (non-Javadoc)
	 * @see com.ellazo.km.api.KMSecretKeyFactory#wrapSecretKey(byte[], com.ellazo.km.api.KMSecretKey)
	 */
	public byte[] wrapSecretKey(byte[] certBytes, KMSecretKey secretKey) {
		return encryptRSA(certBytes,store.transform(secretKey).getEncoded() );
	}

	/* (non-Javadoc)
	 * @see com.ellazo.km.api.KMSecretKeyFactory#generateSecretKey()
	 */
	public KMSecretKey generateSecretKey() {
		try{
			// Draws keyLength + 16 random bytes, here 16 + 16 = 32. If RandomUtil("TPRNG") throws
			// NoSuchAlgorithmException, the default RandomUtil supplies the same count.
			return store.transform(
					new CipherParameter(16, 
					new RandomUtil("TPRNG").generate(32) )
				); 
		} catch(NoSuchAlgorithmException ne) {
			return store.transform(
					new CipherParameter(16, 
					new RandomUtil().generate(32) )
				); 
		}
	}

	/* (non-Javadoc)
	 * @see com.ellazo.km.api.KMSecretKeyFactory#generateSecretKey(int)
	 */
	public KMSecretKey generateSecretKey(int keyLength) {
		try{
			// Draws keyLength + 16 bytes, for example 24 -> 40. The fallback generator matches
			// generateSecretKey().
			return store.transform(
					new CipherParameter(keyLength, 
						new RandomUtil("TPRNG").generate(keyLength + 16) )
					); 
		} catch(NoSuchAlgorithmException ne) {
			return store.transform(
					new CipherParameter(keyLength, 
						new RandomUtil().generate(keyLength + 16) )
				); 
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ellazo.km.api.KMSecretKeyFactory#generateSystemSecretKey()
	 */
	public KMSecretKey generateSystemSecretKey() {
		try{
			return store.transform(new CipherParameter(16, 
					new RandomUtil("TPRNG").generate(32) )
				); 
		} catch(NoSuchAlgorithmException ne) {
			return store.transform(new CipherParameter(16, 
					new RandomUtil().generate(32) )
				); 
		}
	}	

	/* (non-Javadoc)
	 * @see com.ellazo.km.api.KMSecretKeyFactory#generateSecretKey(byte[], byte[], int)
	 */
	public KMSecretKey generateSecretKey(byte[] key, byte[] salt, int keyLength) throws KMCryptoException {
		// The digest of key then salt is re-digested 1023 times, 1024 rounds in all. Any failure,
		// including an out-of-range copy, surfaces as KMCryptoException.
		try{
			MDUtil mdutil = new MDUtil();
			mdutil.update(key);
			mdutil.update(salt);
			byte[] keybuf = mdutil.digest();
			mdutil.reset();
			for(int i=0; i < 1023; i++) {
				keybuf = mdutil.digest(keybuf);
				mdutil.reset();
			}
			// Layout: 16 bytes from the first chain, then 8 (keyLength 24) or 16 (keyLength 32)
			// more, then 16 from the last digest. That gives 16 -> 32, 24 -> 40, 32 -> 48 bytes.
			// Other lengths leave trailing bytes zero, and lengths under 16 overflow at the final
			// copy.
			byte[] newKeyData = new byte[keyLength + 16];
			byte[] saltData = new byte[4];
			int p=0;
			System.arraycopy(keybuf, 0, newKeyData, p, 16); p+=16;
			// Bytes 16..19 of the digest seed the next digest, so the digest output must be at
			// least 20 bytes long.
			System.arraycopy(keybuf,16, saltData, 0, saltData.length);
			keybuf = mdutil.digest(saltData);
			mdutil.reset();
			if(keyLength==24) {
				System.arraycopy(keybuf, 0, newKeyData, p, 8); p+=8;
				// For keyLength 24 the next seed is bytes 8..19 (12 bytes); for 32 it stays bytes
				// 16..19.
				saltData = new byte[12];
				System.arraycopy(keybuf,8, saltData, 0, saltData.length);
			} else if(keyLength==32) {
				System.arraycopy(keybuf, 0, newKeyData, p, 16); p+=16;
				System.arraycopy(keybuf,16, saltData, 0, saltData.length);
			}
			keybuf = mdutil.digest(saltData);
			mdutil.reset();
			System.arraycopy(keybuf, 0, newKeyData, p, 16);
			
			return store.transform(new CipherParameter(keyLength, newKeyData) );
		} catch(Exception e) {
			throw new KMCryptoException(e);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ellazo.km.api.KMSecretKeyFactory#generateSecretKey(com.ellazo.km.api.KMSecretKeyFactory.KDFParameters)
	 */
	public KMSecretKey generateSecretKey(KDFParameters params)throws KMCryptoException {
		// Always throws IllegalStateException, not KMCryptoException, so a KMCryptoException
		// handler will not catch it.
		throw new IllegalStateException("not supported!!");
	}
	
}
