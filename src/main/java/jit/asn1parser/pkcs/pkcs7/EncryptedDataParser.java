/*
 * Builds and opens PKCS#7 encrypted content. Plaintext bytes or an encoded PKCS#7 object go in
 * with an algorithm OID and a key, and come out as an EncryptedContentInfo. Its algorithm
 * identifier carries what the reverse direction needs: an IV for CBC modes, and salt plus
 * iteration count for PBE. Encryption and decryption both classify the OID through getCryptoType,
 * map it to a session mechanism, and leave the cipher work to the Session given at construction;
 * PBE OIDs branch to their own helpers. Thin wrappers add or strip the EncryptedData and
 * ContentInfo layers. The object-level decrypt uses the stored content type to re-parse the
 * plaintext into the matching PKCS#7 class.
 */
package jit.asn1parser.pkcs.pkcs7;

import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERInteger;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.DigestedData;
import jit.asn1.pkcs.pkcs7.EncryptedContentInfo;
import jit.asn1.pkcs.pkcs7.EncryptedData;
import jit.asn1.pkcs.pkcs7.EnvelopedData;
import jit.asn1.pkcs.pkcs7.SignedAndEnvelopedData;
import jit.asn1.pkcs.pkcs7.SignedData;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1parser.Parser;
import jit.cryptolib.toolkit.Crypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.CBCParam;
import jit.jcrypto.param.PBEParam;
import jit.jcrypto.soft.JMechanism;

public class EncryptedDataParser {
	/**
	 * Category codes returned as the first element of getCryptoType's result; both the encrypt and
	 * decrypt paths branch on them, so the four values must stay distinct.
	 */
	static int SYMMETRIC_MOD = 0;
	static int PBE_MOD = 1;
	static int RSA_MOD = 2;
	static int ECC_MOD = 3;
	/**
	 * Performs every random generation, encryption and decryption this parser does, for the
	 * parser's whole lifetime.
	 */
	private Session session = null;

	public EncryptedDataParser(Session session) {
		this.session = session;
	}

	/**
	 * Encrypts data under jkey with the algorithm named by encryptionID and labels the result with
	 * contentType. An unknown OID makes getCryptoType throw before any random bytes are drawn or
	 * data is encrypted. PBE OIDs return early through generatePBEECI.
	 */
	public EncryptedContentInfo generateEncryptedContentInfo(
		DERObjectIdentifier contentType,
		DERObjectIdentifier encryptionID,
		byte[] data,
		JKey jkey) throws Exception {

		byte[] encryptedData = null;
		Mechanism randomM = new JMechanism(Mechanism.JIT_CKM_GENERATE_RANDOM);
		Mechanism cryptoM = null;

		// The default identifier has null parameters. It is kept for ECB, RSA and EC, and replaced
		// only in the CBC modes, so the IV travels with the ciphertext.
		AlgorithmIdentifier encryptionAlg = new AlgorithmIdentifier(encryptionID, null);
			// Only params[0], the category, is read here.
			int params[] = getCryptoType(encryptionID);
			//如果是对称算法
			if (params[0] == SYMMETRIC_MOD) {
				boolean isCBCMod = false;
				//随机向量
				byte[] iv = session.generateRandom(randomM, 8);
				DEROctetString doct = new DEROctetString(iv);
				CBCParam cbcParam = new CBCParam(iv);
				if (encryptionID.equals(PKCSObjectIdentifiers.desEncryption)) {
					cryptoM = new JMechanism(Mechanism.JIT_CKM_DES_ECB);
				} else if (encryptionID.equals(PKCSObjectIdentifiers.desCBCEncryption)) {
					cryptoM = new JMechanism(Mechanism.JIT_CKM_DES_CBC, cbcParam);
					isCBCMod = true;
				} else if (encryptionID.equals(PKCSObjectIdentifiers.rc2Encryption)) {
					cryptoM = new JMechanism(Mechanism.JIT_CKM_RC2_ECB);
				} else if (encryptionID.equals(PKCSObjectIdentifiers.rc2CBCEncryption)) {
					cryptoM = new JMechanism(Mechanism.JIT_CKM_RC2_CBC, cbcParam);
					isCBCMod = true;
				} else if (encryptionID.equals(PKCSObjectIdentifiers.des3Encryption)) {
					cryptoM = new JMechanism(Mechanism.JIT_CKM_DES3_ECB);
				} else if (encryptionID.equals(PKCSObjectIdentifiers.des3CBCEncryption)) {
					cryptoM = new JMechanism(Mechanism.JIT_CKM_DES3_CBC, cbcParam);
					isCBCMod = true;
				}
				// The IV is stored as an OCTET STRING parameter. decryptEncryptedContentInfo reads
				// it back from there for the same three CBC OIDs, so the two sides must stay in
				// step.
				if(isCBCMod){ encryptionAlg = new AlgorithmIdentifier(encryptionID, doct); }
			}
			else if (params[0] == RSA_MOD) {
				cryptoM = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
			}
			else if (params[0] == ECC_MOD) {
				cryptoM = new JMechanism(Mechanism.JIT_CKM_EC_IES);
			}
			else {
			// PBE加密
			return generatePBEECI(contentType, encryptionID, jkey, data);
		}
		// 加密
		encryptedData = session.encrypt(cryptoM, jkey, data);

		// 编码加密数据
		DEROctetString encryptedContent =
			new DEROctetString(encryptedData);

		// Result holds the content type, the algorithm identifier and the ciphertext wrapped as an
		// OCTET STRING.
		return new EncryptedContentInfo(contentType, encryptionAlg, encryptedContent);

	}

