package com.ellazo.km.api.kd;

import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;

/**
 * PKCS 5 Scheme 2 (PBKDF2 with HMAC-SHA1). The derivation is BouncyCastle's
 * PKCS5S2ParametersGenerator; its results are handed back as this package's parameter types.
 */
public class PKCS5S2Generator extends KDParametersGenerator {

  /**
   * Initialise the PKCS 5 Scheme 2 Parameters generator.
   *
   * @param password password string to use in derivation; null is taken as an empty password.
   * @param salt the salt to apply.
   * @param iterationCount the number of iterations.
   */
  public void init(String password, byte[] salt, int iterationCount) {
    this.password = (password == null ? new byte[0] : PKCS5PasswordToBytes(password.toCharArray()));
    this.salt = salt;
    this.iterationCount = iterationCount;
  }

  private PKCS5S2ParametersGenerator generator() {
    PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();
    generator.init(password, salt, iterationCount);
    return generator;
  }

  /**
   * @param keySize the size of the key we want (in bytes)
   */
  public CipherParameters generateDerivedParameters(int keySize) {
    // BouncyCastle counts sizes in bits.
    org.bouncycastle.crypto.params.KeyParameter key =
      (org.bouncycastle.crypto.params.KeyParameter) generator().generateDerivedParameters(keySize * 8);
    return new KeyParameter(key.getKey(), 0, keySize);
  }

  /**
   * @param keySize the size of the key we want (in bytes)
   * @param ivSize the size of the IV we want (in bytes)
   */
  public CipherParameters generateDerivedParameters(int keySize, int ivSize) {
    org.bouncycastle.crypto.params.ParametersWithIV params =
      (org.bouncycastle.crypto.params.ParametersWithIV) generator().generateDerivedParameters(keySize * 8, ivSize * 8);
    byte[] key = ((org.bouncycastle.crypto.params.KeyParameter) params.getParameters()).getKey();
    return new ParametersWithIV(new KeyParameter(key, 0, keySize), params.getIV(), 0, ivSize);
  }

  public CipherParameters generateDerivedMacParameters(int keySize) {
    return generateDerivedParameters(keySize);
  }
}
