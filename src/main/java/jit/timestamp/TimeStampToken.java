package jit.timestamp;

import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.DEREncodable;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSet;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.SignedData;
import jit.asn1.x509.X509CertificateStructure;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.pkcs7.SignedDataParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;

/**
 * The TimeStampToken is actually a pkcs#7 ContentInfo,defined as follows.
 * <pre>
 * TimeStampToken ::= ContentInfo -- contentType signedData, content SignedData
 * 
 * EncapsulatedContent ::= SEQUENCE
 * {
 *            contentType id-ct-TSTInfo,
 *            content [0] EXPLICIT TSTInfo OPTIONAL
 * }
 * </pre>
 *
 */

public class TimeStampToken 
{
	private DERObjectIdentifier hashAlgOID = null;
	private TSTInfo tstInfo = null;
	
	private X509Cert tsaCert = null;
	/**
	 * timeStampToken的数据格式为SignedData(pkcs#7)
	 */
	private DERObjectIdentifier contentType = PKCSObjectIdentifiers.signedData;
	private DEREncodable content = null;
	
	public TimeStampToken()
	{
		
	}
	
	/**
	 * construct a TimeStampToken from an ASN1Sequence, verifying its signature with the first
	 * certificate the token carries. That shows the token is intact, not which TSA signed it; to
	 * trust the time stamp, give the TSA's certificate to TimeStampToken(seq, tsaCert).
	 */
	public TimeStampToken(ASN1Sequence seq) throws Exception
	{
		this(seq, null);
	}
	
	/**
	 * construct a TimeStampToken from an ASN1Sequence, verifying its signature with tsaCert, the
	 * certificate of the TSA the caller trusts; with tsaCert null, the token's first certificate is used
	 */
	public TimeStampToken(ASN1Sequence seq, X509Cert tsaCert) throws Exception
	{
		ContentInfo contentInfo = ContentInfo.getInstance(seq);
		
		JCrypto jCrypto = new JCrypto();
		jCrypto.initialize(JCrypto.JSOFT_LIB, null);
		Session session = jCrypto.openSession(JCrypto.JSOFT_LIB);
		
		SignedDataParser sdParser = new SignedDataParser(session); 
		SignedData signedData = sdParser.getSignedDataFromContentInfo(contentInfo);
		content = signedData;
		//verify the signature
		X509Cert cert = tsaCert;
		if(cert==null)
		{
			ASN1Set certSet = signedData.getCertificates();
			if(certSet==null || certSet.size()==0)
				throw new Exception("the token carries no certificate, give the TSA's certificate to verify it");
			X509CertificateStructure certStruc = X509CertificateStructure.getInstance(certSet.getObjectAt(0));
			cert = new X509Cert(certStruc);
		}
		boolean verify = sdParser.verifySignedData(signedData, cert);
		if(!verify)
			throw new Exception("signature is not verified");
		
		ContentInfo tstContentInfo = signedData.getContentInfo();
		DERObjectIdentifier id_tstInfo = tstContentInfo.getContentType();
		if(!id_tstInfo.equals(PKCSObjectIdentifiers.id_ct_TSTInfo))
			throw new Exception("wrong type of TSTInfo");
		ASN1OctetString octetString = ASN1OctetString.getInstance(tstContentInfo.getContent());
		ASN1Sequence seqTSTInfo = Parser.oct2Seq(octetString);
		tstInfo = new TSTInfo(seqTSTInfo);
	}
	
	public void setHashAlgOID(DERObjectIdentifier hashAlgOID)
	{
		this.hashAlgOID = hashAlgOID;
	}
	
	public void setTSTInfo(TSTInfo tstInfo)
	{
		this.tstInfo = tstInfo;
	}
	
	public TSTInfo getTSTInfo()
	{
		return tstInfo;
	}
	
	public void setTSACert(X509Cert tsaCert) {
		this.tsaCert = tsaCert;
	}
	
	public ContentInfo generateTimeStampToken(Session session,JKey priKey) throws Exception
	{
		if(tsaCert==null)
			throw new Exception("tsaCert must not be null,call setTSACert() to set TSA's certificate");
		
		if(hashAlgOID==null)
			throw new Exception("hash algorithm OID must not be null,call setHashAlgOID() to set it");
		
		if(tstInfo==null)
			throw new Exception("TSTInfo must not be null,call setTSTInfo() to set it");
		
		SignedDataParser sdParser = new SignedDataParser(session);
		DERSet x509Certs = new DERSet(tsaCert.getCertStructure());
		
		byte[] bTstInfo = Parser.writeDERObj2Bytes(tstInfo.getDERObject());
		SignedData sd = sdParser.generateSignedData(true, PKCSObjectIdentifiers.id_ct_TSTInfo, bTstInfo, hashAlgOID, priKey, x509Certs, null);
		content = sd;
		return sdParser.generateSignedDataContent(sd);		
	}
	
	public ContentInfo getDERObject()
	{
		return new ContentInfo(contentType,content);
	}
}