	/**
	 * 加密data
	 */
	public EncryptedContentInfo generateEncryptedContentInfo(
		DERObjectIdentifier encryptionID,
		byte[] data,
		JKey jkey) throws Exception {
		// Raw bytes get the plain data content type, so decryptObjectFromEncryptedECI later hands
		// them back as a DEROctetString.
		DERObjectIdentifier contentType = PKCSObjectIdentifiers.data;
		return generateEncryptedContentInfo(contentType, encryptionID, data, jkey);
	}

	/**
	 * 加密PKCS7的obj
	 */
	public EncryptedContentInfo generateEncryptedContentInfo(
		DERObjectIdentifier encryptionID,
		DEREncodable obj,
		JKey jkey) throws Exception {
		// Chooses the content type from the object's runtime class. Anything other than the five
		// listed PKCS#7 structures is treated as plain data.
		DERObjectIdentifier contentType = null;
		//获得contentType
		if (obj instanceof SignedData) {
			contentType = PKCSObjectIdentifiers.signedData;
		} 
		else if (obj instanceof EnvelopedData) {
			contentType = PKCSObjectIdentifiers.envelopedData;
		}
		else if (obj instanceof SignedAndEnvelopedData) {
			contentType = PKCSObjectIdentifiers.signedAndEnvelopedData;
		}
		else if (obj instanceof DigestedData) {
			contentType = PKCSObjectIdentifiers.digestedData;
		}
		else if (obj instanceof EncryptedData) {
			contentType = PKCSObjectIdentifiers.encryptedData;
		}
		else { contentType = PKCSObjectIdentifiers.data; }

		byte[] data = null;
		// 获得data
		if (contentType.equals(PKCSObjectIdentifiers.data)) {
			// For plain data only the octets are encrypted, without the OCTET STRING tag and
			// length; an object of any other unlisted class ends in a ClassCastException here.
			data = ((ASN1OctetString) obj).getOctets();
		}
		else {
			// Structured objects are encrypted as their full DER encoding, so decryption can
			// rebuild them with Parser.writeBytes2DERObj.
			data = Parser.writeDERObj2Bytes(obj.getDERObject());
		}

		return generateEncryptedContentInfo(contentType, encryptionID, data, jkey);

	}

