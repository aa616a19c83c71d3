/*
 * Holds a not-before and a not-after UTC time and converts them to and from a two-element DER
 * sequence in that order. The code compares neither time, so a pair whose not-after is earlier
 * than its not-before is stored and encoded as given.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERUTCTime;

/**
 * <pre>
 * Validity ::=
 *          SEQUENCE {
 *                    not-before        UTCTime,
 *                    not-after         UTCTime
 *          }
 *
 * </pre>
 *
 */
public class Validity implements DEREncodable {
	public Validity(DERUTCTime before, DERUTCTime after) {
		this.notBefore = before;
		this.notAfter = after;
	}
	
	/**
	 * Only a sequence of exactly two elements is accepted, and each element is read through
	 * DERUTCTime.getInstance.
	 */
	public Validity(ASN1Sequence seq) {
		if (seq.size() == 2) {
			this.notBefore = DERUTCTime.getInstance(seq.getObjectAt(0));
			this.notAfter = DERUTCTime.getInstance(seq.getObjectAt(1));
		} else {
			throw new IllegalArgumentException("construct Validity error: " +
					"wrong size of sequence ");
		}
	}
	
	public DERUTCTime getNotBefore() {
		return notBefore;
	}

	public DERUTCTime getNotAfter() {
		return notAfter;
	}
	
    /**
     * Returns the argument itself when it is already a Validity, so no copy is made.
     */
    public static Validity getInstance(Object obj) {
    	if (obj instanceof Validity) {
    		return (Validity) obj;
    	} else if (obj instanceof ASN1Sequence) {
    		return new Validity((ASN1Sequence) obj);
    	} else {
    		throw new IllegalArgumentException(
    				"unknown object in factory:"  
    				+ obj.getClass().getName());
    	}
    }
    
	public static Validity getInstance(ASN1TaggedObject tagObj, boolean isExplicit) {
		return getInstance(ASN1Sequence.getInstance(tagObj, isExplicit));
	}
	
	/**
	 * Writes not-before first, matching the index the sequence constructor reads it from.
	 */
	public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(notBefore);
		v.add(notAfter);
		return new DERSequence(v);
	}
	
	private DERUTCTime notBefore = null;
	private DERUTCTime notAfter = null;
}
