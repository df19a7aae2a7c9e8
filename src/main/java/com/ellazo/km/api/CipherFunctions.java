/*
 * Shared crypto helpers: RSA encryption and decryption through the named provider, SHA-1 hashing,
 * and symmetric encryption that stores SHA-1(data)||data before ciphering and verifies that digest
 * after deciphering. A wrong key or corrupted input is therefore reported as KMCryptoException
 * instead of returning garbage, and CertStore uses that exception to choose its fallback key. JCA
 * checked exceptions are rethrown as unchecked IllegalArgument/IllegalState exceptions. The
 * InnerCipher overloads reuse a caller's cipher, while the CipherParameter overloads build a fresh
 * cipher on every call.
 */
package com.ellazo.km.api;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import java.security.MessageDigest;
import javax.crypto.NoSuchPaddingException;
import zenvetia.crypto.util.CertUtil;

/**
 * The unqualified ENCRYPT_MODE and DECRYPT_MODE used below come from KMConstants.
 */
class CipherFunctions implements KMConstants{
	
	protected byte[] decryptRSA(PrivateKey priv, byte[] data) {
		
        try {
            // A new Cipher is created per call, so no cipher state is shared between threads. The
            // transformation names only "RSA", so mode and padding are the provider's defaults.
            Cipher cipher = Cipher.getInstance("RSA","ZenveTia_advance");
            cipher.init(Cipher.DECRYPT_MODE,priv);
            return cipher.doFinal(data);
        }
        catch (NoSuchAlgorithmException e) { throw new IllegalArgumentException("NoSuchAlgorithmException: " + e.getMessage()); }
        catch (NoSuchProviderException e) { throw new IllegalArgumentException("NoSuchProviderException: " + e.getMessage()); }
        catch (NoSuchPaddingException e) { throw new IllegalArgumentException("NoSuchPaddingException: " + e.getMessage()); }
        catch (InvalidKeyException e) { throw new IllegalArgumentException("InvalidKeyException: " + e.getMessage()); }
        catch (IllegalStateException e) { throw new IllegalArgumentException("IllegalStateException: " + e.getMessage()); }
        catch (IllegalBlockSizeException e) { throw new IllegalArgumentException("IllegalBlockSizeException: " + e.getMessage()); }
        catch (BadPaddingException e) { throw new IllegalArgumentException("BadPaddingException: " + e.getMessage()); }
    }
    
    protected byte[] encryptRSA(CertUtil cert, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA","ZenveTia_advance");
            cipher.init(Cipher.ENCRYPT_MODE,cert.getPublicKey());
            return cipher.doFinal(data);
        }
        catch (NoSuchAlgorithmException e) { throw new IllegalArgumentException("NoSuchAlgorithmException: " + e.getMessage()); }
        catch (NoSuchProviderException e) { throw new IllegalArgumentException("NoSuchProviderException: " + e.getMessage()); }
        catch (NoSuchPaddingException e) { throw new IllegalArgumentException("NoSuchPaddingException: " + e.getMessage()); }
        catch (InvalidKeyException e) { throw new IllegalArgumentException("InvalidKeyException: " + e.getMessage()); }
        catch (IllegalStateException e) { throw new IllegalArgumentException("IllegalStateException: " + e.getMessage()); }
        catch (IllegalBlockSizeException e) { throw new IllegalArgumentException("IllegalBlockSizeException: " + e.getMessage()); }
        catch (BadPaddingException e) { throw new IllegalArgumentException("BadPaddingException: " + e.getMessage()); }
    }
    
    /**
     * Parses the certificate bytes and encrypts with the public key they contain.
     */
    protected byte[] encryptRSA(byte[] certBytes, byte[] data) {
        try { return this.encryptRSA(new CertUtil(certBytes), data); }
        catch (CertificateException e) { throw new IllegalArgumentException("CertificateException: " + e.getMessage()); }
    }
    
    /**
     * SHA-1 always yields 20 bytes, and the decrypt routine below hard-codes that length.
     */
    protected byte[] getSHA1Digest(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1","ZenveTia_advance");
            digest.update(data);
            return digest.digest();
        }
        catch (NoSuchAlgorithmException e) { throw new IllegalStateException("NoSuchAlgorithmException: " + e.getMessage()); }
        catch (NoSuchProviderException e) { throw new IllegalStateException("IllegalStateException: " + e.getMessage()); }
    }
    
    /**
     * The cipher is local to this call, so no locking is needed, unlike CertStore's shared
     * ciphers.
     */
    protected byte[] encrypt(CipherParameter params, byte[] data) throws KMCryptoException {
        InnerCipher cipher = new InnerCipher();
        cipher.init(ENCRYPT_MODE,params);
        return this.encrypt(cipher,data);
    }
    
    protected byte[] encrypt(InnerCipher cipher, byte[] data) throws KMCryptoException {
        // The plaintext becomes digest(20)||data; for example, 16 bytes of data become 36 bytes
        // before the cipher pads them.
        byte[] digest = getSHA1Digest(data); // digest
        byte[] buffer = new byte[digest.length + data.length];
        System.arraycopy(digest,0,buffer,0,digest.length);
        System.arraycopy(data,0,buffer,digest.length,data.length);
        return cipher.doFinal(buffer);
    }
    
    protected byte[] decrypt(CipherParameter params, byte[] encrypted) throws KMCryptoException {
        InnerCipher cipher = new InnerCipher();
        cipher.init(DECRYPT_MODE,params);
        return this.decrypt(cipher,encrypted);
    }
    
    protected byte[] decrypt(InnerCipher cipher, byte[] encrypted) throws KMCryptoException {
        // Splits the plaintext into a leading 20-byte digest and the remaining data. A result
        // shorter than 20 bytes makes the data array size negative and throws
        // NegativeArraySizeException.
        byte[] decrypted = cipher.doFinal(encrypted);
        byte[] digest = new byte[20];
        byte[] data = new byte[decrypted.length - digest.length];
        System.arraycopy(decrypted,0,digest,0,digest.length);
        System.arraycopy(decrypted,digest.length,data,0,data.length);
        
        // A mismatch here surfaces as KMCryptoException, which is what sends CertStore.decrypt to
        // its RSA fallback.
        if (!Arrays.equals(digest,this.getSHA1Digest(data))) // check digest
            throw new KMCryptoException("Decryption Failure: hash is not matched!");
        
        return data;
    }
      
	
	
}
