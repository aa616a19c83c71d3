/*
 * Carries an error token, the algorithm identifier and an integrity bit string as a three-element
 * DER sequence. The sequence constructor reads each part by position and delegates to that part's
 * getInstance, and getDERObject writes them in the same order. SPKMInnerContextToken selects this
 * class for context tag 3.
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
 * SPKM Error
 */

public class SPKMError implements DEREncodable
{
	private ErrorToken		errorToken	= null;
	private AlgorithmIdentifier	algID		= null;
	private DERBitString	integrity	= null;

	/**
	 * constructor
	 *
	 * @param eto	error token object
	 * @param ai	the algorithm identifier
	 * @param intg	integrity
	 */
	public SPKMError(ErrorToken eto, AlgorithmIdentifier ai, DERBitString intg)
	{
		errorToken = eto;
		algID = ai;
		integrity = intg;
	}

	/**
	 * constructor
	 *
	 * @param s	sequence
	 */
	public SPKMError(ASN1Sequence s)
	{
		// The layout is a fixed three elements; a missing or extra element throws before any part
		// is decoded.
		if (s.size() != 3)
			throw new IllegalArgumentException("construct SPKMError error: wrong size of sequence ");

		errorToken = ErrorToken.getInstance(s.getObjectAt(0));
		algID = AlgorithmIdentifier.getInstance(s.getObjectAt(1));
		integrity = DERBitString.getInstance(s.getObjectAt(2));
	}

	public ErrorToken getErrorToken()
	{
		return this.errorToken;
	}

	public AlgorithmIdentifier getAlgID()
	{
		return this.algID;
	}

	public DERBitString getIntegrity()
	{
		return this.integrity;
	}

	/**
	 * get an instance of SPKMError
	 */
	public static SPKMError getInstance(Object obj)
	{
		// An existing instance is returned as it is and a sequence is parsed; any other input,
		// such as a tagged object, throws with its class name.
		if ((obj instanceof SPKMError))
			return (SPKMError)obj;
		if ((obj instanceof ASN1Sequence))
			return new SPKMError((ASN1Sequence)obj);

		throw new IllegalArgumentException("unknown object in getInstance"+obj.getClass().getName());
	}

	public static SPKMError getInstance(ASN1TaggedObject obj, boolean explicit)
	{
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public DERObject getDERObject()
	{
		// Order must stay error token, algorithm, integrity to round-trip through the sequence
		// constructor.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.errorToken);
		v.add(this.algID);
		v.add(this.integrity);
		return new DERSequence(v);
	}

}
