/*
 * Builds and parses a private-key envelope: a byte layout of fixed-width numeric fields (device
 * ID, crypto type and, when encrypted, algorithm ID) followed by length-prefixed, Base64-encoded
 * DER Key structures. On the writing side, the setters fill the fields and pre-encode them.
 * setPrivateKey DER-encodes an RSA or EC key, and generatePrvKeyEnvelop either stores that
 * encoding as is (crypto type 0) or encrypts it under a freshly generated RC2, DES or 3DES key
 * that is itself encrypted with an RSA or EC public key. On the reading side, loadEnvelop splits
 * the bytes back into fields and getPrivateKey reverses the wrapping, using the caller's private
 * key to recover the symmetric key. All cryptography runs through the Session given to the
 * constructor.
 */
package jit.util.jitca;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jit.asn1.ASN1Sequence;
import jit.asn1.DERInputStream;
import jit.asn1.DERInteger;
import jit.asn1.DEROctetString;
import jit.asn1.pkcs.RSAPrivateKeyStructure;
import jit.asn1.x9.X9ECParameters;
import jit.asn1.x9.X9PrivateKeyInfo;
import jit.asn1parser.Parser;
import jit.crypto.CipherParameters;
import jit.crypto.params.ECDomainParameters;
import jit.crypto.params.ECKeyParameters;
import jit.crypto.params.ECPrivateKeyParameters;
import jit.crypto.params.RSAKeyParameters;
import jit.crypto.params.RSAPrivateCrtKeyParameters;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import jit.util.encoders.Base64;

/**
 * 私钥信封的类
 *
 */
public class PrivateKeyEnvelop {

    /**
     * 设备ID
     */
    private int deviceId;

    /**
     * 加密类型
     */
    private int cryptoType;

    /**
     * 加密算法
     */
    private int algId;

    /**
     * 加密的Cipher Key
     */
    private byte[] encryptedCipherKey;

    /**
     * 加密的私钥
     */
    private byte[] encryptedPrvKey;

    /**
     * 加密公钥
     */
    private CipherParameters encryptPubKey;

    /**
     * 设备ID编码后的字节
     */
    private byte[] b_deviceId;

    /**
     * 加密类型编码后的字节
     */
    private byte[] b_cryptoType;

    /**
     * 加密算法编码后的字节
     */
    private byte[] b_algId;

    /**
     * 私钥的字节
     */
    private byte[] b_prvKey;

    /**
     * RC2算法
     */
    public static final int RC2_ALG = 0x101;

    /**
     * DES算法
     */
    public static final int DES_ALG = 0x121;

    /**
     * DES3算法
     */
    public static final int DES3_ALG = 0x132;

    /**
     * 长度编码所用字节大小
     */
    private static final int LEN = 0x10;

    /**
     * 私钥类型
     */
    private int privateKeyType;

    /**
     * 加解密会话
     */
    private Session session = null;

    /**
     * 构造函数
     * @param session Session
     */
    public PrivateKeyEnvelop(Session session) {
        this.session = session;

        deviceId = 0;
        cryptoType = 0;
        algId = 0;
        encryptedCipherKey = null;
        encryptedPrvKey = null;
        encryptPubKey = null;
        // Device ID and crypto type start at 0 and are encoded up front, so an envelope can be
        // generated without calling their setters; b_algId stays null until setAlgId, which only a
        // nonzero crypto type allows.
        b_deviceId = Parser.writeLength(deviceId, LEN, (byte) 0x30);
        b_cryptoType = Parser.writeLength(cryptoType, LEN, (byte) 0x30);
        b_algId = null;
    }

    /**
     * 加载私钥信封
     * @param envelop byte[]
     * @throws Exception
     */
    public void loadEnvelop(byte[] envelop) throws Exception {
        // The whole array is read as a stream; any bytes after the private-key block are left
        // unread and ignored.
        ByteArrayInputStream bis = new ByteArrayInputStream(envelop);
        loadEnvelop(bis);
    }

