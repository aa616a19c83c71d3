/*
 * Reads and writes X.509 certificate revocation lists, with each instance working in one of two
 * modes. In parsed mode a constructor fills `crl` from an ASN.1 sequence, a file, DER bytes or a
 * ready `CertificateList`, and the getters, `isRevoked` and `verifyCRLSign` read from it. In build
 * mode the no-argument constructor creates a `V2TBSCertListGenerator`, and the setters fill it.
 * `generateCRL` then builds the TBS part, hashes and signs it through a `Session`, and DER-encodes
 * the finished list. `setSignatureAlg` must be called before `generateCRL`. Every getter except
 * `getCertificateList` throws while `crl` is null, so a built list cannot be read back through the
 * same instance.
 */
package jit.asn1parser.x509;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1InputStream;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERInputStream;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DEROutputStream;
import jit.asn1.DERSequence;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.CRLEntry;
import jit.asn1.x509.CertificateList;
import jit.asn1.x509.TBSCertList;
import jit.asn1.x509.Time;
import jit.asn1.x509.V2TBSCertListGenerator;
import jit.asn1.x509.X509Extensions;
import jit.asn1.x509.X509Name;
import jit.asn1parser.Parser;
import jit.cryptolib.toolkit.Crypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import java.math.BigInteger;

public class X509CRL 
{
	/**
	 * TBS part produced by `generateSignature` and written by `constructCRL`; it stays null until
	 * signing runs.
	 */
	private TBSCertList             tbsCertList        = null;
	
	/**
	 * Set only through `setSignatureAlg`; it becomes the outer algorithm of the built list and
	 * selects the digest and key checks.
	 */
	private AlgorithmIdentifier     signatureAlg       = null;
	private DERBitString            signatureValue     = null;
	/**
	 * Parsed list used by every reader method; it stays null in build mode.
	 */
	private CertificateList						crl								 = null;
	/**
	 * Non-null only after the no-argument constructor, so the setters and `generateCRL` need an
	 * instance made that way.
	 */
	private V2TBSCertListGenerator  tbsCertListGenerator = null;
	
	public X509CRL()
	{
		tbsCertListGenerator = new V2TBSCertListGenerator();
	}
	
	public X509CRL(ASN1Sequence seq)
	{
		crl = new CertificateList(seq);
	}
	
	/**
	 * Reads just the first ASN.1 object, which must be a sequence. The stream is closed in
	 * `finally` even when parsing fails, and any error, including a failed cast, is rethrown with
	 * its text prefixed.
	 */
	public X509CRL(String CRLFileName) throws Exception
	{
		try
		{
			InputStream     crlFis    = new FileInputStream(CRLFileName);
			try
			{
				ASN1InputStream crlAsnIn  = new ASN1InputStream(crlFis);
				ASN1Sequence    crlAsnSeq = (ASN1Sequence)crlAsnIn.readObject();
				this.crl = new CertificateList(crlAsnSeq);
			}
			finally
			{
				crlFis.close();
			}
		}
		catch(Exception e)
		{
			throw new Exception("construct crl error :" + e.toString());
		}
	}
	
