/*
 * Builds and opens PKCS #7 EnvelopedData for a single recipient. To seal, it generates a DES, RC2
 * or triple-DES content key through the Session, wraps that key with the recipient's RSA or ECC
 * public key into a RecipientInfo, and encrypts the content through EncryptedDataParser. It then
 * joins both parts into an EnvelopedData, which generateEnvelopedDataContent can wrap in a
 * ContentInfo. To open, it checks that the first RecipientInfo names the given certificate's
 * issuer and serial number, unwraps the content key with the matching private key, and passes the
 * encrypted content to the same EncryptedDataParser. The Session given to the constructor is
 * shared by every cryptographic call.
 */
package jit.asn1parser.pkcs.pkcs7;

import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.DERInteger;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERSet;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.EncryptedContentInfo;
import jit.asn1.pkcs.pkcs7.EnvelopedData;
import jit.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import jit.asn1.pkcs.pkcs7.RecipientInfo;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x509.X509Name;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import java.math.BigInteger;

public class EnvelopedDataParser {

	/**
	 * Handles the symmetric encryption and decryption of the content; the constructor builds it
	 * over the same Session this class uses.
	 */
	EncryptedDataParser encryptedDataParser = null;

	/**
	 * Generates content keys and wraps or unwraps them with the recipient's key pair.
	 */
	private Session session = null;

	public EnvelopedDataParser(Session session) {
		this.session = session;
		encryptedDataParser = new EncryptedDataParser(session);
	}

	/**
	 * 
	 * @param issuerAndSN
	 *            the issuer and serial number of the recipient
	 * @param keyEncryptionAlg
	 *            AlgorithmIdentifier of key encryption
	 * @param contentEncryptKey
	 *            content encrypt key with plaintext
	 * @param jrecipientPubKey
	 *            the public key of recipient
	 */
	public RecipientInfo generateRecipientInfo(IssuerAndSerialNumber issuerAndSN,
			AlgorithmIdentifier keyEncryptionAlg, byte[] contentEncryptKey, JKey jrecipientPubKey)
			throws Exception {
		// Both checks run before any encryption, so a missing argument never reaches the Session.
		if (keyEncryptionAlg == null) {
			throw new Exception("keyEncryptionAlg must not be null");
		}

		if (issuerAndSN == null) {
			throw new Exception("Issuer And SerialNumber must not be null");
		}

		byte[] encryptedKey = null;
		JMechanism mechanism = null;
		// The public key type picks the wrapping mechanism, RSA PKCS#1 or EC IES, and
		// keyEncryptionAlg must carry the OID that matches that type; for example, an RSA key
		// paired with ecEncryption throws.
		if (jrecipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY) {// RSA
			if (!keyEncryptionAlg.getObjectId().equals(PKCSObjectIdentifiers.rsaEncryption)) {
				throw new Exception("keyEncryptionAlg not match up to the keyEncryptKey");
			}
			mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
			encryptedKey = session.encrypt(mechanism, jrecipientPubKey, contentEncryptKey);
		} else if (jrecipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY) {// ECC
			if (!keyEncryptionAlg.getObjectId().equals(PKCSObjectIdentifiers.ecEncryption)) {
				throw new Exception("keyEncryptionAlg not match up to the keyEncryptKey");
			}
			mechanism = new JMechanism(Mechanism.JIT_CKM_EC_IES);
			encryptedKey = session.encrypt(mechanism, jrecipientPubKey, contentEncryptKey);
		}

		DEROctetString derEncryptedKey = new DEROctetString(encryptedKey);
		// The RecipientInfo is written with version 0; its issuer and serial number let the
		// receiver pick the certificate whose private key unwraps encryptedKey.
		RecipientInfo recipientInfo = new RecipientInfo(new DERInteger(0), issuerAndSN,
				keyEncryptionAlg, derEncryptedKey);

		return recipientInfo;
	}

