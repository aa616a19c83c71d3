/*
 * Wraps an initial context token as a two-element sequence of a mechanism object identifier and an
 * SPKM inner context token. Parsing checks the length, reads the identifier from index 0 and hands
 * index 1 to SPKMInnerContextToken.getInstance. Encoding writes the same two elements in the same
 * order.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSequence;

public class InitialContextToken
    implements DEREncodable {
  private DERObjectIdentifier mechType;
  private SPKMInnerContextToken innerContextToken;

  public InitialContextToken(
      DERObjectIdentifier mechType,
      SPKMInnerContextToken innerContextToken) {
    this.mechType = mechType;
    this.innerContextToken = innerContextToken;
  }

  public InitialContextToken(ASN1Sequence seq) {
    this.mechType = null;
    this.innerContextToken = null;

    // The length is fixed at two, and any other size is rejected before either element is read.
    if (seq.size() != 2) {
      throw new IllegalArgumentException("construct InitialContextToken error:"
                                         +
                                         " wrong size of sequence");
    }
    this.mechType = DERObjectIdentifier.getInstance(seq.getObjectAt(0));

    this.innerContextToken = SPKMInnerContextToken.getInstance(seq.
        getObjectAt(1));
  }

  public DERObjectIdentifier getMechType() {
    return this.mechType;
  }

  public SPKMInnerContextToken getInnerContextToken() {
    return this.innerContextToken;
  }

  public static InitialContextToken getInstance(Object obj) {
    if (obj instanceof InitialContextToken) {
      return (InitialContextToken) obj;
    }
    else if (obj instanceof ASN1Sequence) {
      return new InitialContextToken( (ASN1Sequence) obj);
    }
    throw new IllegalArgumentException(
        "unknown object in factory: " + obj.getClass().getName());
  }

  /**
   * explicit says whether the tag wraps the sequence or replaced its tag.
   */
  public static InitialContextToken getInstance(ASN1TaggedObject obj,
                                                boolean explicit) {
    return getInstance(ASN1Sequence.getInstance(obj, explicit));
  }

  public DERObject getDERObject() {
    ASN1EncodableVector v = new ASN1EncodableVector();

    v.add(this.mechType);
    // innerContextToken must be non-null here because its getDERObject is called directly, unlike
    // mechType, which is added as it is.
    v.add(this.innerContextToken.getDERObject());

    return new DERSequence(v);
  }

}
