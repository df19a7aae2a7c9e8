/*
 * Checked exception for cipher failures, optionally carrying a message passed up to
 * GeneralSecurityException.
 */
package zenvetia.crypto.util;

import java.security.GeneralSecurityException;

/**
 * <p>암호화 관련 Exception </p>
 */
public class CipherException extends GeneralSecurityException {
    public CipherException() {
    	
	}
    public CipherException(String msg) {
		super(msg);
	}

}
