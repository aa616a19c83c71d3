/*
 * Holds a reply token, the algorithm identifier and an integrity bit string as a fixed
 * three-element DER sequence. The sequence constructor decodes each slot by position through that
 * part's getInstance, and getDERObject writes them in the same order. SPKMInnerContextToken
 * selects this class for context tag 2.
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
 * SPKM REPIT token
 */

public class SPKMRepIT implements DEREncodable
{
	private RepITToken		responseToken	= null;
	private AlgorithmIdentifier	algID		= null;
	private DERBitString	repITIntegrity	= null;

	/**
	 * constructor
	 *
	 * @param rt		response token
	 * @param ai		the algorithm identifier
	 * @param integrity	the integrity
	 */
	public SPKMRepIT(RepITToken rt, AlgorithmIdentifier ai, DERBitString integrity)
	{
		responseToken = rt;
		algID = ai;
		repITIntegrity = integrity;
	}

	/**
	 * constructor
	 *
	 * @param s	sequence
	 */
	public SPKMRepIT(ASN1Sequence s)
	{
		// No element is optional, so exactly three are required and positions never shift.
		if (s.size() != 3)
			throw new IllegalArgumentException("construct SPKMRepIT error: wrong size of sequence ");
		responseToken = RepITToken.getInstance(s.getObjectAt(0));
		algID = AlgorithmIdentifier.getInstance(s.getObjectAt(1));
		repITIntegrity = DERBitString.getInstance(s.getObjectAt(2));
	}

	public RepITToken getResponseToken()
	{
		return this.responseToken;
	}

	public AlgorithmIdentifier getAlgID()
	{
		return this.algID;
	}

	public DERBitString getRepITIntegrity()
	{
		return this.repITIntegrity;
	}

	/**
	 * get an instance of SPKMRepIT
	 */
	public static SPKMRepIT getInstance(Object obj)
	{
		// An existing instance passes through unchanged and a sequence is parsed; any other input
		// throws naming its class.
		if (obj instanceof SPKMRepIT)
			return (SPKMRepIT)obj;
		if (obj instanceof ASN1Sequence)
			return new SPKMRepIT((ASN1Sequence)obj);
		throw new IllegalArgumentException("unknown object in factory:"+obj.getClass().getName());
	}

	/**
	 * Unwraps the tag to the underlying sequence before parsing; SPKMInnerContextToken passes
	 * explicit=false.
	 */
	public static SPKMRepIT getInstance(ASN1TaggedObject obj, boolean explicit)
	{
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public DERObject getDERObject()
	{
		// Slot order must match the positions the sequence constructor reads: token, algorithm,
		// integrity.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.responseToken);
		v.add(this.algID);
		v.add(this.repITIntegrity);
		return new DERSequence(v);
	}

}
