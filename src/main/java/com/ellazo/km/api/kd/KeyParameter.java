package com.ellazo.km.api.kd;

/**
 * A derived key: a copy of len bytes of the given array from off.
 */
public class KeyParameter implements CipherParameters {

  private byte[] key;

  public KeyParameter(byte[] key, int off, int len) {
    this.key = new byte[len];
    System.arraycopy(key, off, this.key, 0, len);
  }

  public byte[] getKey() {
    return key;
  }
}
