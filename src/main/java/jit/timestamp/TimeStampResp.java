/*
 * Holds a time-stamp response: a required PKI status and an optional token kept as a raw
 * ContentInfo. Decoding constructors go through initValue, and getDERObject re-encodes the two
 * fields in order. The token is parsed, and its signature verified, only when getTimeStampToken is
 * called, so a response can be read and re-encoded without any check of the token.
 */
package jit.timestamp;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1parser.Parser;
import jit.asn1parser.x509.X509Cert;

/**
 * TimeStampResp ::= SEQUENCE {
 *		     status PKIStatusInfo,
 *		     timeStampToken ContentInfo OPTIONAL
 * }
 *
 */

public class TimeStampResp implements DEREncodable
{
	private PKIStatusInfo status = null;
	private ContentInfo timeStampToken = null;

	public TimeStampResp() {
		
	}
	
	public TimeStampResp(byte [] timeStampResp) throws Exception
	{
		ASN1Sequence seq = ASN1Sequence.getInstance(Parser.writeBytes2DERObj(timeStampResp));
		initValue(seq);
	}
	
	public TimeStampResp(ASN1Sequence seq) throws Exception
	{
		initValue(seq);
	}
	
	private void initValue(ASN1Sequence seq) throws Exception
	{
		// Status is mandatory; the token is read only if a second element exists.
		if(seq.size()<1)
			throw new Exception("construct TimeStampResp error: wrong number of elements in sequence");
		
		ASN1Sequence seqPkiStatusInfo = ASN1Sequence.getInstance(seq.getObjectAt(0));
		status = new PKIStatusInfo(seqPkiStatusInfo);
		
		if(seq.size()>1)
		{
			ASN1Sequence seqTimeStampToken = ASN1Sequence.getInstance(seq.getObjectAt(1));
			timeStampToken = ContentInfo.getInstance(seqTimeStampToken);
		}
	}
	
	public void setPKIStatusInfo(PKIStatusInfo status)
	{
		this.status = status;
	}
	
	public PKIStatusInfo getPKIStatusInfo()
	{
		return status;
	}
	
	public void setTimeStampToken(ContentInfo timeStampToken)
	{
		this.timeStampToken = timeStampToken;
	}
	
	public TimeStampToken getTimeStampToken() throws Exception
	{
		// Passing null makes TimeStampToken verify against the first certificate inside the token,
		// which shows integrity but not which TSA signed it.
		return getTimeStampToken(null);
	}
	
	/**
	 * the token, its signature verified with tsaCert, the certificate of the TSA the caller trusts
	 * (see TimeStampToken(seq, tsaCert))
	 */
	public TimeStampToken getTimeStampToken(X509Cert tsaCert) throws Exception
	{
		if (timeStampToken == null)
			return null;
		
		// The stored ContentInfo is turned back into a sequence because TimeStampToken parses and
		// verifies from one; a failed check throws rather than returning null.
		ASN1Sequence seq = ASN1Sequence.getInstance(timeStampToken.getDERObject());
		return new TimeStampToken(seq, tsaCert);
	}
	
    public byte[] getEncoded() throws Exception 
    {
        return Parser.writeDERObj2Bytes(getDERObject());
    }

	public DERObject getDERObject()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		
		v.add(status);
		if (timeStampToken != null)
			v.add(timeStampToken);
		
		return new DERSequence(v);
	}
}
