/*
 * Implements a software cryptographic session by picking a numeric selector for each mechanism
 * type and handing the work to the Crypto toolkit. Parser converts JKey objects to and from cipher
 * parameters on the way in and out. encrypt and decrypt both go through doCipher, which also
 * attaches IVs from CBCParam, derives password-based keys from PBEParam and routes ECIES to
 * eccEncrypt and eccDecrypt. sign and verifySign work on the bare digest, while sign_ex and
 * verifySign_ex wrap it in a DER DigestInfo for RSA or encode it for ECDSA, so each signature must
 * be checked by the method of the same pair. Verification methods report unsupported mechanisms
 * and failed toolkit calls as false rather than throwing.
 */
package jit.jcrypto.soft;

import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x9.X962NamedCurves;
import jit.asn1.x9.X9ECIESStructure;
import jit.asn1.x9.X9ECParameters;
import jit.asn1parser.Parser;
import jit.crypto.AsymmetricCipherKeyPair;
import jit.crypto.CipherParameters;
import jit.crypto.agreement.ECDHBasicAgreement;
import jit.crypto.digests.SHA1Digest;
import jit.crypto.engines.IESEngine;
import jit.crypto.generators.ECKeyPairGenerator;
import jit.crypto.generators.KDF2BytesGenerator;
import jit.crypto.macs.HMac;
import jit.crypto.params.ECDomainParameters;
import jit.crypto.params.ECKeyGenerationParameters;
import jit.crypto.params.ECKeyParameters;
import jit.crypto.params.ECPrivateKeyParameters;
import jit.crypto.params.ECPublicKeyParameters;
import jit.crypto.params.IESParameters;
import jit.crypto.params.KeyParameter;
import jit.crypto.params.ParametersWithIV;
import jit.cryptolib.toolkit.Crypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.CBCParam;
import jit.jcrypto.param.ECCParam;
import jit.jcrypto.param.PBEParam;
import jit.jcrypto.param.RSAParam;
import java.math.BigInteger;
import java.security.SecureRandom;

/** java library jcrypto实现类
 *  简要说明：<br>
 *  完成各种加解密算法、密钥生成算法等的实现,用来计算各种参与运算的密钥信息等内容。
 * <p>
 * 底层所有算法具体实现在Crypto中
 * <p>
 * 
 */
public class JSoftLib extends Session
{
	
	/** 构造函数 */
	public JSoftLib(int _dID,int _sID){
		// The device and session identifiers are only forwarded to Session; this class declares no
		// per-instance fields of its own.
		super(_dID,_sID);
	}
	
	/** 支持算法列表 */
	private static final int[] SUPPORT_TYPE_LIST={
		Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN,
		Mechanism.JIT_CKM_RSA_PKCS,
		Mechanism.JIT_CKM_MD2_RSA_PKCS,
		Mechanism.JIT_CKM_MD5_RSA_PKCS,
		Mechanism.JIT_CKM_SHA1_RSA_PKCS,
		Mechanism.JIT_CKM_RC2_KEY_GEN,
		Mechanism.JIT_CKM_RC2_ECB,
		Mechanism.JIT_CKM_RC2_CBC,
		Mechanism.JIT_CKM_DES_KEY_GEN,
		Mechanism.JIT_CKM_DES_ECB,
		Mechanism.JIT_CKM_DES_CBC,
		Mechanism.JIT_CKM_DES3_KEY_GEN,
		Mechanism.JIT_CKM_DES3_ECB,
		Mechanism.JIT_CKM_DES3_CBC,
		Mechanism.JIT_CKM_MD2,
		Mechanism.JIT_CKM_MD2_HMAC,
		Mechanism.JIT_CKM_MD5,
		Mechanism.JIT_CKM_MD5_HMAC,
		Mechanism.JIT_CKM_SHA_1,
		Mechanism.JIT_CKM_SHA_1_HMAC,
		Mechanism.JIT_CKM_CAST5_KEY_GEN,
		Mechanism.JIT_CKM_CAST5_ECB,
		Mechanism.JIT_CKM_CAST5_CBC,
		Mechanism.JIT_CKM_IDEA_KEY_GEN,
		Mechanism.JIT_CKM_IDEA_ECB,
		Mechanism.JIT_CKM_IDEA_CBC,
		Mechanism.JIT_CKM_AES_KEY_GEN,
		Mechanism.JIT_CKM_AES_ECB,
		Mechanism.JIT_CKM_AES_CBC,
		Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_MD5,
		Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_MD2,
		Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_SHA1,
		Mechanism.JIT_CKM_PBE_MD2_DES_CBC,
		Mechanism.JIT_CKM_PBE_MD5_DES_CBC,
		Mechanism.JIT_CKM_PBE_SHA1_DES_CBC,
		Mechanism.JIT_CKM_PBE_MD2_RC2_CBC,
		Mechanism.JIT_CKM_PBE_MD5_RC2_CBC,
		Mechanism.JIT_CKM_PBE_SHA1_RC2_CBC,
		Mechanism.JIT_CKM_GENERATE_RANDOM,
		Mechanism.JIT_CKM_AES_KEY_GEN,
		Mechanism.JIT_CKM_AES_ECB,
		Mechanism.JIT_CKM_AES_CBC,
		Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN,
		Mechanism.JIT_CKM_EC_IES,
		Mechanism.JIT_CKM_SHA1_EC_DSA
	};
	
