package com.ellazo.km.api.kd;

import com.ellazo.km.api.KMConstants;

import java.io.ByteArrayOutputStream;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import java.security.MessageDigest;

public class PKCS5S1Generator extends KDParametersGenerator implements KMConstants {

  private MessageDigest digest;

  /**
   * construct a PKCS 5 Scheme 1 Parameters generator.
   */
  public PKCS5S1Generator()
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    // Uses SHA1 from ZenveTia_advance, so that provider must be registered first.
    this(MessageDigest.getInstance("SHA1", "ZenveTia_advance"));
  }

  /**
   * construct a PKCS 5 Scheme 1 Parameters generator based on the passed in
   * message digest.
   *
   * @param digest the digest to be used as the source of derived keys.
   */
  public PKCS5S1Generator(
    MessageDigest   digest)
  {
    this.digest = digest;
  }

  /**
   * Initialise the PKCS 5 Scheme 1 Parameters generator.
   *
   * @param password password string to use in derivation.
   * @param salt the salt to apply.
   * @param iterationCount the number of digest iterations.
   */
  public void init(
      String password, byte[] salt, int iterationCount) {
    // A null password is kept as null and skipped during derivation, leaving the salt as the only
    // input.
    this.password = (password == null ? null : PKCS5PasswordToBytes(password.toCharArray()));
    this.salt = salt;
    this.iterationCount = iterationCount;
  }

  private byte[] generateDerivedKey() {
    byte[] temp = new byte[digest.getDigestLength()];
    if (password != null) {
      digest.update(password, 0, password.length);
    }
    // salt must not be null.
    digest.update(salt, 0, salt.length);
    try {
      // The first round digests password || salt, and every further round rehashes the previous
      // result, so an iterationCount of 1 or less gives one round.
      digest.digest(temp, 0, temp.length);
      // Update loop
      for (int i = 1; i < iterationCount; i++) {
        digest.update(temp, 0, temp.length);
        digest.digest(temp, 0, temp.length);
      }
    } catch (DigestException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
    return temp;
  }
  
  /**
   * Only 16, 24 or 32 are accepted. Output is 16 bytes per round plus the digest's bytes past 16;
   * with SHA-1, 16 gives 20 bytes and 24 or 32 give 36.
   */
  private byte[] genExpendedKey(int keyLen, byte[] key) {
    int expendedLen;
    if( keyLen == 16 || keyLen == 24 || keyLen == 32 )
      expendedLen = keyLen;
    else
      throw new IllegalArgumentException("too short key length!!");
    
    int loopCount = 
      expendedLen % 16 == 0
        ? expendedLen / 16
        : expendedLen / 16 + 1;
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    byte[] temp = new byte[digest.getDigestLength() - 16];
    for(int i = 0; i < loopCount; i++) {
      os.write(key, 0, 16);
      System.arraycopy(key, 16, temp, 0, temp.length);
      // Each later round starts from the digest of the previous round's bytes 16 onward.
      if( i + 1 < loopCount ) key = digest.digest(temp);
    }
    os.write(temp, 0, temp.length);
    return os.toByteArray();
  }
  private byte[] generateDerivedIV(byte[] restKey) {
    byte[] temp = new byte[digest.getDigestLength()];
    digest.update(restKey, 0, restKey.length);
    try {
      digest.digest(temp, 0, temp.length);
    } catch (DigestException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
    return temp;
  }

  /**
   * Generate a key parameter derived from the password, salt, and iteration
   * count we are currently initialised with.
   *
   * @param keySize the size of the key we want (in bytes)
   * @return a KeyParameters object.
   * @exception IllegalArgumentException if the key length larger than the base hash size.
   */
  public CipherParameters generateDerivedParameters(int keySize) {
    // Key sizes beyond one digest are rejected, and the key is the first keySize bytes of dk.
    if (keySize > digest.getDigestLength()) {
      throw new IllegalArgumentException(
        new StringBuffer().append("Can't generate a derived key ")
          .append(keySize)
          .append(" bytes long.")
          .toString()
      );
    }
    byte[] dk = generateDerivedKey();
    if (keySize > dk.length) {
      dk = genExpendedKey(keySize, dk);
    }
    return new KeyParameter(dk, 0, keySize);
  }
  /* (non-Javadoc)
   * @see com.ellazo.km.api.kd.KDParametersGenerator#generateDerivedParameters(int, int)
   */
  public CipherParameters generateDerivedParameters(int keySize, int ivSize) {
    // No size check here. With SHA-1, keySize 16 keeps the 20-byte digest and leaves 4 bytes for
    // the IV; keySize 24 expands to 36 bytes and leaves 12.
    byte[] dk = generateDerivedKey();
    if( keySize >= dk.length )
      dk = genExpendedKey(keySize, dk);

    // generate rest of key for generating encryption IV 
    byte[] rk = new byte[dk.length - keySize];
    System.arraycopy(dk, keySize, rk, 0, rk.length);
    
    // The IV is the digest of the bytes after the key, not those bytes themselves.
    byte[] dIv = generateDerivedIV(rk);
    return new ParametersWithIV(new KeyParameter(dk, 0, keySize), dIv, 0, ivSize);
  }
  /* (non-Javadoc)
   * @see com.ellazo.km.api.kd.KDParametersGenerator#generateDerivedMacParameters(int)
   */
  public CipherParameters generateDerivedMacParameters(int keySize) {
    // MAC keys are derived exactly like plain keys.
    return generateDerivedParameters(keySize);
  }
}
