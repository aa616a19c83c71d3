/*
 * Represents a choice between an algorithm identifier and NULL, told apart by the implicit tag
 * number: 0 for the identifier, 1 for NULL. getInstance picks the branch from the tag, and each
 * getter returns a value only for its matching branch. getDERObject re-wraps the stored object
 * under the same tag.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1Null;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERNull;
import jit.asn1.DERObject;
import jit.asn1.DERTaggedObject;
import jit.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 *  ConfAlg ::= CHOICE {
 *      alg     AlgorithmIdentifier,
 *      null    NULL }
 *  AlgorithmIdentifier  ::=  Sequence {
 *           algorithm               OBJECT IDENTIFIER,
 *           parameters              ANY DEFINED BY algorithm OPTIONAL  }
 *                                   -- contains a value of the type
 *                                   -- registered for use with the
 *                                   -- algorithm object identifier value
 * </pre>
 *
 */
public class ConfAlg
    implements DEREncodable
{
  private DEREncodable obj = null;
  /**
   * The constructor overwrites the default -1, and the value selects which getter returns a value.
   */
  int tag = -1;

  public ConfAlg(int tag , DEREncodable obj)
  {
    this.tag = tag;
    this.obj = obj;
  }

  public int getTagNo(){
    return this.tag;
  }

  public AlgorithmIdentifier getAlgID(){
    if(tag == 0) {
      return AlgorithmIdentifier.getInstance(obj);
    }
    return null;
  }

  public ASN1Null getNull(){
    if(tag == 1) {
      return new DERNull();
    }
    return null;
  }

  public static ConfAlg getInstance(Object obj) {
    if (obj instanceof ConfAlg) {
      return (ConfAlg)obj;
    }
    else if(obj instanceof ASN1TaggedObject){
      ASN1TaggedObject tagObj = (ASN1TaggedObject)obj;
      int tag = tagObj.getTagNo();
      // Tags other than 0 and 1 fall out of the switch to the exception below.
      switch(tag){
        case 0:
          return new ConfAlg(tag, AlgorithmIdentifier.getInstance(tagObj, false));
        case 1:
          return new ConfAlg(tag, new DERNull());
      }
    }

    throw new IllegalArgumentException("unknown object in getInstance" +
                                       obj.getClass().getName());
  }

  public static ConfAlg getInstance(ASN1TaggedObject tagObj, boolean explicit)
  {
    return getInstance(ASN1TaggedObject.getInstance(tagObj, explicit));
  }


  public DERObject getDERObject()
  {
    // Implicit tagging mirrors the parse in getInstance, so the stored object's own tag is
    // replaced by the choice tag.
    return new DERTaggedObject(false , this.tag , this.obj);
  }

}
