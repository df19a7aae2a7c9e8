package com.ellazo.km.api;

import java.io.Serializable;

import zenvetia.crypto.util.Base64Util;

/**
 * 비밀키 타입 .
 */
public class KMSecretKey implements Serializable{

	private static final long serialVersionUID = 2699863645440631400L;
	private byte [] iv;
	private byte [] encoded;
	private int keyLength = 16;
	
	/** 생성자 */
	public KMSecretKey(byte [] encoded,byte [] iv, int keyLength) {
		// The arrays are stored and returned by reference, so changing them through a getter
		// changes this key.
		this.iv = iv;
		this.encoded = encoded;
		this.keyLength = keyLength;
	}	
	
	/**
	 * iv 값 가져오기
	 * @return initial Vector
	 */
	public byte[] getIv() {
		return iv;
	}
	
	/**
	 * keylength 가져오기
	 * @return key 길이 
	 */
	public int getKeyLength() {
		return keyLength;
	}
	
	/**
	 * 암호화 된 값 가져오기
	 * @return key 정보  
	 */
	public byte[] getEncoded() {
		return encoded;
	}
	
	/**
	 * 키값 문자열 가져오기
	 * @return key 정보 
	 */
	public String toString() {		
		// The encoded bytes are printed in Base64, so logging a key writes its encoded value.
		return Base64Util.encode(encoded, false);
	}
}
