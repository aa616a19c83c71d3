/*
 * Wraps an integer curve identifier for use as a mechanism parameter.
 */
package jit.jcrypto.param;

public class ECCParam {
  int curveID;

  public ECCParam (int id) {
    curveID = id;
  }

  public int getCurveID () {
    return curveID;
  }
}
