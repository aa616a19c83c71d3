/*
 * Holds RSA settings in one of two forms: a key length with a public exponent, or a number with an
 * import flag. Fields that the chosen constructor does not set stay zero.
 */
package jit.jcrypto.param;

public class RSAParam {
  private boolean isImport;
  private int keyLength;
  private int pubE;
  private long num;

  public RSAParam(int _keyLength, int _pubE) {
    keyLength = _keyLength;
    pubE = _pubE;
    // The length-and-exponent form always sets isImport to true.
    isImport = true;
  }

  public RSAParam(long _num, boolean _isImport) {
    num = _num;
    isImport = _isImport;
  }

  public int getKeyLength() {
    return keyLength;
  }

  public int getPubE() {
    return pubE;
  }

  public long getNum() {
    return num;
  }

  public boolean isImport() {
    return isImport;
  }
}
