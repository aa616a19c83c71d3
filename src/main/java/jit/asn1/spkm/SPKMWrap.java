/*
 * Converts a wrap token between a Java object and a two-element DER sequence, header then body.
 * getInstance and the sequence constructor parse it, and getDERObject encodes it in the same
 * order.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * <pre>
 * WrapToken ::= 
 *           SEQUENCE {
 *                         wrap-header           WrapHeader
 *                         wrap-body             WrapBody
 *           }
 *
 * </pre>
 *
 */
public class SPKMWrap implements DEREncodable {
	public SPKMWrap(WrapHeader wrapHeader, WrapBody wrapBody) {
		this.wrapHeader = wrapHeader;
		this.wrapBody = wrapBody;
	}
	
	/**
	 * Only a sequence of exactly two elements is accepted; position 0 is parsed as WrapHeader and
	 * position 1 as WrapBody.
	 */
	public SPKMWrap(ASN1Sequence seq) {
		if (seq.size() == 2) {
			wrapHeader = WrapHeader.getInstance(seq.getObjectAt(0));
			wrapBody = WrapBody.getInstance(seq.getObjectAt(1));
		} else {
			throw new IllegalArgumentException("construct SPKMWrap error: " +
					"wrong size of sequence ");
		}
	}
	
	public WrapHeader getWrapHeader() {
		return wrapHeader;
	}

	public WrapBody getWrapBody() {
		return wrapBody;
	}

	public static SPKMWrap getInstance(Object obj) {
		if (obj instanceof SPKMWrap) {
			return (SPKMWrap) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new SPKMWrap((ASN1Sequence) obj);
		} else {
			throw new IllegalArgumentException("unknown object in factory:" +
					obj.getClass().getName());
		}
	}

	/**
	 * isExplicit is passed to ASN1Sequence.getInstance to unwrap the tag, and the sequence is then
	 * parsed as usual.
	 */
	public static SPKMWrap getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
	}

	/**
	 * The field order here must match the positions read by the sequence constructor.
	 */
	public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(wrapHeader);
		v.add(wrapBody);
		return new DERSequence(v);
	}

	private WrapHeader wrapHeader = null;
	private WrapBody wrapBody = null;
}
