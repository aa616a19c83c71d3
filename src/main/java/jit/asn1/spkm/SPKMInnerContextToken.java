/*
 * Represents the choice between seven token kinds, each carried under its own implicit context tag
 * from 0 to 6. getInstance reads the tag number and hands the tagged content to the matching
 * class's tagged getInstance. It keeps the tag so that getDERObject can rewrap the inner object
 * under the same implicit tag.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERTaggedObject;

/**
 * SPKM Inner Context Token
 */
public class SPKMInnerContextToken implements DEREncodable
{
	private DEREncodable	obj	= null;
	private int		tag	= -1;

	public SPKMInnerContextToken(int tagno, DEREncodable encodable)
	{
		tag = tagno;
		obj = encodable;
	}

	public int getTagNo()
	{
		return tag;
	}

	public DEREncodable getInnerContext()
	{
		return obj;
	}

	public static SPKMInnerContextToken getInstance(Object obj)
	{
		// Null is passed through and returned as null instead of throwing.
		if (obj == null || obj instanceof SPKMInnerContextToken)
			return (SPKMInnerContextToken)obj;
		if (obj instanceof ASN1TaggedObject)
		{
			ASN1TaggedObject	o		= (ASN1TaggedObject)obj;
			int			tagno	= o.getTagNo();

			// Tag 0 is SPKMReq, 1 SPKMRepTI, 2 SPKMRepIT, 3 SPKMError, 4 SPKMMic, 5 SPKMWrap and 6
			// SPKMDel; any other number falls through to the exception.
			switch (tagno)
			{
			case 0:
				return new SPKMInnerContextToken(tagno, SPKMReq.getInstance(o, false));
			case 1:
				return new SPKMInnerContextToken(tagno, SPKMRepTI.getInstance(o, false));
			case 2:
				return new SPKMInnerContextToken(tagno, SPKMRepIT.getInstance(o, false));
			case 3:
				return new SPKMInnerContextToken(tagno, SPKMError.getInstance(o, false));
			case 4:
				return new SPKMInnerContextToken(tagno, SPKMMic.getInstance(o, false));
			case 5:
				return new SPKMInnerContextToken(tagno, SPKMWrap.getInstance(o, false));
			case 6:
				return new SPKMInnerContextToken(tagno, SPKMDel.getInstance(o, false));
			}
		}
		throw new IllegalArgumentException("unknown object in getInstance" + obj.getClass().getName());
	}

	public static SPKMInnerContextToken getInstance(ASN1TaggedObject obj, boolean explicit)
	{
		// Strips one level of tagging from the outer object and dispatches on the tagged object
		// found inside.
		return getInstance(ASN1TaggedObject.getInstance(obj, explicit));
	}

	public DERObject getDERObject()
	{
		// Implicit tagging here matches the explicit=false decoding in getInstance.
		return new DERTaggedObject(false, tag, obj);
	}

}
