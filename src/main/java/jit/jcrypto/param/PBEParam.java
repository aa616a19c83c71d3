/*
 * Holds the iteration count and salt for password-based key derivation, keeping the salt array by
 * reference.
 */
package jit.jcrypto.param;

public class PBEParam {
  private int iterations;
  private byte[] salt;

  public PBEParam(int _iterations, byte[] _salt) {
    iterations = _iterations;
    salt = _salt;
  }

  public int getIterations() {
    return iterations;
  }

  public byte[] getSalt() {
    return salt;
  }
}