    /**
     * 加载私钥信封
     * @param ins InputStream
     * @throws Exception
     */
    public void loadEnvelop(InputStream ins) throws Exception {
        // Fields are read in the order generatePrvKeyEnvelop writes them: device ID, crypto type,
        // then, only when the crypto type is nonzero, algorithm ID and a length-prefixed
        // cipher-key block, and finally a length-prefixed private-key block. Each number is one
        // LEN-byte (16) field read by getValue.
        deviceId = getValue(ins);
        cryptoType = getValue(ins);

        int keyLength = 0;
        int res = 0;
        if (cryptoType != 0) {
            algId = getValue(ins);
            keyLength = getValue(ins);
            // The length header is consumed here, so encryptedCipherKey holds only the payload; a
            // short read (for example 40 bytes of a declared 64) means the envelope is truncated
            // and it is rejected.
            encryptedCipherKey = new byte[keyLength];
            res = readFully(ins, encryptedCipherKey);
            if (res != keyLength) {
                throw new Exception("CipherKey has been crabed.");
            }
        }

        // The private-key block is always present, whatever the crypto type.
        keyLength = getValue(ins);
        encryptedPrvKey = new byte[keyLength];
        res = readFully(ins, encryptedPrvKey);
        if (res != keyLength) {
            throw new Exception("RSAKey has been crabed.");
        }

    }

    /**
     * 获取设备ID
     * @return int
     */
    public int getDeviceID() {
        return deviceId;
    }

    /**
     * 获取加密类型
     * @return int
     */
    public int getCryptoType() {
        return cryptoType;
    }

    /**
     * 获取加密算法
     * @return int
     */
    public int getAlgID() {
        return algId;
    }

