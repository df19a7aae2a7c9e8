/*
 * Output filter that passes every written byte straight to the wrapped stream. It also collects
 * each byte in a 1024-byte buffer that is fed to a Signature in chunks. sign and verify see only
 * what has reached the Signature, so flush or close must run first to hand over the buffered tail.
 */
package zenvetia.crypto.util.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SignatureException;

import java.security.Signature;

/**
 * OutputStream 출력 전자서명 filter
 */
public class SignOutputStream extends OutputStream {
	int index = 0;
	byte[] buffer = new byte[1024];
	private Signature signature = null;
	private OutputStream out = null;

	public SignOutputStream(Signature signature, OutputStream out) {
		this.out = out;
		this.signature = signature;
	}

	public void write(int b) throws IOException {
		// The full buffer is drained only at the next write, so it never holds more than 1024
		// bytes.
		if(index == buffer.length) {
			doUpdate();
		}

		buffer[index++] = (byte)b;
		out.write(b);
	}

	void doUpdate() throws IOException {
		if(index > 0) {
			try {
				signature.update(buffer, 0, index);
			}
			catch(SignatureException e) {
				throw new IOException(e.getMessage());
			}
			index = 0;
		}
	}

	public void flush() throws IOException {
		doUpdate();
		out.flush();
	}

	public void close() throws IOException {
		flush();
		out.close();
	}

	public byte[] sign() throws SignatureException {
		return signature.sign();
	}

	public boolean verify(byte[] signData) throws SignatureException {
		return signature.verify(signData);
	}
}
