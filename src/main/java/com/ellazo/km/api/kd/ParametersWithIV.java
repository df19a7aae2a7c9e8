package com.ellazo.km.api.kd;

/**
 * Derived parameters together with an IV: a copy of len bytes of the given array from off.
 */
public class ParametersWithIV implements CipherParameters {

  private CipherParameters parameters;
  private byte[] iv;

  public ParametersWithIV(CipherParameters parameters, byte[] iv, int off, int len) {
    this.parameters = parameters;
    this.iv = new byte[len];
    System.arraycopy(iv, off, this.iv, 0, len);
  }

  public byte[] getIV() {
    return iv;
  }

  public CipherParameters getParameters() {
    return parameters;
  }
}
