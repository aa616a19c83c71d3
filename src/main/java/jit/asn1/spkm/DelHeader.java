/*
 * Parses and builds a header made of a token ID integer and a context ID bit string. These are
 * optionally followed by an integrity algorithm under implicit tag [0] and a send sequence number
 * under implicit tag [1]. The parsing constructor reads the two untagged fields by position, then
 * dispatches each remaining tagged element by tag number. getDERObject writes the same layout back
 * and omits unset optional fields.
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

public class DelHeader
    implements DEREncodable
{
  private DERInteger tokID;
  private DERBitString contextID;
  private AlgorithmIdentifier intAlg;
  private SeqNum sndSeq;

  public DelHeader() {
    this.tokID = null;
    this.contextID = null;
    this.intAlg = null;
    this.sndSeq = null;
  }

  public DelHeader(ASN1Sequence seq) {
    this.tokID = null;
    this.contextID = null;
    this.intAlg = null;
    this.sndSeq = null;

    // At least the two mandatory elements are required, so a shorter sequence is rejected before
    // any read.
    if (seq.size() < 2) {
      throw new IllegalArgumentException("construct DelHeader error:" +
                                         " wrong size of DelHeader sequence");
    }
    Enumeration e = seq.getObjects();
    //get mandatory  element:tokID and contextID
    this.tokID = DERInteger.getInstance(e.nextElement());
    this.contextID = DERBitString.getInstance(e.nextElement());
    // Remaining elements must be tagged objects. Tags may come in any order, and a repeated tag
    // overwrites the earlier value.
    while (e.hasMoreElements()) {
      ASN1TaggedObject taggedObj = (ASN1TaggedObject) e.nextElement();
      int tag = taggedObj.getTagNo();
      switch (tag) {
        case 0:
          this.intAlg = AlgorithmIdentifier.getInstance(taggedObj, false);
          break;
        case 1:
          // SeqNum is read with implicit tagging, the same form getDERObject writes for tag 1.
          this.sndSeq = SeqNum.getInstance(taggedObj, false);
          break;
        default:
          throw new IllegalArgumentException("unknown tag in DelHeader " +
                                             "sequence");
      }
    }
  }

  public void setTokID(DERInteger tokID) {
    this.tokID = tokID;
  }

  public DERInteger getTokID() {
    return this.tokID;
  }

  public void setContextID(DERBitString contextID) {
    this.contextID = contextID;
  }

  public DERBitString getContextID() {
    return this.contextID;
  }

  public void setIntAlg(AlgorithmIdentifier intAlg) {
    this.intAlg = intAlg;
  }

  public AlgorithmIdentifier getIntAlg() {
    return this.intAlg;
  }

  public void setSndSeq(SeqNum sndSeq) {
    this.sndSeq = sndSeq;
  }

  public SeqNum getSndSeq() {
    return this.sndSeq;
  }

  public static DelHeader getInstance(Object obj) {
    if (obj instanceof DelHeader) {
      return (DelHeader) obj;
    }
    else if (obj instanceof ASN1Sequence) {
      return new DelHeader((ASN1Sequence) obj);
    }
    throw new IllegalArgumentException("unknown object in " +
                                       "factory:" + obj.getClass().getName());
  }

  /**
   * explicit says whether the tag wraps a full SEQUENCE or replaced its tag.
   */
  public static DelHeader getInstance(ASN1TaggedObject tagObj,
                                      boolean explicit) {
    return getInstance(ASN1Sequence.getInstance(tagObj, explicit));
  }

  /**
   * tokID and contextID are added unconditionally, so an instance from the no-argument constructor
   * needs both setters called before encoding.
   */
  public DERObject getDERObject() {
    ASN1EncodableVector v = new ASN1EncodableVector();
    v.add(this.tokID);
    v.add(this.contextID);
    if (intAlg != null) {
      v.add(new DERTaggedObject(false, 0, this.intAlg));
    }
    if (this.sndSeq != null) {
      v.add(new DERTaggedObject(false, 1, this.sndSeq));
    }

    return new DERSequence(v);
  }

}
