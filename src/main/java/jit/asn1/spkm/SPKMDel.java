/*
 * Pairs a delete header with an integrity checksum as a two-element DER sequence, read by position
 * and written back in the same order. SPKMInnerContextToken dispatches to this class under context
 * tag 6 and reaches it through the tagged getInstance with implicit tagging.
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
 * SPKM DEL
 */

public class SPKMDel implements DEREncodable
{
	private DelHeader	delHeader		= null;
	private DERBitString	intChecksum		= null;

	/**
	 * constructor
	 *
	 * @param dh	the delete header
	 * @param ic	integrity checksum
	 */
	public SPKMDel(DelHeader dh, DERBitString ic)
	{
		delHeader = dh;
		intChecksum = ic;
	}

	/**
	 * constructor
	 *
	 * @param s	sequence
	 */
	public SPKMDel(ASN1Sequence s)
	{
		// Both elements are mandatory, so any size other than two is rejected.
		if (s.size() != 2)
			throw new IllegalArgumentException("construct SPKMDel error: wrong size of sequence ");

		delHeader = DelHeader.getInstance(s.getObjectAt(0));
		intChecksum = DERBitString.getInstance(s.getObjectAt(1));
	}

	public DelHeader getDelHeader()
	{
		return this.delHeader;
	}

	public DERBitString getIntChecksum()
	{
		return this.intChecksum;
	}

	/**
	 * get an instance of SPKMDel
	 */
	public static SPKMDel getInstance(Object obj)
	{
		if ((obj instanceof SPKMDel))
			return (SPKMDel)obj;
		if ((obj instanceof ASN1Sequence))
			return new SPKMDel((ASN1Sequence)obj);

		throw new IllegalArgumentException("unknown object in getInstance"+obj.getClass().getName());
	}

	/**
	 * SPKMInnerContextToken calls this with explicit=false, so the context tag stands in place of
	 * the sequence tag.
	 */
	public static SPKMDel getInstance(ASN1TaggedObject obj, boolean explicit)
	{
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public DERObject getDERObject()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.delHeader);
		v.add(this.intChecksum);
		return new DERSequence(v);
	}

}
