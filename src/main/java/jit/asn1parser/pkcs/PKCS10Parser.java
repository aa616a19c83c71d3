/*
 * Builds and reads PKCS#10 certification requests, using one crypto Session for every digest,
 * signature and key operation. A request is put together in steps: generateSPKI turns the public
 * key into a SubjectPublicKeyInfo, the generateAttributes_* methods build attribute entries,
 * generateCertRequestInfo combines them, generateSignature signs the data it is given, and
 * generateCertRequest assembles the result. getCertRequestContent verifies the signature over the
 * DER of the request info, using the key taken from the request itself. Only after that check
 * passes does it return the subject, the key info and the attributes. parserAttributes then splits
 * the attributes into password, temporary public key and old certificate serial by their position
 * in the set.
 */
package jit.asn1parser.pkcs;

import java.util.Vector;

import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERPrintableString;
import jit.asn1.DERSequence;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs10.CertificationRequest;
import jit.asn1.pkcs.pkcs10.CertificationRequestInfo;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.RSAPublicKeyStructure;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x509.X509Name;
import jit.asn1.x9.X9ECParameters;
import jit.asn1parser.Parser;
import jit.asn1parser.x509.SPKIParser;
import jit.crypto.CipherParameters;
import jit.crypto.params.ECDomainParameters;
import jit.crypto.params.ECPublicKeyParameters;
import jit.crypto.params.RSAKeyParameters;
import jit.cryptolib.toolkit.Crypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;

public class PKCS10Parser
{
	/**
	 * Shared by every signing, digest and verification path; it is never checked, so it must be
	 * non-null before any of them runs.
	 */
	private Session session = null;
	//Double Certs temporary public key Request Attribute
	public static final DERObjectIdentifier OID_PKCS9_63 = new DERObjectIdentifier("1.2.840.113549.1.9.63");
	//Old Certificate SN Request Attribute
	public static final DERObjectIdentifier OID_PKCS9_62 = new DERObjectIdentifier("1.2.840.113549.1.9.62");
	public PKCS10Parser(Session session)
	{
		this.session = session;
	}
	
	/**
	 * The element order of attributes matters to parserAttributes: challenge password first,
	 * temporary public key second, old certificate serial third.
	 */
	public CertificationRequestInfo generateCertRequestInfo(X509Name subject,SubjectPublicKeyInfo spki,
			ASN1Set attributes)
	{
		return new CertificationRequestInfo(subject,spki,attributes);
	}
	
	/**
	 * signature must cover the DER of cri, because getCertRequestContent verifies against exactly
	 * that encoding. That method accepts only the three RSA ids and sha1WithECEncryption for
	 * algId.
	 */
	public CertificationRequest generateCertRequest(CertificationRequestInfo cri,
													AlgorithmIdentifier algId,DERBitString signature)
	{
		return new CertificationRequest(cri,algId,signature);
	}
	
	/**
	 * Produces a PKCS#1-style RSA signature by hand: hash the data with the digest implied by
	 * sigId, wrap the hash in a DigestInfo, then apply the raw RSA PKCS mechanism with the private
	 * key. Only sha1, md2 and md5 with RSA are accepted; any other id throws before the session is
	 * used.
	 */
	private DERBitString generateRSASignature(byte[]data,JKey prvKey,DERObjectIdentifier sigId)
			throws Exception
	{
		AlgorithmIdentifier digestAlg = null;
		Mechanism digestM = null;
		Mechanism cryptoM = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);	