	/**
	 * 登陆
	 * 
	 * @param password 登陆密码
	 * @return boolean 是否登陆
	 */
	public boolean login(byte[] password){
		return true;
	}
	
	/**
	 * 登出
	 * 
	 * @return boolean 是否登出
	 */
	public boolean logout(){
		return true;
	}
	
	/**
	 * 重置 PIN(保留)
	 * 
	 * @param oldPwd 原登录密码
	 * @param newPwd 新登录密码
	 * @return boolean 是否重置
	 */
	public boolean setPIN(byte[] oldPwd,byte[] newPwd){
		return true;
	}
	
	/**
	 * 信息摘要
	 * 
	 * @param mechanism 摘要算法
	 * @param sourceData 被摘要数据
	 * @return byte[] 摘要数据
	 */
	public byte[] digest(Mechanism mechanism, byte[] sourceData) throws Exception {
		int mType=mechanism.getMechanismType();
		byte result[]=null;
    
		// Each supported digest mechanism maps to a fixed selector for Crypto.messageDigest; sign
		// and verifySign repeat the same selectors for the same digests, so a change here must be
		// mirrored there.
		switch(mType){
			case Mechanism.JIT_CKM_MD2:
				result=Crypto.messageDigest(3, sourceData);
				break;
			case Mechanism.JIT_CKM_MD5:
				result=Crypto.messageDigest(2, sourceData);
				break;
			case Mechanism.JIT_CKM_SHA_1:
				result=Crypto.messageDigest(1, sourceData);
				break;	
			default:
				// Any other mechanism, including HMAC or signature types, throws instead of
				// returning null.
				throw new Exception("JSoftLib: can't support MechanismType:"+mType+" in messageDigest mod.");
		}
		
		return result;
	}

	/**
	 * 消息认证码
	 * 
	 * @param mechanism 认证算法
	 * @param key 对称密钥
	 * @param sourceData 需要认证的数据
	 * @return byte[] 消息认证码
	 */
	public byte[] generateMac(Mechanism mechanism,JKey key,byte[] sourceData) throws Exception {
		// The key is converted before the mechanism is examined, so a key that cannot be converted
		// throws even for an unsupported mechanism.
		CipherParameters macKey=Parser.conver2CipherParam(key);
		int mType=mechanism.getMechanismType();
		byte result[]=null;
    
		// These selectors must stay identical to the ones in verifyMac, which recomputes the MAC
		// through the same switch and compares the result.
		switch(mType){
			case Mechanism.JIT_CKM_MD2_HMAC:
				result=Crypto.generateHMAC(40, macKey, sourceData);
				break;
			case Mechanism.JIT_CKM_MD5_HMAC:
				result=Crypto.generateHMAC(5, macKey, sourceData);
				break;
			case Mechanism.JIT_CKM_SHA_1_HMAC:
				result=Crypto.generateHMAC(4, macKey, sourceData);
				break;	
			default:
				throw new Exception("JSoftLib: can't support MechanismType:"+mType+" in mac mod.");
		}
		
		return result;
	}
	
	/**
	 * 验证消息认证码
	 * 
	 * @param mechanism 认证算法
	 * @param key 对称密钥
	 * @param sourceData 需要认证的数据
	 * @param macData 认证码数据
	 * @return boolean 验证结果
	 */
	public boolean verifyMac(Mechanism mechanism,JKey key,byte[] sourceData,byte[] macData){
		byte result[]=null;
		// Key conversion and MAC computation sit inside the try, so an unconvertible key or a
		// toolkit failure yields false instead of an exception.
		try{
			CipherParameters macKey=Parser.conver2CipherParam(key);
			int mType=mechanism.getMechanismType();

			switch(mType){
			case Mechanism.JIT_CKM_MD2_HMAC:
				result=Crypto.generateHMAC(40, macKey, sourceData);
				break;
			case Mechanism.JIT_CKM_MD5_HMAC:
				result=Crypto.generateHMAC(5, macKey, sourceData);
				break;
			case Mechanism.JIT_CKM_SHA_1_HMAC:
				result=Crypto.generateHMAC(4, macKey, sourceData);
				break;	
			default:
				// Unlike generateMac, an unsupported mechanism is reported as a failed
				// verification rather than an error.
				return false;
			}
		}catch(Exception e){
			return false;
		}
		// The recomputed MAC must equal the supplied one in length and in every byte.
		return isEqualArray(result,macData);
	}

