package com.ellazo.km.api.kd;

/**
 * Base of the key derivation generators that KDParamsGeneratorFactory hands out. A generator is
 * initialised with a password, salt and iteration count, then derives keys (and IVs) from them.
 */
public abstract class KDParametersGenerator {

  protected byte[] password;
  protected byte[] salt;
  protected int iterationCount;

  /**
   * Initialise the generator.
   *
   * @param password password string to use in derivation (may be null).
   * @param salt the salt to apply.
   * @param iterationCount the number of iterations.
   */
  public abstract void init(String password, byte[] salt, int iterationCount);

  /**
   * @param keySize the size of the key we want (in bytes)
   * @return a KeyParameter.
   */
  public abstract CipherParameters generateDerivedParameters(int keySize);

  /**
   * @param keySize the size of the key we want (in bytes)
   * @param ivSize the size of the IV we want (in bytes)
   * @return a ParametersWithIV holding a KeyParameter.
   */
  public abstract CipherParameters generateDerivedParameters(int keySize, int ivSize);

  /**
   * @param keySize the size of the MAC key we want (in bytes)
   * @return a KeyParameter.
   */
  public abstract CipherParameters generateDerivedMacParameters(int keySize);

  /**
   * PKCS#5 password bytes: the low eight bits of each character.
   */
  public static byte[] PKCS5PasswordToBytes(char[] password) {
    byte[] bytes = new byte[password.length];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) password[i];
    }
    return bytes;
  }
}
