/*
 * Holds a time-stamp request and converts it between a DER-encoded ASN.1 sequence and separate
 * fields. Both decoding constructors go through initValue, which checks version and messageImprint
 * at fixed positions and then sorts the optional elements by their ASN.1 type. Setters replace
 * single fields, and getDERObject rebuilds the sequence in schema order, dropping absent fields
 * and a false certReq.
 */
package jit.timestamp;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBoolean;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;
import jit.asn1.x509.X509Extensions;
import jit.asn1parser.Parser;

/**
 * TimeStampReq ::= SEQUENCE {
 *             version INTEGER { v1(1) },
 *             messageImprint MessageImprint,
 *                 --a hash algorithm OID and the hash value of the data to be
 *                 --time-stamped
 *             reqPolicy TSAPolicyId OPTIONAL,
 *             nonce INTEGER OPTIONAL,
 *             certReq BOOLEAN DEFAULT FALSE,
 *             extensions [0] IMPLICIT Extensions OPTIONAL
 *         }
 *
 */

public class TimeStampReq implements DEREncodable
{
	
	private DERInteger version = null;
	private MessageImprint messageImprint = null;
	private DERObjectIdentifier reqPolicy = null;
	private DERInteger nonce = null;
	/**
	 * Starts as false so a request decoded without certReq, or built without calling setCertReq,
	 * reports the schema default rather than null.
	 */
	private DERBoolean certReq = new DERBoolean(false);
	private X509Extensions extensions = null;
	
	public TimeStampReq() {
		
	}
	
	public TimeStampReq(byte [] timeStampReq) throws Exception
	{
		ASN1Sequence seq = ASN1Sequence.getInstance(Parser.writeBytes2DERObj(timeStampReq));
		initValue(seq);
	}
	
	public TimeStampReq(ASN1Sequence seq) throws Exception
	{
		initValue(seq);
	}
	
	private void initValue(ASN1Sequence seq) throws Exception
	{
		// Version and messageImprint are mandatory, so fewer than two elements cannot be a
		// request.
		if (seq.size() < 2)
			throw new Exception("wrong number of elements in the sequence");
		//version
		version = DERInteger.getInstance(seq.getObjectAt(0));
		// Only version 1 is accepted; any other value rejects the whole request.
		if(version.getValue().intValue()!=1)
			throw new Exception("construct TimeStampReq error: wrong version");
		
		//messageImprint
		messageImprint = new MessageImprint(ASN1Sequence.getInstance(seq.getObjectAt(1)));
		if (seq.size() > 2)
		{
			// Optional elements are matched by their ASN.1 type rather than by position, so their
			// order is not checked and a repeated type overwrites the earlier value.
			for(int i=2;i<seq.size();i++)
			{
				DEREncodable obj = seq.getObjectAt(i);
				if(obj instanceof DERObjectIdentifier)
				{
					reqPolicy = DERObjectIdentifier.getInstance(obj);
				}
				else if(obj instanceof DERInteger)
				{
					nonce = DERInteger.getInstance(obj);
				}
				else if(obj instanceof DERBoolean)
				{
					certReq = DERBoolean.getInstance(obj);
				}
				else if(obj instanceof ASN1TaggedObject)
				{
					// The false flag reads the [0] tag as IMPLICIT, as the schema declares
					// extensions.
					extensions = X509Extensions.getInstance((ASN1TaggedObject)obj, false);
				}
				else
				{
					throw new Exception("construct TimeStampReq error: wrong type of element in sequence");
				}
			}
		}
	}
	
	public void setVersion(int version)
	{
		this.version = new DERInteger(1);
	}
	
	public int getVersion()
	{
		return version.getValue().intValue();
	}
	
	public void setMessageImprint(MessageImprint messageImprint) throws Exception
	{
		if(messageImprint==null)
			throw new Exception("messageImprint must not be null");
		this.messageImprint = messageImprint;
	}
	
	public MessageImprint getMessageImprint()
	{
		return messageImprint;
	}
	
	public void setReqPolicy(DERObjectIdentifier reqPolicy)
	{
		this.reqPolicy = reqPolicy;
	}
	
	public DERObjectIdentifier getReqPolicy()
	{
		return reqPolicy;
	}
	
	public void setNonce(byte[] nonce)
	{
		this.nonce = new DERInteger(nonce);
	}
	
	public byte[] getNonce()
	{
		if(nonce==null)
			return null;
		// toByteArray returns the minimal two's-complement form of the value, so bytes with
		// leading zeros given to setNonce can come back shorter, e.g. {0x00, 0x05} returns as
		// {0x05}.
		return nonce.getValue().toByteArray();
		
	}
	
	public void setCertReq(boolean certReq)
	{
		this.certReq = new DERBoolean(certReq);
	}
	
	public DERBoolean getCertReq()
	{
		return certReq;
	}
	
	public void setExtensions(X509Extensions extensions)
	{
		this.extensions = extensions;
	}
	
	public X509Extensions getExtensions()
	{
		return extensions;
	}

	public byte[] getEncoded() throws Exception 
	{
		return Parser.writeDERObj2Bytes(getDERObject());
	}

	public DERObject getDERObject()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		
		v.add(version);
		v.add(messageImprint);
		if (reqPolicy != null)
			v.add(reqPolicy);
		if (nonce != null)
			v.add(nonce);
		// DER forbids encoding a field equal to its DEFAULT, so certReq is written only when true.
		if (certReq != null && certReq.isTrue())
			v.add(certReq);
		if (extensions != null)
			v.add(new DERTaggedObject(false, 0, extensions));
	
		return new DERSequence(v);
	}
}
