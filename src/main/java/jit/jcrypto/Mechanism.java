/*
 * Pairs an operation code with an optional parameter object to tell a Session which algorithm and
 * mode to run. The constants are grouped by family, and each family numbers its key-generation,
 * ECB and CBC codes consecutively. An HMAC code is one above its digest code, for example MD5 at
 * 0x210 and MD5 HMAC at 0x211. The parameter is stored as a plain Object and never checked here,
 * so the Session implementation decides which parameter class it expects.
 */
package jit.jcrypto;

public class Mechanism {
  //RSA
  public static final int JIT_CKM_RSA_PKCS_KEY_PAIR_GEN = 0x00000000;
  public static final int JIT_CKM_RSA_PKCS = 0x00000001;
  public static final int JIT_CKM_MD2_RSA_PKCS = 0x00000004;
  public static final int JIT_CKM_MD5_RSA_PKCS = 0x00000005;
  public static final int JIT_CKM_SHA1_RSA_PKCS = 0x00000006;

  //DSA
  public static final int JIT_CKM_DSA_KEY_PAIR_GEN = 0x00000010;
  public static final int JIT_CKM_DSA_SHA1 = 0x00000012;

  //RC2
  public static final int JIT_CKM_RC2_KEY_GEN = 0x00000100;
  public static final int JIT_CKM_RC2_ECB = 0x00000101;
  public static final int JIT_CKM_RC2_CBC = 0x00000102;

  //RC4
  public static final int JIT_CKM_RC4_KEY_GEN = 0x00000110;
  public static final int JIT_CKM_RC4 = 0x00000111;

  //DES
  public static final int JIT_CKM_DES_KEY_GEN = 0x00000120;
  public static final int JIT_CKM_DES_ECB = 0x00000121;
  public static final int JIT_CKM_DES_CBC = 0x00000122;

  //DES3
  public static final int JIT_CKM_DES3_KEY_GEN = 0x00000131;
  public static final int JIT_CKM_DES3_ECB = 0x00000132;
  public static final int JIT_CKM_DES3_CBC = 0x00000133;

  //MD2
  public static final int JIT_CKM_MD2 = 0x00000200;
  public static final int JIT_CKM_MD2_HMAC = 0x00000201;

  //MD5
  public static final int JIT_CKM_MD5 = 0x00000210;
  public static final int JIT_CKM_MD5_HMAC = 0x00000211;

  //SHA
  public static final int JIT_CKM_SHA_1 = 0x00000220;
  public static final int JIT_CKM_SHA_1_HMAC = 0x00000221;

  //CAST
  public static final int JIT_CKM_CAST5_KEY_GEN = 0x00000320;
  public static final int JIT_CKM_CAST5_ECB = 0x00000321;
  public static final int JIT_CKM_CAST5_CBC = 0x00000322;

  //IDEA
  public static final int JIT_CKM_IDEA_KEY_GEN = 0x00000340;
  public static final int JIT_CKM_IDEA_ECB = 0x00000341;
  public static final int JIT_CKM_IDEA_CBC = 0x00000342;

  //AES
  public static final int JIT_CKM_AES_KEY_GEN = 0x00000350;
  public static final int JIT_CKM_AES_ECB = 0x00000351;
  public static final int JIT_CKM_AES_CBC = 0x00000352;

  //ECC
  public static final int JIT_CKM_EC_KEY_KEYPAIR_GEN = 0x00000401;
  public static final int JIT_CKM_EC_IES = 0x00000402;
  public static final int JIT_CKM_SHA1_EC_DSA = 0x00000403;

  //PBE
  public static final int JIT_CKM_PKCS5_PBKDF2_KEY = 0x80000001;
  public static final int JIT_CKM_PKCS5_PBKDF1_KEY_MD5 = 0x80000002;
  public static final int JIT_CKM_PKCS5_PBKDF1_KEY_MD2 = 0x80000003;
  public static final int JIT_CKM_PKCS5_PBKDF1_KEY_SHA1 = 0x80000004;

  public static final int JIT_CKM_PBE_MD2_DES_CBC = 0x80000010;
  public static final int JIT_CKM_PBE_MD5_DES_CBC = 0x80000011;
  public static final int JIT_CKM_PBE_SHA1_DES_CBC = 0x80000012;
  public static final int JIT_CKM_PBE_MD2_RC2_CBC = 0x80000013;
  public static final int JIT_CKM_PBE_MD5_RC2_CBC = 0x80000014;
  public static final int JIT_CKM_PBE_SHA1_RC2_CBC = 0x80000015;

  //Random
  public static final int JIT_CKM_GENERATE_RANDOM = 0x80000020;

  //SF33
  public static final int JIT_CKM_SF33_KEY_GEN = 0x80000030;
  public static final int JIT_CKM_SF33_ECB = 0x80000031;
  public static final int JIT_CKM_SF33_CBC = 0x80000032;

  /**
   * Any int is accepted here, and nothing checks it against the constants above.
   */
  protected int mechanismType;
  /**
   * Null when the one-argument constructor is used.
   */
  protected Object mechanismParam;

  /**
   * construct mechanism without parameters
   * @param _mType
   */
  public Mechanism(int _mType) {
    mechanismType = _mType;
    mechanismParam = null;
  }

  /**
   * construct mechanism with parameter
   * @param _mType
   * @param _param
   */
  public Mechanism(int _mType, Object _param) {
    mechanismType = _mType;
    mechanismParam = _param;
  }

  /**
   * get mechanism type
   * @return mechanism type
   */
  public int getMechanismType() {
    return mechanismType;
  }

  /**
   * get mechanism parameter
   * @return mechanism parameter
   */
  public Object getParam() {
    // Callers must cast the result to whatever parameter class was passed in; null means none was
    // given.
    return mechanismParam;
  }
}
