/*
 * Holds an error token made of a token ID integer and a context ID bit string. It is parsed from,
 * and encoded as, a two-element sequence in that order.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

public class ErrorToken
    implements DEREncodable
{
  private DERInteger tokID;
  private DERBitString contextID;

  public ErrorToken(DERInteger tokID , DERBitString contextID){
    this.tokID     = tokID;
    this.contextID = contextID;
  }

  public ErrorToken(ASN1Sequence seq){
    this.tokID     = null;
    this.contextID = null;
    // Exactly two elements are accepted, read by position: index 0 is the integer and index 1 is
    // the bit string.
    if(seq.size() != 2){
      throw new IllegalArgumentException("construct ErrorToken"+
                                         " error: wrong size of ErrorToken sequence");
    }
    tokID = DERInteger.getInstance(seq.getObjectAt(0));
    contextID = DERBitString.getInstance(seq.getObjectAt(1));
  }

  public DERInteger getTokID(){
    return this.tokID;
  }

  public DERBitString getContextID(){
    return this.contextID;
  }

  /**
   * Returns an existing ErrorToken unchanged, parses an ASN1Sequence, and throws
   * IllegalArgumentException for other input.
   */
  public static ErrorToken getInstance(Object obj){
    if(obj instanceof ErrorToken){
      return (ErrorToken)obj;
    }
    else if(obj instanceof ASN1Sequence){
      return new ErrorToken((ASN1Sequence)obj);
    }

    throw new IllegalArgumentException("unknown object in factory:" +
                                       obj.getClass().getName());
  }

  public static ErrorToken getInstance(ASN1TaggedObject tagObj, boolean
                                       explicit){
    return getInstance(ASN1Sequence.getInstance(tagObj , explicit));
  }

  public DERObject getDERObject(){
    ASN1EncodableVector v = new ASN1EncodableVector();
    // Fields are set only through the two constructors, as the class has no setters.
    v.add(tokID);
    v.add(contextID);

    return new DERSequence(v);
  }

}
