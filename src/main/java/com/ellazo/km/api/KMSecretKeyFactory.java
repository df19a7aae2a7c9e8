/*
 * Defines the abstract API for wrapping, unwrapping, generating and deriving secret keys, and
 * picks a concrete implementation by key derivation type. The no-argument getInstance lazily
 * creates one shared DefaultSecretKeyFactory. getInstance(String) builds a new TLS or EWS factory
 * on each call and otherwise returns that shared one. KDFParameters carries the inputs to
 * generateSecretKey(KDFParameters): a pre-master secret, two random values, an optional MAC
 * algorithm name and the key and IV lengths.
 */
package com.ellazo.km.api;

import com.ellazo.km.logging.KMLoggerFactory;
import com.sg.common.logging.Logger;

import zenvetia.crypto.util.CertUtil;

public abstract class KMSecretKeyFactory extends CipherFunctions {
  public static Logger log = KMLoggerFactory.getInstance().getLogger(KMSecretKeyFactory.class);
  
  /**
   * Set once by the synchronized getInstance, so concurrent first calls still create a single
   * default factory.
   */
  private static KMSecretKeyFactory instance = null;
  public static synchronized KMSecretKeyFactory getInstance() {
    if( instance == null ) 
      instance = new DefaultSecretKeyFactory();
    return instance;
  }
  
  /**
   * Returns a factory for the given key derivation type ("TLS", "TLS/1.2", "EWS");
   * any other type yields the default factory.
   */
  public static KMSecretKeyFactory getInstance(String kdfName) {
    // kdfName must not be null, since equalsIgnoreCase is called on it. Matching ignores case, so
    // "tls/1.2" also selects the TLS factory.
    if( kdfName.equalsIgnoreCase("TLS") ||
        kdfName.equalsIgnoreCase("TLS/1.2") )
      return new TLSSecretKeyFactory();
    else if( kdfName.equalsIgnoreCase("EWS") ) 
      return new EwsSecretKeyFactory();
    else
      return getInstance();
  }
  
  /**
   * Captured when each factory is constructed; subclasses use it to turn derived bytes into
   * KMSecretKey objects.
   */
  CertStore store = CertStore.getInstance();
  
  /**
   * Protected so that callers go through getInstance rather than creating factories directly.
   */
  protected KMSecretKeyFactory() {
  }
  
  public abstract byte[] wrapSecretKey(CertUtil wrapKey, KMSecretKey rawKey);
  
  public abstract byte[] wrapSecretKey(byte[] wrapKey, KMSecretKey rawKey);
  
  public abstract KMSecretKey unwrapSecretKey(byte[] wrapped, String algorithm);
  
  public abstract KMSecretKey unwrapSecretKey(byte[] wrapped, byte[] iv, String algorithm);
  
  public abstract KMSecretKey unwrapSecretKey(byte[] wrapped);
  
  public abstract KMSecretKey generateSecretKey();
  
  public abstract KMSecretKey generateSecretKey(int keyLen);
 
  public abstract KMSecretKey generateSystemSecretKey();
  
  public abstract KMSecretKey generateSecretKey(byte[] master, byte[] seed, int keySize) throws KMCryptoException;
  
  public abstract KMSecretKey generateSecretKey(KDFParameters params) throws KMCryptoException;
  
  /**
   * Mutable holder whose arrays are stored by reference. algorithm has no constructor argument and
   * stays null until setAlgorithm is called; the TLS factory then falls back to HMAC/SHA1.
   */
  public static class KDFParameters
  {
    byte[] preMasterSecret;
    byte[] r1;
    byte[] r2;
    String algorithm;
    /**
     * These 16-byte initial values are always replaced by the constructor arguments.
     */
    int keyLength = 16;
    int ivLength = 16;
    
    public KDFParameters(byte[] preMasterSecret, byte[] r1, byte[] r2, int keyLength, int ivLength) {
      this.preMasterSecret = preMasterSecret;
      this.r1 = r1;
      this.r2 = r2;
      this.keyLength = keyLength;
      this.ivLength = ivLength;
    }
    
    public byte[] getPreMasterSecret() {
      return preMasterSecret;
    }
    public void setPreMasterSecret(byte[] preMasterSecret) {
      this.preMasterSecret = preMasterSecret;
    }
    public byte[] getR1() {
      return r1;
    }
    public void setR1(byte[] r1) {
      this.r1 = r1;
    }
    public byte[] getR2() {
      return r2;
    }
    public void setR2(byte[] r2) {
      this.r2 = r2;
    }
    public String getAlgorithm() {
      return algorithm;
    }
    public void setAlgorithm(String algorithm) {
      this.algorithm = algorithm;
    }
    public int getKeyLength() {
      return keyLength;
    }
    public void setKeyLength(int keyLength) {
      this.keyLength = keyLength;
    }
    public int getIvLength() {
      return ivLength;
    }
    public void setIvLength(int ivLength) {
      this.ivLength = ivLength;
    }
  }
}
