/*
 * Hands out request-scoped key stores. One lazily built factory holds key and IV bytes set in
 * init, and each getKeyStore call wraps the given request in a new SessionKeyStore that shares
 * those bytes.
 */
package com.ellazo.km.store;

import javax.servlet.http.HttpServletRequest;

public class KeyStoreFactory {
	private static KeyStoreFactory instance=null;

	public static KeyStoreFactory getInstance() {
		if(instance==null){
			instance=new KeyStoreFactory();
		}
		return instance;
	}

	private byte[] key=null;
	private byte[] iv=null;

	protected KeyStoreFactory() {
		// init runs during construction, so key and iv are set before any getKeyStore call can use
		// them.
		init();
	}

	void init(){
		this.key = "KEY_PLACEHOLDER_".getBytes();
		this.iv = "0123456789012345".getBytes();
	}

	/**
	 * 요청 속성에 암호화하여 저장하는 KeyStore를 반환.
	 */
    public KeyStore getKeyStore(HttpServletRequest request) {
        return new SessionKeyStore(request, key, iv);
    }
}
