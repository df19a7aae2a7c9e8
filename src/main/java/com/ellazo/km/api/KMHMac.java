package com.ellazo.km.api;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>KM 비밀키를 사용하는 HMAC </p>
 * <ul>
 * <li>지원 알고리즘 : HMAC/SHA1 (HMACwithSHA1)</li>
 * </ul>
 */
public class KMHMac implements KMConstants {

	Mac mac = null;

	/**
	 * 생성자
	 * @param algorithm 알고리즘 (예: "HMAC/SHA1")
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public KMHMac(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
		this.mac = Mac.getInstance(algorithm, PROVIDER_NAME);
	}

	/**
	 * HMAC 엔진을 초기화
	 * @param key 키 정보 (KM 비밀키)
	 * @throws KMCryptoException
	 */
	public void init(KMSecretKey key) throws KMCryptoException {
		// The key bytes are recovered through the store, as CertStore does for its own HMAC.
		CipherParameter param = CertStore.getInstance().transform(key);
		try {
			mac.init(new SecretKeySpec(param.getKey(), "HMAC"));
		}
		catch(InvalidKeyException ke) {
			throw new KMCryptoException(ke);
		}
	}

	/**
	 * 데이타 입력
	 * @param input 입력
	 */
	public void update(byte[] input) {
		mac.update(input);
	}

	/**
	 * HMAC 값 계산
	 * @return HMAC 값
	 */
	public byte[] digest() {
		return mac.doFinal();
	}

	/**
	 * HMAC 길이
	 * @return HMAC 값의 바이트 수
	 */
	public int getMacLength() {
		return mac.getMacLength();
	}
}
