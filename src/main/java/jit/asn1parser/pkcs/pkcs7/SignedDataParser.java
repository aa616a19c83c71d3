/*
 * Builds and checks PKCS#7 SignedData structures, running every digest, signature and key
 * operation through one cryptographic Session. The generateSignedData overloads get the signer's
 * private key and certificate, either from a PKCS#12 Pfx or from a key plus the first certificate
 * of a supplied set. They pick the signature OID from the digest OID and the key type, then call
 * generateSignerInfo, which wraps a single signature in a SignerInfo. Verification runs the other
 * way: verifySignedData takes the first SignerInfo and passes it to verifySignerInfo, which
 * matches issuer and serial against the certificate and checks the signature. RSA signatures are a
 * PKCS#1 private-key encryption of a DER DigestInfo built by generateDigestInfo, while ECC
 * signatures use the session's sign and verify calls.
 */
package jit.asn1parser.pkcs.pkcs7;

import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Set;
import jit.asn1.DEREncodable;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERInteger;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERSet;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.DigestedData;
import jit.asn1.pkcs.pkcs7.EncryptedData;
import jit.asn1.pkcs.pkcs7.EnvelopedData;
import jit.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import jit.asn1.pkcs.pkcs7.SignedAndEnvelopedData;
import jit.asn1.pkcs.pkcs7.SignedData;
import jit.asn1.pkcs.pkcs7.SignerInfo;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.DigestInfo;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x509.X509CertificateStructure;
import jit.asn1.x509.X509Name;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509Cert;
import jit.cryptolib.toolkit.Crypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import java.math.BigInteger;

/**
 * Holds no state except the session, so one instance can serve repeated generate and verify calls
 * while that session stays usable.
 */
public class SignedDataParser {
	/**
	 * Set only by the constructor; every digest, sign, encrypt, decrypt and verify call in the
	 * class goes through it, so it must not be null.
	 */
	private Session session = null;

	public SignedDataParser(Session _session) {
		this.session = _session;
	}

