package com.ellazo.km.api;

/**
 * <p> 난수 생성기 </p>
 */

public class KMRandom {
	
	/** 생성자*/
	public KMRandom() {
	}
}
