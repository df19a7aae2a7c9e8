package com.ellazo.km.api;

import com.ellazo.km.logging.KMLoggerFactory;
import com.sg.common.logging.Logger;

/**
 * 키 팩토리
 * 개인키 및 인증서 조회를 담당한다.
 */
public class KMKeyFactory implements KMConstants{

	/**
	 * Type codes for getPrivateKey and getCertificate. DefaultSecretKeyFactory unwraps secret keys
	 * with KM_CERT.
	 */
	public final static int SIGN_CERT = 0;
	public final static int KM_CERT = 1;
	public static Logger log = KMLoggerFactory.getInstance().getLogger(KMKeyFactory.class);

	CertStore store;
	
	private static KMKeyFactory instance = null;
	
	/**
	 * 인스턴스 가져오기
	 * @return kmKeyFactory 인스턴스
	 */
	public synchronized static KMKeyFactory getInstance() {
		// Lazy singleton, synchronized. The CertStore instance is taken once, when the first
		// instance is built.
		if(instance==null) 
			instance = new KMKeyFactory();
		return instance;
	}
	
	private KMKeyFactory() {
		store = CertStore.getInstance();
	}
	
	/**
	 * 알리아스명으로 개인키 가져오기
	 * @param alias 인증서 알리아스명
	 * @param type 인증서 용도 (서명/암호화)
	 * @return 개인키 타입으로 리턴
	 */
	public KMPrivateKey getPrivateKey(String alias, int type) {
		return store.getPrivateKey(alias, type);
	}

	/**
	 * 용도에 따른 개인키 가져오기
	 * @param type 인증서 용도 (서명/암호화)
	 * @return 개인키 타입으로 리턴
	 */
	public KMPrivateKey getPrivateKey(int type) {
		return store.getPrivateKey(type);
	}
	
	/**
	 * 인증서 가져오기
	 * @param alias 인증서 알리아스명
	 * @param type 인증서 용도 (서명/암호화)
	 * @return 인증서 리턴
	 */
	public byte[] getCertificate(String alias, int type) {
		return store.getCertificate(alias, type);
	}
	
	/**
	 * 인증서 가져오기
	 * @param type 인증서 용도 (서명/암호화)
	 * @return 인증서 리턴
	 */
	public byte[] getCertificate(int type) {
		return store.getCertificate(type);
	}
	
}//KMkeyFactory 마침
