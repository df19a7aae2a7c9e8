package com.ellazo.km.api;

/**
 * 개인키 타입 .
 */
public class KMPrivateKey{

	private String alias; 

	/**
	 * 생성자
	 * @param alias 알리아스명 
	 */
	KMPrivateKey(String alias) {
		// Package-private constructor; this object carries only an alias, not key material.
		this.alias = alias;
	}

	/**
	 * 알리아스명 가져오기
	 * @return 알리아스명 
	 */
	public String getAlias() {
		return this.alias;
	}

}
