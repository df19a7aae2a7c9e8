/*
 * Derives system secret keys from the first private key in CertStore. A 16-byte default is built
 * once, when the singleton is constructed. generateSecretKey() returns that cached key, while
 * generateSecretKey(int) recomputes from the store on every call.
 */
package com.ellazo.km.api;

import com.ellazo.km.logging.KMLoggerFactory;
import com.sg.common.logging.Logger;

import java.security.PrivateKey;

public class KMSystemKeyFactory extends CipherFunctions {
  
  public static Logger log = KMLoggerFactory.getInstance().getLogger(KMSystemKeyFactory.class);
  
  private static KMSystemKeyFactory instance = null;
  public static synchronized KMSystemKeyFactory getInstance() {
    if( instance == null ) 
      instance = new KMSystemKeyFactory();
    return instance;
  }
  
  CertStore store = CertStore.getInstance();
  /**
   * Runs during construction, so the store must already hold a private key at index 0 when
   * getInstance is first called.
   */
  KMSecretKey defaultKey = generateSecretKey(16);
  
  KMSystemKeyFactory() {
  }
  
  public KMSecretKey generateSecretKey() {
    return defaultKey;
  }
  
  // Derives key material from the first private key by chained SHA-1 digests.
  public KMSecretKey generateSecretKey(int keySize) {
    PrivateKey prv = store.transform(store.getPrivateKey(0));
    byte[] genKey = new byte[keySize + 16];
    byte[] data = new byte[4];
    byte[] key = prv.getEncoded();
    
    // Each round keeps 16 bytes of the 20-byte SHA-1 digest and feeds the last 4 bytes to the next
    // round. For keySize 16, genKey is 32 bytes, filled in two rounds.
    for(int kc = 0; kc < genKey.length; kc += 16) {
      byte[] d = getSHA1Digest(key);
      System.arraycopy(d, 0, genKey, kc, 16);
      System.arraycopy(d, 16, data, 0, 4);
      key = data;
    }
    
    return store.transform(new CipherParameter(keySize, genKey));
  }
}