	/**
	 * 
	 * @param data
	 *            the content which will be signed
	 * @param sn
	 *            the IssuerAndSerialNumber of signer
	 * @param jPriKey
	 *            the Private Key of signer
	 * @param sigId
	 *            the oid of signature algorithm: RSA: md2WithRSAEncryption,
	 *            md5WithRSAEncryption, sha1WithRSAEncryption EC:
	 *            sha1WithECEncryption
	 * @return SignerInfo
	 * @throws Exception
	 */
	public SignerInfo generateSignerInfo(byte[] data, IssuerAndSerialNumber sn, JKey jPriKey, DERObjectIdentifier sigId)
			throws Exception {
		// Only sn is checked here; jPriKey and sigId are dereferenced below without a check, so
		// they must not be null either.
		if (sn == null) {
			throw new Exception(
					"SignedDataParser(generateSignerInfo): SignedDataParser(generateSignerInfo): IssuerAndSerialNumber must not be null.");
		}

		Mechanism digestM = null;
		Mechanism cryptoM = null;
		AlgorithmIdentifier digestAlg = null;
		AlgorithmIdentifier digestEncryptionAlg = null;
		byte[] hashcode = null;
		byte[] signature = null;
		// On the RSA path the digest follows from the signature OID, and the signature is the
		// private-key PKCS#1 encryption of the encoded DigestInfo, not a session sign call; for
		// example sha1WithRSAEncryption gives digestAlg sha1 and a DigestInfo holding the SHA-1
		// hash of data.
		if (jPriKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY) {
			cryptoM = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
			// Only the bare rsaEncryption OID is stored, not the combined signature OID;
			// verifySignerInfo rebuilds both mechanisms from this value together with
			// digestAlgorithm.
			digestEncryptionAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);

			if (sigId.equals(PKCSObjectIdentifiers.md2WithRSAEncryption)) {
				digestM = new JMechanism(Mechanism.JIT_CKM_MD2);
				digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.md2);
			} else if (sigId.equals(PKCSObjectIdentifiers.md5WithRSAEncryption)) {
				digestM = new JMechanism(Mechanism.JIT_CKM_MD5);
				digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5);
			} else if (sigId.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)) {
				digestM = new JMechanism(Mechanism.JIT_CKM_SHA_1);
				digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1);
			} else {
				throw new Exception("SignedDataParser(generateSignerInfo): " + "not support signature algorithm:"
						+ sigId.getId() + " in RSA mod.");
			}
			// verifySignerInfo recomputes these same DigestInfo bytes from the data and compares
			// them with the decrypted signature, so both sides must build the DigestInfo through
			// generateDigestInfo.
			DigestInfo di = generateDigestInfo(digestM, data);
			hashcode = Parser.writeDERObj2Bytes(di.getDERObject());
			signature = session.encrypt(cryptoM, jPriKey, hashcode);
		} else if (jPriKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY) {
			// The ECC path accepts only sha1WithECEncryption; the SHA1-with-ECDSA mechanism hashes
			// data itself, so digestM only decides digestAlg and is never used to compute
			// anything.
			cryptoM = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
			digestEncryptionAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.ecEncryption);

			if (sigId.equals(PKCSObjectIdentifiers.sha1WithECEncryption)) {
				digestM = new JMechanism(Mechanism.JIT_CKM_SHA_1);
				digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1);
			} else {
				throw new Exception("SignedDataParser(generateSignerInfo): " + "not support signature algorithm:"
						+ sigId.getId() + " in ECC mod.");
			}
			signature = session.sign(cryptoM, jPriKey, data);
			// The raw session signature is re-encoded by Crypto.encodeECDSASignature;
			// verifySignerInfo applies Crypto.decodeECCSignature before verifying, so the two
			// helpers must stay matched.
			signature = Crypto.encodeECDSASignature(signature);
		} else {
			throw new Exception("SignedDataParser(generateSignerInfo): " + "the priKey type neither RSA nor ECC.");
		}

		DEROctetString derO = new DEROctetString(signature);
		// Version 1 with null authenticated and unauthenticated attributes, so the signature
		// covers the content bytes directly rather than a set of signed attributes.
		DERInteger version = new DERInteger(1);
		return new SignerInfo(version, sn, digestAlg, null, digestEncryptionAlg, derO, null);
	}

	/**
	 * Verify the signature in signerInfo over data with the public key of pubCert.
	 * 
	 * @param data
	 *            the signed content
	 * @param signerInfo
	 *            the SignerInfo to verify
	 * @param pubCert
	 *            the signer's certificate
	 * @return true if the signature is valid
	 * @throws Exception
	 */
	public boolean verifySignerInfo(byte[] data, SignerInfo signerInfo, X509Cert pubCert) throws Exception {
		// The signer must be identified by this certificate: its issuer and serial are rebuilt
		// into an IssuerAndSerialNumber that must equal the SignerInfo's. A mismatch throws
		// instead of returning false, so a wrong certificate is reported differently from a bad
		// signature.
		SubjectPublicKeyInfo spki = pubCert.getSubjectPublicKeyInfo();
		SPKIParser spkiParser = new SPKIParser();
		JKey pubKey = spkiParser.getPublicKey(spki);
		BigInteger sn = pubCert.getSerialNumber();
		X509Name issuer = pubCert.getIssuer();
		IssuerAndSerialNumber acturalIssuerAndSN = new IssuerAndSerialNumber(issuer, sn);
		IssuerAndSerialNumber issuerAndSN = signerInfo.getIssuerAndSerialNumber();
		if (!acturalIssuerAndSN.equals(issuerAndSN)) {
			throw new Exception("SignedDataParser(verifySignerInfo): the IssuerAndSerialNubmer of signer Cert "
					+ "is not suitable.");
		}

		Mechanism cryptoM = null;
		Mechanism digestM = null;
		// The digest and encryption OIDs are mapped separately, accepting the same three digests
		// and two key algorithms that generateSignerInfo emits; anything else throws before any
		// crypto work is done.
		DERObjectIdentifier digestId = signerInfo.getDigestAlgorithm().getObjectId();
		if (digestId.equals(PKCSObjectIdentifiers.md2)) {
			digestM = new JMechanism(Mechanism.JIT_CKM_MD2);
		} else if (digestId.equals(PKCSObjectIdentifiers.md5)) {
			digestM = new JMechanism(Mechanism.JIT_CKM_MD5);
		} else if (digestId.equals(PKCSObjectIdentifiers.sha1)) {
			digestM = new JMechanism(Mechanism.JIT_CKM_SHA_1);
		} else {
			throw new Exception("SignedDataParser(verifySignerInfo):not support DigestMessage algorithm:"
					+ String.valueOf(digestId.getId()));
		}
		DERObjectIdentifier encryptionId = signerInfo.getDigestEncryptionAlgorithm().getObjectId();
		if (encryptionId.equals(PKCSObjectIdentifiers.rsaEncryption)) {
			cryptoM = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
		} else if (encryptionId.equals(PKCSObjectIdentifiers.ecEncryption)) {
			cryptoM = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
		} else {
			throw new Exception("SignedDataParser(verifySignerInfo):not support encryption algorithm:"
					+ String.valueOf(encryptionId.getId()));
		}
		byte[] signature = signerInfo.getEncryptedDigest().getOctets();
		// Besides the OID mapping, the certificate's key type must agree with the encryption OID;
		// for example an ECC certificate paired with a SignerInfo that says rsaEncryption throws
		// the "not consistent" exception.
		if (pubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY) {
			if (cryptoM.getMechanismType() != Mechanism.JIT_CKM_RSA_PKCS) {
				throw new Exception("SignedDataParser(verifySignerInfo):the Key type is not consistent "
						+ "with the encryption algorithm.");
			}

			// Decrypting with the public key recovers the signed DigestInfo bytes, which are
			// compared byte for byte with a freshly built one, so a different digest OID encoding
			// or hash value yields false.
			byte[] decryptedSig = session.decrypt(cryptoM, pubKey, signature);
			DigestInfo dif = generateDigestInfo(digestM, data);
			byte[] b_dif = Parser.writeDERObj2Bytes(dif.getDERObject());
			return (Crypto.isEqualArray(decryptedSig, b_dif));
		} else if (pubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY) {
			if (cryptoM.getMechanismType() != Mechanism.JIT_CKM_SHA1_EC_DSA) {
				throw new Exception("SignedDataParser(verifySignerInfo):the Key type is not consistent "
						+ "with the encryption algorithm.");
			}

			// digestM chosen above plays no part on this path; the mechanism always hashes with
			// SHA-1 whatever the SignerInfo's digest OID says.
			signature = Crypto.decodeECCSignature(signature);
			return (session.verifySign(cryptoM, pubKey, data, signature));
		} else {
			throw new Exception("SignedDataParser(verifySignerInfo):the priKey "
					+ "type neither RSA nor ECC.");
		}
	}

	/**
	 * Generate SignedData with signerInfo contained
	 * 
	 * @param withContent
	 *            if true,contentInfo will contain content
	 * @param sourceData
	 *            the content which will be signed
	 * @param digestAlg
	 *            the oid of the digest algorithm,please refer to
	 *            PKCSObjectIdentifiers's following fields: PKCSObjectIdentifiers.md2
	 *            PKCSObjectIdentifiers.md5 PKCSObjectIdentifiers.sha1 cann't
	 *            support PKCSObjectIdentifiers.sha384PKCSObjectIdentifiers.sha512
	 *            must coincide with the signature algorithm of the Cert. for
	 *            example if the digestAlg = sha1, the sig algorithm should be one of
	 *            follows: RSA:PKCSObjectIdentifiers.sha1WithRSAEncryption
	 *            EC:PKCSObjectIdentifiers.sha1WithECEncryption
	 * @param signerPfx
	 *            the Pfx which contain the Signer's PrivKey, PubCert etc.
	 * @param pfxPwd
	 *            the password of the content in pfx
	 * @param x509certs
	 *            it can be null; if given, pleas contain the signer's pubCert,
	 *            which can be server for other's verifying.
	 * @param crls
	 *            it can be null
	 * @return SignedData
	 * @throws Exception
	 */
	public SignedData generateSignedData(boolean withContent, byte[] sourceData, DERObjectIdentifier digestAlg,
			Pfx signerPfx, char[] pfxPwd, ASN1Set x509certs, ASN1Set crls) throws Exception {
		// Fixes the content type to data and forwards everything else unchanged.
		return generateSignedData(withContent, PKCSObjectIdentifiers.data, sourceData, digestAlg, signerPfx, pfxPwd,
				x509certs, crls);
	}

	public SignedData generateSignedData(boolean withContent, byte[] sourceData, DERObjectIdentifier digestAlg,
			Pfx signerPfx, char[] pfxPwd) throws Exception {
		// Same as above, but passes no certificates or CRLs, so the result embeds neither.
		return generateSignedData(withContent, PKCSObjectIdentifiers.data, sourceData, digestAlg, signerPfx, pfxPwd,
				null, null);
	}

	/** Generate SignedData with signerInfo contained */
	public SignedData generateSignedData(boolean withContent, DERObjectIdentifier contentType, byte[] sourceData,
			DERObjectIdentifier digestAlg, Pfx signerPfx, char[] pfxPwd, ASN1Set x509certs, ASN1Set crls)
			throws Exception {
		// Parse Pfx
		PKCS12Parser p12Parser = new PKCS12Parser();
		// load must come before decrypt, and both must run before the key and certificates can be
		// read; only certStru[0] is taken as the signer's certificate, so the Pfx must list it
		// first.
		p12Parser.load(signerPfx);
		p12Parser.decrypt(pfxPwd);
		JKey jPriKey = p12Parser.getPrivateKey();
		X509Cert[] certStru = p12Parser.getCertificates();
		X509Cert cert = certStru[0];

		BigInteger sn = cert.getSerialNumber();
		X509Name issuer = cert.getIssuer();
		IssuerAndSerialNumber issuerAndSN = new IssuerAndSerialNumber(issuer, sn);
		// 0 means RSA and 1 means ECC; the value is used only to choose sigId below.
		int keyType;
		if (jPriKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY) {
			keyType = 0;
		} else if (jPriKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY) {
			keyType = 1;
		} else {
			throw new Exception("SignerDataParser(generateSignedData):" + "the priKey type neither RSA nor ECC.");
		}
		DERInteger version = new DERInteger(1);
		DEREncodableVector derV = new DEREncodableVector();
		// digestAlgorithms lists just the one digest OID because exactly one SignerInfo is
		// produced.
		derV.add(new AlgorithmIdentifier(digestAlg));
		DERSet digestAlgorithms = new DERSet(derV);
		DEROctetString derO = new DEROctetString(sourceData);
		ContentInfo contentInfo = null;

		if (withContent) {
			// For data and TSTInfo the content is wrapped as an OCTET STRING; any other type is
			// parsed back from sourceData, which must then be a valid DER encoding.
			contentInfo = new ContentInfo(contentType, isOctetContent(contentType) ? derO : Parser.writeBytes2DERObj(sourceData));
		} else {
			// Without content only the type is carried, so the signature is detached and must be
			// checked with the verifySignedData overload that takes the content bytes.
			contentInfo = new ContentInfo(contentType, null);
		}
		// Maps the digest OID to a signature OID for the key type; for example md5 with an RSA key
		// gives md5WithRSAEncryption, while md5 with an ECC key throws.
		DERObjectIdentifier sigId = null;
		if (keyType == 0) {
			if (digestAlg.equals(PKCSObjectIdentifiers.md2)) {
				sigId = PKCSObjectIdentifiers.md2WithRSAEncryption;
			} else if (digestAlg.equals(PKCSObjectIdentifiers.md5)) {
				sigId = PKCSObjectIdentifiers.md5WithRSAEncryption;
			} else if (digestAlg.equals(PKCSObjectIdentifiers.sha1)) {
				sigId = PKCSObjectIdentifiers.sha1WithRSAEncryption;
			} else {
				throw new Exception("SignerDataParser(generateSignedData):" + "not support digest algorithm:"
						+ digestAlg.getId() + " in RSA signature.");
			}
		} else {
			if (digestAlg.equals(PKCSObjectIdentifiers.sha1)) {
				sigId = PKCSObjectIdentifiers.sha1WithECEncryption;
			} else {
				throw new Exception("SignerDataParser(generateSignedData):" + "not support digest algorithm:"
						+ digestAlg.getId() + " in ECC signature.");
			}
		}

		// The signature covers the raw sourceData bytes, the same bytes verifySignedData later
		// recovers through isOctetContent or DER re-encoding.
		SignerInfo signerInfo = generateSignerInfo(sourceData, issuerAndSN, jPriKey, sigId);

		derV = new DEREncodableVector();
		derV.add(signerInfo);
		DERSet signerInfos = new DERSet(derV);

		return new SignedData(version, digestAlgorithms, contentInfo, x509certs, crls, signerInfos);
	}

	/** Generate SignedData with signerInfo contained */
	public SignedData generateSignedData(boolean withContent, DERObjectIdentifier contentType, byte[] sourceData,
			DERObjectIdentifier digestAlg, JKey jPriKey, ASN1Set x509certs, ASN1Set crls) throws Exception {

		// The signer identity comes from the first certificate in x509certs, which is also
		// embedded in the result, so the set is required and null throws below. The key is not
		// checked against that certificate here.
		if (x509certs != null) {
			X509CertificateStructure certStruc = X509CertificateStructure.getInstance(x509certs.getObjectAt(0));
			X509Cert cert = new X509Cert(certStruc);
			BigInteger sn = cert.getSerialNumber();
			X509Name issuer = cert.getIssuer();
			IssuerAndSerialNumber issuerAndSN = new IssuerAndSerialNumber(issuer, sn);
			int keyType;
			if (jPriKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY) {
				keyType = 0;
			} else if (jPriKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY) {
				keyType = 1;
			} else {
				throw new Exception("the priKey type neither RSA nor ECC.");
			}
			DERInteger version = new DERInteger(1);
			DEREncodableVector derV = new DEREncodableVector();
			derV.add(new AlgorithmIdentifier(digestAlg));
			DERSet digestAlgorithms = new DERSet(derV);
			DEROctetString derO = new DEROctetString(sourceData);
			ContentInfo contentInfo = null;

			if (withContent) {
				// Same content rule as the Pfx overload: octets for data and TSTInfo, a parsed DER
				// object otherwise.
				contentInfo = new ContentInfo(contentType, isOctetContent(contentType) ? derO : Parser.writeBytes2DERObj(sourceData));
			} else {
				contentInfo = new ContentInfo(contentType, null);
			}
			DERObjectIdentifier sigId = null;
			// Same digest-to-signature mapping as the Pfx overload, differing only in its
			// exception messages.
			if (keyType == 0) {
				if (digestAlg.equals(PKCSObjectIdentifiers.md2)) {
					sigId = PKCSObjectIdentifiers.md2WithRSAEncryption;
				} else if (digestAlg.equals(PKCSObjectIdentifiers.md5)) {
					sigId = PKCSObjectIdentifiers.md5WithRSAEncryption;
				} else if (digestAlg.equals(PKCSObjectIdentifiers.sha1)) {
					sigId = PKCSObjectIdentifiers.sha1WithRSAEncryption;
				} else {
					throw new Exception(
							"not support digest algorithm:" + digestAlg.getId() + " in RSA signature.");
				}
			} else {
				if (digestAlg.equals(PKCSObjectIdentifiers.sha1)) {
					sigId = PKCSObjectIdentifiers.sha1WithECEncryption;
				} else {
					throw new Exception("not support " + "digest algorithm:" + digestAlg.getId() + " in ECC signature.");
				}
			}

			SignerInfo signerInfo = generateSignerInfo(sourceData, issuerAndSN, jPriKey, sigId);

			derV = new DEREncodableVector();
			derV.add(signerInfo);
			DERSet signerInfos = new DERSet(derV);

			return new SignedData(version, digestAlgorithms, contentInfo, x509certs, crls, signerInfos);
		} else {
			throw new Exception("SignedDataParser(generateSignedData): " + "the X509Certs mustn't be null.");
		}
	}

	/**
	 * The content type comes from the runtime class of contentObj; anything other than the five
	 * PKCS#7 classes is treated as data.
	 */
	public SignedData generateSignedData(boolean withContent, DEREncodable contentObj, DERObjectIdentifier digestAlg,
			Pfx signerPfx, char[] pfxPwd, ASN1Set x509certs, ASN1Set crls) throws Exception {
		DERObjectIdentifier contentType = null;
		if (contentObj instanceof SignedData) {
			contentType = PKCSObjectIdentifiers.signedData;
		} else if (contentObj instanceof EnvelopedData) {
			contentType = PKCSObjectIdentifiers.envelopedData;
		} else if (contentObj instanceof SignedAndEnvelopedData) {
			contentType = PKCSObjectIdentifiers.signedAndEnvelopedData;
		} else if (contentObj instanceof DigestedData) {
			contentType = PKCSObjectIdentifiers.digestedData;
		} else if (contentObj instanceof EncryptedData) {
			contentType = PKCSObjectIdentifiers.encryptedData;
		} else { // otherwise
			contentType = PKCSObjectIdentifiers.data;
		}

		byte[] sourceData = null;
		if (contentType.equals(PKCSObjectIdentifiers.data)) {
			// For data the object is cast to ASN1OctetString, so any other unlisted object type
			// throws a ClassCastException here.
			sourceData = ((ASN1OctetString) contentObj).getOctets();
		} else {
			// Nested PKCS#7 content is signed over its DER encoding, which the delegated overload
			// parses back into an object when withContent is true.
			sourceData = Parser.writeDERObj2Bytes(contentObj.getDERObject());
		}

		return generateSignedData(withContent, contentType, sourceData, digestAlg, signerPfx, pfxPwd, x509certs, crls);
	}

	public ContentInfo generateSignedDataContent(SignedData signedData) {
		// Wraps the structure under the signedData content type so it can be nested or written out
		// as a ContentInfo.
		return new ContentInfo(PKCSObjectIdentifiers.signedData, signedData);
	}

	public SignedData getSignedDataFromContentInfo(ContentInfo contentInfo) throws Exception {
		// Only a signedData content type is accepted; getInstance converts the content object into
		// a SignedData.
		if (contentInfo.getContentType().equals(PKCSObjectIdentifiers.signedData)) {
			return SignedData.getInstance(contentInfo.getContent());
		} else {
			throw new Exception("the content type is not SignedData.");
		}
	}

	/**
	 * Verify the first signer of signedData against the content it carries.
	 * 
	 * @param signedData
	 *            the SignedData containing the content
	 * @param pubCert
	 *            the signer's certificate
	 * @return true if the signature is valid
	 * @throws Exception
	 */
	public boolean verifySignedData(SignedData signedData, X509Cert pubCert) throws Exception {
		// Recovers the signed bytes the same way generation produced them, as octets for data and
		// TSTInfo or a DER re-encoding otherwise. Content must be attached, because detached
		// content is not present here.
		ContentInfo contentInfo = signedData.getContentInfo();
		byte[] sourceData = null;

		if (isOctetContent(contentInfo.getContentType())) {
			sourceData = ((ASN1OctetString) contentInfo.getContent()).getOctets();
		} else {
			sourceData = Parser.writeDERObj2Bytes(contentInfo.getContent().getDERObject());
		}

		ASN1Set aset = signedData.getSignerInfos();
		// Only the first SignerInfo is checked; any further signers are ignored, and an empty set
		// fails at getObjectAt.
		SignerInfo signerInfo = SignerInfo.getInstance(aset.getObjectAt(0));
		return verifySignerInfo(sourceData, signerInfo, pubCert);
	}

	/**
	 * Verify the first signer of signedData against detached content.
	 * 
	 * @param signedData
	 *            the SignedData holding the signer infos
	 * @param content
	 *            the signed content
	 * @param pubCert
	 *            the signer's certificate
	 * @return true if the signature is valid
	 * @throws Exception
	 */
	public boolean verifySignedData(SignedData signedData, byte[] content, X509Cert pubCert) throws Exception {
		// The same first-signer check, with the content supplied by the caller, as needed for
		// signatures generated with withContent false.
		ASN1Set aset = signedData.getSignerInfos();
		SignerInfo signerInfo = SignerInfo.getInstance(aset.getObjectAt(0));
		return verifySignerInfo(content, signerInfo, pubCert);
	}

	/**
	 * Both RSA signing and RSA verification build their DigestInfo here, so the encodings match
	 * exactly: the mechanism type picks the digest OID, written with explicit null parameters, and
	 * the session hash is wrapped with it. For example JIT_CKM_SHA_1 gives the sha1 OID and a
	 * 20-byte SHA-1 hash.
	 */
	public DigestInfo generateDigestInfo(Mechanism digestM, byte[] data) throws Exception {
		AlgorithmIdentifier algId = null;
		int mType = digestM.getMechanismType();
		if (mType == Mechanism.JIT_CKM_MD2) {
			algId = new AlgorithmIdentifier(PKCSObjectIdentifiers.md2, null);
		} else if (mType == Mechanism.JIT_CKM_MD5) {
			algId = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5, null);
		} else if (mType == Mechanism.JIT_CKM_SHA_1) {
			algId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1, null);
		} else {
			throw new Exception("SignedDataParser(generateDigestInfo): "
					+ "Not Support MessageDigest Algorithm:" + digestM.getMechanismType());
		}

		byte[] hashcode = session.digest(digestM, data);
		return new DigestInfo(algId, hashcode);
	}

	/** data and TSTInfo are carried as octets; any other content type is the nested object itself */
	private static boolean isOctetContent(DERObjectIdentifier contentType) {
		// Decides whether content is carried as raw octets or as a nested object, a rule shared by
		// generation and verification.
		return contentType.equals(PKCSObjectIdentifiers.data)
				|| contentType.equals(PKCSObjectIdentifiers.id_ct_TSTInfo);
	}
}