	/**
	 * Encrypts with a password-based mechanism. A fresh 8-byte salt and an iteration count are
	 * packed as SEQUENCE { OCTET STRING salt, INTEGER iterations } into the algorithm parameters
	 * and also passed to the mechanism as PBEParam. decryptedPBEData reads them back in the same
	 * order.
	 */
	private EncryptedContentInfo generatePBEECI(
		DERObjectIdentifier contentType,
		DERObjectIdentifier oid,
		JKey jkey,
		byte[] data) throws Exception {
		Mechanism randomM = new JMechanism(Mechanism.JIT_CKM_GENERATE_RANDOM);
		// 随机8字节盐
		byte[] salt = session.generateRandom(randomM, 8);
		// The iteration count is whatever Crypto supplies; it is recorded in the identifier, so
		// decryption does not depend on it staying fixed.
		int iterations = Crypto.generateIterations();
		DEREncodableVector derV = new DEREncodableVector();
		DEROctetString derO = new DEROctetString(salt);
		DERInteger derI = new DERInteger(iterations);
		derV.add(derO);
		derV.add(derI);
		DERSequence derS = new DERSequence(derV);
		AlgorithmIdentifier encryptionAlg = new AlgorithmIdentifier(oid, derS);
		PBEParam pbeParam = new PBEParam(iterations, salt);
		Mechanism cryptoM = null;
			if (oid.equals(PKCSObjectIdentifiers.pbeWithMD2AndDES_CBC)) {
				cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_MD2_DES_CBC, pbeParam);
			}
			else if (oid.equals(PKCSObjectIdentifiers.pbeWithMD2AndRC2_CBC)) {
				cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_MD2_RC2_CBC, pbeParam);
			}
			else if (oid.equals(PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC)) {
				cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_MD5_DES_CBC, pbeParam);
			}
			else if (oid.equals(PKCSObjectIdentifiers.pbeWithMD5AndRC2_CBC)) {
				cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_MD5_RC2_CBC, pbeParam);
			}
			else if (oid.equals(PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC)) {
				cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_SHA1_DES_CBC, pbeParam);
			}
			else if (oid.equals(PKCSObjectIdentifiers.pbeWithSHA1AndRC2_CBC)) {
				cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_SHA1_RC2_CBC, pbeParam);
			}
			else {
				// The six OIDs above match the six PBE OIDs that getCryptoType accepts. Any other
				// OID that reaches this method ends here with an exception naming its dotted id.
				throw new Exception(
					"not support encryption algorithm:"
						+ oid.getId());
			}
		byte[] encryptedData = session.encrypt(cryptoM, jkey, data);

		derO = new DEROctetString(encryptedData);

		return new EncryptedContentInfo(contentType, encryptionAlg, derO);

	}

	public EncryptedData generateEncryptedData(EncryptedContentInfo eci) {
		// Wraps the content info with version 0.
		return new EncryptedData(new DERInteger(0), eci);

	}

	public EncryptedContentInfo getECIFromEncryptedData(EncryptedData encryptedData) {
		return encryptedData.getEncryptedContentInfo();
	}

	/**
	 * Classifies an OID into a two-element array {category, number}. For example, desCBCEncryption
	 * yields {SYMMETRIC_MOD, 7}, while any PBE OID yields {PBE_MOD, -1} because eng keeps its
	 * initial value. An unlisted OID raises an exception naming its dotted id.
	 */
	private int[] getCryptoType(DERObjectIdentifier encryptionID) throws Exception {
		int mod = -1;
		int eng = -1;
		if (encryptionID.equals(PKCSObjectIdentifiers.desEncryption)) {
			mod = SYMMETRIC_MOD;
			eng = 6;
		} else if (encryptionID.equals(PKCSObjectIdentifiers.desCBCEncryption)) {
			mod = SYMMETRIC_MOD;
			eng = 7;
		} else if (encryptionID.equals(PKCSObjectIdentifiers.des3Encryption)) {
			mod = SYMMETRIC_MOD;
			eng = 8;
		} else if (encryptionID.equals(PKCSObjectIdentifiers.des3CBCEncryption)) {
			mod = SYMMETRIC_MOD;
			eng = 9;
		} else if (encryptionID.equals(PKCSObjectIdentifiers.rc2Encryption)) {
			mod = SYMMETRIC_MOD;
			eng = 10;
		} else if (encryptionID.equals(PKCSObjectIdentifiers.rc2CBCEncryption)) {
			mod = SYMMETRIC_MOD;
			eng = 11;
		} else if (encryptionID.equals(PKCSObjectIdentifiers.rsaEncryption)) {
			mod = RSA_MOD;
			eng = 12;
		} else if (encryptionID.equals(PKCSObjectIdentifiers.ecEncryption)) {
			mod = ECC_MOD;
			eng = 13;
		} else if (
			encryptionID.equals(PKCSObjectIdentifiers.pbeWithMD2AndDES_CBC)
				|| encryptionID.equals(PKCSObjectIdentifiers.pbeWithMD2AndRC2_CBC)
				|| encryptionID.equals(PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC)
				|| encryptionID.equals(PKCSObjectIdentifiers.pbeWithMD5AndRC2_CBC)
				|| encryptionID.equals(PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC)
				|| encryptionID.equals(PKCSObjectIdentifiers.pbeWithSHA1AndRC2_CBC)) {
			mod = PBE_MOD;
		} else {
			throw new Exception(
				"not support encryption algorithm:"
					+ encryptionID.getId());
		}
		int[] params = { mod, eng };
		return params;
	}
	/**
	 *解密encryptedContentInfo 中的Content，并返回明文byte[]
	 */
	public byte[] decryptEncryptedContentInfo(
		EncryptedContentInfo encryptedContentInfo,
		JKey jkey)
		throws Exception {
		//获得alg
		AlgorithmIdentifier alg = encryptedContentInfo.getContentEncryptionAlgorithm();
		// The OID decides both the category and, for symmetric ciphers, the exact mechanism and
		// whether an IV is expected.
		DERObjectIdentifier encryptionID = alg.getObjectId();
		//得到加密数据byte[]
		byte[] encryptedData = encryptedContentInfo.getEncryptedContent().getOctets();

		Mechanism cryptoM = null;
			// Uses the same classification as encryption, so an OID rejected there is rejected
			// here too.
			int params[] = getCryptoType(alg.getObjectId());
			//如果是对称算法
			if (params[0] == SYMMETRIC_MOD) {
				//algorithmIdentifier 参数
				DEROctetString doct = alg.getParameters() instanceof DEROctetString ? (DEROctetString) alg.getParameters() : null; // ECB: no IV
				byte[] iv = null;
				CBCParam cbcParam = null;
				//对称机制
				if (encryptionID.equals(PKCSObjectIdentifiers.desEncryption)) {
					cryptoM = new JMechanism(Mechanism.JIT_CKM_DES_ECB);
				} else if (encryptionID.equals(PKCSObjectIdentifiers.desCBCEncryption)) {
					// The IV must be the one generateEncryptedContentInfo stored alongside this
					// ciphertext.
					iv = doct.getOctets();
					cbcParam = new CBCParam(iv);
					cryptoM = new JMechanism(Mechanism.JIT_CKM_DES_CBC, cbcParam);
				} else if (encryptionID.equals(PKCSObjectIdentifiers.rc2Encryption)) {
					cryptoM = new JMechanism(Mechanism.JIT_CKM_RC2_ECB);
				} else if (encryptionID.equals(PKCSObjectIdentifiers.rc2CBCEncryption)) {
					iv = doct.getOctets();
					cbcParam = new CBCParam(iv);
					cryptoM = new JMechanism(Mechanism.JIT_CKM_RC2_CBC, cbcParam);
				} else if (encryptionID.equals(PKCSObjectIdentifiers.des3Encryption)) {
					cryptoM = new JMechanism(Mechanism.JIT_CKM_DES3_ECB);
				} else if (encryptionID.equals(PKCSObjectIdentifiers.des3CBCEncryption)) {
					iv = doct.getOctets();
					cbcParam = new CBCParam(iv);
					cryptoM = new JMechanism(Mechanism.JIT_CKM_DES3_CBC, cbcParam);
				}
			}
			else if (params[0] == RSA_MOD) {
				cryptoM = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
			}
			else if (params[0] == ECC_MOD) {
				cryptoM = new JMechanism(Mechanism.JIT_CKM_EC_IES);
			}
			//如果是pbe算法
			else{ return decryptedPBEData(alg, jkey, encryptedData); }
		// Reached only for the symmetric, RSA and EC categories, because PBE has already returned.
		return session.decrypt(cryptoM, jkey, encryptedData);
	}
	/**
	 * 解密 PBE 算法数据
	 */
	private byte[] decryptedPBEData(
		AlgorithmIdentifier alg,
		JKey jkey,
		byte[] enData)
		throws Exception {
		// Expects the SEQUENCE written by generatePBEECI, with the salt as element 0 and the
		// iterations as element 1. A null parameter raises an explicit exception; a parameter of
		// another type fails on the cast.
		ASN1Sequence seq = (ASN1Sequence) alg.getParameters();
		if (seq == null) { throw new Exception("Not enough params in PBE algorithmIdentifier."); }
		byte[] salt = ((ASN1OctetString) seq.getObjectAt(0)).getOctets();
		// intValue keeps the low 32 bits of the INTEGER, which matches the int value written on
		// encryption.
		int iterations = ((DERInteger) seq.getObjectAt(1)).getValue().intValue();
		PBEParam pbeParam = new PBEParam(iterations, salt);

		Mechanism cryptoM = null;
		DERObjectIdentifier oid = alg.getObjectId();
		if (oid.equals(PKCSObjectIdentifiers.pbeWithMD2AndDES_CBC)) {
			cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_MD2_DES_CBC, pbeParam);
		}
		else if (oid.equals(PKCSObjectIdentifiers.pbeWithMD2AndRC2_CBC)) {
			cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_MD2_RC2_CBC, pbeParam);
		}
		else if (oid.equals(PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC)) {
			cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_MD5_DES_CBC, pbeParam);
		}
		else if (oid.equals(PKCSObjectIdentifiers.pbeWithMD5AndRC2_CBC)) {
			cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_MD5_RC2_CBC, pbeParam);
		}
		else if (oid.equals(PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC)) {
			cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_SHA1_DES_CBC, pbeParam);
		}
		else if (oid.equals(PKCSObjectIdentifiers.pbeWithSHA1AndRC2_CBC)) {
			cryptoM = new JMechanism(Mechanism.JIT_CKM_PBE_SHA1_RC2_CBC, pbeParam);
		}
		// Decrypts with the recovered salt and iteration count under the caller's key.
		return session.decrypt(cryptoM, jkey, enData);
	}

	/**
	 *解密 encryptedData 中的Content，并返回明文byte[]
	 */
	public byte[] decryptEncryptedData(EncryptedData encryptedData, JKey jkey) throws Exception {
		//取加密的内容
		EncryptedContentInfo eci = encryptedData.getEncryptedContentInfo();
		// Strips the EncryptedData layer and returns the raw plaintext bytes.
		return decryptEncryptedContentInfo(eci, jkey);
	}

	/**
	 *解密 encryptedContentInfo 中的Content，返回 PKCS7的DERObject
	 */
	public DEREncodable decryptObjectFromEncryptedECI(
		EncryptedContentInfo eci,
		JKey jkey)
		throws Exception {
		//先将加密的内容encryptedContent取出进行解密，返回byte[]明文
		byte[] data = decryptEncryptedContentInfo(eci, jkey);
		ASN1Sequence seq = null;
		//取contentType , 然后判断并返回message
		DERObjectIdentifier oid = eci.getContentType();
		// For each of the five structured types, the plaintext is parsed back from DER, cast to
		// ASN1Sequence and wrapped in the class that the content type names, mirroring how the
		// object-level encrypt chose that type.
		if (oid.equals(PKCSObjectIdentifiers.signedData)) {
			seq = (ASN1Sequence) Parser.writeBytes2DERObj(data);
			return new SignedData(seq);
		}
		else if (oid.equals(PKCSObjectIdentifiers.envelopedData)) {
			seq = (ASN1Sequence) Parser.writeBytes2DERObj(data);
			return new EnvelopedData(seq);
		} else if (oid.equals(PKCSObjectIdentifiers.signedAndEnvelopedData)) {
			seq = (ASN1Sequence) Parser.writeBytes2DERObj(data);
			return new SignedAndEnvelopedData(seq);
		} else if (oid.equals(PKCSObjectIdentifiers.digestedData)) {
			seq = (ASN1Sequence) Parser.writeBytes2DERObj(data);
			return new DigestedData(seq);
		} else if (oid.equals(PKCSObjectIdentifiers.encryptedData)) {
			seq = (ASN1Sequence) Parser.writeBytes2DERObj(data);
			return new EncryptedData(seq);
		} 
		else if (oid.equals(PKCSObjectIdentifiers.data)) {
			// Plain data is rewrapped as an OCTET STRING, the inverse of taking getOctets on
			// encryption.
			return new DEROctetString(data);
		} 
		else {
			// Any other content type raises an exception after decryption has already run.
			throw new Exception(
				"not support contentType:" + oid.getId() + " in EncryptionContentInfo.");
		}
	}

	/**
	 *解密 encryptedData 中的Content，返回 PKCS7的DERObject
	 */
	public DEREncodable decryptObjectFromEncryptedED(
		EncryptedData encryptedData,
		JKey jkey)
		throws Exception {
		//取加密的内容
		EncryptedContentInfo eci = encryptedData.getEncryptedContentInfo();
		// Same result as decryptObjectFromEncryptedECI, starting one layer further out.
		return decryptObjectFromEncryptedECI(eci, jkey);
	}

	public ContentInfo generateEncryptedDataContent(EncryptedData encryptedData) {
		// Labels the wrapper with the encryptedData content type, which is the only type
		// getEncryptedDataFromContent accepts.
		return new ContentInfo(PKCSObjectIdentifiers.encryptedData, encryptedData);

	}

	public EncryptedData getEncryptedDataFromContent(ContentInfo contentInfo) throws Exception {
		// A ContentInfo of any other type is rejected with an exception before it reaches
		// EncryptedData.getInstance.
		if (!contentInfo.getContentType().equals(PKCSObjectIdentifiers.encryptedData)) {
			throw new Exception("the Content type is not EncryptedData.");
		} else {
			return EncryptedData.getInstance(contentInfo.getContent());
		}
	}

}
