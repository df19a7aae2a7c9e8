package com.ellazo.km.api;

/**
 * KM API 공통 상수
 */
public interface KMConstants {
	
	public final static String PROVIDER_NAME = "ZenveTia_advance";
	
	/**
	 * Passed unchanged to Cipher.init as the mode value.
	 */
	public final static int ENCRYPT_MODE = 1;   //암호화 모드
	public final static int DECRYPT_MODE = 2;   //암호화 해제 모드
}
