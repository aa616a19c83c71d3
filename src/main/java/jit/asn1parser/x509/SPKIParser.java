/*
 * Converts public keys between the library's JKey form and X.509 SubjectPublicKeyInfo structures,
 * for RSA and elliptic-curve keys. generateSPKI turns a JKey into crypto parameters through
 * Parser, checks it against the requested type and builds the RSA or EC structure. getPublicKey
 * reverses this: it picks the decoder from the algorithm OID and converts the result back into a
 * JKey through Parser. The EC path nests one SubjectPublicKeyInfo inside another, and getEccPubKey
 * only reads structures laid out that way. The class holds no state.
 */
package jit.asn1parser.x509;

import jit.asn1.ASN1Sequence;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.RSAPublicKeyStructure;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x9.X9ECParameters;
import jit.asn1parser.Parser;
import jit.crypto.CipherParameters;
import jit.crypto.params.ECDomainParameters;
import jit.crypto.params.ECKeyParameters;
import jit.crypto.params.ECPublicKeyParameters;
import jit.crypto.params.RSAKeyParameters;
import jit.jcrypto.JKey;
import jit.math.ec.ECPoint;

public class SPKIParser {


    /**
     * 将公钥转成SPKI格式
     *
     * @param keyType  密钥类型：1为RSA，2为ECC
     * @param jpubKey
     * @return
     * @throws Exception
     */
    public SubjectPublicKeyInfo generateSPKI(int keyType, JKey jpubKey) throws Exception {
        // The conversion runs before any type check, so keyType only decides which parameter class
        // is accepted. For example, keyType 2 with an RSA key throws "wrong type of key", and
        // keyType 3 throws "unknown publicKey type" after the conversion has already run.
        CipherParameters pubKey = Parser.conver2CipherParam(jpubKey);
        if (keyType == 1) {
            if (pubKey instanceof RSAKeyParameters) {
                return generateRsaSPKI(pubKey);
            } else {
                throw new Exception("wrong type of key");
            }
        } else if (keyType == 2) {
            if (pubKey instanceof ECKeyParameters) {
                return generateEccSPKI(pubKey);
            } else {
                throw new Exception("wrong type of key");
            }
        } else {
            throw new Exception("unknown publicKey type");
        }
    }

    private SubjectPublicKeyInfo generateRsaSPKI(CipherParameters pubKey) {
        // 1.构造AlgorithmIdentifier
        AlgorithmIdentifier rsaAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, null);
        RSAPublicKeyStructure keyStruc;
        SubjectPublicKeyInfo spki;

        // 2.构造RSAPublicKeyStructure
        RSAKeyParameters param = (RSAKeyParameters) pubKey;
        // Only the modulus and public exponent are carried over, which is everything an RSA public
        // key consists of.
        keyStruc = new RSAPublicKeyStructure(param.getModulus(), param.getExponent());

        // 3.构造SPKI
        spki = new SubjectPublicKeyInfo(rsaAlg, keyStruc);

        return spki;
    }


    /**
     * 将ECC公钥转换成SPKI
     * 和RSA公钥不同的是ECC公钥的公钥域为一个X9ECPoint，而X9ECPoint是一个OCTET STRING,这个OCTET STRIN就是ECC公钥。
     *
     * @param pubKey
     * @return
     */
    private SubjectPublicKeyInfo generateEccSPKI(CipherParameters pubKey) {
        // 0.将公钥放入X9ECParam中
        ECPublicKeyParameters ecPubKey = (ECPublicKeyParameters) pubKey;
        ECDomainParameters ecdp = ecPubKey.getParameters();
        // The curve, generator G, order N and cofactor H are copied explicitly, so the SPKI
        // carries full curve parameters rather than a curve OID. getEccPubKey rebuilds the domain
        // from exactly these four values.
        X9ECParameters x9params = new X9ECParameters(
                ecdp.getCurve(),
                ecdp.getG(),
                ecdp.getN(),
                ecdp.getH());

        // 1.构造AlgorithmIdentifier,该关键字段内嵌套一个X9ECParam
        AlgorithmIdentifier eccAlg = new AlgorithmIdentifier(
                PKCSObjectIdentifiers.ecEncryption, x9params);

        // 2.构造SPKI
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(eccAlg,
                ecPubKey.getQ().getEncoded());

        // 3.构造最外面的SPKI，内层SPKI作为其公钥域
        AlgorithmIdentifier alg = new AlgorithmIdentifier(
                PKCSObjectIdentifiers.ecEncryption, null);
        // The inner SPKI holds the point in compressed form (BC 1.24's getEncoded()). The outer one has
        // no parameters and carries the inner SPKI as its key, so readers must unwrap twice.
        return new SubjectPublicKeyInfo(alg, spki);
    }


    /**
     * 从SPKI中获得到JKEY
     * @param spki
     * @return
     * @throws Exception
     */
    public JKey getPublicKey(SubjectPublicKeyInfo spki) throws Exception {
        DERObjectIdentifier oid = spki.getAlgorithmId().getObjectId();
        // Dispatch depends only on the outer algorithm OID. For EC keys that is the outer
        // wrapper's ecEncryption, which the inner layer also uses.
        if (oid.equals(PKCSObjectIdentifiers.rsaEncryption)) {
            // The JKey key types passed to convert2JKey are not the keyType values generateSPKI takes.
            return Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PUBLICKEY, getRsaPubKey(spki));
        } else if (oid.equals(PKCSObjectIdentifiers.ecEncryption)) {
            return Parser.convert2JKey(JKey.CKC_KEYTYPE_ECC_PUBLICKEY, getEccPubKey(spki));
        } else {
            throw new Exception("wrong keyType: keyType is not Parser.RSAKEY");
        }
    }


    /**
     * RSA公钥的解析
     *
     * @param spki
     * @return
     */
    private CipherParameters getRsaPubKey(SubjectPublicKeyInfo spki) throws Exception {
        ASN1Sequence seq;
        RSAPublicKeyStructure keyStruc;

        // The key bits are decoded as an ASN.1 object, which the cast requires to be the SEQUENCE
        // of modulus and exponent. The false argument below marks the resulting parameters as a
        // public key.
        seq = (ASN1Sequence) spki.getPublicKey();
        keyStruc = new RSAPublicKeyStructure(seq);
        return new RSAKeyParameters(false, keyStruc.getModulus(),
                keyStruc.getPublicExponent());
    }


    /**
     * ECC公钥的解析
     *
     * @param outerSpki
     * @return
     * @throws Exception
     */
    private CipherParameters getEccPubKey(SubjectPublicKeyInfo outerSpki)
            throws Exception {
        ASN1Sequence seq;
        X9ECParameters x9params;

        // Removes the outer layer built by generateEccSPKI. The outer key bits decode to the inner
        // SubjectPublicKeyInfo, whose algorithm parameters and key data hold the actual curve and
        // point.
        SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(outerSpki
                .getPublicKey());

        // 1.获得x9参数
        seq = (ASN1Sequence) spki.getAlgorithmId().getParameters();
        x9params = new X9ECParameters(seq);

        // 2.获得公钥Q
        byte[] pointData = spki.getPublicKeyData().getBytes();
        // The point bytes are decoded against the curve read from the same inner SPKI, so the
        // point and the parameters must come from one key.
        ECPoint point = x9params.getCurve().decodePoint(pointData);

        // 3.组合生成ECPublicKeyParameters
        ECDomainParameters ecdp = new ECDomainParameters(x9params.getCurve(),
                x9params.getG(), x9params.getN(), x9params.getH());
        return new ECPublicKeyParameters(point, ecdp);
    }

}
