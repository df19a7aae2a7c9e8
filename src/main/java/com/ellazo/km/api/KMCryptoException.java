package com.ellazo.km.api;

import com.sg.common.exception.BasicException;

/**
 * <p> 암호화 처리 오류시 발생하는 예외 처리 정보  </p>
 */
public class KMCryptoException extends BasicException {
	/** 상세정보 코드	 */
	protected int code = 9999;

	/**
	 * 생성자
	 */
	public KMCryptoException() {
		// Constructors without a code argument leave code at 9999, which getErrorCode returns.
		super();
	}
	/**
	 * 생성자
	 * @param message 
	 */
	public KMCryptoException(String message) {
		super(message);
	}

	/**
	 * 생성자
	 * @param e 
	 */
	public KMCryptoException(Exception e) {
		// The wrapped exception is kept as the cause.
		super(e);
	}

	/**
	 *생성자 
	 * @param message 
	 * @param e 
	 */
	public KMCryptoException(String message, Exception e) {
		super(message,e);
	}
	
	/**
	 * 생성자
	 * @param code 
	 * @param message 
	 */
	public KMCryptoException(int code, String message) {
		super(message);
		this.code = code;
	}
	
	/**
	 * 생성자
	 * @param code 
	 * @param e 
	 */
	public KMCryptoException(int code, Exception e) {
		super(e);	
		this.code = code;
	}
	
	/**
	 * 생성자
	 * @param code 
	 * @param message 
	 * @param e 
	 */
	public KMCryptoException(int code, String message,Exception e) {
		super(message,e);	
		this.code = code;
	}	
	
	/**
	 * 상세정보 코드값 리턴
	 * @return code 코드값 
	 */
	public int getErrorCode() {
		return code;
	}

	
}