		if(sigId.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption))
		{
			digestM = new JMechanism(Mechanism.JIT_CKM_SHA_1);
			digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1);
		}
		else if(sigId.equals(PKCSObjectIdentifiers.md2WithRSAEncryption))
		{
			digestM = new JMechanism(Mechanism.JIT_CKM_MD2);
			digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.md2);
		}
		else if(sigId.equals(PKCSObjectIdentifiers.md5WithRSAEncryption))
		{
			digestM = new JMechanism(Mechanism.JIT_CKM_MD5);
			digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5);
		}
		else
			throw new Exception("the signatrue algrothem:"+sigId.getId()+
					" can't use in RSA signatrue mod.");
		
		byte[] digest_data = session.digest(digestM, data);
		
		// DigestInfo ::= SEQUENCE { digestAlgorithm, digest }
		DEROctetString derO = new DEROctetString(digest_data);
		DEREncodableVector derV = new DEREncodableVector();
		derV.add(digestAlg);
		derV.add(derO);
		DERSequence derS = new DERSequence(derV);
		// The DigestInfo DER is what gets signed, not the bare hash. getCertRequestContent decodes
		// this same structure after decrypting with the public key and reads the hash algorithm
		// from it.
		byte[]digestInfo = Parser.writeDERObj2Bytes(derS);
		// Encrypting with the private key under the PKCS mechanism is the signing step; the result
		// is the raw signature bytes.
		byte[]signature = session.encrypt(cryptoM, prvKey, digestInfo);
		return new DERBitString(signature);
	}
	
	/**
	 * EC signing supports only SHA-1 with ECDSA. The session hashes and signs in one call, so no
	 * DigestInfo is built here.
	 */
	private DERBitString genrateECCSignatrue(byte[]data,JKey prvKey,DERObjectIdentifier sigId)
					throws Exception
	{
		if(!sigId.equals(PKCSObjectIdentifiers.sha1WithECEncryption))
			throw new Exception("The MessageDigest algorithm in ECC Signature must be SHA1.");
		
		Mechanism sigM = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
		byte[]signature = session.sign(sigM, prvKey, data);
		// The session's output is re-encoded by Crypto.encodeECDSASignature; getCertRequestContent
		// reverses this with Crypto.decodeECCSignature before verifying.
		signature = Crypto.encodeECDSASignature(signature);
		return new DERBitString(signature);
	}
	
	/**
	 * Dispatches on the private key type, and sigId must also fit that type. For example, an RSA
	 * key with sha1WithECEncryption throws inside generateRSASignature.
	 */
	public DERBitString generateSignature(byte[]data,JKey jPriKey,DERObjectIdentifier sigId)
			throws Exception
	{
		if(jPriKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY)
			return generateRSASignature(data,jPriKey,sigId);
		else if (jPriKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY)
			return genrateECCSignatrue(data,jPriKey,sigId);
		else
			throw new Exception("PKCS10Parser: can't generate signature with keyType:"+
					jPriKey.getKeyType());
	}
	
	/**
	 * Delegates to SPKIParser with selector 1 for RSA public keys and 2 for ECC public keys;
	 * private keys or any other type throw.
	 */
	public SubjectPublicKeyInfo generateSPKI(JKey jPubKey)throws Exception
	{
		SPKIParser spkiParser = new SPKIParser();
		if (jPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY)
			return spkiParser.generateSPKI(1, jPubKey);
		else if (jPubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY)
			return spkiParser.generateSPKI(2, jPubKey);
		else
			throw new Exception("can not generateSPKI with keyType :"+jPubKey.getKeyType());
	}
	
	//Attributes Generate for Double Certs Mod.
	public DERObject generateAttributes_2certs(JKey tmpPubKey)throws Exception
	{
		DERInteger version = null;
		DEREncodableVector derV = new DEREncodableVector();
		// The version integer tells parserAttributes_2certs how the key is encoded: 1 means a bare
		// RSAPublicKey structure, 256 a full SubjectPublicKeyInfo. Any non-RSA key takes the 256
		// branch, where generateSPKI throws unless the key is an ECC public key.
		if (tmpPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY)
		{
			version = new DERInteger(1);
			RSAKeyParameters rsaPubKey = (RSAKeyParameters) Parser.conver2CipherParam(tmpPubKey);
			RSAPublicKeyStructure keyStructure = new RSAPublicKeyStructure(
					rsaPubKey.getModulus(), rsaPubKey.getExponent());
			derV.add(version);
			derV.add(new DEROctetString(keyStructure));
		}
		else
		{
			version = new DERInteger(256);
			SubjectPublicKeyInfo eccSpki = generateSPKI(tmpPubKey);
			derV.add(version);
			derV.add(new DEROctetString(eccSpki));
		}
		// The result is SEQUENCE { OID_PKCS9_63, OCTET STRING holding the DER of SEQUENCE {
		// version, OCTET STRING(key) } }, so the key sits inside two octet strings.
		DERSequence derS = new DERSequence(derV);
		DEREncodableVector derV2 = new DEREncodableVector();
		derV2.add(OID_PKCS9_63);
		derV2.add(new DEROctetString(derS));
		DERSequence derS2 = new DERSequence(derV2);
		return derS2;
	}
	
	/**
	 * Reverses generateAttributes_2certs: it checks the OID, unwraps both octet strings, then
	 * rebuilds the key according to the version. The casts on the inner elements raise
	 * ClassCastException if the layout differs.
	 */
	private JKey parserAttributes_2certs(ASN1Sequence sequence)throws Exception
	{
		DERObjectIdentifier oid = DERObjectIdentifier.getInstance(sequence.getObjectAt(0));
		if (!oid.equals(OID_PKCS9_63))
			throw new Exception("Not support the Attributes[1] Type ID:"+oid.getId());
		
		ASN1OctetString oct = ASN1OctetString.getInstance(sequence.getObjectAt(1));
		sequence = Parser.oct2Seq(oct);
		// 1 and 256 are the only values generateAttributes_2certs writes; anything else throws
		// below.
		int version = ((DERInteger)sequence.getObjectAt(0)).getValue().intValue();
		byte[]data = ((ASN1OctetString)sequence.getObjectAt(1)).getOctets();
		DERSequence keySeq = (DERSequence)Parser.writeBytes2DERObj(data);
		if(version == 1)
		{
			RSAPublicKeyStructure keyStructure = new RSAPublicKeyStructure(keySeq);
			// false marks the parameters as public before they are converted to an RSA public-key
			// JKey.
			RSAKeyParameters rsaPubKey = new RSAKeyParameters(false, keyStructure.getModulus(), keyStructure.getPublicExponent());
			JKey tmpPubKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PUBLICKEY, rsaPubKey);
			return tmpPubKey;
		}
		else if(version == 256)
		{
			SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(keySeq);
			return getPubKeyFromSPKI(spki);
		}
		else
			throw new Exception("Not support key version:"+version+" in Double Certs Request Mod.");
	}

	// basic challengePassword Attribute
	public DERObject generateAttributes_pwd(String pwd) throws Exception
	{
		// The PrintableString follows the OID directly in the same sequence, with no enclosing
		// SET, which is where parserAttributes_pwd reads it back at index 1.
		DEREncodableVector derV = new DEREncodableVector();
		DERPrintableString derPs = new DERPrintableString(pwd);
		derV.add(PKCSObjectIdentifiers.pkcs_9_at_challengePassword);
		derV.add(derPs);
		return new DERSequence(derV);
	}
	
	private String parserAttributes_pwd(ASN1Sequence seq) throws Exception
	{
		DERObjectIdentifier oid = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		if (!oid.equals(PKCSObjectIdentifiers.pkcs_9_at_challengePassword))
			throw new Exception("Not support the Attributes[0] Type ID:" + oid.getId());
		DERPrintableString derPs = DERPrintableString.getInstance(seq.getObjectAt(1));
		return derPs.getString();
	}
	
	//Old Certificate SN Request Attribute
	public DERObject generateAttributes_SN(String sn)throws Exception
	{
		// The serial text becomes bytes in the platform default charset. parserAttributes_SN
		// decodes with the default charset too, so the text round-trips only when both sides share
		// that charset.
		DEROctetString oct = new DEROctetString(sn.getBytes());
		DEREncodableVector derV = new DEREncodableVector();
		derV.add(OID_PKCS9_62);
		derV.add(oct);
		return new DERSequence(derV);
	}
	
	private String parserAttributes_SN(ASN1Sequence seq) throws Exception
	{
		// These are direct casts rather than getInstance calls, so any other ASN.1 type at index 0
		// or 1 raises ClassCastException.
		DERObjectIdentifier oid = (DERObjectIdentifier) seq.getObjectAt(0);
		if (!oid.equals(OID_PKCS9_62))
			throw new Exception("Not support the Attributes[2] Type ID:" + oid.getId());
		DEROctetString oct = (DEROctetString) seq.getObjectAt(1);
		byte[] data = oct.getOctets();
		return new String(data);
	}
	
	/**
	 * Attributes are read strictly by position: index 0 must be the challenge password, index 1
	 * the temporary public key and index 2 the old certificate serial, and a mismatched OID at any
	 * position throws. The returned Vector holds the password first, then the key and serial when
	 * present. With one attribute it is [pwd]; with three it is [pwd, key, sn].
	 */
	public Vector parserAttributes(ASN1Set attributes)throws Exception
	{
		String pwd = null;
		JKey tmpPubKey = null;
		String oldCertSN = null;
		//challenge Password Attribute
		ASN1Sequence seq = (ASN1Sequence)attributes.getObjectAt(0);
		pwd = parserAttributes_pwd(seq);
		//Double Certs temporary public key Attribute
		if(attributes.size()>1)
		{
			seq = (ASN1Sequence) attributes.getObjectAt(1);
			tmpPubKey = parserAttributes_2certs(seq);
		}
		//Old Certificate SN Attribute
		if(attributes.size()>2)
		{
			seq = (ASN1Sequence)attributes.getObjectAt(2);
			oldCertSN = parserAttributes_SN(seq);
		}
		
		Vector v = new Vector();
		v.add(pwd);
		if (tmpPubKey != null)
			v.add(tmpPubKey);
		if(oldCertSN != null)
			v.add(oldCertSN);
		return v;
	}
	
	
	/**
	 * Builds an RSA SubjectPublicKeyInfo from the modulus and exponent, under rsaEncryption with
	 * no algorithm parameters. pubKey must be an RSAKeyParameters, or the cast throws.
	 */
	private SubjectPublicKeyInfo generateRSASPKI(CipherParameters pubKey)
	{
		AlgorithmIdentifier algId = new AlgorithmIdentifier(
				PKCSObjectIdentifiers.rsaEncryption);
		RSAKeyParameters rsaPubKey = (RSAKeyParameters) pubKey;
		RSAPublicKeyStructure stru = new RSAPublicKeyStructure(rsaPubKey
				.getModulus(), rsaPubKey.getExponent());
		return new SubjectPublicKeyInfo(algId, stru);
	}
	
	/**
	 * Builds two layers. The inner SubjectPublicKeyInfo has an algorithm that carries the explicit
	 * curve (curve, G, N, H) and key bits that are the encoded point Q. The outer one, under
	 * ecEncryption without parameters, carries the inner structure as its key data.
	 */
	private SubjectPublicKeyInfo generateECCSPKI(CipherParameters pubKey)
	{
		ECPublicKeyParameters ecPubKey = (ECPublicKeyParameters) pubKey;
		ECDomainParameters ecdp = ecPubKey.getParameters();
		X9ECParameters x9Params = new X9ECParameters(ecdp.getCurve(), ecdp
				.getG(), ecdp.getN(), ecdp.getH());

		AlgorithmIdentifier algId = new AlgorithmIdentifier(
				PKCSObjectIdentifiers.ecEncryption, x9Params);
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(algId,
				ecPubKey.getQ().getEncoded());
		algId = new AlgorithmIdentifier(PKCSObjectIdentifiers.ecEncryption);
		return new SubjectPublicKeyInfo(algId, spki);
	}
	
	/**
	 * Returns [subject, SubjectPublicKeyInfo, attributes set] only after the request's signature
	 * checks out. A failed check or an unsupported algorithm throws instead of returning.
	 */
	public Vector getCertRequestContent(CertificationRequest certRequest)
	throws Exception
	{
		Mechanism sigM = null;
		Mechanism cryptoM = null;
		Mechanism digestM = null;
		AlgorithmIdentifier algId = certRequest.getSignatureAlgorithm();
		// This mapping only screens the signature algorithm id. The RSA path below takes its hash
		// from the recovered DigestInfo, and the EC path sets its own mechanism.
		if (algId.getObjectId().equals(
				PKCSObjectIdentifiers.sha1WithRSAEncryption))
			sigM = new JMechanism(Mechanism.JIT_CKM_SHA1_RSA_PKCS);
		else if (algId.getObjectId().equals(
				PKCSObjectIdentifiers.md2WithRSAEncryption))
			sigM = new JMechanism(Mechanism.JIT_CKM_MD2_RSA_PKCS);
		else if (algId.getObjectId().equals(
				PKCSObjectIdentifiers.md5WithRSAEncryption))
			sigM = new JMechanism(Mechanism.JIT_CKM_MD5_RSA_PKCS);
		else if (algId.getObjectId().equals(
				PKCSObjectIdentifiers.sha1WithECEncryption))
			sigM = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
		else
			throw new Exception("getCertRequestContent can't support signature algId:"+algId.getObjectId().getId());

		byte[] sig = certRequest.getSignature().getBytes();
		CertificationRequestInfo certri = certRequest
				.getCertificationRequestInfo();
		JKey pubKey = null;
		SubjectPublicKeyInfo spki = certri.getSubjectPublicKeyInfo();
		// Any key algorithm other than rsaEncryption is passed to getPubKeyFromSPKI. The key type
		// that call returns, not this OID, decides the verification path further down.
		if(spki.getAlgorithmId().getObjectId().equals(PKCSObjectIdentifiers.rsaEncryption))
		{
			cryptoM = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
			pubKey = getPubKeyFromSPKI(spki);
		}
		else
		{
			cryptoM = new JMechanism(Mechanism.JIT_CKM_EC_IES);
			pubKey = getPubKeyFromSPKI(spki);
		}

		boolean verified = false;
		// The bytes that are verified are the DER encoding of the CertificationRequestInfo, so the
		// signer must have passed that same encoding to generateSignature.
		byte[] b_certri = Parser.writeDERObj2Bytes(certri.getDERObject());
		String errS = "verify signatrue failture.";
		ASN1Sequence seq = null;
		if (pubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY)
		{
			// recover the DigestInfo and compare with our own digest
			byte[] digestInfo = session.decrypt(cryptoM, pubKey, sig);
			// The decrypted block must parse as a DigestInfo: element 0 names the hash, and
			// element 1 holds the expected digest.
			seq = (ASN1Sequence) Parser.writeBytes2DERObj(digestInfo);
			AlgorithmIdentifier digestAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
			DERObjectIdentifier did = digestAlg.getObjectId();
			if (did.equals(PKCSObjectIdentifiers.md2))
				digestM = new JMechanism(Mechanism.JIT_CKM_MD2);
			else if (did.equals(PKCSObjectIdentifiers.md5))
				digestM = new JMechanism(Mechanism.JIT_CKM_MD5);
			else if (did.equals(PKCSObjectIdentifiers.sha1))
				digestM = new JMechanism(Mechanism.JIT_CKM_SHA_1);
			else
				throw new Exception("PKCS10Parser:can't support digest algorithm identifier:"+did.getId());
			byte[] digest = ((DEROctetString) seq.getObjectAt(1)).getOctets();
			byte[] myDigest = session.digest(digestM,b_certri);
			// A byte-wise comparison of the carried digest with one recomputed over b_certri
			// decides the result.
			verified = Crypto.isEqualArray(digest, myDigest);
		}
		else
		{
			// Undoes the encoding applied by Crypto.encodeECDSASignature when signing; the session
			// then hashes and verifies in one call.
			byte[]signature = Crypto.decodeECCSignature(sig);
			sigM = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
			verified = session.verifySign(sigM, pubKey, b_certri, signature);
		}
		
		if (!verified)
			throw new Exception(errS);
		
		Vector v = new Vector();
		v.add(certri.getSubject());
		v.add(spki);
		v.add(certri.getAttributes());
		return v;
	}
	
	/**
	 * Creates a new SPKIParser on each call. It serves both for request keys and for the SPKI form
	 * inside the double-certificate attribute.
	 */
	public JKey getPubKeyFromSPKI(SubjectPublicKeyInfo spki)throws Exception
	{
		SPKIParser spkiParser = new SPKIParser();
		return spkiParser.getPublicKey(spki);

	}
	
}
