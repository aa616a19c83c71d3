/*
 * Holds a reply token and optional certification data, encoded as a DER sequence of one or two
 * elements. The sequence constructor reads the token first and takes a second element, when
 * present, as the certification data. getDERObject omits certData when it is null, so a
 * one-element sequence round-trips with certData still null. SPKMInnerContextToken selects this
 * class for context tag 1.
 */
package jit.asn1.spkm;

import java.util.Enumeration;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * SPKM REPTI token
 */
public class SPKMRepTI implements DEREncodable
{
	private RepTIToken		responseToken	= null;
	private CertificationData	certData		= null;

	/**
	 * constructor
	 *
	 * @param rt	response token object
	 */
	public SPKMRepTI(RepTIToken rt)
	{
		responseToken = rt;
	}

	/**
	 * constructor
	 *
	 * @param rt	response token
	 * @param cfd	certification data
	 */
	public SPKMRepTI(RepTIToken rt, CertificationData cfd)
	{
		responseToken = rt;
		certData = cfd;
	}

	/**
	 * constructor
	 *
	 * @param s	sequence
	 */
	public SPKMRepTI(ASN1Sequence s)
	{
		// The token is required, so an empty sequence throws.
		if (s.size() < 1)
			throw new IllegalArgumentException("construct SPKMRepTI error: wrong size of sequence ");
		Enumeration e = s.getObjects();
		responseToken = RepTIToken.getInstance(e.nextElement());
		// Only the second element is read; any further elements are not examined.
		if(e.hasMoreElements()){
			certData = CertificationData.getInstance(e.nextElement());
		}
	}

	public RepTIToken getResponseToken()
	{
		return this.responseToken;
	}

	public CertificationData getCertData()
	{
		return this.certData;
	}

	/**
	 * get an instance of SPKMRepTI
	 */
	public static SPKMRepTI getInstance(Object obj)
	{
		if (obj instanceof SPKMRepTI)
			return (SPKMRepTI)obj;
		if (obj instanceof ASN1Sequence)
			return new SPKMRepTI((ASN1Sequence)obj);
		throw new IllegalArgumentException("unknown object in factory:"+obj.getClass().getName());
	}

	public static SPKMRepTI getInstance(ASN1TaggedObject obj, boolean explicit)
	{
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public DERObject getDERObject()
	{
		// A null certData marks absence, which is the state the one-argument constructor leaves it
		// in.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.responseToken);
		if(this.certData!=null)
			v.add(this.certData);
		return new DERSequence(v);
	}

}
