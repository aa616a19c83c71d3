/*
 * Static helpers that build a fresh primitive from the jit crypto library for each call and pick
 * it by an integer algorithm id: padded symmetric block ciphers, RSA with PKCS#1 padding, digests,
 * HMAC, key generation for RSA, ECC and symmetric ciphers, ECIES encryption, ECDSA signing with
 * DER encoding, and PKCS#5 password-based keys. No state is shared between calls. Results chain
 * together: generateSymmetricKey feeds cipherEncode, generateSalt and generateIterations feed
 * generatePKCS5Parameters, which feeds PBEEncode. ECDSASignature output can be wrapped by
 * encodeECDSASignature, and decodeECCSignature unwraps it back to the form ECDSAVerify reads.
 */
package jit.cryptolib.toolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERInputStream;
import jit.asn1.DERInteger;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DEROutputStream;
import jit.asn1.DERSequence;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x9.X962NamedCurves;
import jit.asn1.x9.X9ECIESStructure;
import jit.asn1.x9.X9ECParameters;
import jit.crypto.AsymmetricBlockCipher;
import jit.crypto.AsymmetricCipherKeyPair;
import jit.crypto.BufferedBlockCipher;
import jit.crypto.CipherParameters;
import jit.crypto.Digest;
import jit.crypto.KeyGenerationParameters;
import jit.crypto.Mac;
import jit.crypto.agreement.ECDHBasicAgreement;
import jit.crypto.digests.MD2Digest;
import jit.crypto.digests.MD5Digest;
import jit.crypto.digests.SHA1Digest;
import jit.crypto.encodings.PKCS1Encoding;
import jit.crypto.engines.AESEngine;
import jit.crypto.engines.AESFastEngine;
import jit.crypto.engines.AESLightEngine;
import jit.crypto.engines.CAST5Engine;
import jit.crypto.engines.DESEngine;
import jit.crypto.engines.DESedeEngine;
import jit.crypto.engines.IDEAEngine;
import jit.crypto.engines.IESEngine;
import jit.crypto.engines.RC2Engine;
import jit.crypto.engines.RSAEngine;
import jit.crypto.generators.DESKeyGenerator;
import jit.crypto.generators.DESedeKeyGenerator;
import jit.crypto.generators.ECKeyPairGenerator;
import jit.crypto.generators.KDF2BytesGenerator;
import jit.crypto.generators.PKCS5S1ParametersGenerator;
import jit.crypto.generators.RSAKeyPairGenerator;
import jit.crypto.macs.HMac;
import jit.crypto.modes.CBCBlockCipher;
import jit.crypto.modes.PaddedBlockCipher;
import jit.crypto.params.ECDomainParameters;
import jit.crypto.params.ECKeyGenerationParameters;
import jit.crypto.params.ECKeyParameters;
import jit.crypto.params.ECPublicKeyParameters;
import jit.crypto.params.IESParameters;
import jit.crypto.params.KeyParameter;
import jit.crypto.params.ParametersWithIV;
import jit.crypto.params.RSAKeyGenerationParameters;
import jit.crypto.signers.ECDSASigner;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * provide necessary crypt tool<br>
 * 提供必须的加密处理类,如RSA加密解密及摘要、签名、验证签名等
 */
public class Crypto implements Constant {

