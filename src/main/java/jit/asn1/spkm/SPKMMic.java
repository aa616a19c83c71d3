/*
 * Pairs a MIC header with an integrity checksum bit string as a two-element DER sequence, parsed
 * by position and written back in that order. SPKMInnerContextToken selects this class for context
 * tag 4.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * SPKM mic
 */

public class SPKMMic implements DEREncodable
{
	private MicHeader	micHeader	= null;
	private DERBitString	intChecksum	= null;
	public SPKMMic(MicHeader mh, DERBitString ic)
	{
		micHeader = mh;
		intChecksum = ic;
	}
	public SPKMMic(ASN1Sequence s)
	{
		// Both parts are mandatory; any other size throws before decoding.
		if (s.size() != 2)
			throw new IllegalArgumentException("construct SPKMMic error: wrong size of sequence ");
		micHeader = MicHeader.getInstance(s.getObjectAt(0));
		intChecksum = DERBitString.getInstance(s.getObjectAt(1));
	}
	public MicHeader getMicHeader()
	{
		return this.micHeader;
	}
	public DERBitString getIntChecksum()
	{
		return this.intChecksum;
	}
	/**
	 * Passes an existing instance through, parses a sequence and rejects any other type.
	 */
	public static SPKMMic getInstance(Object obj)
	{
		if (obj instanceof SPKMMic)
			return (SPKMMic)obj;
		if (obj instanceof ASN1Sequence)
			return new SPKMMic((ASN1Sequence)obj);
		throw new IllegalArgumentException("unknown object in factory:"+obj.getClass().getName());
	}
	/**
	 * SPKMInnerContextToken calls this with explicit=false, so the tagged content is read directly
	 * as the sequence.
	 */
	public static SPKMMic getInstance(ASN1TaggedObject obj, boolean explicit)
	{
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}
	public DERObject getDERObject()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.micHeader);
		v.add(this.intChecksum);
		return new DERSequence(v);
	}
}
