/*
 * Holds two bit strings, an integrity checksum and the wrapped data, and converts them to and from
 * a two-element DER sequence, checksum first. SPKMWrap places it second, after WrapHeader.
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
 * <pre>
 * WrapBody ::= 
 *           SEQUENCE {
 *                         int-checksum      BIT STRING,
 *                         data              BIT STRING
 *           }
 *
 * </pre>
 *
 */
public class WrapBody implements DEREncodable { 
	public WrapBody(DERBitString intChecksum, DERBitString data) {
		this.intChecksum = intChecksum;
		this.data = data;
	}
	
	/**
	 * Throws IllegalArgumentException unless the sequence has exactly two elements. Both are read
	 * through DERBitString.getInstance, index 0 as the checksum and index 1 as the data.
	 */
	public WrapBody(ASN1Sequence seq) {
		if (seq.size() == 2) {
			intChecksum = DERBitString.getInstance(seq.getObjectAt(0));
			data = DERBitString.getInstance(seq.getObjectAt(1));
		} else {
			throw new IllegalArgumentException("construct WrapBody error: " +
					"wrong size of sequence ");
		}
	}

	public DERBitString getIntChecksum() {
		return intChecksum;
	}

	public DERBitString getData() {
		return data;
	}

    public static WrapBody getInstance(Object obj) {
        if (obj instanceof WrapBody) {
            return (WrapBody) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new WrapBody((ASN1Sequence) obj);
        } else {
            throw new IllegalArgumentException(
            		"unknown object in factory:" + 
            		obj.getClass().getName());
        }
    }
    
	/**
	 * With isExplicit true, the tagged object is expected to wrap the sequence; with false, its
	 * contents are taken as the sequence itself.
	 */
	public static WrapBody getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
	}
	
    public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(intChecksum);
		v.add(data);
		return new DERSequence(v);
    }

	private DERBitString intChecksum = null;
	private DERBitString data = null;
}
