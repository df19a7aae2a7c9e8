/*
 * Supplies one shared LoggerFactory. It is a KMLoggerFactory built on the first getInstance call
 * and returned on every later call.
 */
package com.ellazo.km.logging;

import com.sg.common.logging.LoggerFactory;

public class KMLoggerFactory extends LoggerFactory {
	private static LoggerFactory myFactory = null;
	public static LoggerFactory getInstance () {
		if ( myFactory == null ) {
			myFactory = new KMLoggerFactory();
		}
		return myFactory;
	}

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private KMLoggerFactory () {
	}
}