    /**
     * 执行对称算法,加密,或解密
     *
     * @param eng 对称算法的标志值
     * @param isEncrypt 是否执行加密
     * @param param 对称算法的密钥,使用ParametersWithIV参数可以指出初始化向量
     * @param data 真实需要做加密或解密的数据
     * @return byte[] 执行加密或解密后的结果
     * @exception Exception 发生加密错误,例如加密的数据长度不对等问题
     */
    public static byte[] cipherEncode(int eng, boolean isEncrypt,
                                      CipherParameters param, byte[] data) throws Exception {
        // Each supported id comes in a pair: the lower id wraps the bare engine in
        // PaddedBlockCipher, and the next id adds a CBCBlockCipher between them. So 6/7 are DES,
        // 8/9 DESede, 10/11 RC2, 22 to 27 the three AES engines, 28/29 CAST5 and 30/31 IDEA. Any
        // other id throws before any key is touched.
        BufferedBlockCipher cipher = null;
        switch (eng) {
            case 6:
                cipher = new PaddedBlockCipher(new DESEngine());
                break;
            case 7:
                cipher = new PaddedBlockCipher(new CBCBlockCipher(
                        new DESEngine()));
                break;
            case 8:
                cipher = new PaddedBlockCipher(new DESedeEngine());
                break;
            case 9:
                cipher = new PaddedBlockCipher(new CBCBlockCipher(
                        new DESedeEngine()));
                break;
            case 10:
                cipher = new PaddedBlockCipher(new RC2Engine());
                break;
            case 11:
                cipher = new PaddedBlockCipher(new CBCBlockCipher(
                        new RC2Engine()));
                break;
            case 22:
                cipher = new PaddedBlockCipher(new AESEngine());
                break;
            case 23:
                cipher = new PaddedBlockCipher(new CBCBlockCipher(new AESEngine()));
                break;
            case 24:
                cipher = new PaddedBlockCipher(new AESFastEngine());
                break;
            case 25:
                cipher = new PaddedBlockCipher(new CBCBlockCipher(new AESFastEngine()));
                break;
            case 26:
                cipher = new PaddedBlockCipher(new AESLightEngine());
                break;
            case 27:
                cipher = new PaddedBlockCipher(new CBCBlockCipher(new AESLightEngine()));
                break;
            case 28:
                cipher = new PaddedBlockCipher(new CAST5Engine());
                break;
            case 29:
                cipher = new PaddedBlockCipher(new CBCBlockCipher(new CAST5Engine()));
                break;
            case 30:
                cipher = new PaddedBlockCipher(new IDEAEngine());
                break;
            case 31:
                cipher = new PaddedBlockCipher(new CBCBlockCipher(new IDEAEngine()));
                break;

            default:
                throw new Exception("Not Support Algorithm:" + eng);
        }
        // The cipher must be initialised before getOutputSize is called, since the buffer size is
        // computed for the direction and key just set; CBC ids need a ParametersWithIV here.
        cipher.init(isEncrypt, param);
        // The whole input is processed in one call, so the buffer is sized once for all of data;
        // an empty array still goes through init and doFinal.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        // res counts the bytes processBytes has already written; doFinal then writes the last,
        // padded or unpadded, block at offset res and returns how many bytes it added.
        int res = cipher.processBytes(data, 0, data.length, out, 0);
        // validLen stays -1 only when processBytes already filled the whole buffer and doFinal is
        // skipped.
        int validLen = -1;
        if (res < out.length) {
            validLen = cipher.doFinal(out, res);
        }
        // On encryption the full output buffer is returned untrimmed.
        if (isEncrypt) {
            return out;
        }
        // On decryption the last block is counted as only the bytes doFinal reported. For example,
        // with an 8-byte block and a 16-byte buffer, if processBytes wrote 8 and doFinal returned
        // 5, d has 16 - 8 + 5 = 13 bytes.
        byte[] d = new byte[out.length - cipher.getBlockSize()
                + validLen];
        System.arraycopy(out, 0, d, 0, d.length);
        return d;
    }

    /**
     * 执行RSA加密或解密处理
     *
     * @param eng 算法的标志值
     * @param isEncrypt 是否执行加密操作
     * @param param 参数,包括密钥等
     * @param data 需要处理的数据
     * @return byte[] 执行加/解密处理后的结果
     * @exception Exception 加密错误
     */
    public static byte[] RSAEncode(int eng, boolean isEncrypt,
                                   CipherParameters param, byte[] data) throws Exception {
        // Only id 12 is accepted; the engine is PKCS#1 v1.5 padding over raw RSA, and one
        // processBlock call handles the whole input, so data must fit in a single RSA block for
        // the key in param.
        AsymmetricBlockCipher cipher = null;
        if (eng == 12) {
            cipher = new PKCS1Encoding(new RSAEngine());
            cipher.init(isEncrypt, param);
            return cipher.processBlock(data, 0, data.length);
        }
        throw new Exception("Not Support Algorithm:" + eng);

    }

    /**
     * 执行消息摘要算法
     *
     * @param eng 算法标志值
     * @param data 需要做摘要的数据
     * @return byte[] 摘要后的数据
     * @throws Exception 摘要错误
     */
    public static byte[] messageDigest(int eng, byte[] data) throws Exception {
        // Ids 1, 2 and 3 select SHA-1, MD5 and MD2, the same numbering encodeRSASignature uses for
        // its mdId.
        Digest digest = null;
        switch (eng) {
            case 1:
                digest = new SHA1Digest();
                break;
            case 2:
                digest = new MD5Digest();
                break;
            case 3:
                digest = new MD2Digest();
                break;
            default:
                throw new Exception("Not Support Algorithm:" + eng);

        }
        // The output is sized from the digest itself (20 bytes for SHA-1, 16 for MD5 and MD2), and
        // the digest is computed in one update over the whole input.
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;

    }