    /**
     * 获取私钥
     * @param cipherKey JKey
     * @return JKey
     * @throws Exception
     */
    public jit.jcrypto.JKey getPrivateKey(jit.jcrypto.JKey cipherKey) throws Exception {
        DERInputStream dis = null;
        ByteArrayInputStream bis = null;
        ASN1Sequence seq = null;
        Key k = null;
        byte[] de_data = null;
        int keyType = -1;

        if (cryptoType != 0) {

            if (cipherKey == null) {
                throw new Exception("Decrypte Key should not be Null.");
            }

            // The cipher-key block goes through Parser.convertBase64 and Base64 decoding, then is
            // parsed as a DER Key sequence whose octet string is the public-key-encrypted
            // symmetric key.
            byte[] cipherKeyData = Parser.convertBase64(encryptedCipherKey);
            cipherKeyData = Base64.decode(cipherKeyData);
            bis = new ByteArrayInputStream(cipherKeyData);
            dis = new DERInputStream(bis);
            seq = (ASN1Sequence) dis.readObject();
            k = Key.getInstance(seq);
            cipherKeyData = k.getKey().getOctets();

            byte[] key = null;

            // 按解密密钥类型(RSA / ECC)选择解密机制
            jit.jcrypto.Mechanism cryptoM = null;
            if (cipherKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY) {
                cryptoM = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
            } else if (cipherKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY) {
                cryptoM = new JMechanism(Mechanism.JIT_CKM_EC_IES);
            } else {
                throw new Exception("the cipher key is neither RSA nor ECC type.");
            }
            // Decrypting with the caller's private key yields the raw symmetric key bytes, the
            // counterpart of the public-key encryption in generatePrvKeyEnvelop, so cipherKey has
            // to pair with the encryptPubKey used when the envelope was built.
            key = session.decrypt(cryptoM, cipherKey, cipherKeyData);


            byte[] prvKeyData = Parser.convertBase64(encryptedPrvKey);
            prvKeyData = Base64.decode(prvKeyData);
            bis = new ByteArrayInputStream(prvKeyData);
            dis = new DERInputStream(bis);
            seq = (ASN1Sequence) dis.readObject();
            k = Key.getInstance(seq);
            prvKeyData = k.getKey().getOctets();

            // The key type is taken from the private-key wrapper, not the cipher-key wrapper,
            // which generatePrvKeyEnvelop tags as symmetric.
            keyType = k.getKeyType().getValue().intValue();

            // The recovered bytes become a symmetric JKey and decrypt the private key in ECB mode
            // with the algorithm named by algId, matching the choice made when the envelope was
            // built; an algId other than the three constants is rejected.
            JKey jkey = new JKey(JKey.CKC_KEYTYPE_SYMMETRY, key);
            switch (algId) {
                case RC2_ALG:
                    cryptoM = new JMechanism(Mechanism.JIT_CKM_RC2_ECB);
                    break;
                case DES_ALG:
                    cryptoM = new JMechanism(Mechanism.JIT_CKM_DES_ECB);
                    break;
                case DES3_ALG:
                    cryptoM = new JMechanism(Mechanism.JIT_CKM_DES3_ECB);
                    break;
                default:
                    throw new Exception("Not Support Algorithm");
            }

            // de_data now holds the plain DER encoding of the private key.
            de_data = session.decrypt(cryptoM, jkey, prvKeyData);
        } else {

            // With crypto type 0 the block is only Base64-encoded, so its octet string is already
            // the plain DER private key and cipherKey is not used.
            de_data = Parser.convertBase64(encryptedPrvKey);
            de_data = Base64.decode(de_data);
            bis = new ByteArrayInputStream(de_data);
            dis = new DERInputStream(bis);
            seq = (ASN1Sequence) dis.readObject();
            k = Key.getInstance(seq);
            keyType = k.getKeyType().getValue().intValue();
            de_data = k.getKey().getOctets();
        }
        // Both branches meet here with de_data as a DER sequence: an RSAPrivateKeyStructure for
        // RSA or an X9PrivateKeyInfo otherwise, the same encodings setPrivateKey produces.
        bis = new ByteArrayInputStream(de_data);
        dis = new DERInputStream(bis);
        seq = (ASN1Sequence) dis.readObject();

        // 2 为 RSA 私钥, 其余按 ECC 私钥处理
        if (keyType == CAObjectIdentifiers.CKC_KEYTYPE_RSA_PRIVATEKEY) {
            RSAPrivateKeyStructure stru = new RSAPrivateKeyStructure(seq);
            RSAPrivateCrtKeyParameters privateKey =
                    new RSAPrivateCrtKeyParameters(stru.getModulus(),
                                                   stru.getPublicExponent(),
                                                   stru.getPrivateExponent(), stru.getPrime1(),
                                                   stru.getPrime2(), stru.getExponent1(),
                                                   stru.getExponent2(), stru.getCoefficient());
            return Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, privateKey);
        } else {
            // Any key type other than the RSA constant, including unexpected values, is parsed as
            // an EC key.
            X9PrivateKeyInfo pki = new X9PrivateKeyInfo(seq);
            return Parser.convert2JKey(JKey.CKC_KEYTYPE_ECC_PRIVATEKEY, pki.getPrivateKey());
        }

    }

    /**
     * 设置设备ID
     * @param did int
     */
    public void setDeviceId(int did) {
        deviceId = did;
        // The encoded form is refreshed on every set so generatePrvKeyEnvelop writes the current
        // value.
        b_deviceId = Parser.writeLength(deviceId, LEN, (byte) 0x30);

    }

    /**
     * 设置加密类型
     * @param ct int
     */
    public void setCryptoType(int ct) {
        cryptoType = ct;
        b_cryptoType = Parser.writeLength(cryptoType, LEN, (byte) 0x30);
    }

    /**
     * 设置加密算法
     * @param ai int
     * @throws Exception
     */
    public void setAlgId(int ai) throws Exception {
        // setCryptoType must be called with a nonzero value before this; algId and its encoding
        // are only written when the envelope is encrypted.
        if (cryptoType == 0)
            throw new Exception("you can't set algId when set CryptoType = 0.");
        algId = ai;
        b_algId = Parser.writeLength(ai, LEN, (byte) 0x30);

    }

    /**
     * 设置加密用的公钥
     * @param pubKey JKey
     * @throws Exception
     */
    public void setEncryptPublicKey(jit.jcrypto.JKey pubKey) throws Exception {
        // Also guarded on cryptoType, so it must follow setCryptoType; the converted key's class
        // later decides whether RSA PKCS or EC IES wraps the symmetric key.
        if (cryptoType == 0)
            throw new Exception("you can't set algId when set CryptoType = 0.");
        encryptPubKey = Parser.conver2CipherParam(pubKey);
    }

    /**
     * 设置私钥
     * @param priKey JKey
     * @throws Exception
     */
    public void setPrivateKey(jit.jcrypto.JKey priKey) throws Exception {
        // The JKey is converted to library parameters so its class can choose the encoding; the
        // remembered privateKeyType later tags the Key wrapper so getPrivateKey knows how to parse
        // the payload.
        CipherParameters prvKey = Parser.conver2CipherParam(priKey);
        if (prvKey instanceof RSAKeyParameters) {
            privateKeyType = CAObjectIdentifiers.CKC_KEYTYPE_RSA_PRIVATEKEY;
            // The RSA key is written with all CRT components (modulus, public and private
            // exponents, both primes, CRT exponents and coefficient), which getPrivateKey reads
            // back to rebuild an RSAPrivateCrtKeyParameters.
            RSAPrivateCrtKeyParameters pk = (RSAPrivateCrtKeyParameters) prvKey;
            RSAPrivateKeyStructure stru =
                    new RSAPrivateKeyStructure(pk.getModulus(), pk.getPublicExponent(),
                                               pk.getExponent(), pk.getP(), pk.getQ(), pk.getDP(),
                                               pk.getDQ(), pk.getQInv());
            b_prvKey = Parser.writeDERObj2Bytes(stru.getDERObject());
        } else if (prvKey instanceof ECKeyParameters) {
            privateKeyType = CAObjectIdentifiers.CKC_KEYTYPE_ECC_PRIVATEKEY;

            ECPrivateKeyParameters ecPriKey = (ECPrivateKeyParameters) prvKey;

            // BigInteger.toByteArray gives a signed two's-complement form, so a scalar whose top
            // bit is set gains a leading zero byte; for example, a 32-byte value becomes 33 bytes.
            DEROctetString d = new DEROctetString(ecPriKey.getD().toByteArray());
            ECDomainParameters ecdp = ecPriKey.getParameters();
            // Curve, generator, order and cofactor are stored beside the scalar, so the envelope
            // carries the full domain parameters.
            X9ECParameters x9Params = new X9ECParameters(ecdp.getCurve(), ecdp.getG(),
                                                         ecdp.getN(), ecdp.getH());
            X9PrivateKeyInfo eki = new X9PrivateKeyInfo(d, x9Params);
            b_prvKey = Parser.writeDERObj2Bytes(eki.getDERObject());
        } else {
            throw new Exception("the private key is neither RSA nor ECC type.");
        }
    }

    /**
     * 生成私钥信封
     * @return byte[]
     * @throws Exception
     */
    public byte[] generatePrvKeyEnvelop() throws Exception {
        // Requires setPrivateKey first, since b_prvKey is the payload in both branches. With
        // crypto type 0 the DER key is stored unencrypted, tagged with its key type.
        if (cryptoType == 0) {
            DEROctetString oct = new DEROctetString(b_prvKey);

            Key k = null;
            if (privateKeyType == CAObjectIdentifiers.CKC_KEYTYPE_RSA_PRIVATEKEY)
                k = new Key(new DERInteger(CAObjectIdentifiers.CKC_KEYTYPE_RSA_PRIVATEKEY), oct);
            else
                k = new Key(new DERInteger(CAObjectIdentifiers.CKC_KEYTYPE_ECC_PRIVATEKEY), oct);
            // Each block is Base64(DER Key) preceded by a LEN-byte header holding the Base64
            // length; loadEnvelop reads that header to know how many bytes follow.
            byte[] tmp = Base64.encode(Parser.writeDERObj2Bytes(k.getDERObject()));

            byte[] len = Parser.writeLength(tmp.length, LEN, (byte) 0x30);
            encryptedPrvKey = new byte[len.length + tmp.length];
            System.arraycopy(len, 0, encryptedPrvKey, 0, len.length);
            System.arraycopy(tmp, 0, encryptedPrvKey, len.length, tmp.length);
        } else {

            // 对称密钥生成机制与加密机制
            Mechanism keyGenM = null;
            Mechanism cryptoM = null;
            switch (algId) {
                case RC2_ALG:
                    keyGenM = new JMechanism(Mechanism.JIT_CKM_RC2_KEY_GEN);
                    cryptoM = new JMechanism(Mechanism.JIT_CKM_RC2_ECB);
                    break;
                case DES_ALG:
                    keyGenM = new JMechanism(Mechanism.JIT_CKM_DES_KEY_GEN);
                    cryptoM = new JMechanism(Mechanism.JIT_CKM_DES_ECB);
                    break;
                case DES3_ALG:
                    keyGenM = new JMechanism(Mechanism.JIT_CKM_DES3_KEY_GEN);
                    cryptoM = new JMechanism(Mechanism.JIT_CKM_DES3_ECB);
                    break;
                default:
                    throw new Exception("Not Support Algorithm");
            }

            // A new symmetric key is generated on every call, so two envelopes of the same private
            // key differ in both blocks.
            JKey jkey = session.generateKey(keyGenM, 0);
            byte[] tmp = session.encrypt(cryptoM, jkey, b_prvKey);
            DEROctetString oct = new DEROctetString(tmp);

            Key k = null;
            if (privateKeyType == CAObjectIdentifiers.CKC_KEYTYPE_RSA_PRIVATEKEY)
                k = new Key(new DERInteger(CAObjectIdentifiers.CKC_KEYTYPE_RSA_PRIVATEKEY), oct);
            else
                k = new Key(new DERInteger(CAObjectIdentifiers.CKC_KEYTYPE_ECC_PRIVATEKEY), oct);

            tmp = Base64.encode(Parser.writeDERObj2Bytes(k.getDERObject()));
            byte[] len = Parser.writeLength(tmp.length, LEN, (byte) 0x30);
            encryptedPrvKey = new byte[len.length + tmp.length];
            System.arraycopy(len, 0, encryptedPrvKey, 0, len.length);
            System.arraycopy(tmp, 0, encryptedPrvKey, len.length, tmp.length);

            // The raw symmetric key bytes are what the public key encrypts; getPrivateKey recovers
            // them with the matching private key.
            byte[] b_param = jkey.getKey();

            JKey enPubKey = null;
            // encryptPubKey must have been set through setEncryptPublicKey; if it is still null
            // neither instanceof test matches and the call throws.
            if (encryptPubKey instanceof RSAKeyParameters) {
                cryptoM = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
                enPubKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PUBLICKEY, encryptPubKey);
            } else if (encryptPubKey instanceof ECKeyParameters) {
                cryptoM = new JMechanism(Mechanism.JIT_CKM_EC_IES);
                enPubKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_ECC_PUBLICKEY, encryptPubKey);
            } else {
                throw new Exception("the encryptPubKey tyep is neither RSA nor ECC.");
            }
            tmp = session.encrypt(cryptoM, enPubKey, b_param);
            oct = new DEROctetString(tmp);
            // The cipher-key wrapper is tagged as symmetric and uses the same
            // Base64-plus-length-header layout as the private-key block.
            k = new Key(new DERInteger(CAObjectIdentifiers.CKC_KEYTYPE_SYMMETRY), oct);
            tmp = Base64.encode(Parser.writeDERObj2Bytes(k.getDERObject()));
            len = Parser.writeLength(tmp.length, LEN, (byte) 0x30);
            encryptedCipherKey = new byte[len.length + tmp.length];
            System.arraycopy(len, 0, encryptedCipherKey, 0, len.length);
            System.arraycopy(tmp, 0, encryptedCipherKey, len.length, tmp.length);


        }

        // Concatenation order must match loadEnvelop: device ID, crypto type, then algorithm ID
        // and cipher-key block only when encrypted, and the private-key block last.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(b_deviceId);
        bos.write(b_cryptoType);
        if (cryptoType != 0) {
            bos.write(b_algId);
            bos.write(encryptedCipherKey);
        }
        bos.write(encryptedPrvKey);

        return bos.toByteArray();

    }

    /**
     * 从输入流中读取数字
     * @param ins InputStream
     * @return int
     * @throws Exception
     */
    private int getValue(InputStream ins) throws Exception {
        // Every numeric field is exactly LEN bytes; a stream that ends earlier throws instead of
        // yielding a partial value, and the bytes are decoded by Parser.getLength with the same
        // 0x30 argument used when writing.
        byte[] tmp = new byte[LEN];
        int res = readFully(ins, tmp);
        if (res != LEN)
            throw new Exception("length is not enough.");
        return Parser.getLength(tmp, (byte) 0x30);
    }

    /**
     * Reads until b is full or the stream ends, as a stream may return data in pieces.
     * @return the number of bytes read
     */
    private static int readFully(InputStream ins, byte[] b) throws Exception {
        // The loop ends at end of stream (read returns -1); callers compare the returned count
        // with the expected size to detect truncation, e.g. 10 bytes left when 16 are needed
        // returns 10.
        int res = 0;
        for (int n; res < b.length && (n = ins.read(b, res, b.length - res)) > 0; )
            res += n;
        return res;
    }

}
