/*
 * Represents a key either as raw bytes or as an index number, tagged with an integer type code.
 * encodeKey writes a DER SEQUENCE of the type INTEGER followed by either an OCTET STRING of the
 * bytes or an INTEGER of the index, then Base64-encodes it. decodeKey parses the same form back
 * into the fields. The constructor used decides which form is set, and the unused field keeps its
 * default of null or -1.
 */
package jit.jcrypto;

import java.util.Enumeration;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1parser.Parser;
import jit.util.encoders.Base64;

public class JKey {
  public static final int CKC_KEYTYPE_SYMMETRY = 0x91;  //对称密钥
  public static final int CKC_KEYTYPE_SYMMETRYID = 0x92;  //对称密钥索引
  /**
   * The RSA and DSA codes each use a single distinct bit, while the symmetric and ECC codes are
   * plain values.
   */
  public static final int CKC_KEYTYPE_RSA_PUBLICKEY = 0x01; //RSA 公钥
  public static final int CKC_KEYTYPE_RSA_PRIVATEKEY = 0x02; //RSA 私钥
  public static final int CKC_KEYTYPE_RSA_PUBLICKEYID = 0x10; //RSA 公钥索引
  public static final int CKC_KEYTYPE_RSA_PRIVATEKEYID = 0x20; //RSA 私钥索引
  public static final int CKC_KEYTYPE_DSA_PUBLICKEY = 0x04; //DSA 公钥
  public static final int CKC_KEYTYPE_DSA_PRIVATEKEY = 0x08; //DSA 私钥
  public static final int CKC_KEYTYPE_DSA_PUBLICKEYID = 0x40; //DSA 公钥索引
  public static final int CKC_KEYTYPE_DSA_PRIVATEKEYID = 0x80; //DSA 私钥索引
  public static final int CKC_KEYTYPE_ECC_PUBLICKEY = 0x3e9;  //ECC 公钥
  public static final int CKC_KEYTYPE_ECC_PRIVATEKEY = 0x3ea;  //ECC 私钥
  public static final int CKC_KEYTYPE_ECC_PUBLICKEYID = 0x3eb;  //ECC 公钥索引
  public static final int CKC_KEYTYPE_ECC_PRIVATEKEYID = 0x3ec;  //ECC 私钥索引
  public static final int ECC_CURVE_160_V1 = 10001;
  public static final int ECC_CURVE_192_V1 = 20001;
  public static final int ECC_CURVE_192_V3 = 20003;
  public static final int ECC_CURVE_239_V1 = 30001;
  public static final int ECC_CURVE_239_V2 = 30002;
  public static final int ECC_CURVE_239_V3 = 30003;
  public static final int ECC_CURVE_256_V1 = 40001;
  public int keyType = -1;
  public byte[] key = null;
  public int keyID = -1;
  /**
   * Raw-key form, so keyID stays -1.
   */
  public JKey(int _keyType, byte[] _key) {
    this.keyType = _keyType;
    this.key = _key;
  }

  public JKey(int _keyType, int _keyID) {
    this.keyType = _keyType;
    this.keyID = _keyID;
  }

  public int getKeyType() {
    return keyType;
  }
  public byte[] getKey() {
    return key;
  }

  public int getKeyID() {
    return keyID;
  }

  public byte[] encodeKey() throws Exception {
    DEROctetString key = null;
    DERInteger keyID = null;
    // Raw bytes win: when key is non-null, keyID is not encoded even if it was set. Example: type
    // 0x91 with bytes {1,2} encodes as SEQUENCE { INTEGER 145, OCTET STRING 01 02 }.
    if (this.key!=null)
      key = new DEROctetString(this.key);
    else
      keyID = new DERInteger(this.keyID);
    DERInteger keyType = new DERInteger(this.keyType);
    ASN1EncodableVector v = new ASN1EncodableVector();
    v.add(keyType);
    if (key!=null)
      v.add(key);
    if (keyID!=null)
      v.add(keyID);
    byte[] derData = Parser.writeDERObj2Bytes(new DERSequence(v));
    // The result is Base64 text held as bytes, not raw DER, and decodeKey expects that text.
    return Base64.encode(derData);
  }

  /**
   * Reverses encodeKey. It sets keyType and whichever of key or keyID is present, and clears the
   * other (key to null, keyID to -1).
   */
  public void decodeKey(byte[] keyData) throws Exception{
    byte[] derKeyData = Base64.decode(keyData);
    DERObject derObj = Parser.writeBytes2DERObj(derKeyData);
    if (!(derObj instanceof ASN1Sequence))
      throw new Exception("decode key error : wrong type of key data");
    DERSequence derSeq = (DERSequence)derObj;
    // Exactly two elements are required, so a sequence holding only a type, or one holding both
    // bytes and an index, is rejected.
    if (derSeq.size()!=2)
      throw new Exception("decode key error : wrong size of elements");
    Enumeration e = derSeq.getObjects();
    DERInteger derKeyType = (DERInteger)e.nextElement();
    // BigInteger.intValue keeps only the low 32 bits, so a type code beyond int range wraps
    // silently.
    keyType = derKeyType.getValue().intValue();
    DERObject derKeyOrKeyID = (DERObject)e.nextElement();
    if (derKeyOrKeyID instanceof DEROctetString) {
      DEROctetString octetKey = (DEROctetString)derKeyOrKeyID;
      key = octetKey.getOctets();
      keyID = -1;
    }else if (derKeyOrKeyID instanceof DERInteger) {
      DERInteger derKeyID = DERInteger.getInstance(derKeyOrKeyID);
      keyID = derKeyID.getValue().intValue();
      key = null;
    }else
      throw new Exception("decode key error : wrong type of elements in sequence");
  }
}
