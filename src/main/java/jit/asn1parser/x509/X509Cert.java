/*
 * Parses an existing X.509 certificate into a held certificate structure, or builds and signs a
 * new one. The four parsing constructors fill x509. Every getter except getCertStructure reads
 * from it, and those getters throw when x509 is null, which is the case after the no-arg
 * constructor. Building starts with the no-arg constructor, which creates tbsCertGen, and
 * continues with the setters. setSignatureAlg must be called before generateX509Cert.
 * generateX509Cert then builds the TBSCertificate, hashes it through a Session, signs it with RSA
 * (PKCS#1 DigestInfo) or ECDSA, and DER-encodes SEQUENCE{tbs, algorithm, signature}.
 * verifyCertSign rehashes a parsed certificate's TBS bytes and checks them against a public key.
 */
package jit.asn1parser.x509;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1InputStream;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERInputStream;
import jit.asn1.DERInteger;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DEROutputStream;
import jit.asn1.DERSequence;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x509.TBSCertificateStructure;
import jit.asn1.x509.Time;
import jit.asn1.x509.V3TBSCertificateGenerator;
import jit.asn1.x509.X509CertificateStructure;
import jit.asn1.x509.X509Extensions;
import jit.asn1.x509.X509Name;
import jit.asn1parser.Parser;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import java.math.BigInteger;

/** 
 * X509证书解析及生成类。
 *
 */
public class X509Cert{
	/**
	 * Holds the TBSCertificate built in generateSignature; constructCertificate puts it first in
	 * the output sequence, so it must be set before that method runs.
	 */
	private TBSCertificateStructure tbsCertificate = null;
	/**
	 * Set only by setSignatureAlg and read by generateHash, generateSignature and
	 * constructCertificate; it is both the TBS inner signature field and the outer algorithm of a
	 * generated certificate.
	 */
	private AlgorithmIdentifier signatureAlg = null;
	/**
	 * Bit string made from the raw RSA signature, or from the wrapped ECDSA signature, in
	 * generateSignature.
	 */
	private DERBitString signatureValue = null;
	
	/**
	 * The parsed certificate; it stays null after the no-arg constructor, which is what the
	 * getters' null checks detect.
	 */
	private X509CertificateStructure x509 = null;
	/**
	 * Created only by the no-arg constructor, so the setters and generateX509Cert need an object
	 * built that way.
	 */
	private V3TBSCertificateGenerator tbsCertGen = null;
	
	public X509Cert()
	{
		// Build mode: x509 stays null, so the read accessors throw on this instance.
		tbsCertGen = new V3TBSCertificateGenerator();
	}
	public X509Cert(ASN1Sequence seq)
	{
		// Parse mode: the sequence must have the certificate layout expected by
		// X509CertificateStructure.
		x509 = new X509CertificateStructure(seq);
	}
	public X509Cert(X509CertificateStructure certStructure)
	{
		x509 = certStructure;
	}