	/**
	 * at first, the parameter, contentInfo, is plain text.
	 * 
	 * @param contentType
	 * @param contentEncryptionOID
	 * @param contentInfo
	 * @param contentEncryptKey
	 */
	public EncryptedContentInfo generateEncryptedContentInfo(DERObjectIdentifier contentType,
			DERObjectIdentifier contentEncryptionOID, byte[] contentInfo, JKey contentEncryptKey)
			throws Exception {
		if (contentType == null || contentEncryptionOID == null) {
			throw new Exception("contentType and contentEncryptionAlg must not be null");
		}

		// Accepts only DES-CBC, RC2-CBC and triple-DES-CBC, the same three OIDs that
		// generateEnvelopedData maps to key generation mechanisms.
		if (!contentEncryptionOID.equals(PKCSObjectIdentifiers.desCBCEncryption)
				&& !contentEncryptionOID.equals(PKCSObjectIdentifiers.rc2CBCEncryption)
				&& !contentEncryptionOID.equals(PKCSObjectIdentifiers.des3CBCEncryption)) {
			throw new Exception("not support the contentEncryptionOID:" + contentEncryptionOID.getId());
		}

		// 生成加密数据
		// 用生成的密钥对内容加密产生加密的消息，同时添加contentType和contentEncAlg以及加密后的消息内容到PKCS#7。
		return encryptedDataParser.generateEncryptedContentInfo(contentType, contentEncryptionOID, contentInfo,
				contentEncryptKey);
	}

