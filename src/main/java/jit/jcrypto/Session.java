/*
 * Abstract base for a working session on one device slot. Subclasses implement PIN handling and
 * the cryptographic operations, each of which picks its algorithm through a Mechanism and, where a
 * key is needed, a JKey. The constructor stores only the device and slot IDs.
 */
package jit.jcrypto;

public abstract class Session {
  protected int deviceID;
  protected int slotID;
  /**
   * This constructor does not set it, so it reads 0 unless a subclass assigns a handle.
   */
  protected long session;

  public Session(int _dID, int _sID) {
    deviceID = _dID;
    slotID = _sID;
  }

  public int getDeviceID() {
    return deviceID;
  }

  public int getSlotID() {
    return slotID;
  }

  public long getSession() {
    return session;
  }

  /**
   * The PIN, MAC-check and signature-check methods report results as booleans and declare no
   * checked exception, unlike the operations that return bytes or keys.
   */
  public abstract boolean login(byte[] pin);

  public abstract boolean logout();

  public abstract boolean setPIN(byte[] oldPIN, byte[] newPIN);

  public abstract byte[] digest(Mechanism m, byte[] data) throws Exception;

  public abstract byte[] generateMac(Mechanism m, JKey key, byte[] data) throws Exception;

  public abstract boolean verifyMac(Mechanism m, JKey key, byte[] data, byte[] mac);

  public abstract byte[] sign(Mechanism m, JKey key, byte[] data) throws Exception;
  public abstract byte[] sign_ex(Mechanism m, JKey key, byte[] data) throws Exception;

  public abstract boolean verifySign(Mechanism m, JKey key, byte[] data, byte[] signature);
  public abstract boolean verifySign_ex(Mechanism m, JKey key, byte[] data, byte[] signature);
  
  public abstract byte[] encrypt(Mechanism m, JKey key, byte[] data) throws Exception;

  public abstract byte[] decrypt(Mechanism m, JKey key, byte[] data) throws Exception;

  public abstract JKey generateKey(Mechanism m, int length) throws Exception;

  public abstract JKey generatePBEKey(Mechanism m, byte[] password) throws Exception;

  public abstract JKey[] generateKeyPair(Mechanism m) throws Exception;

  public abstract byte[] generateRandom(Mechanism m, int length) throws Exception;

}
