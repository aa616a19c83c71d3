/*
 * Reads and writes the request-content record as a DER sequence of seven mandatory fields plus up
 * to five optional ones. The sequence constructor walks the elements in order and uses each
 * optional slot's type or context tag to tell whether it is present. getDERObject writes the
 * fields back in the same order with the same implicit tags 0 and 1. The no-argument constructor
 * plus setters is the other way to build one; the mandatory fields must be set before encoding,
 * because getDERObject adds them without a null test.
 */
package jit.asn1.spkm;

import java.util.Enumeration;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;
import jit.asn1.DERUTCTime;
import jit.asn1.x509.X509Name;

/**
 * request content
 */
public class ReqContents implements DEREncodable
{
	/**
	 * A field left null marks an absent optional element, and getDERObject uses exactly that test
	 * for timeStamp, srcName, validity, keyEstbReq and keySrcBind.
	 */
	private DERInteger		tokID		= null;
	private DERBitString	contextID	= null;
	private DERBitString	pvno		= null;
	private DERUTCTime		timeStamp	= null;
	private DERBitString	randSrc		= null;
	private X509Name		targName	= null;
	private X509Name		srcName		= null;
	private ContextData		reqData		= null;
	private Validity		validity	= null;
	private ASN1Sequence	keyEstbAlgs	= null;
	private DERBitString	keyEstbReq	= null;
	private DEROctetString	keySrcBind	= null;

	public ReqContents()
	{
	}

	/**
	 * constructor
	 *
	 * @param obj		the ASN.1 sequence
	 */
	public ReqContents(ASN1Sequence obj)
	{
		// Seven is the count of mandatory elements: tokID, contextID, pvno, randSrc, targName,
		// reqData and keyEstbAlgs. Each optional element present adds one, so a sequence carrying
		// a timestamp and a [0] source name has nine.
		if (obj.size() < 7)
			throw new IllegalArgumentException("construct ReqContents error: wrong size of ReqContents sequence");

		Enumeration	o	= obj.getObjects();

		tokID = DERInteger.getInstance(o.nextElement());
		contextID = DERBitString.getInstance(o.nextElement());
		pvno = DERBitString.getInstance(o.nextElement());

		// The optional timestamp is recognised by type. A UTC time means it is present and randSrc
		// follows; a bit string means it was omitted and this element is randSrc itself.
		Object		element	= o.nextElement();
		if (element instanceof DERUTCTime)
		{
			timeStamp = DERUTCTime.getInstance(element);
			randSrc = DERBitString.getInstance(o.nextElement());
		}
		else if (element instanceof DERBitString)
			randSrc = DERBitString.getInstance(element);
		else
			throw new IllegalArgumentException("construct ReqContents error: wrong type of element in sequence");

		targName = X509Name.getInstance(o.nextElement());

		// An implicitly tagged [0] here is the source name, decoded with explicit=false, and
		// reqData follows it. Any other tag number is rejected rather than taken as reqData.
		element = o.nextElement();
		if (element instanceof ASN1TaggedObject)
		{
			if (((ASN1TaggedObject)element).getTagNo() != 0)
				throw new IllegalArgumentException("construct ReqContents error: wrong tag in sequence ");
			srcName = X509Name.getInstance((ASN1TaggedObject)element, false);

			reqData = ContextData.getInstance(o.nextElement());
		}
		else if (element instanceof ASN1Sequence)
			reqData = ContextData.getInstance(element);
		else
			throw new IllegalArgumentException("construct ReqContents error: wrong type of element in sequence");

		// Tag [1] works the same way: when present, validity comes before keyEstbAlgs; otherwise
		// this element is the algorithm sequence.
		element = o.nextElement();
		if (element instanceof ASN1TaggedObject)
		{
			if (((ASN1TaggedObject)element).getTagNo() != 1)
				throw new IllegalArgumentException("construct ReqContents error: wrong tag in sequence ");
			validity = Validity.getInstance((ASN1TaggedObject)element, false);
			keyEstbAlgs = ASN1Sequence.getInstance(o.nextElement());
		}
		else if (element instanceof ASN1Sequence)
			keyEstbAlgs = ASN1Sequence.getInstance(element);
		else
			throw new IllegalArgumentException("construct ReqContents error: wrong type of element in sequence");

		// Trailing elements are matched by type, not position, so keyEstbReq and keySrcBind may
		// come in either order. A repeated type overwrites the earlier value, and any other type
		// aborts parsing.
		while (o.hasMoreElements())
		{
			element = o.nextElement();
			if (element instanceof DERBitString)
				keyEstbReq = DERBitString.getInstance(element);
			else if (element instanceof DEROctetString)
				keySrcBind = (DEROctetString)element;
			else
				throw new IllegalArgumentException("construct ReqContents error: wrong type of element in sequence");
		}
	}

