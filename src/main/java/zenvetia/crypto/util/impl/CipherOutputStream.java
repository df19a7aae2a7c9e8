/*
 * Streams bytes through a Cipher: each write feeds update() and forwards any output to the wrapped
 * stream, and finish() appends the doFinal() output once; close() runs finish() before closing the
 * wrapped stream.
 */
package zenvetia.crypto.util.impl;

import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;

/**
 * OutputStream 출력 암복호화 filter.
 */
public class CipherOutputStream extends OutputStream {
	private Cipher cipher = null;
	private OutputStream out = null;
	/**
	 * Set by finish() so doFinal() runs at most once, even when close() follows finish().
	 */
	private boolean finished = false;

	public CipherOutputStream(OutputStream out, Cipher cipher) {
		this.out = out;
		this.cipher = cipher;
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte)b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		byte[] output = cipher.update(b, off, len);
		// update() can return null while the cipher buffers less than a block.
		if(output != null)
			out.write(output);
	}

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Writes the last block (padding) and flushes; the wrapped stream stays open.
	 */
	public void finish() throws IOException {
		if(finished)
			return;
		finished = true;
		try {
			out.write(cipher.doFinal());
		}
		catch(Exception e) {
			throw new IOException(e.getMessage());
		}
		out.flush();
	}

	public void close() throws IOException {
		try {
			finish();
		}
		finally {
			// Runs even when doFinal() fails, so the wrapped stream is still closed.
			out.close();
		}
	}
}
