/*
 * Holds the header of a wrap token: a token id integer, a context id bit string and up to three
 * optional parts under context tags [0], [1] and [2]. It is built either by parsing an
 * ASN1Sequence through getInstance or the sequence constructor, or by the no-argument constructor
 * followed by setters. getDERObject writes the two required parts and then each non-null optional
 * part in tag order. It uses the same tagging the parser expects: implicit for [0] and [2],
 * explicit for [1].
 */
package jit.asn1.spkm;

import java.util.Enumeration;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;
import jit.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 * WrapHeader ::=
 *           SEQUENCE {
 *                         tok-id                  INTEGER,
 *                         context-id              BIT STRING,
 *                         int-alg         [0]     AlgorithmIdentifier   OPTIONAL,
 *                         conf-alg        [1]     ConfAlg               OPTIONAL,
 *                         snd-seq         [2]     SeqNum                OPTIONAL
 *           }
 *
 * </pre>
 *
 */
public class WrapHeader implements DEREncodable {
	/**
	 * Leaves every field null. tokID and contextID must be set before getDERObject, which adds
	 * them unconditionally.
	 */
	public WrapHeader() {
	}
	
	public WrapHeader(ASN1Sequence seq) {
		// Fewer than two elements leaves no room for the required token id and context id.
		if (seq.size() < 2) {
			throw new IllegalArgumentException("construct WrapHeader error: " +
					"wrong size of sequence ");
		}
		Enumeration<Object> e =  seq.getObjects();
		tokID = DERInteger.getInstance(e.nextElement());
		contextID = DERBitString.getInstance(e.nextElement());
		int tag;
		while (e.hasMoreElements()) {
			// Each optional element must be tagged; an untagged one throws ClassCastException
			// here.
			ASN1TaggedObject tagObj = (ASN1TaggedObject) e.nextElement();
			tag = tagObj.getTagNo();
			switch (tag) {
			case 0:
				intAlg = AlgorithmIdentifier.getInstance(tagObj, false);
				break;
			case 1:
				// conf-alg is a CHOICE, so its [1] is explicit and holds the choice's own tag
				confAlg = ConfAlg.getInstance(tagObj, true);
				break;
			case 2:
				sndSeq = SeqNum.getInstance(tagObj, false);
				break;
			// Unlike SPKMReq, an unknown tag rejects the whole header instead of being skipped. A
			// repeated known tag overwrites the earlier value.
			default:
				throw new IllegalArgumentException("construct WrapHeader error: " +
						"wrong tag of elements ");
			}
		}
	}

	public void setTokID(DERInteger tokID) {
		this.tokID = tokID;
	}

	public DERInteger getTokID() {
		return tokID;
	}

	public void setContextID(DERBitString contextID) {
		this.contextID = contextID;
	}
	
	public DERBitString getContextID() {
		return contextID;
	}
	
	public void setIntAlg(AlgorithmIdentifier intAlg) {
		this.intAlg = intAlg;
	}
	
	public AlgorithmIdentifier getIntAlg() {
		return intAlg;
	}
	
	public void setConfAlg(ConfAlg confAlg) {
		this.confAlg = confAlg;
	}
	
	public ConfAlg getConfAlg() {
		return confAlg;
	}
	
	/**
	 * Sets the field that getSndSeq reads back and that is written under tag [2].
	 */
	public void setSeqNum(SeqNum sndSeq) {
		this.sndSeq = sndSeq;
	}
	
	public SeqNum getSndSeq() {
		return sndSeq;
	}
	
    public static WrapHeader getInstance(Object obj) {
        if (obj instanceof WrapHeader) {
            return (WrapHeader) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new WrapHeader((ASN1Sequence) obj);
        } else {
            throw new IllegalArgumentException(
            		"unknown object in factory:" + 
            		obj.getClass().getName());
        }
    }
    
	public static WrapHeader getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
	}
	
    public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tokID);
		v.add(contextID);
		// optional
		if (intAlg != null) {
			// Implicit [0], matching the false passed to AlgorithmIdentifier.getInstance when
			// parsing.
			v.add(new DERTaggedObject(false, 0, intAlg));
		}
		if (confAlg != null) {
			// The ConfAlg's DER object, tagged [0] or [1] by its choice, is wrapped explicitly
			// under [1].
			v.add(new DERTaggedObject(true, 1, confAlg.getDERObject()));
		}
		// optional
		if (sndSeq != null) {
			v.add(new DERTaggedObject(false, 2, sndSeq));
		}
		return new DERSequence(v);
    }
	
	private DERInteger tokID = null;
	private DERBitString contextID = null;
	private AlgorithmIdentifier intAlg = null;
	private ConfAlg confAlg = null;
	private SeqNum sndSeq = null;
}
