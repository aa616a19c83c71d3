/*
 * Holds a sequence number as a DER integer paired with a DER boolean, and converts it to and from
 * a two-element DER sequence in that order. WrapHeader reads and writes it under an implicit [2]
 * tag.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBoolean;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * <pre>
 * SeqNum ::= 
 *         SEQUENCE {
 *                   num                DERInteger,
 *                   dirIndicator       DERBoolean
 *         }
 *
 * </pre>
 *
 */
public class SeqNum implements DEREncodable {
	public SeqNum(DERInteger num, DERBoolean dirIndicator) {
		this.num = num;
		this.dirIndicator = dirIndicator;
	}
	
	/**
	 * Rejects any sequence whose size is not 2. Element 0 must be acceptable to
	 * DERInteger.getInstance and element 1 to DERBoolean.getInstance.
	 */
	public SeqNum(ASN1Sequence seq) {
		if (seq.size() == 2) {
			this.num = DERInteger.getInstance(seq.getObjectAt(0));
			this.dirIndicator = DERBoolean.getInstance(seq.getObjectAt(1));
		} else {
			throw new IllegalArgumentException("construct SeqNum error: " +
					"wrong size of sequence ");
		}
	}
	
	public DERInteger getNum() {
		return num;
	}

	public DERBoolean getDirIndicator() {
		return dirIndicator;
	}
	
    /**
     * Returns an existing SeqNum unchanged and parses an ASN1Sequence. Anything else throws
     * IllegalArgumentException naming its class, and null throws NullPointerException from
     * getClass.
     */
    public static SeqNum getInstance(Object obj) {
        if (obj instanceof SeqNum) {
            return (SeqNum) obj;
        } else if (obj instanceof ASN1Sequence)  {
            return new SeqNum((ASN1Sequence) obj);
        } else {
            throw new IllegalArgumentException(
                    "unknown object in getInstance" + obj.getClass().getName());
        }
    }
    
	public static SeqNum getInstance(ASN1TaggedObject tagObj, boolean isExplicit) {
		return getInstance(ASN1Sequence.getInstance(tagObj, isExplicit));
	}
	
    public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(num);
		v.add(dirIndicator);
		return new DERSequence(v);
    }

    private DERInteger num = null;
    private DERBoolean dirIndicator = null;
}
