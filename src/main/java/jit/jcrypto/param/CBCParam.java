/*
 * Holds a CBC initialization vector, keeping the array by reference rather than copying it.
 */
package jit.jcrypto.param;

public class CBCParam {
  private byte[] iv;

  public CBCParam(byte[] _iv) {
    iv = _iv;
  }

  public byte[] getIV() {
    return iv;
  }
}