    /**
     * 产生消息认证码
     *
     * @param eng 算法标志值
     * @param param 算法所需密钥
     * @param data 待处理数据
     * @return byte[] 产生消息认证码后的数据
     * @throws Exception 产生错误
     */
    public static byte[] generateHMAC(int eng, CipherParameters param,
                                      byte[] data) throws Exception {
        // Ids 4, 5 and 40 select HMAC over SHA-1, MD5 and MD2; param carries the MAC key and must
        // be set by init before update.
        Mac mac = null;
        switch (eng) {
            case 4:
                mac = new HMac(new SHA1Digest());
                break;
            case 5:
                mac = new HMac(new MD5Digest());
                break;
            case 40:
                mac = new HMac(new MD2Digest());
                break;
            default:
                throw new Exception("Not Support Algorithm:" + eng);
        }
        mac.init(param);
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    /**
     * 产生公私钥
     *
     * @param pubE 公共指数
     * @param sr 随机数产生器
     * @param keyStrength key的长度
     * @param Certain 确定概率
     * @return AsymmetricCipherKeyPair 生成的公私钥
     */
    public static AsymmetricCipherKeyPair generateRSAKeyPair(BigInteger pubE,
                                                             SecureRandom sr, int keyStrength, int Certain) {
        // Each argument left as null or 0 falls back to a default: Constant.defaultPubExp, a new
        // SecureRandom, a 1024-bit modulus and a certainty of 47 for the prime tests.
        BigInteger pub;
        if (pubE == null) {
            pub = Constant.defaultPubExp;
        } else pub = pubE;
        SecureRandom sRan;
        if (sr == null) {
            sRan = new SecureRandom();
        } else sRan = sr;
        int keylength;
        if (keyStrength == 0) {
            keylength = 1024;
        } else keylength = keyStrength;
        int certain;
        if (Certain == 0) {
            certain = 47;
        } else certain = Certain;

        // Certainty is passed on unchanged to the key generator; a higher value means more
        // primality rounds and slower generation.
        RSAKeyGenerationParameters rsaParam = new RSAKeyGenerationParameters(
                pub, sRan, keylength, certain);
        RSAKeyPairGenerator keyGen = new RSAKeyPairGenerator();
        keyGen.init(rsaParam);
        return keyGen.generateKeyPair();
    }

    /**
     * generate ECC key pair
     *
     * @param keyLength
     *            key length,160 ,192
     */
    public static AsymmetricCipherKeyPair generateECCKeyPair(int keyLength) {


        // Only 160 and 192 map to a named curve; any other length returns null rather than
        // throwing, so callers must check the result.
        X9ECParameters x9Param = null;
        switch (keyLength) {
            case 160:
                x9Param = X962NamedCurves.getByName("prime160v1");
                break;
            case 192:
                x9Param = X962NamedCurves.getByName("prime192v1");
                break;
            default:
                return null;
        }

        // Only the curve, base point G and order N are copied into the domain parameters, and a
        // new SecureRandom is used for every key pair.
        ECDomainParameters params = new ECDomainParameters(x9Param.getCurve(),
                x9Param.getG(), x9Param.getN());
        ECKeyGenerationParameters genParam = new ECKeyGenerationParameters(params,
                new SecureRandom());
        ECKeyPairGenerator pGen = new ECKeyPairGenerator();
        pGen.init(genParam);
        return pGen.generateKeyPair();
    }

    /**
     * execute ecc encrypt<br>
     *
     * @param engName
     *            algorithm indentification
     * @param pub
     *            a ECC public key
     * @param data
     *            data which will encrypt
     */
    public static byte[] ECIESEncrypt(int engName, CipherParameters pub,
                                      byte[] data) throws Exception {
        // Only id 13 is accepted.
        if (engName != 13) throw new Exception(
                "Not support Algorithm:" + engName);
        // pub must be an EC key; the key length is taken from the bit length of the curve order.
        ECKeyParameters ecKey = (ECKeyParameters) pub;
        ECDomainParameters ecdp = ecKey.getParameters();
        int keyLen = ecdp.getN().bitLength();
        // An order one bit longer than 160 is handled as the 160-bit case, so 160 and 192 stay the
        // only accepted lengths.
        if (keyLen == 161) {
            keyLen = 160;
        }
        if (keyLen != 160 && keyLen != 192) throw new Exception(
                "not support ECC key length:" + keyLen);

        // A one-time key pair is made on the named curve chosen by key length alone, not from
        // pub's own parameters, so the recipient key is expected to lie on that same named curve.
        AsymmetricCipherKeyPair keyPair = Crypto.generateECCKeyPair(keyLen);
        // ECDH agreement, a KDF2 key derivation over SHA-1 and an HMAC-SHA1 tag; ECIESDecrypt must
        // build the same engine and parameters for the output to decrypt.
        IESEngine eng = new IESEngine(new ECDHBasicAgreement(),
                new KDF2BytesGenerator(new SHA1Digest()), new HMac(
                new SHA1Digest()));
        // Empty derivation and encoding vectors with a 160-bit MAC key; these values must match
        // ECIESDecrypt exactly.
        IESParameters p = new IESParameters(new byte[0], new byte[0], 160);
        eng.init(true, keyPair.getPrivate(), pub, p);
        byte[] out = eng.processBlock(data, 0, data.length);

        // The output carries the one-time public point Q beside the ciphertext and tag, so the
        // holder of the private key can redo the agreement.
        X9ECIESStructure x9stru = new X9ECIESStructure();
        // 设置临时ECC公钥
        x9stru.setQ(((ECPublicKeyParameters) keyPair.getPublic()).getQ());
        // 设置加密后的数据
        x9stru.setEncodedMessageAndMac(out);

        return x9stru.getOutputData();
    }

    /**
     * execute ECC decrypt
     *
     * @param engName
     *            algorithm indentification
     * @param cipherParam
     *            a ECC private key
     * @param data
     *            data which will decrypt
     */
    public static byte[] ECIESDecrypt(int engName, CipherParameters cipherParam,
                                      byte[] data) throws Exception {
        // Only id 13 is accepted; the IES engine and parameters below mirror ECIESEncrypt.
        if (engName != 13) throw new Exception(
                "Not support Algorithm:" + engName);

        IESEngine eng = new IESEngine(new ECDHBasicAgreement(),
                new KDF2BytesGenerator(new SHA1Digest()), new HMac(
                new SHA1Digest()));
        IESParameters p = new IESParameters(new byte[0], new byte[0], 160);
        ECDomainParameters ecdp = ((ECKeyParameters) cipherParam)
                .getParameters();
        // Integer division rounds the order's bit length down to a multiple of 8, for example 161
        // becomes 160 and 192 stays 192, which tells the structure parser how wide Q is.
        int keyLen = ecdp.getN().bitLength() / 8 * 8;
        // 20 is the length of the HMAC-SHA1 tag at the end of the encrypted part.
        X9ECIESStructure x9stru = new X9ECIESStructure(data, keyLen, 20);
        byte[] Q = x9stru.getQ();
        byte[] encryptedData = x9stru.getEncodedMessageAndMac();

        // The sender's one-time point is decoded on the private key's own curve and used as the
        // peer key for the agreement.
        ECPublicKeyParameters servPubKey = new ECPublicKeyParameters(ecdp
                .getCurve().decodePoint(Q), ecdp);
        // Decryption mode, with the private key on our side and the sender's one-time key as the
        // other party; processBlock checks the tag before returning the plaintext.
        eng.init(false, cipherParam, servPubKey, p);

        return eng.processBlock(encryptedData, 0, encryptedData.length);
    }

    /**
     * execute ECDSA sign
     *
     * @param hash
     *            hash of original data with fixed size(eg 20)
     * @return sign result
     */
    public static byte[] ECDSASignature(int engName, CipherParameters param,
                                        byte[] hash) throws Exception {
        // Only id 14 is accepted; param must be an EC private key, and hash is signed exactly as
        // given, with no digest applied here.
        if (engName != 14) throw new Exception(
                "Not support Algorithm:" + engName);
        ECDSASigner signer = new ECDSASigner();
        signer.init(true, param);
        // data 经过SHA-1 摘要运算后得到的信息
        BigInteger[] signedData = signer.generateSignature(hash);
        // The two signature numbers r and s are DER-encoded as SEQUENCE { INTEGER r, INTEGER s },
        // the form ECDSAVerify parses.
        DEREncodableVector v = new DEREncodableVector();
        v.add(new DERInteger(signedData[0]));
        v.add(new DERInteger(signedData[1]));
        DERSequence seq = new DERSequence(v);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DEROutputStream dos = new DEROutputStream(bos);
        dos.writeObject(seq.getDERObject());
        return bos.toByteArray();
    }

    /**
     * Takes the DER SEQUENCE { r, s } made by ECDSASignature and wraps it as SEQUENCE {
     * AlgorithmIdentifier, inner sequence }, using the same object identifier and null parameters
     * that decodeECCSignature checks for. Input that does not start with a sequence fails on the
     * cast.
     */
    public static byte[] encodeECDSASignature(byte[] signedData)
            throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(signedData);
        DERInputStream dis = new DERInputStream(bis);
        ASN1Sequence seq = (ASN1Sequence) dis.readObject();

        AlgorithmIdentifier algSign = new AlgorithmIdentifier(
                new DERObjectIdentifier("1.2.840.10045.4.1"), null);
        DEREncodableVector tempv = new DEREncodableVector();
        tempv.add(algSign);
        tempv.add(seq);
        DERSequence seqv = new DERSequence(tempv);
        // 用ASN1编码结果
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DEROutputStream dos = new DEROutputStream(bos);
        dos.writeObject(seqv.getDERObject());
        return bos.toByteArray();
    }

