/*
 * Signs data with a KMPrivateKey through java.security.Signature from the ZenveTia_advance
 * provider, with SHA1withRSA as the default algorithm. init must come first: it converts the key
 * through CertStore, checks it against the algorithm name, and then creates and initialises the
 * signer. update and sign feed and finish that signer, so calling them before init fails on the
 * null signer.
 */
package com.ellazo.km.api;

import com.ellazo.km.logging.KMLoggerFactory;
import com.sg.common.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;

import java.security.Signature;

public class KMSignature implements KMConstants {

  public static Logger log = KMLoggerFactory.getInstance().getLogger(KMSignature.class);
  
  Signature signer;
  String algorithm = null;
  CertStore store = CertStore.getInstance();
  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  
  public KMSignature() {
    this.algorithm = "SHA1withRSA";
  }
  
  public KMSignature(String algorithm) {
    this.algorithm = algorithm;
  }
  
  /**
   * The match is a substring test. "SHA256withRSA" passes for an "RSA" key, and an "EC" key passes
   * for "SHA1withECDSA" because "EC" occurs in "ECDSA".
   */
  private void checkAlgorithm(PrivateKey key) {
    if( algorithm == null || algorithm.length() < 1 ) 
      throw new IllegalArgumentException("illegal signature algorithm!");
    
    if( algorithm.indexOf(key.getAlgorithm()) == -1 ) {
      throw new IllegalArgumentException(
        new StringBuffer().append("'").append(algorithm)
        .append("' algorithm is not matched with private key algorithm '")
        .append(key.getAlgorithm())
        .append("'.").toString()
      );
    }
  }
  
  /**
   * A key that does not match the algorithm raises IllegalArgumentException directly. Provider
   * lookup and key initialisation failures are wrapped in KMCryptoException. Calling init again
   * replaces the signer.
   */
  public void init(KMPrivateKey prvKey)
    throws KMCryptoException
  {
    PrivateKey key = store.transform(prvKey);
    checkAlgorithm(key);
    try {
    	// The ZenveTia_advance provider must already be registered. Any lookup failure other than
    	// a missing provider is reported as a NoSuchProviderException naming the algorithm.
    	signer = Signature.getInstance(algorithm, "ZenveTia_advance");
    } catch( NoSuchProviderException e )
    {
      throw new KMCryptoException(e);
    }
    catch( Exception e)
    {
    	throw new KMCryptoException(
        new NoSuchProviderException(
          new StringBuffer()
          .append("cannot find algorithm '")
          .append(algorithm)
          .append("' with privider '")
          .append("ZenveTia_advance")
          .append("'.")
          .toString()
        )
      );
    }     
    try {
      signer.initSign(key);
    }
    catch( InvalidKeyException e)
    {
      throw new KMCryptoException(e);
    }
  }
  
  public void update(byte[] input, int off, int len)
    throws SignatureException
  {
    // Copying the slice first means a bad off/len range makes arraycopy throw
    // IndexOutOfBoundsException before the signer sees any data.
    byte[] data = new byte[len];
    System.arraycopy(input, off, data, 0, len);
    signer.update(data);
  }
  
  public void update(byte[] input)
    throws SignatureException
  {
    signer.update(input);
  }

  /**
   * The signature covers everything passed to update since init, not only this slice.
   */
  public byte[] sign(byte[] input, int off, int len)
    throws SignatureException
  {
    update(input, off, len);
    return sign();  
  }
  
  public byte[] sign(byte[] input)
    throws SignatureException
  {
    update(input);
    return sign();
  }
  
  public byte[] sign()
    throws SignatureException
  {
    // Signature returns to its initSign state after sign, so the same object can sign another
    // message without a new init.
    return signer.sign();
  }
}
