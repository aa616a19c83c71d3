/*
 * Holds a list of authorization entries, each a sequence of an implicitly tagged [0] integer type
 * and [1] octet-string data. A parsed sequence is kept for the index getters, and its elements are
 * copied into a vector. setAuthData appends to that vector and getDERObject encodes it.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * The index getters read a parsed sequence. The encoding holds its entries, then those added by
 * setAuthData.
 */
public class AuthorizationData
    implements DEREncodable
{
  private ASN1Sequence seq = null;
  /**
   * Elements to encode. The vector starts empty, so a no-argument instance encodes as an empty
   * SEQUENCE until setAuthData adds entries.
   */
  private ASN1EncodableVector authDataList = new ASN1EncodableVector();

  public AuthorizationData(){
  }

  public AuthorizationData(
      ASN1Sequence seqOfSeq)
  {
    seq = seqOfSeq;
    for (int i = 0; i != seqOfSeq.size(); i++)
      authDataList.add(seqOfSeq.getObjectAt(i));
  }

  public void setAuthData(
      DERInteger authDataType,
      DEROctetString authData){
    ASN1EncodableVector v = new ASN1EncodableVector();
    // Implicit tags [0] and [1] replace the INTEGER and OCTET STRING tags, which is the form
    // getType and getData expect when reading back.
    v.add(new DERTaggedObject(false, 0, authDataType));
    v.add(new DERTaggedObject(false, 1, authData));
    DERSequence innerSeq = new DERSequence(v);
    authDataList.add(innerSeq);
  }

  public int getCountOfInnerSeq(){
    return this.seq.size();
  }

  public DERInteger getType(int index){
    // The element at the given index of the parsed sequence is an inner sequence, and its first
    // element is read as an implicitly tagged INTEGER.
    ASN1Sequence innerSeq = ASN1Sequence.getInstance(seq.getObjectAt(index));
    return DERInteger.getInstance((ASN1TaggedObject) innerSeq.getObjectAt(
        0),
        false);
  }

  public DEROctetString getData(int index){
    ASN1Sequence innerSeq = ASN1Sequence.getInstance(seq.getObjectAt(index));
    // The octets of implicitly tagged element 1 are rewrapped as a DEROctetString.
    return new DEROctetString(ASN1OctetString.getInstance((ASN1TaggedObject) innerSeq.getObjectAt(
        1), false).getOctets());
  }

  public static AuthorizationData getInstance(
      Object obj)
  {
    if (obj instanceof AuthorizationData) {
      return (AuthorizationData) obj;
    }
    else if (obj instanceof ASN1Sequence) {
      return new AuthorizationData((ASN1Sequence) obj);
    }

    throw new IllegalArgumentException(
        "unknown object in factory:" + obj.getClass().getName());
  }

  public static AuthorizationData getInstance(
      ASN1TaggedObject tagObj,
      boolean explicit)
  {
    return getInstance(ASN1Sequence.getInstance(tagObj, explicit));
  }

  /**
   * Encodes the entries of a sequence passed to the constructor, then those added by setAuthData.
   */
  public DERObject getDERObject()
  {
    return new DERSequence(this.authDataList);
  }
}