    /**
     * decode an asn1 signature that carries the ECDSA algorithm identifier
     * and return the inner signature sequence
     *
     * @param signature
     *            asn1 format data
     */
    public static byte[] decodeECCSignature(byte[] signature) throws Exception {
        // Undoes encodeECDSASignature: the first element must be an AlgorithmIdentifier with the
        // expected identifier, or an exception is thrown. The second element, SEQUENCE { r, s },
        // is DER-encoded again so it can be passed straight to ECDSAVerify.
        ByteArrayInputStream bis = new ByteArrayInputStream(signature);
        DERInputStream dis = new DERInputStream(bis);
        ASN1Sequence asnSeq = (ASN1Sequence) dis.readObject();
        AlgorithmIdentifier algSign = new AlgorithmIdentifier(
                (ASN1Sequence) asnSeq.getObjectAt(0));

        if (!algSign.getObjectId().equals(
                new DERObjectIdentifier("1.2.840.10045.4.1")))
            throw new Exception("Algorithm Not Math");
        asnSeq = (ASN1Sequence) asnSeq.getObjectAt(1);

        // 用ASN1编码结果
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DEROutputStream dos = new DEROutputStream(bos);
        dos.writeObject(asnSeq.getDERObject());
        return bos.toByteArray();
    }

    /**
     * verify a execute result that used ecdsa algorithm
     *
     * @param engName
     *            algorithm indentification
     * @param params
     *            ecc public key parameters
     * @param hash
     *            original data's hash data
     * @param signature
     *            an executed result with ecdsa algorithm
     */
    public static boolean ECDSAVerify(int engName, CipherParameters params,
                                      byte[] hash, byte[] signature) throws Exception {
        // Only id 14 is accepted; signature must be the bare SEQUENCE { INTEGER r, INTEGER s },
        // not the wrapped form from encodeECDSASignature, or the casts fail.
        if (engName != 14) throw new Exception(
                "Not support Algorithm:" + engName);

        ByteArrayInputStream bis = new ByteArrayInputStream(signature);
        DERInputStream dis = new DERInputStream(bis);
        ASN1Sequence seq = (ASN1Sequence) dis.readObject();
        DERInteger derR = (DERInteger) seq.getObjectAt(0);
        DERInteger derS = (DERInteger) seq.getObjectAt(1);
        BigInteger r = derR.getValue();
        BigInteger s = derS.getValue();
        // Verification mode with the EC public key; hash has to be the same bytes that were given
        // to ECDSASignature.
        ECDSASigner signer = new ECDSASigner();
        signer.init(false, params);
        return signer.verifySignature(hash, r, s);

    }