	/**
	 * at first, the parameter, content, is plain text.
	 * 
	 * @param contentType
	 * @param content
	 * @param contentEncryptionOID
	 * @param recipientCert
	 */
	public EnvelopedData generateEnvelopedData(DERObjectIdentifier contentType,
			byte[] content, DERObjectIdentifier contentEncryptionOID, X509Cert recipientCert)
			throws Exception {
		// The content encryption OID selects the key generation mechanism, so any other OID fails
		// before a key is generated.
		JMechanism mechanism = null;
		if (contentEncryptionOID.equals(PKCSObjectIdentifiers.desCBCEncryption)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_DES_KEY_GEN);
		} else if (contentEncryptionOID.equals(PKCSObjectIdentifiers.rc2CBCEncryption)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_RC2_KEY_GEN);
		} else if (contentEncryptionOID.equals(PKCSObjectIdentifiers.des3CBCEncryption)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_DES3_KEY_GEN);
		} else {
			throw new Exception("unsupported content encryption OID"
					+ contentEncryptionOID.getId());
		}

		// 生成内容密钥
		JKey contentEncryptionKey = session.generateKey(mechanism, 0);

		// The raw key bytes are wrapped for the recipient, while the JKey object itself encrypts
		// the content; both come from the same generated key.
		byte[] bContentEncryptionKey = contentEncryptionKey.getKey();
		// 取出接收这的公钥
		SubjectPublicKeyInfo spki = recipientCert.getSubjectPublicKeyInfo();
		// Turns the certificate's SubjectPublicKeyInfo into a JKey whose type then decides between
		// RSA and ECC wrapping.
		SPKIParser spkiParser = new SPKIParser();
		JKey recipientPubKey = spkiParser.getPublicKey(spki);

		// 生成发行机构名称、序列号
		BigInteger sn = recipientCert.getSerialNumber();
		// The issuer and serial number identify the recipient; decodeEnvelop compares these same
		// two fields against the decrypting certificate.
		X509Name issuer = recipientCert.getIssuer();
		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(issuer, sn);

		// 生成密钥加密算法
		AlgorithmIdentifier keyEncryptionAlg = null;
		// 使用公钥加密内容加密密钥生成EncryptedKey,与发行机构名称，序列号，公钥加密算法一同添加到PKCS#7中。
		if (recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY) {
			// The key encryption OID is derived from the key type, so it always passes the
			// consistency check in generateRecipientInfo. For any other key type it stays null,
			// and generateRecipientInfo then throws.
			keyEncryptionAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
		} else if (recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY) {
			keyEncryptionAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.ecEncryption);
		}
		RecipientInfo recipientInfo = generateRecipientInfo(issuerAndSerialNumber,
				keyEncryptionAlg, bContentEncryptionKey, recipientPubKey);
		// 生成加密数据
		EncryptedContentInfo encryptedContentInfo = generateEncryptedContentInfo(contentType,
				contentEncryptionOID, content, contentEncryptionKey);

		// Assembles the RecipientInfo and the encrypted content into the final structure.
		return generateEnvelopedData(recipientInfo, encryptedContentInfo);
	}

	public EnvelopedData generateEnvelopedData(RecipientInfo recipientInfo,
			EncryptedContentInfo encryptedContentInfo) throws Exception {
		// Rejects null parts before any ASN.1 objects are built.
		if (recipientInfo == null || encryptedContentInfo == null) {
			throw new Exception("elements of EnvelopedData must not be null");
		}

		// --目前仅支持一个接收者
		DERSet recipientInfoSet = new DERSet(recipientInfo.getDERObject());
		// The recipient set holds exactly one RecipientInfo, and the EnvelopedData is written with
		// version 0.
		EnvelopedData envelopedData = new EnvelopedData(new DERInteger(0), recipientInfoSet,
				encryptedContentInfo);
		return envelopedData;
	}

	/**
	 * decode PKCS #7 enveloped data
	 * 
	 * @param envelopedData
	 * @param pfx
	 * @param pfxPwd
	 */
	public byte[] decodeEnvelop(EnvelopedData envelopedData, Pfx pfx, char[] pfxPwd)
			throws Exception {
		// 1、加密key（接收者的私钥）
		PKCS12Parser p12Parser = new PKCS12Parser();
		// The PFX is loaded, then decrypted with the password, before its private key and
		// certificates are read from the parser.
		p12Parser.load(pfx);
		p12Parser.decrypt(pfxPwd);
		JKey recipientPriKey = p12Parser.getPrivateKey();

		// 2、接收者证书
		X509Cert[] cert = p12Parser.getCertificates();
		// The first certificate in the PFX is treated as the recipient's certificate.
		X509Cert pubCert = cert[0];

		BigInteger sn = pubCert.getSerialNumber();
		X509Name issuer = pubCert.getIssuer();
		IssuerAndSerialNumber acturalRecipienter = new IssuerAndSerialNumber(issuer, sn);

		// 1、RecipientInfo
		ASN1Set recipientInfos = envelopedData.getRecipientInfos();

		// 2、RecipientInfo[]
		RecipientInfo recipientInfo[] = new RecipientInfo[recipientInfos.size()];
		// 3目前只支持一个接收方
		recipientInfo[0] = new RecipientInfo((ASN1Sequence) recipientInfos.getObjectAt(0));

		// Only the first RecipientInfo in the set is read and checked.
		IssuerAndSerialNumber recipienter = recipientInfo[0].getIssuerAndSerialNumber();

		// The issuer and serial number must match those of the decrypting certificate; a mismatch
		// throws before any decryption is attempted.
		if (!recipienter.equals(acturalRecipienter))
			throw new Exception("the recipienter cert is not suitable.");

		AlgorithmIdentifier keyEncryptAlg = recipientInfo[0].getKeyEncryptionAlgorithm();
		ASN1OctetString octetEncrptKey = recipientInfo[0].getEncryptedKey();

		byte[] encryptedKey = octetEncrptKey.getOctets();

		byte[] bContentEncryptKey = null;
		JMechanism mechanism = null;

		// The private key type picks the unwrapping mechanism and must agree with the key
		// encryption OID stored in the RecipientInfo; any key type other than RSA or ECC is
		// rejected.
		if (recipientPriKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY) {// RSA
			if (!keyEncryptAlg.getObjectId().equals(PKCSObjectIdentifiers.rsaEncryption)) {
				throw new Exception("wrong type of  keyEncryptKey");
			}
			mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
			bContentEncryptKey = session.decrypt(mechanism, recipientPriKey, encryptedKey);
		} else if (recipientPriKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY) {// ECC
			if (!keyEncryptAlg.getObjectId().equals(PKCSObjectIdentifiers.ecEncryption)) {
				throw new Exception("wrong type of  keyEncryptKey");
			}
			mechanism = new JMechanism(Mechanism.JIT_CKM_EC_IES);
			bContentEncryptKey = session.decrypt(mechanism, recipientPriKey, encryptedKey);
		} else {
			throw new Exception("unsupported type of recipientPriKey");
		}
		// The recovered bytes become a symmetric JKey. No cipher is chosen here; only the
		// EncryptedContentInfo and this key are passed on.
		JKey contentEncryptKey = new JKey(JKey.CKC_KEYTYPE_SYMMETRY, bContentEncryptKey);

		// 解密内容
		EncryptedContentInfo encryptedContentInfo = envelopedData.getEncryptedContentInfo();
		byte[] contentInfo = encryptedDataParser.decryptEncryptedContentInfo(encryptedContentInfo,
				contentEncryptKey);
		return contentInfo;
	}

	/**
	 * decode PKCS #7 enveloped data
	 * 
	 * @param envelopedData
	 * @param recipientCert
	 * @param recipientPriKey
	 */
	public byte[] decodeEnvelop(EnvelopedData envelopedData, X509Cert recipientCert,
			JKey recipientPriKey) throws Exception {

		// Follows the same steps as the PFX variant, but the caller supplies the certificate and
		// the private key directly, so no password is needed.
		BigInteger sn = recipientCert.getSerialNumber();
		X509Name issuer = recipientCert.getIssuer();
		IssuerAndSerialNumber acturalRecipienter = new IssuerAndSerialNumber(issuer, sn);

		// 1、RecipientInfo
		ASN1Set recipientInfos = envelopedData.getRecipientInfos();

		// 2、RecipientInfo[]
		RecipientInfo recipientInfo[] = new RecipientInfo[recipientInfos.size()];
		// 3目前只支持一个接收方
		recipientInfo[0] = new RecipientInfo((ASN1Sequence) recipientInfos.getObjectAt(0));

		IssuerAndSerialNumber recipienter = recipientInfo[0].getIssuerAndSerialNumber();

		if (!recipienter.equals(acturalRecipienter))
			throw new Exception("the recipienter cert is not suitable.");

		AlgorithmIdentifier keyEncryptAlg = recipientInfo[0].getKeyEncryptionAlgorithm();
		ASN1OctetString octetEncrptKey = recipientInfo[0].getEncryptedKey();

		byte[] encryptedKey = octetEncrptKey.getOctets();

		byte[] bContentEncryptKey = null;
		JMechanism mechanism = null;

		if (recipientPriKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY) {// RSA
			if (!keyEncryptAlg.getObjectId().equals(PKCSObjectIdentifiers.rsaEncryption)) {
				throw new Exception("wrong type of  keyEncryptKey");
			}
			mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
			bContentEncryptKey = session.decrypt(mechanism, recipientPriKey, encryptedKey);
		} else if (recipientPriKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY) {// ECC
			if (!keyEncryptAlg.getObjectId().equals(PKCSObjectIdentifiers.ecEncryption)) {
				throw new Exception("wrong type of  keyEncryptKey");
			}
			mechanism = new JMechanism(Mechanism.JIT_CKM_EC_IES);
			bContentEncryptKey = session.decrypt(mechanism, recipientPriKey, encryptedKey);
		} else {
			throw new Exception("unsupported type of recipientPriKey");
		}
		JKey contentEncryptKey = new JKey(JKey.CKC_KEYTYPE_SYMMETRY, bContentEncryptKey);

		// 解密内容
		EncryptedContentInfo encryptedContentInfo = envelopedData.getEncryptedContentInfo();
		byte[] contentInfo = encryptedDataParser.decryptEncryptedContentInfo(encryptedContentInfo,
				contentEncryptKey);
		return contentInfo;
	}

	// 生成pkcs#7
	public ContentInfo generateEnvelopedDataContent(EnvelopedData envelopData) {
		// Tags the EnvelopedData with the envelopedData content type so it can be encoded as a
		// PKCS #7 message.
		return new ContentInfo(PKCSObjectIdentifiers.envelopedData, envelopData);
	}

	/**
	 * get the instance of ASN1Sequence EnvelopedData
	 * 
	 * @param contentInfo
	 */
	public EnvelopedData getEnvelopedDataFromContentInfo(ContentInfo contentInfo)
			throws Exception {

		// Rejects any other content type before the content is parsed.
		if (!contentInfo.getContentType().equals(PKCSObjectIdentifiers.envelopedData)) {
			throw new Exception("content type is not EnvelopedData");
		}

		return EnvelopedData.getInstance(contentInfo.getContent());
	}

}
