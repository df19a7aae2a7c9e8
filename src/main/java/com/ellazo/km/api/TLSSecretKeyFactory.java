/*
 * Derives key and IV material with the TLS P_hash expansion over HMAC.
 * generateSecretKey(KDFParameters) requests keyLength + ivLength bytes. It uses the pre-master
 * secret as the HMAC key and r1 followed by r2 as the seed. Without a pre-master secret, r1
 * becomes the key and r2 the seed. The resulting bytes are turned into a KMSecretKey through the
 * CertStore.
 */
package com.ellazo.km.api;

import com.ellazo.km.logging.KMLoggerFactory;
import com.sg.common.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class TLSSecretKeyFactory  extends DefaultSecretKeyFactory{
  public static Logger log = KMLoggerFactory.getInstance().getLogger(TLSSecretKeyFactory.class);
  
  public TLSSecretKeyFactory() {
  }
  
  byte[] P_hash(Mac mac, byte[] key, byte[] r1, byte[] r2, int keyLen)
    throws InvalidKeyException, IOException
  {
    byte[] temp = new byte[r1.length + r2.length];
    System.arraycopy(r1, 0, temp, 0, r1.length);
    System.arraycopy(r2, 0, temp, r1.length, r2.length);
    return P_hash(mac, key, temp, keyLen);
  }
  
  byte[] P_hash(Mac mac, byte[] key, byte[] r, int keyLen)
    throws InvalidKeyException, IOException
  {
    // Rounds up to whole MAC outputs, and the output is not truncated here. With 20-byte HMAC-SHA1
    // and 32 requested bytes, two rounds yield 40 bytes.
    int realLoop = keyLen / mac.getMacLength();
    if( keyLen % mac.getMacLength() > 0 )
      realLoop++;
    
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // RFC 2246 P_hash: A(1) = HMAC(key, r), A(i+1) = HMAC(key, A(i)); each round writes
    // HMAC(key, A(i) || r).
    byte[] A_1 = HMAC_hash(mac, key, null, r);
    for(int i = 0; i < realLoop; i++) {
      os.write(HMAC_hash(mac, key, A_1, r));
      A_1 = HMAC_hash(mac, key, null, A_1);
    }
    return os.toByteArray();
  }
  
  byte[] HMAC_hash(Mac mac, byte[] key, byte[] dRND, byte[] rand) throws InvalidKeyException {
    // Re-initialising on every call resets the Mac, so one instance can be reused across all
    // rounds.
    mac.init(new SecretKeySpec(key, "HMAC"));
    if( dRND != null ) mac.update(dRND);
    mac.update(rand);
    return mac.doFinal();
  }
  
  public KMSecretKey generateSecretKey(KDFParameters params) 
    throws KMCryptoException
  {
    try {
      Mac mac = Mac.getInstance(params.getAlgorithm() == null ? "HMAC/SHA1" : params.getAlgorithm(), "ZenveTia_advance");
      byte[] B = null;
      if( params.getPreMasterSecret() == null )
        B = P_hash(mac, params.getR1(), params.getR2(), params.getKeyLength() + params.getIvLength());
      else
        B = P_hash(mac, params.getPreMasterSecret(), params.getR1(), params.getR2(), params.getKeyLength() + params.getIvLength());
      return store.transform(new CipherParameter(B)); 
    } catch (Exception e) {
      throw new KMCryptoException(e);
    }
  }
}
