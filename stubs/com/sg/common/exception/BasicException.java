/*
 * Stand-in for the maker's common library (com.sg.common), which is not available.
 * Only the members the key manager (com.ellazo.km) calls.
 */
package com.sg.common.exception;

/**
 * 공통 예외의 기반 클래스
 */
public class BasicException extends Exception {

	public BasicException() {
		super();
	}

	public BasicException(String message) {
		super(message);
	}

	public BasicException(Throwable cause) {
		super(cause);
	}

	public BasicException(String message, Throwable cause) {
		super(message, cause);
	}
}