	/**
	 * 获取数字签名：先将数据摘要，然后用指定类型摘要算法，然后用RSA加密摘要值。
	 * 
	 * @param mechanism 签名算法
	 * @param key 非对称密钥
	 * @param sourceData 需要签名的数据
	 * @return byte[] 签名数据
	 */
	public byte[] sign(Mechanism mechanism,JKey key,byte[] sourceData) throws Exception{
		CipherParameters signerKey=Parser.conver2CipherParam(key);
    int mType=mechanism.getMechanismType();
    byte[] hash=null;
		
		// The RSA cases only choose the digest and fall through to the single RSA step after the
		// switch. The ECDSA case hashes with SHA-1 and returns directly, so it never reaches the
		// RSA call.
		switch(mType){
			case Mechanism.JIT_CKM_MD2_RSA_PKCS:
				hash=Crypto.messageDigest(3, sourceData);
				break;
			case Mechanism.JIT_CKM_MD5_RSA_PKCS:
				hash=Crypto.messageDigest(2, sourceData);
				break;
			case Mechanism.JIT_CKM_SHA1_RSA_PKCS:
				hash=Crypto.messageDigest(1, sourceData);
				break;	
			case Mechanism.JIT_CKM_SHA1_EC_DSA:
				hash=Crypto.messageDigest(1, sourceData);
				return Crypto.ECDSASignature(14, signerKey, hash);
			default:
				throw new Exception("JSoftLib: can't support MechanismType:"+mType+" in sign Mod.");
		}
		
		// The bare digest, without a DigestInfo wrapper, is processed in the encrypting direction
		// with the signer's key. verifySign reverses this with the same selector in the other
		// direction and compares the result against a fresh digest; sign_ex produces a different,
		// DigestInfo-based format.
		return Crypto.RSAEncode( 12, true, signerKey,hash);
	}
	
	/**
	 * 验证签名
	 * 
	 * @param mechanism 签名算法
	 * @param key 非对称密钥
	 * @param sourceData 需要签名的数据
	 * @param signData 签名数据
	 * @return boolean 验证结果
	 */
	public boolean verifySign(Mechanism mechanism,JKey key,byte[] sourceData,byte[] signData){
		byte[] hash=null;
		byte[] decryptedData=null;

		try{
			CipherParameters signerPubKey=Parser.conver2CipherParam(key);
	    int mType=mechanism.getMechanismType();
	    // For every non-ECDSA mechanism the signature is recovered with the RSA selector before
	    // the mechanism is known to be supported. An unsupported type then returns false from the
	    // switch.
	    if(mType!=Mechanism.JIT_CKM_SHA1_EC_DSA){
			decryptedData=Crypto.RSAEncode( 12, false, signerPubKey,signData);
	    }
	    
			switch(mType){
				case Mechanism.JIT_CKM_MD2_RSA_PKCS:
					hash=Crypto.messageDigest(3, sourceData);
					break;
				case Mechanism.JIT_CKM_MD5_RSA_PKCS:
					hash=Crypto.messageDigest(2, sourceData);
					break;
				case Mechanism.JIT_CKM_SHA1_RSA_PKCS:
					hash=Crypto.messageDigest(1, sourceData);
					break;	
				case Mechanism.JIT_CKM_SHA1_EC_DSA:
					hash=Crypto.messageDigest(1, sourceData);
					// The raw signature bytes are passed as sign produced them; the encoded form
					// from sign_ex must first be decoded, as verifySign_ex does.
					return Crypto.ECDSAVerify(14, signerPubKey, hash, signData);
				default:
					return false;
			}
		}catch(Exception e){
			return false;
		}	
	
		// Valid only when the recovered block equals the fresh digest byte for byte, e.g. 20 bytes
		// for SHA-1.
		return isEqualArray(hash,decryptedData);
	}

	/**
	 * 加密
	 * 
	 * @param mechanism 加密算法
	 * @param key 对称密钥
	 * @param sourceData 需要加密的数据
	 * @return byte[] 加密数据
	 */
	public byte[] encrypt(Mechanism mechanism,JKey key,byte[] sourceData) throws Exception {
		// Shares doCipher with decrypt, so any mechanism accepted here is also accepted for
		// decryption with the same parameter object.
		return doCipher(mechanism,key,sourceData,true);
	}
	
	/**
	 * 解密
	 * 
	 * @param mechanism 加密算法
	 * @param key 对称密钥
	 * @param encryptedData 加密数据
	 * @return byte[] 解密数据
	 */
	public byte[] decrypt(Mechanism mechanism,JKey key,byte[] encryptedData) throws Exception{
		// The same Mechanism, including its IV, salt or iteration count, must be supplied as for
		// encryption, or the output will differ.
		return doCipher(mechanism,key,encryptedData,false);
	}
	
