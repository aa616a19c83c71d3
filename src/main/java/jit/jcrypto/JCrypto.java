/*
 * Tracks which devices are initialized and opens sessions on them. Device IDs 1 to 10 map to
 * indexes 0 to 9 of a flag array, but the switches handle only ID 1 (JSOFT_LIB). initialize must
 * succeed for an ID before openSession, which then returns a JSoftLib session on slot 0, and
 * finalize clears the flag again.
 */
package jit.jcrypto;

import jit.jcrypto.soft.JSoftLib;

public class JCrypto {
  public static final int JSOFT_LIB = 1;

  private static final int DEVICE_NUM = 10;

  private boolean[] isInitialized;

  public JCrypto() {
    isInitialized = new boolean[DEVICE_NUM];
    for(int i = 0; i < isInitialized.length; i++)
      isInitialized[i] = false;
  }
  
  public boolean initialize(int deviceID, Object param) {
    if (deviceID < 1||deviceID > DEVICE_NUM) {
      System.out.println("can't support deviceID:" + deviceID);
      return false;
    }
    // Initializing an already initialized device does nothing and reports success.
    if (isInitialized[deviceID - 1])
      return true;
    switch (deviceID) {
      case JSOFT_LIB: {
        isInitialized[deviceID - 1] = true;
        return true;
      }
      // IDs 2 to 10 pass the range check but stay uninitialized and report false.
      default: return false;
    }
  }

  public boolean finalize(int deviceID, Object param) {
    if (deviceID < 1||deviceID > DEVICE_NUM) {
      System.out.println("can't support deviceID:" + deviceID);
      return false;
    }
    // Finalizing a device that was never initialized also counts as success.
    if (!isInitialized[deviceID - 1])
      return true;
    switch (deviceID) {
      case JSOFT_LIB: {
        isInitialized[deviceID - 1] = false;
        return true;
      }
      default: return false;
    }
  }

  public Session openSession(int deviceID) throws Exception {
    if (!isInitialized[deviceID - 1])
      throw new Exception("the JCrypto hasn't been initialized yet.");
    Session s = null;
    switch (deviceID) {
      case JSOFT_LIB: {
        s = new JSoftLib(deviceID, 0);
        break;
      }
      default: {
        throw new Exception("the device(id=" + deviceID + ") is not supported.");
      }
    }
    return s;
  }

}
