/*
 * Has the same tagged-choice shape as ConfAlg, but tag 0 carries a sequence of algorithms instead
 * of one identifier, and tag 1 carries NULL. Encoding re-tags the stored object implicitly with
 * the held tag number.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1Null;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERNull;
import jit.asn1.DERObject;
import jit.asn1.DERTaggedObject;

public class ConfAlgs
    implements DEREncodable
{
  private DEREncodable obj = null;
  int tag=-1;

  public ConfAlgs(int tag , DERObject obj) {
    this.tag = tag;
    this.obj = obj;
  }

  public int getTagNo(){
    return this.tag;
  }

  public ASN1Sequence getAlgs(){
    if(tag == 0){
      // Only the tag-0 branch holds a sequence; otherwise null is returned.
      return ASN1Sequence.getInstance(obj);
    }
    return null;
  }

  public ASN1Null getNull(){
    if(tag == 1) {
      return new DERNull();
    }
    return null;
  }

  public static ConfAlgs getInstance(Object obj) {
    // A null argument returns null instead of throwing, unlike ConfAlg.getInstance.
    if (obj == null || obj instanceof ConfAlgs) {
      return (ConfAlgs) obj;
    }

    else if (obj instanceof ASN1TaggedObject){
      ASN1TaggedObject tagObj = (ASN1TaggedObject)obj;
      int tag = tagObj.getTagNo();
      switch(tag){
        case 0:
          // false means the [0] tag replaced the SEQUENCE tag, so the content is read as the
          // sequence itself.
          return new ConfAlgs(tag, ASN1Sequence.getInstance(tagObj, false));
        case 1:
          return new ConfAlgs(tag, new DERNull());
      }
    }

    throw new IllegalArgumentException("unknown object in getInstance" +
                                       obj.getClass().getName());
  }

  public static ConfAlgs getInstance(ASN1TaggedObject tagObj, boolean explicit)
      throws Exception
  {
    return getInstance(ASN1TaggedObject.getInstance(tagObj, explicit));
  }


  public DERObject getDERObject()
  {
    return new DERTaggedObject(false , this.tag , this.obj);
  }

}
