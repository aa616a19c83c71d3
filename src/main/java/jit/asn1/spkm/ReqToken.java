/*
 * Wraps request contents, an algorithm identifier and an integrity bit string into a fixed
 * three-element DER sequence. Parsing reads them by position and encoding writes them back in the
 * same order. ReqContents is decoded through its own getInstance, so a malformed inner sequence
 * fails there.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.x509.AlgorithmIdentifier;

/**
 * request token
 */
public class ReqToken implements DEREncodable
{
	private ReqContents		reqContents	= null;
	private AlgorithmIdentifier	algId		= null;
	private DERBitString	reqIntegrity= null;

	/**
	 * constructor
	 */
	public ReqToken(ReqContents rc,AlgorithmIdentifier ai,DERBitString req)
	{
		reqContents = rc;
		algId = ai;
		reqIntegrity = req;
	}

	/**
	 * constructor
	 *
	 * @param s	sequence
	 */
	public ReqToken(ASN1Sequence s)
	{
		// Exactly three elements are required; there are no optional parts to shift positions.
		if(s.size()!=3)
			throw new IllegalArgumentException("construct ReqToken error: wrong size of sequence ");
		reqContents = ReqContents.getInstance(s.getObjectAt(0));
		algId = AlgorithmIdentifier.getInstance(s.getObjectAt(1));
		reqIntegrity = DERBitString.getInstance(s.getObjectAt(2));
	}

	/**
	 * get the request Contents
	 */
	public ReqContents getReqContents()
	{
		return reqContents;
	}

	/**
	 * get AlgID
	 */
	public AlgorithmIdentifier getAlgID()
	{
		return algId;
	}

	/**
	 * get integrity
	 */
	public DERBitString getReqIntegerity()
	{
		return reqIntegrity;
	}

	/**
	 * get an instance of ReqToken
	 */
	public static ReqToken getInstance(Object obj)
	{
		// Passes an existing token through and parses a sequence; other types throw.
		if (obj instanceof ReqToken)
			return (ReqToken)obj;
		if (obj instanceof ASN1Sequence)
			return new ReqToken((ASN1Sequence)obj);
		throw new IllegalArgumentException("unknown object in getInstance"+obj.getClass().getName());
	}

	public static ReqToken getInstance(ASN1TaggedObject obj, boolean explicit)
	{
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public DERObject getDERObject()
	{
		// Order must match the positions the sequence constructor reads: contents at 0, algorithm
		// at 1, integrity at 2.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(reqContents);
		v.add(algId);
		v.add(reqIntegrity);

		return new DERSequence(v);
	}

}