	public void setTokID(DERInteger obj)
	{
		this.tokID = obj;
	}

	public DERInteger getTokID()
	{
		return tokID;
	}

	public void setContextID(DERBitString obj)
	{
		this.contextID = obj;
	}

	public DERBitString getContextID()
	{
		return contextID;
	}

	public void setPvno(DERBitString obj)
	{
		this.pvno = obj;
	}

	public DERBitString getPvno()
	{
		return pvno;
	}

	public void setTimeStamp(DERUTCTime obj)
	{
		this.timeStamp = obj;
	}

	public DERUTCTime getTimeStamp()
	{
		return timeStamp;
	}

	public void setRandSrc(DERBitString obj)
	{
		this.randSrc = obj;
	}

	public DERBitString getRandSrc()
	{
		return randSrc;
	}

	public void setTargName(X509Name obj)
	{
		this.targName = obj;
	}

	public X509Name getTargName()
	{
		return targName;
	}

	public void setSrcName(X509Name obj)
	{
		this.srcName = obj;
	}

	public X509Name getSrcName()
	{
		return srcName;
	}

	public void setReqData(ContextData obj)
	{
		this.reqData = obj;
	}

	public ContextData getReqData()
	{
		return reqData;
	}

	public void setValidity(Validity obj)
	{
		this.validity = obj;
	}

	public Validity getValidity()
	{
		return validity;
	}

	public void setKeyEstbAlgs(ASN1Sequence obj)
	{
		this.keyEstbAlgs = obj;
	}

	public ASN1Sequence getKeyEstbAlgs()
	{
		return keyEstbAlgs;
	}

	public void setKeyEstbReq(DERBitString obj)
	{
		this.keyEstbReq = obj;
	}

	public DERBitString getKeyEstbReq()
	{
		return keyEstbReq;
	}

	public void setKeySrcBind(DEROctetString obj)
	{
		this.keySrcBind = obj;
	}

	public DEROctetString getKeySrcBind()
	{
		return keySrcBind;
	}

	/**
	 * Returns an existing instance unchanged and parses a sequence; anything else, including a
	 * tagged object that has not been unwrapped, throws.
	 */
	public static ReqContents getInstance(Object obj)
	{
		if ((obj instanceof ReqContents))
			return (ReqContents)obj;
		if ((obj instanceof ASN1Sequence))
			return new ReqContents((ASN1Sequence)obj);

		throw new IllegalArgumentException("unknown object in getInstance" + obj.getClass().getName());
	}

	/**
	 * Unwraps the tagged object to its sequence, honouring explicit or implicit tagging, then
	 * parses it.
	 */
	public static ReqContents getInstance(ASN1TaggedObject tagObj, boolean explicit)
	{
		return getInstance(ASN1Sequence.getInstance(tagObj, explicit));
	}

	public DERObject getDERObject()
	{
		// Output order mirrors the parser, except that keyEstbReq is written before keySrcBind
		// whatever order they were read in.
		ASN1EncodableVector	v	= new ASN1EncodableVector();
		v.add(tokID);
		v.add(contextID);
		v.add(pvno);
		if (timeStamp != null)
			v.add(timeStamp);
		v.add(randSrc);
		v.add(targName);
		// Tag numbers 0 and 1 and implicit tagging must match the constructor, which checks
		// getTagNo and decodes with explicit=false.
		if (srcName != null)
			v.add(new DERTaggedObject(false, 0, srcName));
		v.add(reqData);
		if (validity != null)
			v.add(new DERTaggedObject(false, 1, validity));
		v.add(keyEstbAlgs);
		if (keyEstbReq != null)
			v.add(keyEstbReq);
		if (keySrcBind != null)
			v.add(keySrcBind);

		return new DERSequence(v);
	}
}
