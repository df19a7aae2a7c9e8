/*
 * Stores byte values as encrypted request attributes, using ARIA in CBC mode with PKCS5 padding.
 * put encrypts each value under a fresh random IV and stores the IV followed by the ciphertext.
 * get reads that layout back, splits off the IV and decrypts the rest. load and save do nothing.
 */
package com.ellazo.km.store;

import java.security.SecureRandom;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import zenvetia.crypto.util.CipherUtil;

class SessionKeyStore extends KeyStore {

	CipherUtil encrypter;
	CipherUtil decrypter;

	HttpServletRequest request;

	private final byte[] key;
	private final int ivLength;
	private final SecureRandom random = new SecureRandom();

	public SessionKeyStore(HttpServletRequest request, byte[] key, byte[] iv) {
		this.request=request;
		this.key = key;
		// Only the length of the given IV is kept for the per-value IVs; its bytes go only into
		// the encrypter and decrypter.
		this.ivLength = iv.length;

		encrypter=new CipherUtil("ARIA/CBC/PKCS5");
		encrypter.encryptInit(key, iv);

		decrypter = new CipherUtil("ARIA/CBC/PKCS5");
		decrypter.decryptInit(key, iv);
	}

	private byte[] decrypt(byte[] encrypted) {
		// A stored array shorter than one IV cannot hold the prefix, so it reads back as null.
		// With IV length n, a stored array of n+32 bytes splits into an n-byte IV and a 32-byte
		// body.
		if (encrypted.length < ivLength) {
			return null;
		}
		byte[] iv = new byte[ivLength];
		System.arraycopy(encrypted, 0, iv, 0, ivLength);
		byte[] body = new byte[encrypted.length - ivLength];
		System.arraycopy(encrypted, ivLength, body, 0, body.length);

		CipherUtil cipher = new CipherUtil("ARIA/CBC/PKCS5");
		cipher.decryptInit(key, iv);
		return cipher.decryptUpdate(body);
	}

	private byte[] encrypt(byte[] data) {
		byte[] iv = new byte[ivLength];
		// Each call draws a new random IV, so storing the same value twice gives different stored
		// bytes.
		random.nextBytes(iv);

		CipherUtil cipher = new CipherUtil("ARIA/CBC/PKCS5");
		cipher.encryptInit(key, iv);
		byte[] body = cipher.encryptUpdate(data);
		if (body == null) {
			body = new byte[0];
		}

		byte[] result = new byte[ivLength + body.length];
		System.arraycopy(iv, 0, result, 0, ivLength);
		System.arraycopy(body, 0, result, ivLength, body.length);
		return result;
	}

	public void put(String key, byte[] data) {
		// A null value is stored as a null attribute, and get then returns null for it.
		request.setAttribute(key, data == null ? null : encrypt(data));
	}

	public byte[] get(String key) {
		byte[] encrypted = (byte[]) request.getAttribute(key);
		return encrypted == null ? null : decrypt(encrypted);
	}

	public void load(Map param) {
	}
	public void save(Map param) {
	}
}