	/** 从cer格式的证书文件创建类</br>
	 *
	 * @param certFileName Cert Name
	 * @throws Exception
	 */
	public X509Cert(String certFileName)throws Exception
	{
		try{
			// The file must hold binary DER; only the first ASN.1 object is read, and it is cast
			// to a sequence.
			InputStream cerFis = new FileInputStream(certFileName);
			try{
				ASN1InputStream cerAsnIn = new ASN1InputStream(cerFis);
				ASN1Sequence cerAsnSeq = (ASN1Sequence)cerAsnIn.readObject();
				x509 = new X509CertificateStructure(cerAsnSeq);
			}finally{
				// Runs on success or failure, so the file handle is released before any exception
				// is rewrapped below.
				cerFis.close();
			}
		}catch(java.lang.Exception e)
		{
			// Any failure, such as a missing file, a read error or a non-sequence cast, becomes a
			// plain Exception; only the cause's message is kept.
			throw new Exception("Construct x509cert Failed\n"+e.getMessage());
		}
	}
	/** 从不含密钥环信息的证书构造X509Cert类
	 * 
	 * @param cert 不含密钥环信息的证书
	 * @throws Exception
	 */
	public X509Cert(byte[] cert)throws Exception
	{
		try{
			ByteArrayInputStream bis = new ByteArrayInputStream(cert);
			ASN1InputStream dis = new ASN1InputStream(bis);
		
		    // Reads just the first object from the array; bytes after it are not read.
		    ASN1Sequence seq = (ASN1Sequence) dis.readObject();
		    x509 = new X509CertificateStructure(seq);
		}catch(java.lang.Exception e)
		{
			throw new Exception("Construct x509cert Failed\n"+e.getMessage());
		}
	}
	/** 
	 * 获得证书主体部分(TBSCertificate)的DER编码
	 *
	 * @return 证书主体部分的DER编码
	 * @throws Exception
	 * 
	 */
	public byte[] getTBSCertificate() throws Exception
	{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		byte[] out = null;
		try{
			// Re-encodes the parsed TBS structure to DER. verifyCertSign hashes these bytes, so a
			// check only succeeds when this encoding equals the bytes that were signed.
			out = Parser.writeDERObj2Bytes(x509.getTBSCertificate().getDERObject());
		}catch(java.lang.Exception e){
			// The underlying error is replaced by this fixed message.
			throw new Exception("error from get TBSCertificateStructure");
		}
		return out;
	}
	
	/** 获得证书签名算法标识符</br>
	 * 
	 * @return 证书签名算法标识
	 * @throws Exception
	 */
	public AlgorithmIdentifier getSignatureAlg() throws Exception{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		return x509.getSignatureAlgorithm();
	}
	
	/** 获得证书签名</br>
	 * 
	 * @return 证书签名
	 * @throws Exception
	 */
	public byte[] getSignature() throws Exception
	{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		// Returns the bit string's content bytes, which is the input verifyCertSign decrypts or
		// decodes.
		return x509.getSignature().getBytes();
	}
	/** 获得证书版本</br>
	 * 
	 * @return 证书版本
	 * @throws Exception
	 */
	public int getVersion()  throws Exception
	{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		return x509.getVersion();
	}
	/** 获得证书序列号</br>
	 * 
	 * @return 证书序列号
	 * @throws Exception
	 */
	public BigInteger getSerialNumber() throws Exception
	{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		DERInteger din = x509.getSerialNumber();
		return din.getValue();
	}
	/** 获得证书发行机构名</br>
	 * 
	 * @return X509Name 证书发行机构名
	 * @throws Exception
	 */
	public X509Name getIssuer() throws Exception
	{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		return x509.getIssuer();
	}
	/** 获得证书起始有效期</br>
	 * 
	 * @return 证书起始有效期
	 * @throws Exception
	 */
	public Time getNotBefore() throws Exception
	{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		return x509.getStartDate();
	}
	/** 获得证书结束有效期</br>
	 * 
	 * @return 证书结束有效期
	 * @throws Exception
	 */
	public Time getNotAfter() throws Exception
	{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		return x509.getEndDate();
	}
	/** 获得证书主体(实体)名</br>
	 * 
	 * @return 证书主体(实体)名
	 * @throws Exception
	 */
	public X509Name getSubject() throws Exception
	{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		return x509.getSubject();
	}
	/** 获得公钥及其算法标识</br>
	 * 
	 * @return SubjectPublicKeyInfo 公钥对象
	 * @throws Exception
	 */
	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() throws Exception
	{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		return x509.getSubjectPublicKeyInfo();
	}
	
	/** 获得证书公钥类型</br>
	 * 
	 * @return 证书公钥类型。RSA: 1 ECC: 2
	 * @throws Exception
	 */
	public int getPublicKeyType() throws Exception
	{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		// Maps the key's algorithm OID to a code, e.g. rsaEncryption gives 1 and ecEncryption
		// gives 2; any other OID throws.
		DERObjectIdentifier oid = x509.
				getSubjectPublicKeyInfo().getAlgorithmId().getObjectId();
		if(oid.equals(PKCSObjectIdentifiers.rsaEncryption)){
			return 1;
		}else if(oid.equals(PKCSObjectIdentifiers.ecEncryption)){
			return 2;
		}else{
			throw new Exception("unknown publicKey type: ");
		}
	}
	
