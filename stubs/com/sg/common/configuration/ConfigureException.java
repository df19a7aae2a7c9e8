/*
 * Stand-in for the maker's common library (com.sg.common), which is not available.
 * Only the members the key manager (com.ellazo.km) calls.
 */
package com.sg.common.configuration;

import com.sg.common.exception.BasicException;

/**
 * 설정 파일을 읽지 못하거나 찾는 설정 항목이 없을 때 발생하는 예외
 */
public class ConfigureException extends BasicException {

	public ConfigureException(String message) {
		super(message);
	}
}