	/**
	 * 对称密钥生成
	 * 
	 * @param mechanism 密钥生成算法
	 * @param keyLength 密钥长度
	 * @return JKey 密钥信息
	 */
	public JKey generateKey(Mechanism mechanism,int keyLength) throws Exception{
		int eng=0;//默认常量0
		int mType=mechanism.getMechanismType();
		
		// Each key-generation mechanism uses the same selector as that cipher's ECB case in
		// doCipher, e.g. DES gets 6 both here and in the DES ECB case.
		switch(mType){
			case Mechanism.JIT_CKM_RC2_KEY_GEN:
				eng=10;
				break;
			case Mechanism.JIT_CKM_DES_KEY_GEN:
				eng=6;
				break;
			case Mechanism.JIT_CKM_DES3_KEY_GEN:
				eng=8;
				break;
			case Mechanism.JIT_CKM_CAST5_KEY_GEN:
				eng=28;
				break;
			case Mechanism.JIT_CKM_IDEA_KEY_GEN:
				eng=30;
				break;
			case Mechanism.JIT_CKM_AES_KEY_GEN:
				eng=22;
				break;
			default:
				throw  new Exception("JSoftLib: can't support MechanismType:"+mType+" in generateKey mod.");	
		}
		
		// keyLength is passed through unchecked. The key comes back through Parser as a symmetric
		// JKey, which doCipher later turns back into cipher parameters.
		CipherParameters key=Crypto.generateSymmetricKey(eng, keyLength, false);
		return Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, key);
	}		
	
	/**
	 * generate the pbe key
	 * 
	 * @param mechanism 密钥生成算法
	 * @param password 密码信息
	 * @return JKey 密钥信息
	 */
	public JKey generatePBEKey(Mechanism mechanism, byte[] password) throws Exception {
    int mType=mechanism.getMechanismType();

		// Only the three PBKDF1 mechanisms are accepted, yet the choice among them does not change
		// the result, because no derivation happens here.
		if((mType!=Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_MD2)&&(mType!=Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_MD5)
		&&(mType!=Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_SHA1)){
			throw new Exception("JSoftLib: can't support MechanismType:"+mType+" in PBE key generate mod.");
		}

		// The password bytes are wrapped as they are. The PKCS#5 derivation of key and IV happens
		// later in doCipher's PBE cases, which cast the converted key back to KeyParameter to read
		// these bytes.
		KeyParameter pwd=new KeyParameter(password);		
		return Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY,pwd);
	}

	/**
	 * 非对称密钥对生成
	 * 
	 * @param mechanism 密钥生成算法
	 * @return JKey[] 公钥与私钥
	 */
	public JKey[] generateKeyPair(Mechanism mechanism) throws Exception{
		AsymmetricCipherKeyPair keyPair=null;
		JKey[] keys=new JKey[2];
		
		// The RSA branch requires an RSAParam on the mechanism; a parameter of another type fails
		// the cast with ClassCastException.
		if(mechanism.getMechanismType()==Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN){
			RSAParam rsaParam=(RSAParam)mechanism.getParam();
			if(rsaParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in RSA keyPair generate mod.");		
			}			
			int length=rsaParam.getKeyLength();			
			// The int exponent is converted to a BigInteger through its decimal string, e.g. 65537
			// becomes BigInteger 65537.
			BigInteger pubE=new BigInteger(Integer.toString(rsaParam.getPubE()));			
			keyPair=Crypto.generateRSAKeyPair(pubE, null, length, 0);			
			// Both branches return the public key at index 0 and the private key at index 1.
			keys[0]=Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PUBLICKEY, keyPair.getPublic());
			keys[1]=Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, keyPair.getPrivate());
			return keys;
		}else if(mechanism.getMechanismType()==Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN){
			ECCParam eccParam=(ECCParam)mechanism.getParam();
			if(eccParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in ECC keyPair generate mod.");		
			}			
			// generateECCKeyPair resolves the curve ID to named-curve parameters and throws for
			// unknown IDs.
			int curveID=eccParam.getCurveID();			
			keyPair=generateECCKeyPair(curveID);			
			keys[0]=Parser.convert2JKey(JKey.CKC_KEYTYPE_ECC_PUBLICKEY, keyPair.getPublic());
			keys[1]=Parser.convert2JKey(JKey.CKC_KEYTYPE_ECC_PRIVATEKEY, keyPair.getPrivate());
			return keys;
		}else{
			throw new Exception("JSoftLib: can't support MechanismType:"+mechanism.getMechanismType()+" in key pair generate mod.");
		}
			
	}

	/**
	 * generate random nums
	 * 
	 * @param mechanism 随机数生成算法
	 * @param length num's length
	 * @return byte[] 随机数
	 */
	public byte[] generateRandom(Mechanism mechanism,int length) throws Exception {
		// Only the random mechanism is accepted; its parameters play no part in the output.
		if(mechanism.getMechanismType()!=Mechanism.JIT_CKM_GENERATE_RANDOM){
			throw new Exception("the MechanismType:"+mechanism.getMechanismType()+" used to generate Random is not suitable.");
		}

		// A new SecureRandom is created on every call. A length of 0 yields an empty array, and a
		// negative length makes the allocation throw NegativeArraySizeException.
		SecureRandom sRandom=new SecureRandom();
		byte[] data=new byte[length];
		sRandom.nextBytes(data);
		
		return data;
	}

	/** 
	 * 加密解密方法
	 * 
	 * @param mechanism
	 *            加密算法
	 * @param jKey
	 *            解密密钥数据
	 * @param source_data
	 *            需要数据
	 * @param isEncryption
	 *            是否是加密模式，false为解密模式
	 * @return byte[] 经过加密后的数据 <br />
	 * @throws Exception
	 */
	private byte[] doCipher(Mechanism mechanism, JKey jKey, byte[] source_data,
					boolean isEncryption) throws Exception {

		int mType = mechanism.getMechanismType();
		byte[] result = null;
		// The key is converted once. Each case then uses it directly (ECB, RSA), adds an IV (CBC),
		// reads its bytes as a password (PBE) or casts it to an EC key (IES).
		CipherParameters key=Parser.conver2CipherParam(jKey);
		CBCParam cbcParam = null;
		PBEParam pbeParam = null;
		RSAParam rsaParam = null;

		ParametersWithIV ivKey=null;
		byte[] iv=null;

		// These locals are filled in only by the PBE cases.
		int pbeEng=-1;
		int iterations=-1;
		byte[] salt=null;
		byte[] password=null;
		
		switch (mType) {
		case Mechanism.JIT_CKM_RC2_ECB:
			// ECB cases pass the bare key, and isEncryption picks the direction, so one selector
			// serves both encryption and decryption.
			result = Crypto.cipherEncode(10, isEncryption, key,source_data);
			break;
		case Mechanism.JIT_CKM_RC2_CBC:
			// CBC cases require a CBCParam on the mechanism. Its IV is bound to the key with
			// ParametersWithIV and must be the same when encrypting and decrypting a message.
			cbcParam=(CBCParam)mechanism.getParam();
			if(cbcParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in CBC mod.");		
			}
			iv=cbcParam.getIV();
			ivKey=new ParametersWithIV(key, iv); 
			result=Crypto.cipherEncode(11, isEncryption,ivKey,source_data);
			break;
		case Mechanism.JIT_CKM_DES_ECB:
			result = Crypto.cipherEncode(6, isEncryption, key, source_data);
			break;
		case Mechanism.JIT_CKM_DES3_ECB:
			result = Crypto.cipherEncode(8, isEncryption, key, source_data);
			break;
		case Mechanism.JIT_CKM_DES_CBC:
			cbcParam=(CBCParam)mechanism.getParam();
			if(cbcParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in CBC mod.");		
			}
			iv=cbcParam.getIV();				
			ivKey=new ParametersWithIV(key, iv); 
			result=Crypto.cipherEncode(7, isEncryption, ivKey, source_data);
			break;
		case Mechanism.JIT_CKM_DES3_CBC:
			cbcParam=(CBCParam)mechanism.getParam();
			if(cbcParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in CBC mod.");		
			}
			iv=cbcParam.getIV();				
			ivKey=new ParametersWithIV(key, iv); 
			result=Crypto.cipherEncode(9, isEncryption,ivKey,source_data);
			break;
		case Mechanism.JIT_CKM_RSA_PKCS:
			// The RSA direction follows isEncryption. sign_ex reaches this case through encrypt
			// with the signing key, and verifySign_ex reaches it through decrypt with the public
			// key.
			result=Crypto.RSAEncode(12, isEncryption, key, source_data);
			break;
		case Mechanism.JIT_CKM_CAST5_ECB:
			result = Crypto.cipherEncode(28, isEncryption, key, source_data);
			break;
		case Mechanism.JIT_CKM_CAST5_CBC:
			cbcParam=(CBCParam)mechanism.getParam();
			if(cbcParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in CBC mod.");		
			}
			iv=cbcParam.getIV();				
			ivKey=new ParametersWithIV(key, iv); 
			result=Crypto.cipherEncode(29, isEncryption,ivKey,source_data);
			break;
		case Mechanism.JIT_CKM_IDEA_ECB:
			result=Crypto.cipherEncode(30, isEncryption,key,source_data);
			break;
		case Mechanism.JIT_CKM_IDEA_CBC:
			cbcParam=(CBCParam)mechanism.getParam();
			if(cbcParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in CBC mod.");		
			}
			iv=cbcParam.getIV();				
			ivKey=new ParametersWithIV(key, iv); 
			result=Crypto.cipherEncode(31, isEncryption,ivKey,source_data);
			break;
		case Mechanism.JIT_CKM_AES_ECB:
			result = Crypto.cipherEncode(22, isEncryption, key, source_data);
			break;
		case Mechanism.JIT_CKM_AES_CBC:
			cbcParam=(CBCParam)mechanism.getParam();
			if(cbcParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in CBC mod.");		
			}
			iv=cbcParam.getIV();				
			ivKey=new ParametersWithIV(key, iv); 
			result=Crypto.cipherEncode(23, isEncryption,ivKey,source_data);
			break;
		case Mechanism.JIT_CKM_PBE_MD2_DES_CBC:
			// Each PBE case picks a derivation selector (16, 15 or 17), derives key and IV from
			// password, salt and iteration count, then runs the plain cipher's CBC selector: 7 as
			// in DES CBC, 11 as in RC2 CBC.
			pbeEng=16;
			pbeParam=(PBEParam)mechanism.getParam();
			if(pbeParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in PBE mod.");		
			}
			iterations=pbeParam.getIterations();
			salt=pbeParam.getSalt();
			// The key must convert to a KeyParameter, as the key from generatePBEKey does; any
			// other key type fails this cast.
			password=((KeyParameter)key).getKey();
			// The IV comes from the derivation, so no CBCParam is read in PBE mode.
			ivKey=Crypto.generatePKCS5Parameters(pbeEng, password, salt, iterations);
			result=Crypto.cipherEncode(7, isEncryption,ivKey,source_data);
			break;
		case Mechanism.JIT_CKM_PBE_MD5_DES_CBC:
			pbeEng=15;
			pbeParam=(PBEParam)mechanism.getParam();
			if(pbeParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in PBE mod.");		
			}
			iterations=pbeParam.getIterations();
			salt=pbeParam.getSalt();
			password=((KeyParameter)key).getKey();
			ivKey=Crypto.generatePKCS5Parameters(pbeEng, password, salt, iterations);
			result=Crypto.cipherEncode(7, isEncryption,ivKey,source_data);
			break;
		case Mechanism.JIT_CKM_PBE_SHA1_DES_CBC:
			pbeEng=17;
			pbeParam=(PBEParam)mechanism.getParam();
			if(pbeParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in PBE mod.");		
			}
			iterations=pbeParam.getIterations();
			salt=pbeParam.getSalt();
			password=((KeyParameter)key).getKey();
			ivKey=Crypto.generatePKCS5Parameters(pbeEng, password, salt, iterations);
			result=Crypto.cipherEncode(7, isEncryption,ivKey,source_data);
			break;
		case Mechanism.JIT_CKM_PBE_MD2_RC2_CBC:
			pbeEng=16;
			pbeParam=(PBEParam)mechanism.getParam();
			if(pbeParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in PBE mod.");		
			}
			iterations=pbeParam.getIterations();
			salt=pbeParam.getSalt();
			password=((KeyParameter)key).getKey();
			ivKey=Crypto.generatePKCS5Parameters(pbeEng, password, salt, iterations);
			result=Crypto.cipherEncode(11, isEncryption,ivKey,source_data);
			break;
		case Mechanism.JIT_CKM_PBE_MD5_RC2_CBC:
			pbeEng=15;
			pbeParam=(PBEParam)mechanism.getParam();
			if(pbeParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in PBE mod.");		
			}
			iterations=pbeParam.getIterations();
			salt=pbeParam.getSalt();
			password=((KeyParameter)key).getKey();
			ivKey=Crypto.generatePKCS5Parameters(pbeEng, password, salt, iterations);
			result=Crypto.cipherEncode(11, isEncryption,ivKey,source_data);
			break;
		case Mechanism.JIT_CKM_PBE_SHA1_RC2_CBC:
			pbeEng=17;
			pbeParam=(PBEParam)mechanism.getParam();
			if(pbeParam==null){
				throw new Exception("JSoftLib: the MechanismParam must not be null in PBE mod.");		
			}
			iterations=pbeParam.getIterations();
			salt=pbeParam.getSalt();
			password=((KeyParameter)key).getKey();
			ivKey=Crypto.generatePKCS5Parameters(pbeEng, password, salt, iterations);
			result=Crypto.cipherEncode(11, isEncryption,ivKey,source_data);
			break;
		case Mechanism.JIT_CKM_EC_IES:
			// Encryption needs an EC public key and decryption the matching EC private key; the
			// casts in eccEncrypt and eccDecrypt enforce this.
			if(isEncryption){
				result=this.eccEncrypt(key,source_data);
			}else{
				result=this.eccDecrypt(key,source_data);
			}
			break;
		default:
			throw new Exception("JSoftLib: not support MechanismType:"+mType+" in Encryption/Decryption mod.");
		}

		return result;

	}
	
	/* 
	 * compare two byte[]
	 * 
	 * */
	private boolean isEqualArray(byte[] a,byte[] b){
		// Arrays of unequal length are rejected at once; a null array throws NullPointerException
		// here.
		if(a.length!=b.length){
			return false;
		}
		
		// Differences are ORed together across the whole array instead of returning at the first
		// mismatch, so the loop always runs a.length times. For example, bytes 0x12 and 0x13 give
		// 0x01, which keeps diff nonzero.
		int diff=0;
		for(int i=0;i<a.length;i++){
			diff|=a[i]^b[i];
		}
		
		return diff==0;
	}

	/* 
	 * generate ecc key pair
	 * 
	 * */
	private AsymmetricCipherKeyPair generateECCKeyPair(int curveID) throws Exception{
		X9ECParameters x9Param=null;
		ECDomainParameters params;
		// Each supported curve ID maps to one X9.62 prime curve name; any other ID throws before
		// x9Param could be used while null.
		switch(curveID){
			case JKey.ECC_CURVE_160_V1:
				x9Param = X962NamedCurves.getByName("prime160v1");
				break;
			case JKey.ECC_CURVE_192_V1:
				x9Param = X962NamedCurves.getByName("prime192v1");
				break;
			case JKey.ECC_CURVE_192_V3:
				x9Param = X962NamedCurves.getByName("prime192v3");
				break;
			case JKey.ECC_CURVE_239_V1:
				x9Param = X962NamedCurves.getByName("prime239v1");
				break;
			case JKey.ECC_CURVE_239_V2:
				x9Param = X962NamedCurves.getByName("prime239v2");
				break;
			case JKey.ECC_CURVE_239_V3:
				x9Param = X962NamedCurves.getByName("prime239v3");
				break;
			case JKey.ECC_CURVE_256_V1:
				x9Param = X962NamedCurves.getByName("prime256v1");
				break;
			default:
				throw new Exception("not support ECC curve id:"+curveID);
		}

		// Only the curve, the base point G and the order N are taken from the named parameters.
		params = new ECDomainParameters(
				x9Param.getCurve(), 
                x9Param.getG(), 
                x9Param.getN());
       
		// Each key pair is generated with a fresh SecureRandom.
		ECKeyGenerationParameters genParam=
			new ECKeyGenerationParameters(params, new SecureRandom());
		ECKeyPairGenerator pGen=new ECKeyPairGenerator();
		pGen.init(genParam);
		return pGen.generateKeyPair();
	}
	
	/* 
	 * ecc encrypt
	 * 
	 * */
	private byte[] eccEncrypt(CipherParameters pubKey,byte[] sourceData)throws Exception{
		// The key must be an EC public key; its domain parameters fix the curve for the ephemeral
		// pair.
		ECPublicKeyParameters ecKey=(ECPublicKeyParameters)pubKey;
		ECDomainParameters ecdp=ecKey.getParameters();
		ECKeyGenerationParameters genParam=
			new ECKeyGenerationParameters(ecdp, new SecureRandom());
		// A new ephemeral pair is made on the recipient's curve for each message. Its private half
		// feeds the ECDH agreement, and its public point travels with the ciphertext.
		ECKeyPairGenerator pGen=new ECKeyPairGenerator();
		pGen.init(genParam);
		AsymmetricCipherKeyPair keyPair=pGen.generateKeyPair();

		// ECDH agreement, KDF2 over SHA-1 and HMAC-SHA-1 form the engine. eccDecrypt builds the
		// identical engine and parameters, and the two must stay in step or decryption fails.
		IESEngine eng=new IESEngine(
				new ECDHBasicAgreement(),
				new KDF2BytesGenerator(new SHA1Digest()),
				new HMac(new SHA1Digest()));
		// Uses empty derivation and encoding vectors with a 160-bit MAC key, matching eccDecrypt
		// exactly.
		IESParameters p=new IESParameters(new byte[0],new byte[0],160);
		eng.init(true,keyPair.getPrivate(),pubKey,p);
		byte[] out=eng.processBlock(sourceData, 0, sourceData.length);
		
		// The output packs the ephemeral public point Q with the ciphertext and MAC, which
		// eccDecrypt splits apart again.
		X9ECIESStructure x9stru=new X9ECIESStructure();
		x9stru.setQ(((ECPublicKeyParameters)keyPair.getPublic()).getQ());
		x9stru.setEncodedMessageAndMac(out);
		return x9stru.getOutputData();

	}

	/* 
	 * ecc decrypt
	 * 
	 * */
	private byte[] eccDecrypt(CipherParameters prvKey,byte[] data)throws Exception{
		// The key must be an EC private key; any other parameters fail this cast.
		ECPrivateKeyParameters prk=(ECPrivateKeyParameters)prvKey;
		IESEngine eng=new IESEngine(
				new ECDHBasicAgreement(),
				new KDF2BytesGenerator(new SHA1Digest()),
				new HMac(new SHA1Digest()));
		IESParameters p=new IESParameters(new byte[0],new byte[0],160);
	
		ECDomainParameters ecdp=((ECKeyParameters)prvKey).getParameters();
		BigInteger gx= ecdp.getG().getX().toBigInteger();
		// keyLen is the byte length of the base point's x coordinate, rounded up and then
		// multiplied by 8. A 256-bit x gives 32*8=256, and a 239-bit x gives (239+7)/8=30, so 240.
		int keyLen=((gx.bitLength()+7)/8)*8;
		// The structure is parsed with keyLen and 20 to separate the ephemeral point Q from the
		// ciphertext plus MAC.
		X9ECIESStructure x9stru=new X9ECIESStructure(data, keyLen,20);
		byte[] Q=x9stru.getQ();
		byte[] encryptedData=x9stru.getEncodedMessageAndMac();
		
		// Q is decoded on the private key's own curve, so a point made on another curve fails here
		// or at the MAC check.
		ECPublicKeyParameters servPubKey=new ECPublicKeyParameters(
				ecdp.getCurve().decodePoint(Q),ecdp);
		
		// The decoded ephemeral point serves as the peer key. The engine recomputes the shared
		// secret from it and the private key, and checks the MAC before returning the plaintext.
		eng.init(false,prvKey,servPubKey,p);
		return eng.processBlock(encryptedData, 0,encryptedData.length);
	
	}

	/**
	 * 获取数字签名：RSA时将数据摘要生成DigestInfo后用RSA加密；ECDSA时将签名结果进行编码
	 *         
	 * @param mechanism 签名算法
	 * @param key 非对称密钥
	 * @param sourceData 需要签名的数据
	 * @return byte[] 签名数据
	 */
	public byte[] sign_ex(Mechanism mechanism,JKey key,byte[] sourceData) throws Exception{
		int mType=mechanism.getMechanismType();
		Mechanism digestM=null;
		
		// RSA mechanisms only choose which digest goes into the DigestInfo. The ECDSA case signs
		// through sign and returns the encoded result immediately.
		switch(mType){
			case Mechanism.JIT_CKM_MD2_RSA_PKCS:
				digestM=new JMechanism(Mechanism.JIT_CKM_MD2);
				break;
			case Mechanism.JIT_CKM_MD5_RSA_PKCS:
				digestM=new JMechanism(Mechanism.JIT_CKM_MD5);
				break;
			case Mechanism.JIT_CKM_SHA1_RSA_PKCS:
				digestM=new JMechanism(Mechanism.JIT_CKM_SHA_1);
				break;
			case Mechanism.JIT_CKM_SHA1_EC_DSA:{
				byte[] sig=this.sign(mechanism,key,sourceData);
				return Crypto.encodeECDSASignature(sig);
				}
			default:
				throw new Exception("JSoftLib(sign_ex):not support MechanismType "+mType+" in sign mod.");
		}
	
		// The DER DigestInfo, not the bare digest that sign uses, goes through RSA via encrypt;
		// verifySign_ex recovers it with the public key.
		byte[] digestInfo=this.generateDigestInfo(digestM,sourceData);
		Mechanism cryptoM=new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
		return this.encrypt(cryptoM,key,digestInfo);
	
	}

	/**
	 * 验证签名
	 * 
	 * @param mechanism 签名算法
	 * @param key 非对称密钥
	 * @param sourceData 需要签名的数据
	 * @param signData 签名数据
	 * @return boolean 验证结果
	 */
	public boolean verifySign_ex(Mechanism mechanism,JKey key,byte[] sourceData,byte[] signData){
		try{
			byte[] myDigestInfo=null;
			byte[] digestInfo=null;
			
			Mechanism digestM=null;
			Mechanism signM=null;

			// The branch is chosen by the key's type; the mechanism argument does not select it.
			if(key.getKeyType()==JKey.CKC_KEYTYPE_RSA_PUBLICKEY){
				//decrypt the signData
				Mechanism cryptoM=new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
				// Decryption with the public key recovers the DigestInfo encoding that sign_ex
				// produced.
				digestInfo=this.decrypt(cryptoM,key,signData);
	
				//get the digest algorithm
				ASN1Sequence seq=(ASN1Sequence)Parser.writeBytes2DERObj(digestInfo);
				// Element 0 of the DigestInfo sequence is the AlgorithmIdentifier naming the
				// signer's digest.
				AlgorithmIdentifier alg=AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
				DERObjectIdentifier oid=alg.getObjectId();
	
				//get the mechanism
				if(oid.equals(PKCSObjectIdentifiers.md2)){
					digestM=new JMechanism(Mechanism.JIT_CKM_MD2);
				}else if(oid.equals(PKCSObjectIdentifiers.md5)){
					digestM=new JMechanism(Mechanism.JIT_CKM_MD5);
				}else if(oid.equals(PKCSObjectIdentifiers.sha1)){
					digestM=new JMechanism(Mechanism.JIT_CKM_SHA_1);
				}else{
					// A digest OID other than MD2, MD5 or SHA-1 fails verification.
					return false;
				}
				
				//my own DigestInfo
				myDigestInfo=this.generateDigestInfo(digestM,sourceData);
	
				// Rebuilding the DigestInfo and comparing whole encodings checks both the
				// algorithm identifier and the hash byte for byte.
				return isEqualArray(digestInfo, myDigestInfo);
			}else if (key.getKeyType()==JKey.CKC_KEYTYPE_ECC_PUBLICKEY){
				// The encoded signature from sign_ex is decoded back to the raw form that
				// verifySign expects.
				byte[] sig=Crypto.decodeECCSignature(signData);
				signM=new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
				return this.verifySign(signM,key,sourceData,sig);
			}else{
				// Keys of any other type cannot verify.
				return false;
			}
				
		}catch(Exception e){
			// Parse, cast and decryption failures all count as an invalid signature.
			return false;
		}

	}

	/**
	 * Builds the DER DigestInfo shared by sign_ex and verifySign_ex: a SEQUENCE of the digest's
	 * AlgorithmIdentifier followed by an OCTET STRING of the hash computed by digest.
	 */
	private byte[] generateDigestInfo(Mechanism digestM,byte[] data) throws Exception{
		//get the digestInfo
		int mType=digestM.getMechanismType();
		AlgorithmIdentifier algId=null;
		// Only MD2, MD5 and SHA-1 have identifiers here; any other mechanism throws before
		// hashing.
		if(mType==Mechanism.JIT_CKM_MD2){
			algId=new AlgorithmIdentifier(PKCSObjectIdentifiers.md2,null);
		}else if(mType==Mechanism.JIT_CKM_MD5){
			algId=new AlgorithmIdentifier(PKCSObjectIdentifiers.md5,null);
		}else if(mType==Mechanism.JIT_CKM_SHA_1){
			algId=new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1,null);
		}else{
			throw new Exception("JSoftLib(generateDigestInfo): Not Support MessageDigest Algorithm:"+digestM.getMechanismType());
		}
		
		byte[] hashcode=this.digest(digestM,data);
		DEREncodableVector derV=new DEREncodableVector();
		DEROctetString derO=new DEROctetString(hashcode);
		// The identifier must be added first, because verifySign_ex reads element 0 as the
		// AlgorithmIdentifier.
		derV.add(algId);
		derV.add(derO);
		DERSequence derS=new DERSequence(derV);
		
		return Parser.writeDERObj2Bytes(derS);
	}
	
	/**支持算法检查*/
	public boolean isSupport(int mechanismType){
		// Linear scan of SUPPORT_TYPE_LIST; it reports only whether the type is listed, not
		// whether a given method handles it.
		for(int i=0;i<SUPPORT_TYPE_LIST.length;i++){
			if(mechanismType==SUPPORT_TYPE_LIST[i]){
				return true;
			}
		}
		return false;
	}
}