    /**
     * mdId uses the messageDigest numbering: 1 SHA-1, 2 MD5, 3 MD2, each paired with its
     * identifier from Constant and no parameters. The result is SEQUENCE { AlgorithmIdentifier,
     * OCTET STRING digest }.
     */
    public static byte[] encodeRSASignature(int mdId, byte[] digest)
            throws Exception {
        DEROctetString derOct = new DEROctetString(digest);
        AlgorithmIdentifier algSign = null;
        if (mdId == 1) {
            algSign = new AlgorithmIdentifier(Constant.sha1, null);
        } else if (mdId == 3) {
            algSign = new AlgorithmIdentifier(Constant.md2, null);
        } else if (mdId == 2) {
            algSign = new AlgorithmIdentifier(Constant.md5, null);
        } else {
            throw new Exception("not support MessageDigest Id:" + mdId
                    + " in RSA signature.");
        }
        DEREncodableVector tempv = new DEREncodableVector();
        tempv.add(algSign);
        tempv.add(derOct);
        DERSequence seqv = new DERSequence(tempv);
        // 用ASN1编码结果
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DEROutputStream dos = new DEROutputStream(bos);
        dos.writeObject(seqv.getDERObject());
        return bos.toByteArray();
    }

    /**
     * The signature is decrypted with the RSA public key through RSAEncode, so eng must be 12. The
     * result is compared byte by byte with hash, so hash must be the exact block that was signed,
     * for example the output of encodeRSASignature if that is what was signed.
     */
    public static boolean RSASignatureVerify(int eng, CipherParameters params,
                                             byte[] hash, byte[] signature) throws Exception {
        byte[] sign = RSAEncode(eng, false, params, signature);
        // A length mismatch is a failed check, not an exception; on the first differing byte its
        // index is printed to standard output before false is returned.
        if (hash.length != sign.length) return false;
        for (int i = 0; i < hash.length; i++) {
            if (hash[i] != sign[i]) {
                System.out.println(i);
                return false;
            }
        }
        return true;
    }

