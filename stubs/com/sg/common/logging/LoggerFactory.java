/*
 * Stand-in for the maker's common library (com.sg.common), which is not available.
 * Only the members the key manager (com.ellazo.km) calls. The loggers write through
 * java.util.logging, so its own settings (logging.properties) decide where the output goes.
 */
package com.sg.common.logging;

import com.sg.common.configuration.ConfigUtils;

/**
 * 로거를 만든다. 모듈마다 이 클래스를 상속한 팩토리를 둔다.
 */
public class LoggerFactory {

	protected LoggerFactory() {
	}

	public Logger getLogger(Class cls) {
		return new Logger(cls.getName());
	}

	/**
	 * Takes the module's configuration; this stand-in reads no logging keys from it.
	 */
	public void setConfig(ConfigUtils config) {
	}
}
