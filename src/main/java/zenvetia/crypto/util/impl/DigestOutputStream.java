package zenvetia.crypto.util.impl;

import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * OutputStream 출력 message digest filter: every byte written is hashed and passed on to the
 * wrapped stream; close() closes it.
 */
public class DigestOutputStream extends java.security.DigestOutputStream {

	public DigestOutputStream(OutputStream out, MessageDigest digest) {
		super(out, digest);
	}
}
