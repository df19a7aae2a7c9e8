/*
 * Stand-in for the maker's common library (com.sg.common), which is not available.
 * Only the members the key manager (com.ellazo.km) calls; writes through java.util.logging.
 */
package com.sg.common.logging;

/**
 * 클래스별 로거
 */
public class Logger {

	private java.util.logging.Logger logger;

	Logger(String name) {
		this.logger = java.util.logging.Logger.getLogger(name);
	}

	public void info(String message) {
		logger.info(message);
	}
}