    /**
     * compare two array whether contain sames character
     *
     * @param a
     *            a array of byte
     * @param b
     *            another array
     */
    public static boolean isEqualArray(byte[] a, byte[] b) {
        // Arrays of different length are unequal at once; a null argument throws
        // NullPointerException when its length is read.
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; ++i) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    /**
     * generate symmetrical key
     *
     * @param eng
     *            symmetrical cipher algorithm given in constant
     * @param keyLen
     *            length of key with bit as unit, 0 for the default
     * @param withIV
     *            whether contain iv
     * @return KeyParameter without iv, ParametersWithIV with iv
     */
    public static CipherParameters generateSymmetricKey(int eng, int keyLen,
                                                        boolean withIV) throws Exception {

        DESKeyGenerator gen = null;
        KeyGenerationParameters param = null;
        // A random 8-byte IV is made up front for the 8-byte-block ciphers; the AES branch
        // replaces it with a 16-byte one.
        byte[] iv = null;
        if (withIV) {
            iv = new byte[8];
            SecureRandom sRandom = new SecureRandom();
            sRandom.nextBytes(iv);
        }

        // keyLen is in bits and 0 selects a default per algorithm; the random branches allocate
        // keyLength / 8 bytes, so 128 gives a 16-byte key.
        int keyLength = keyLen;
        if (eng == 6 || eng == 7) {
            // DES
            gen = new DESKeyGenerator();
            // DES and DESede pass the length to their key generators and fall through to the
            // shared code at the end; all the other branches return directly.
            if (keyLength == 0) keyLength = 64;
            param = new KeyGenerationParameters(new SecureRandom(), keyLength);
        } else if (eng == 8 || eng == 9) {
            // DESede
            gen = new DESedeKeyGenerator();
            if (keyLength == 0) keyLength = 192;
            param = new KeyGenerationParameters(new SecureRandom(), keyLength);
        } else if (eng == 10 || eng == 11) {
            // RC2
            if (keyLength == 0) keyLength = 128;
            // For RC2, AES, CAST5 and IDEA the key is plain random bytes: eight random bytes are
            // read and fed back through setSeed before the key bytes are drawn.
            byte[] rc2 = new byte[keyLength / 8];
            byte[] seed = new byte[8];
            SecureRandom sr = new SecureRandom();
            sr.nextBytes(seed);
            sr.setSeed(seed);
            sr.nextBytes(rc2);
            CipherParameters rc2Key = new KeyParameter(rc2);
            if (!withIV) return rc2Key;
            return new ParametersWithIV(rc2Key, iv);
        } else if (eng == 22 || eng == 23 ||
                eng == 24 || eng == 25 || eng == 26 || eng == 27) {
            // AES
            if (keyLength == 0) {
                keyLength = 128;
            }
            byte[] aes = new byte[keyLength / 8];
            byte[] seed = new byte[8];
            SecureRandom sr = new SecureRandom();
            sr.nextBytes(seed);
            sr.setSeed(seed);
            sr.nextBytes(aes);
            CipherParameters aesKey = new KeyParameter(aes);
            if (!withIV) return aesKey;
            // AES has a 16-byte block, so its IV is 16 bytes drawn from the same generator as the
            // key.
            iv = new byte[16];
            sr.nextBytes(iv);
            return new ParametersWithIV(aesKey, iv);

        } else if (eng == 28 || eng == 29 ||
                eng == 30 || eng == 31) {
            // CAST5, IDEA (IDEA takes a 128-bit key)
            if (keyLength == 0) keyLength = (eng == 30 || eng == 31) ? 128 : 64;
            byte[] cast = new byte[keyLength / 8];
            byte[] seed = new byte[8];
            SecureRandom sr = new SecureRandom();
            sr.nextBytes(seed);
            sr.setSeed(seed);
            sr.nextBytes(cast);
            CipherParameters castKey = new KeyParameter(cast);
            if (!withIV) return castKey;
            return new ParametersWithIV(castKey, iv);
        } else {
            throw new Exception("Not support Key Generator:" + eng);
        }
        // Only the DES and DESede branches reach this point, since every other branch returns or
        // throws.
        gen.init(param);
        byte[] key = gen.generateKey();
        CipherParameters desKey = new KeyParameter(key);
        if (!withIV) return desKey;

        return new ParametersWithIV(desKey, iv);
    }