	/**
	 * 用来快速得到所有证书信息对应的asn1领域结构
	 * 
	 */
	public X509CertificateStructure getCertStructure()
	{
		// Unlike the other getters there is no null check, so this returns null in build mode.
		return x509;
	}
	/** 获得证书扩展项</br>
	 * 
	 * @return Extensions 证书扩展项
	 * @throws Exception
	 */
	public X509Extensions getExtensions() throws Exception
	{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		return x509.getTBSCertificate().getExtensions();
	}
	/**
	 * @return the issuerUniqueId
	 */
	public DERBitString getIssuerUniqueId() throws Exception{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		return x509.getTBSCertificate().getIssuerUniqueId();
	}
	/**
	 * @return the subjectUniqueId
	 */
	public DERBitString getSubjectUniqueId() throws Exception{
		if(x509 == null){
			throw new Exception("please call " +
					"X509Cert(ASN1Sequence seq) or " +
					"X509Cert(byte[] cert) or " +
					"X509Cert(String certFileName)");
		}
		return x509.getTBSCertificate().getSubjectUniqueId();
	}
	
	public void setSerialNumber(DERInteger serialNumber){
		tbsCertGen.setSerialNumber(serialNumber);
	}
	public void setSignatureAlg(AlgorithmIdentifier alg) throws Exception{
		DERObjectIdentifier algOID = alg.getObjectId();
		// Only these four OIDs are accepted; the same set is checked in verifyCertSign, and
		// generateHash and generateSignature rely on it for their else branches.
		if(!algOID.equals(PKCSObjectIdentifiers.md2WithRSAEncryption) &&
				!algOID.equals(PKCSObjectIdentifiers.md5WithRSAEncryption) &&
				!algOID.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption) && 
				!algOID.equals(PKCSObjectIdentifiers.sha1WithECEncryption)){
			throw new Exception("unsupported type of signature algorithm");
		}
		// Stored here and in the generator so the TBS inner algorithm and the outer certificate
		// algorithm are the same value.
		signatureAlg = alg;
		tbsCertGen.setSignature(alg);
	}
	public void setIssuer(X509Name issuerName){
		tbsCertGen.setIssuer(issuerName);
	}
	public void setNotBefore(Time notBefore){
		tbsCertGen.setStartDate(notBefore);
	}
	public void setNotAfter(Time notAfter){
		tbsCertGen.setEndDate(notAfter);
	}
	public void setSubject(X509Name subjet){
		tbsCertGen.setSubject(subjet);
	}
	public void setSubjectPubKeyInfo(SubjectPublicKeyInfo spki){
		tbsCertGen.setSubjectPublicKeyInfo(spki);
	}
	public void setIssuerUniqueID(DERBitString issuerUniqueID){
		tbsCertGen.setIssuerUniqueID(issuerUniqueID);
	}
	public void setSubjectUniqueID(DERBitString subjectUniqueID){
		tbsCertGen.setSubjectUniqueID(subjectUniqueID);
	}
	
	public void setExtensions(X509Extensions extensions){
		tbsCertGen.setExtensions(extensions);
	}
	
	/**
	 * Chooses the digest from signatureAlg; for example, sha1WithRSAEncryption is neither MD2 nor
	 * MD5, so it falls through to SHA-1, as does sha1WithECEncryption.
	 */
	private byte[] generateHash(Session session, byte[] bTBSCert) throws Exception{
		// make sure signature algorithm has been set
		if(signatureAlg == null)
			throw new Exception("signature algorithm must be set");
		// get hash algorithm type by signature algorithm
		DERObjectIdentifier algOID = signatureAlg.getObjectId();
		JMechanism mechanism = null;
		if(algOID.equals(PKCSObjectIdentifiers.md2WithRSAEncryption)){
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD2);
		}else if(algOID.equals(PKCSObjectIdentifiers.md5WithRSAEncryption)){
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD5);
		}else{
			// The else branch covers both SHA-1 algorithms, because setSignatureAlg allows only
			// four OIDs.
			mechanism = new JMechanism(Mechanism.JIT_CKM_SHA_1);
		}
		// generate digest via session
		return session.digest(mechanism, bTBSCert);
	}
	/**
	 * Rebuilds the TBS from the generator's current state on each call, so setters called between
	 * two generateX509Cert calls change the next certificate.
	 */
	private void generateSignature(Session session, JKey jPriKey) throws Exception{
		// generate TBSCertificate
		tbsCertificate = tbsCertGen.generateTBSCertificate();
		// These exact DER bytes are hashed and placed in the certificate, so the signed content
		// and the output match.
		byte[] bTBSCert = Parser.writeDERObj2Bytes(tbsCertificate.getDERObject());
		// generate hash(tbsCertificate)
		byte[] hashTBSCert = generateHash(session, bTBSCert);
		byte[] encodedHashTBSCert = null;
		byte[] signature = null;
		JMechanism mechanism = null;
		// make sure keytype and signature algorithm are matched up
		DERObjectIdentifier algOID = signatureAlg.getObjectId();
		// The key type decides the path, and each path checks that the chosen algorithm fits the
		// key before any signing call.
		if(jPriKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY){
			// an RSA key cannot be used with sha1WithECEncryption
			if(algOID.equals(PKCSObjectIdentifiers.sha1WithECEncryption)){
				throw new Exception("signature key is not mactch up to the signature algorithm");
			}
			// get hash algorithm type by signature algorithm
			DERObjectIdentifier mdID = null;
			// Picks the DigestInfo OID that matches the digest used in generateHash, so the
			// encoded structure names the hash that was actually computed.
			if(algOID.equals(PKCSObjectIdentifiers.md2WithRSAEncryption)){
				mdID = PKCSObjectIdentifiers.md2;
			}else if(algOID.equals(PKCSObjectIdentifiers.md5WithRSAEncryption)){
				mdID = PKCSObjectIdentifiers.md5;
			}else{
				mdID = PKCSObjectIdentifiers.sha1;
			}
			// encode hash data via PKCS#1 RSA DigestInfo Structure
			encodedHashTBSCert = encodeRSASignature(mdID, hashTBSCert);
			// generate signature via session
			mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
			// An RSA PKCS#1 signature is made by wrapping the digest in DigestInfo and applying
			// the private-key operation with the RSA_PKCS mechanism; verifyCertSign reverses it
			// with decrypt.
			signature = session.encrypt(mechanism, jPriKey, encodedHashTBSCert);
		}else if(jPriKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY){
			// an EC key only supports sha1WithECEncryption
			if(!algOID.equals(PKCSObjectIdentifiers.sha1WithECEncryption)){
				throw new Exception("signature key is not mactch up to the signature algorithm");
			}
			// generate signature via session
			mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
			// The mechanism gets the precomputed SHA-1 hash; its result must be a DER SEQUENCE,
			// because encodeECDSASignature parses it as one.
			signature = session.sign(mechanism, jPriKey, hashTBSCert);
			// encode ecc signature data as ASN.1 SEQUENCE
			signature = encodeECDSASignature(signature);
		}else{
			throw new Exception("unsupported type of signature key");
		}
		// save signature to class field
		signatureValue = new DERBitString(signature);
	}
	/**
	 * Must follow generateSignature, since tbsCertificate and signatureValue are only set there;
	 * the element order follows the X.509 Certificate layout.
	 */
	private byte[] constructCertificate() throws Exception{
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbsCertificate);
		v.add(signatureAlg);
		v.add(signatureValue);
		DERSequence derSeq = new DERSequence(v);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEROutputStream dos = new DEROutputStream(bos);
		dos.writeObject(derSeq.getDERObject());
		return bos.toByteArray();
	}
	/**
	 * Signs and then encodes the certificate, returning its DER bytes without writing a file.
	 */
	public byte[] generateX509Cert(Session session, JKey prikey)throws Exception
	{
		// generate signature
		generateSignature(session, prikey);
		// construct X509 Certificate
		return constructCertificate();
	}
	/**
	 * Writes the same DER bytes that the two-argument overload returns.
	 */
	public void generateX509Cert(Session session, JKey prikey, String certFileName)throws Exception
	{
		// generate signature
		generateSignature(session, prikey);
		// construct X509 Certificate and save to file
		FileOutputStream fos = new FileOutputStream(certFileName);
		try{
			fos.write(constructCertificate());
			fos.flush();
		}finally{
			fos.close();
		}
	}
	/**
	 * generate structure: 
	 * 	ASN.1 Sequence{
	 * 		AlgorithmIdentifier algID;
	 * 		OCTET STRING digest;
	 * 	}
	 * @param mdId: hash algorithm identifier
	 * @param digest: hash value
	 * @return DER encoding of the structure above
	 * @throws Exception
	 */
	private byte[] encodeRSASignature(DERObjectIdentifier mdId, byte[] digest)throws Exception{
		// Builds the PKCS#1 DigestInfo; for example, a 20-byte SHA-1 digest becomes
		// SEQUENCE{AlgorithmIdentifier(sha1), OCTET STRING of 20 bytes}. Signing and verification
		// both call this, so their encodings agree byte for byte.
		DEROctetString derOct = new DEROctetString(digest);
		AlgorithmIdentifier algSign = new AlgorithmIdentifier(mdId, null);
		DEREncodableVector tempv = new DEREncodableVector();
		tempv.add(algSign);
		tempv.add(derOct);
		DERSequence seqv = new DERSequence(tempv);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEROutputStream dos = new DEROutputStream(bos);
		dos.writeObject(seqv.getDERObject());
		return bos.toByteArray();
	}
	/**
	 * encode ECDSA signature data as the structure bellow : 
	 * 	ASN.1 Sequence{
	 * 		AlgorithmIdentifier algID;
	 * 		ASN.1 Sequence{r,s}
	 * 	}
	 * @param signedData
	 * @return byte array of the structure above
	 * @throws Exception
	 */
	private byte[] encodeECDSASignature(byte[] signedData) throws Exception{
		ByteArrayInputStream bis = new ByteArrayInputStream(signedData);   
		DERInputStream dis = new DERInputStream(bis);
		// The session's ECDSA output must be a DER SEQUENCE; any other encoding fails this cast.
		ASN1Sequence seq = (ASN1Sequence) dis.readObject();
		// The algorithm is fixed to sha1WithECEncryption, which decodeECCSignature requires when
		// it unwraps the signature.
		AlgorithmIdentifier algSign = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithECEncryption, null);
		DEREncodableVector tempv = new DEREncodableVector();
		tempv.add(algSign);
		tempv.add(seq);
		DERSequence seqv = new DERSequence(tempv);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEROutputStream dos = new DEROutputStream(bos);
		dos.writeObject(seqv.getDERObject());
		return bos.toByteArray();
	}
	/**
	 * analysis signature data and return {r,s} data in asn1 encoding form
	 * @param signature: in the structure bellow : 
	 * 	asn1: SEQUENCE{
	 * 		AlgorithmIdentifier algID;
	 * 		SEQUENCE{ bigInt r, bigInt s }
	 * 	}
	 * @return asn1: SEQUENCE{ bigInt r, bigInt s }
	 * @throws Exception
	 */
	private byte[] decodeECCSignature(byte[] signature)throws Exception{
		ByteArrayInputStream bis = new ByteArrayInputStream(signature);
		DERInputStream dis = new DERInputStream(bis);
		ASN1Sequence asnSeq = (ASN1Sequence) dis.readObject();
		// Element 0 must be an AlgorithmIdentifier sequence, and element 1 the inner {r,s}
		// sequence.
		AlgorithmIdentifier algSign = new AlgorithmIdentifier((ASN1Sequence)asnSeq.getObjectAt(0));
		if(!algSign.getObjectId().equals(PKCSObjectIdentifiers.sha1WithECEncryption)){
			throw new Exception("Algorithm Not Math，"
					+ "Algorithm must be PKCSObjectIdentifiers.sha1WithECEncryption");
		}
		// Only the inner {r,s} sequence is re-encoded and returned; this is the form verifySign
		// receives.
		asnSeq = (ASN1Sequence) asnSeq.getObjectAt(1);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEROutputStream dos = new DEROutputStream(bos);
		dos.writeObject(asnSeq.getDERObject());
		return bos.toByteArray();
	}
	/**
	 * Both arrays must be non-null; a length mismatch returns false at once, otherwise the first
	 * differing byte returns false.
	 */
	private boolean isEqualArray(byte[] first, byte[] second){
		if(first.length != second.length){
			return false;
		}
		for(int i=0; i<first.length; i++){
			if(first[i] != second[i]){
				return false;
			}
		}
		return true;
	}
	/**
	 * Works only on a parsed certificate; getSignatureAlg throws in build mode before any session
	 * call.
	 */
	public boolean verifyCertSign(Session session, JKey pubKey) throws Exception
	{
		// get signature algorithm
		AlgorithmIdentifier sigAlg = getSignatureAlg();
		DERObjectIdentifier derOID = sigAlg.getObjectId();
		// check signature algorithm
		if((!derOID.equals(PKCSObjectIdentifiers.md2WithRSAEncryption)) &&
				(!derOID.equals(PKCSObjectIdentifiers.md5WithRSAEncryption)) && 
				(!derOID.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)) && 
				(!derOID.equals(PKCSObjectIdentifiers.sha1WithECEncryption))){
			throw new Exception("unsupported type of signature algorithm");
		}
		// get hash algorithm
		JMechanism mechanism = null;
		DERObjectIdentifier mdOID = null;
		// Chooses both the digest mechanism and the DigestInfo OID; sha1WithECEncryption lands in
		// the else branch and uses SHA-1.
		if(derOID.equals(PKCSObjectIdentifiers.md2WithRSAEncryption)){
			mdOID = PKCSObjectIdentifiers.md2;
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD2);
		}else if(derOID.equals(PKCSObjectIdentifiers.md5WithRSAEncryption)){
			mdOID = PKCSObjectIdentifiers.md5;
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD5);
		}else{
			mdOID = PKCSObjectIdentifiers.sha1;
			mechanism = new JMechanism(Mechanism.JIT_CKM_SHA_1);
		}
		// get tbsCertificate and its signature
		byte[] tbsCert = getTBSCertificate();
		byte[] signature = getSignature();
		// calculate tbsCertificate digest
		byte[] hash = session.digest(mechanism, tbsCert);
		// RSA path: the signature is decrypted with the public key and compared with a freshly
		// encoded DigestInfo, so any difference in padding or encoding returns false.
		if(!derOID.equals(PKCSObjectIdentifiers.sha1WithECEncryption)){
			// get asymmetric mechanism
			mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
			// encode hashTBSCert as asn1 sequence of AlgorithmIdentifier and hash
			byte[] encodedHash = encodeRSASignature(mdOID, hash);
			// decrypt signature with public key
			byte[] decryptEncodedHash = session.decrypt(mechanism, pubKey, signature);
			// Any difference in length or content gives false instead of an exception.
			return isEqualArray(encodedHash, decryptEncodedHash);
		}else{
			// get asymmetric mechanism
			mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
			// decode signature to ECDSA data structure
			signature = decodeECCSignature(signature);
			// verify signature with public key
			return session.verifySign(mechanism, pubKey, hash, signature);
		}
	}
	
}
