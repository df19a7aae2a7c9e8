/*
 * Creates and initialises password-based key derivation generators for the PKCS #5 schemes. A
 * lazily created singleton hands out a new generator on each call, chosen by the numeric type. It
 * initialises that generator with the password, salt and iteration count from
 * DerivationParameters. main shows the order of calls: register the provider, get a scheme 1
 * generator, then derive a 16-byte key and a 16-byte IV.
 */
package com.ellazo.km.api.kd;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.util.Base64Util;

public class KDParamsGeneratorFactory {
  public static final int PKCS5S1 = 0;
  public static final int PKCS5S2 = 1;
  public static final int PKCS12  = 3;
  
  static KDParamsGeneratorFactory instance = null;
  public static synchronized KDParamsGeneratorFactory getInstance() {
    if( instance == null ) 
      instance = new KDParamsGeneratorFactory();
    return instance;
  }
  KDParamsGeneratorFactory() {
  }
  
  /**
   * Only PKCS5S1 and PKCS5S2 are accepted; any other code throws IllegalArgumentException. params
   * must not be null. Creating a PKCS5S1Generator throws the provider exceptions if
   * ZenveTia_advance is not registered.
   */
  public KDParametersGenerator getParameterGenerator(int nKDType, String digestAlgorithm, DerivationParameters params)
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    KDParametersGenerator generator = null;
    switch(nKDType) {
      case PKCS5S1:
        generator = new PKCS5S1Generator();
        break;
      case PKCS5S2:
        generator = new PKCS5S2Generator();
        break;
      default :
        throw new IllegalArgumentException("Illegal derivation type!!");
    }
    generator.init(params.getPassword(), params.getSalt(), params.getIterationCount());
    return generator;
  }
  
  /**
   * Inputs passed to generator.init. A null password is allowed, and PKCS5S1Generator then digests
   * only the salt.
   */
  public static class DerivationParameters
  {
    protected byte[] salt;
    protected int iterationCount = 1;
    protected String password;
    

    public DerivationParameters(String password, byte[] salt, int iterationCount) {
      this.password = password;
      this.salt = salt;
      this.iterationCount = iterationCount;
    }
    public byte[] getSalt() {
      return salt;
    }
    public int getIterationCount() {
      return iterationCount;
    }
    public String getPassword() {
      return password;
    }
  }
  
  public static void main(String[] args) throws Exception {
    // Registration must come first, because PKCS5S1Generator looks up SHA1 under ZenveTia_advance.
    ZenveTia.addProvider();
    KDParametersGenerator generator = 
          KDParamsGeneratorFactory.getInstance().getParameterGenerator(
          PKCS5S1, "SHA1", new KDParamsGeneratorFactory.DerivationParameters(
                  null, "0123456".getBytes(), 1));
    ParametersWithIV params = null;
    // Only the next line repeats. Derivation is deterministic, so each call gives the same result.
    // The 20-byte SHA-1 key is not expanded for keySize 16. Its last 4 bytes are hashed into the
    // IV, which is cut to 16 bytes.
    for(int i = 0; i < 100; i++)
    params = (ParametersWithIV)generator.generateDerivedParameters(16, 16);
    // Prints the IV and then the key, each Base64-encoded.
    System.out.println(Base64Util.encode(params.getIV()));
    System.out.println(Base64Util.encode(((KeyParameter)params.getParameters()).getKey()));
  }
  
}