    /**
     * Masking with 0x03FF keeps only the low ten bits, so a negative nextInt still gives an offset
     * from 0 to 1023.
     */
    public static int generateIterations() {
        SecureRandom secRan = new SecureRandom();
        // 产生1024到2047次迭代
        return 1024 + (secRan.nextInt() & 0x03FF);
    }

    /**
     * Eight random bytes, the salt size generatePKCS5Parameters expects.
     */
    public static byte[] generateSalt() {
        SecureRandom secRan = new SecureRandom();
        byte[] salt = new byte[8];
        secRan.nextBytes(salt);
        return salt;
    }

    /**
     * 产生PKCS5参数
     *
     * @param eng 算法标志
     * @param password 密码
     * @param salt salt值,8byte
     * @param iterations 迭代次数
     * @return ParametersWithIV 产生的PKCS5参数,包括算法加密Key与初始化向量
     * @exception Exception 产生错误(例如不支持的算法)
     */
    public static ParametersWithIV generatePKCS5Parameters(int eng,
                                                           byte[] password, byte[] salt, int iterations) throws Exception {
        // Ids 15, 16 and 17 select PKCS#5 v1 with MD5, MD2 and SHA-1.
        PKCS5S1ParametersGenerator pkcs5ParamGen = null;
        switch (eng) {
            case 15:
                pkcs5ParamGen = new PKCS5S1ParametersGenerator(new MD5Digest());
                break;
            case 16:
                pkcs5ParamGen = new PKCS5S1ParametersGenerator(new MD2Digest());
                break;
            case 17:
                pkcs5ParamGen = new PKCS5S1ParametersGenerator(new SHA1Digest());
                break;
            default:
                throw new Exception("Not Support MessageDigest Algorithm :" + eng);
        }
        // The derivation asks for a 64-bit key and a 64-bit IV, 8 bytes each, which fits DES and
        // the 8-byte-block CBC ciphers PBEEncode uses. Asking for an IV size makes the generator
        // return a ParametersWithIV, which is what the cast relies on.
        pkcs5ParamGen.init(password, salt, iterations);
        return (ParametersWithIV) pkcs5ParamGen.generateDerivedParameters(64,
                64);

    }

    /**
     * Maps PBE ids onto cipherEncode: 18 runs DES-CBC (id 7) and 19 runs RC2-CBC (id 11), both
     * keyed with the 8-byte key and IV from generatePKCS5Parameters.
     */
    public static byte[] PBEEncode(int eng, boolean isEncrypt,
                                   ParametersWithIV param, byte[] data) throws Exception {
        if (eng == 18)
            // DES in CBC mode
            return cipherEncode(7, isEncrypt, param, data);
        else if (eng == 19)
            // RC2 in CBC mode
            return cipherEncode(11, isEncrypt, param, data);
        else
            throw new Exception("Not support algorithm:" + eng);

    }

}
