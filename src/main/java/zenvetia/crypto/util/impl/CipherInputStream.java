package zenvetia.crypto.util.impl;

import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * InputStream 입력 암복호화 filter: read returns the data passed through the cipher, the last
 * block included, and -1 at the end.
 */
public class CipherInputStream extends javax.crypto.CipherInputStream {

	public CipherInputStream(InputStream in, Cipher cipher) {
		super(in, cipher);
	}
}