	/**
	 * Same parsing as the file constructor but over a byte array; only the first object is read,
	 * so bytes after it are not read.
	 */
	public X509CRL(byte[] bCrl) throws Exception
	{
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(bCrl);
			ASN1InputStream ais = new ASN1InputStream(bis);
		  ASN1Sequence seq = (ASN1Sequence)ais.readObject();
			crl = new CertificateList(seq);
		}
		catch(Exception e)
		{
			throw new Exception("construct crl error :" + e.toString());
		}
	}
	
	public CertificateList getCertificateList()
	{
		return this.crl;
	}
	
	/**
	 * Re-encodes the TBS part as DER. `verifyCRLSign` hashes these bytes, so they must match what
	 * the signer hashed. The cause of any failure is dropped from the thrown message.
	 */
	public byte[] getTBSCertList() throws Exception
	{
		if(this.crl == null)
		{
			throw new Exception("please call X509CRL(ASN1Sequence seq) or X509CRL(byte[] crl)or X509CRL(String CRLFileName)");
		}
		else
		{
			byte[] tbsCertList = null;
			try
			{
				tbsCertList = Parser.writeDERObj2Bytes(this.crl.getTBSCertList().getDERObject());
			}
			catch(Exception e)
			{
				throw new Exception("error from get TBSCertList");
			}
			return tbsCertList;
		}
	}
	
	public AlgorithmIdentifier getSignatureAlgorithm() throws Exception
	{
		if(this.crl == null)
		{
			throw new Exception("please call X509CRL(ASN1Sequence seq) or X509CRL(byte[] crl)or X509CRL(String CRLFileName)");
		}
		else
		{
			return this.crl.getSignatureAlgorithm();
		}
	}
	
	/**
	 * Returns the bit string's content bytes; for EC lists `verifyCRLSign` unwraps these bytes
	 * before verifying.
	 */
	public byte[] getSignature() throws Exception
	{ 
		if(this.crl == null)
		{
			throw new Exception("please call X509CRL(ASN1Sequence seq) or X509CRL(byte[] crl)or X509CRL(String CRLFileName)");
		}
		else
		{
			return this.crl.getSignature().getBytes();
		}
	}
	
	public int getVersion() throws Exception
	{
		if(this.crl == null)
		{
			throw new Exception("please call X509CRL(ASN1Sequence seq) or X509CRL(byte[] crl)or X509CRL(String CRLFileName)");
		}
		else
		{
			return this.crl.getVersion();
		}
	}
	
	public X509Name getIssuer() throws Exception
	{ 
		if(this.crl == null)
		{
			throw new Exception("please call X509CRL(ASN1Sequence seq) or X509CRL(byte[] crl)or X509CRL(String CRLFileName)");
		}
		else
		{
			return this.crl.getIssuer();
		}
	}
	
	public Time getThisUpdate() throws Exception
	{ 
		if(this.crl == null)
		{
			throw new Exception("please call X509CRL(ASN1Sequence seq) or X509CRL(byte[] crl)or X509CRL(String CRLFileName)");
		}
		else
		{
			return this.crl.getThisUpdate();
		}
	}
	
	public Time getNextUpdate() throws Exception
	{
		if(this.crl == null)
		{
			throw new Exception("please call X509CRL(ASN1Sequence seq) or X509CRL(byte[] crl)or X509CRL(String CRLFileName)");
		}
		else
		{
			return this.crl.getNextUpdate();
		}
	}
	
	public CRLEntry[] getRevokedCertificates() throws Exception
	{ 
		if(this.crl == null)
		{
			throw new Exception("please call X509CRL(ASN1Sequence seq) or X509CRL(byte[] crl)or X509CRL(String CRLFileName)");
		}
		else
		{
			return this.crl.getRevokedCertificates();
		}
	}
	
	public X509Extensions getExtensions() throws Exception
	{
		if(this.crl == null)
		{
			throw new Exception("please call X509CRL(ASN1Sequence seq) or X509CRL(byte[] crl)or X509CRL(String CRLFileName)");
		}
		else
		{
			return this.crl.getTBSCertList().getExtensions();
		}
	}
	
	public X509CRL(CertificateList certificateList)
	{
		this.crl = certificateList;
	}
	
	/**
	 * Admits exactly four algorithm identifiers and stores the chosen one both as the outer
	 * algorithm and as the TBS signature field, so the two always agree.
	 */
	public void setSignatureAlg(AlgorithmIdentifier alg) throws Exception
	{
		DERObjectIdentifier algOID = alg.getObjectId();
		if(algOID.equals(PKCSObjectIdentifiers.md2WithRSAEncryption) ||
			algOID.equals(PKCSObjectIdentifiers.md5WithRSAEncryption) ||
			algOID.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption) ||
			algOID.equals(PKCSObjectIdentifiers.sha1WithECEncryption))
		{
			signatureAlg = alg;
			tbsCertListGenerator.setSignature(alg);
		}
		else
		{
			throw new Exception("unsupported type of signature algorithm");
		}
	}
	
	public void setIssuer(X509Name issuer)
	{
		tbsCertListGenerator.setIssuer(issuer);
	}
	
	public void setThisUpdate(Date thisUpate)
	{
		tbsCertListGenerator.setThisUpdate(new Time(thisUpate));
	}
	
	public void setNextUpdate(Date nextUpdate)
	{
		tbsCertListGenerator.setNextUpdate(new Time(nextUpdate));
	}
	
	public void setExtensions(X509Extensions extensions)
	{
		tbsCertListGenerator.setExtensions(extensions);
	}
	
	/**
	 * Appends to the generator, so calling this twice adds every entry twice.
	 */
	public void setCRLEntries(CRLEntry[] crlEntries)
	{
		for(int i = 0; i < crlEntries.length; i++)
		{
			tbsCertListGenerator.addCRLEntry((ASN1Sequence)(crlEntries[i]).getDERObject());
		}
	}
	
	/**
	 * Chooses MD2 or MD5 by identifier and SHA-1 otherwise. Because `setSignatureAlg` admits only
	 * four identifiers, the SHA-1 branch covers both sha1WithRSAEncryption and
	 * sha1WithECEncryption.
	 */
	private byte[] generateHash(Session session, byte[] bTBSCertList) throws Exception
	{
		if(signatureAlg == null)
		{
			throw new Exception("signature algorithm must be set");
		}
		else
		{
			DERObjectIdentifier algOID = signatureAlg.getObjectId();
			byte[] hashTBSCertList = null;
			JMechanism mechanism = null;
			if(algOID.equals(PKCSObjectIdentifiers.md2WithRSAEncryption))
			{
				mechanism = new JMechanism(Mechanism.JIT_CKM_MD2);
			}
			else if(algOID.equals(PKCSObjectIdentifiers.md5WithRSAEncryption))
			{
				mechanism = new JMechanism(Mechanism.JIT_CKM_MD5);
			}
			else
			{
				mechanism = new JMechanism(Mechanism.JIT_CKM_SHA_1);
			}
			hashTBSCertList = session.digest(mechanism, bTBSCertList);
			return hashTBSCertList;
		}
	}
	
	/**
	 * Builds the TBS part, DER-encodes and hashes it, then signs the hash in a way that depends on
	 * the key type. A missing algorithm fails inside `generateHash` before `signatureAlg` is
	 * dereferenced below.
	 */
	private void generateSignature(Session session, JKey priKey) throws Exception
	{
		tbsCertList = this.tbsCertListGenerator.generateTBSCertList();
		DERObject derObj = tbsCertList.getDERObject();
		byte[] bTBSCertList = Parser.writeDERObj2Bytes(derObj);
		byte[] hashTBSCertList = generateHash(session, bTBSCertList);
		byte[] encodHashTBSCertList = null;
		byte[] bSignatureValue = null;
		JMechanism mechanism = null;
		
		DERObjectIdentifier algOID = signatureAlg.getObjectId();
			
		// The key type must match the algorithm family: RSA keys are refused for the EC algorithm,
		// and EC keys are refused for every RSA algorithm.
		if(priKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY)
		{
			if(algOID.equals(PKCSObjectIdentifiers.sha1WithECEncryption))
			{
				throw new Exception("signature key is not mactch up to the signature algorithm");
			}
			DERObjectIdentifier mdID = null;
		
			if(algOID.equals(PKCSObjectIdentifiers.md2WithRSAEncryption))
			{
				mdID = PKCSObjectIdentifiers.md2;
			}
			else if(algOID.equals(PKCSObjectIdentifiers.md5WithRSAEncryption))
			{
				mdID = PKCSObjectIdentifiers.md5;
			}
			else
			{
				mdID = PKCSObjectIdentifiers.sha1;
			} 
			
			// Wraps the digest in a DigestInfo before the raw PKCS#1 private-key operation; for
			// example, a 20-byte SHA-1 digest becomes SEQUENCE { AlgorithmIdentifier(sha1), OCTET
			// STRING of 20 bytes }.
			encodHashTBSCertList = encodeRSASignature(mdID, hashTBSCertList);
			mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
			bSignatureValue = session.encrypt(mechanism, priKey, encodHashTBSCertList);
		}
		else if(priKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY)
		{
			if(!algOID.equals(PKCSObjectIdentifiers.sha1WithECEncryption))
			{
				throw new Exception("signature key is not mactch up to the signature algorithm");
			}
			
			mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
			bSignatureValue = session.sign(mechanism, priKey, hashTBSCertList);
			// Re-encodes the token's raw ECDSA output with the `Crypto` toolkit encoder rather
			// than this class's private one.
			bSignatureValue = Crypto.encodeECDSASignature(bSignatureValue);
		}
		else
		{
			throw new Exception("unsupported type of signature key");
		}
			
		signatureValue = new DERBitString(bSignatureValue);
	}
	
	/**
	 * Element order follows the CertificateList structure: TBS part, algorithm, then signature
	 * value. Must run after `generateSignature`, which fills the first and third fields.
	 */
	private byte[] constructCRL() throws Exception
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbsCertList);
		v.add(signatureAlg);
		v.add(signatureValue);	
		DERSequence derSeq = new DERSequence(v);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEROutputStream dos = new DEROutputStream(bos);
		dos.writeObject(derSeq.getDERObject());
		return bos.toByteArray();
	}
	
	/**
	 * Does not set `crl`, so the getters on this instance still throw after generation.
	 */
	public byte[] generateCRL(Session session, JKey prikey) throws Exception
	{ 
		this.generateSignature(session, prikey);
		return constructCRL();
	}
	
	/**
	 * Signing finishes before the file is opened, so a signing failure creates no file; the stream
	 * is closed even if writing fails.
	 */
	public void generateCRL(Session session, JKey prikey, String crlFileName) throws Exception
	{
		this.generateSignature(session, prikey);
		FileOutputStream fos = new FileOutputStream(crlFileName);
		try
		{
			fos.write(constructCRL());
			fos.flush();
		}
		finally
		{
			fos.close();
		}
	}
	
	/**
	 * Matches on serial number alone, not on issuer, scanning the entries in order and stopping at
	 * the first match.
	 */
	public boolean isRevoked(X509Cert cert) throws Exception
	{
		if(this.crl == null)
		{
			throw new Exception("please call X509CRL(ASN1Sequence seq) or X509CRL(byte[] crl) or X509CRL(String CRLFileName)");
		}
		else
		{
			TBSCertList tbsCertList = this.crl.getTBSCertList();
			CRLEntry[] revokedCerts = tbsCertList.getRevokedCertificates();
			BigInteger sn = cert.getSerialNumber();
			for(int i = 0; i < revokedCerts.length; i++)
			{
				BigInteger tmpSN = revokedCerts[i].getUserCertificate().getValue();
				if(sn.equals(tmpSN))
				{
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Builds the DER DigestInfo used both when signing and when checking RSA signatures, passing
	 * null as the algorithm parameters.
	 */
	private byte[] encodeRSASignature(DERObjectIdentifier mdId, byte[] digest) throws Exception
	{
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
	 * Parses `signedData` as a sequence and wraps it as SEQUENCE {
	 * AlgorithmIdentifier(sha1WithECEncryption), that sequence }, the layout that
	 * `decodeECCSignature` unwraps.
	 */
	private byte[] encodeECDSASignature(byte[] signedData) throws Exception
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(signedData);
		DERInputStream dis = new DERInputStream(bis);
		ASN1Sequence seq = (ASN1Sequence)dis.readObject();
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
	 * Expects SEQUENCE { AlgorithmIdentifier, SEQUENCE } and returns the DER of the inner
	 * sequence. It throws if the identifier is not sha1WithECEncryption, and a cast fails if
	 * either element has another shape.
	 */
	private byte[] decodeECCSignature(byte[] signature) throws Exception
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(signature); 
		DERInputStream dis = new DERInputStream(bis);
		ASN1Sequence asnSeq = (ASN1Sequence)dis.readObject(); 
		AlgorithmIdentifier algSign = new AlgorithmIdentifier((ASN1Sequence)asnSeq.getObjectAt(0));
		if(algSign.getObjectId().equals(PKCSObjectIdentifiers.sha1WithECEncryption))
		{
			asnSeq = (ASN1Sequence)asnSeq.getObjectAt(1);
		}
		else
		{
			throw new Exception("Algorithm Not Math\uff0cAlgorithm must be PKCSObjectIdentifiers.sha1WithECEncryption");
		}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEROutputStream dos = new DEROutputStream(bos);
		dos.writeObject(asnSeq.getDERObject());
		return bos.toByteArray();
	}
	
	/**
	 * Byte-by-byte equality that returns false at the first difference or when the lengths differ.
	 */
	private boolean isEqualArray(byte[] a, byte[] b)
	{
		if(a.length != b.length)
		{
			return false;
		}
		else
		{
			for(int i = 0; i < a.length; i++)
			{
				if(a[i] != b[i])
				{
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Recomputes the digest over the re-encoded TBS part. An EC signature is unwrapped and passed
	 * to the session's verify, while an RSA signature is opened with the public key and compared
	 * with a fresh DigestInfo. A null `crl` makes `getSignatureAlgorithm` throw first.
	 */
	public boolean verifyCRLSign(Session session, JKey pubKey) throws Exception
	{
		AlgorithmIdentifier sigAlg = this.getSignatureAlgorithm();
		DERObjectIdentifier derOID = sigAlg.getObjectId();
		if(derOID.equals(PKCSObjectIdentifiers.md2WithRSAEncryption) || 
			 derOID.equals(PKCSObjectIdentifiers.md5WithRSAEncryption) ||
			 derOID.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)||
			 derOID.equals(PKCSObjectIdentifiers.sha1WithECEncryption))
		{
			JMechanism mechanism = null;
			DERObjectIdentifier mdOID = null;
			if(derOID.equals(PKCSObjectIdentifiers.md2WithRSAEncryption))
			{
				mdOID = PKCSObjectIdentifiers.md2;
				mechanism = new JMechanism(Mechanism.JIT_CKM_MD2);
			}
			else if(derOID.equals(PKCSObjectIdentifiers.md5WithRSAEncryption))
			{
				mdOID = PKCSObjectIdentifiers.md5;
				mechanism = new JMechanism(Mechanism.JIT_CKM_MD5);
			}
			else
			{
				mdOID = PKCSObjectIdentifiers.sha1;
				mechanism = new JMechanism(Mechanism.JIT_CKM_SHA_1);
			}
			
			byte[] tbsCRL = this.getTBSCertList();
			byte[] signature = this.getSignature();
			boolean result = false;
			// Hashed once before branching; for the EC algorithm this is the SHA-1 mechanism
			// chosen in the else branch above.
			byte[] hash = session.digest(mechanism, tbsCRL);
			
			if(derOID.equals(PKCSObjectIdentifiers.sha1WithECEncryption))
			{
			  // The variable now holds the signing mechanism, replacing the digest mechanism used
			  // above.
			  mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
			  signature = decodeECCSignature(signature);
			  result = session.verifySign(mechanism, pubKey, hash, signature);
			}
			else
			{
				mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
				byte[] encodedHash = encodeRSASignature(mdOID, hash);
				byte[] decryptEncodedHash = session.decrypt(mechanism, pubKey, signature);
				// Exact byte comparison, so the signer's DigestInfo encoding must match the one
				// `encodeRSASignature` produces here.
				result = this.isEqualArray(encodedHash, decryptEncodedHash);
			}
			
			return result;
		}
		else
		{
			throw new Exception("unsupported type of signature algorithm");
		}
	}
}
