/*
 * Holds a symmetric key and IV together with their concatenation, built either from the two parts
 * or by splitting an encoded key||IV blob.
 */
package com.ellazo.km.api;

class CipherParameter{

	private byte[] key, iv, encoded;
	private int keyLength = 16;
	 
    /**
     * keyLength follows the given key, and encoded is the new key||IV array.
     */
    CipherParameter(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
        this.encoded = new byte[key.length + iv.length];
        this.keyLength = key.length;
        System.arraycopy(key,0,this.encoded,0,key.length);
        System.arraycopy(iv,0,this.encoded,key.length,iv.length);
    }
    
    CipherParameter(byte[] encoded) {
        this(16,encoded);
    }
    
    /**
     * With key length 16, a 32-byte blob splits into a key from bytes 0–15 and an IV from bytes
     * 16–31. A 20-byte blob fills only the key, leaving the IV zero-filled, and a blob shorter
     * than keyLength makes the copy throw.
     */
    CipherParameter(int keyLength, byte[] encoded) {
        this.encoded = encoded;
        this.keyLength = keyLength;
        this.key = new byte[keyLength];
        this.iv = new byte[16];
        
        if (encoded.length >= (keyLength + 16)) {
            System.arraycopy(encoded,0,this.key,0,this.key.length);
            System.arraycopy(encoded,this.key.length,this.iv,0,this.iv.length);
        }
        else {
            System.arraycopy(encoded,0,this.key,0,this.key.length);
        }
    }
    
    public byte[] getKey() { return this.key; }
    
    public byte[] getIv() { return this.iv; }
    
    public int getKeyLength() { return this.keyLength; }
    
    public byte[] getEncoded() { return this.encoded; }
}
