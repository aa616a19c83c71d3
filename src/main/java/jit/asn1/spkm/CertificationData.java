/*
 * Pairs an optional certification path with an optional certificate revocation list. Parsing walks
 * a sequence of implicitly tagged elements, [0] for the path and [1] for the list. getDERObject
 * writes back only the fields that are set, with the same tags, so a round trip keeps which parts
 * were present.
 */
package jit.asn1.spkm;

import java.util.Enumeration;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;
import jit.asn1.x509.CertificateList;

public class CertificationData
    implements DEREncodable
{
  /**
   * Either field may be null, and getDERObject omits a null field rather than encoding it.
   */
  private CertificationPath certificationPath;
  private CertificateList certificateRevocationList;

  public CertificationData(
      CertificationPath certificationPath) {
    this.certificationPath       =  certificationPath;
  }

  public CertificationData(
      CertificateList certRevocationList)
  {
    this.certificateRevocationList = certRevocationList;
  }

  public CertificationData(
      CertificationPath certificationPath,
      CertificateList certRevocationList)
  {
    this.certificationPath       =  certificationPath;
    this.certificateRevocationList = certRevocationList;
  }

  public CertificationData(ASN1Sequence seq)
  {
    this.certificationPath = null;
    this.certificateRevocationList = null;
    Enumeration e = seq.getObjects();
    while(e.hasMoreElements())
    {
      // Each element must be a tagged object; any other element raises ClassCastException.
      ASN1TaggedObject obj = (ASN1TaggedObject)e.nextElement();
      int tag = obj.getTagNo();
      switch (tag)
      {
        case 0:
          // false means implicit tagging: the [0] tag replaced the path's own SEQUENCE tag.
          certificationPath = CertificationPath.getInstance(obj,false);
          break;
        case 1:
          certificateRevocationList = CertificateList.getInstance(obj,false);
          break;
        // Tags other than 0 and 1 are rejected, and a repeated tag overwrites the earlier value.
        default:
          throw new IllegalArgumentException("unknown tag in CertificationData");
      }
    }

  }

  public CertificationPath getCertificationPath()
  {
    return certificationPath;
  }

  public CertificateList getCertificateList()
  {
    return certificateRevocationList;
  }

  /**
   * Returns an existing instance unchanged, parses an ASN1Sequence, and throws
   * IllegalArgumentException for anything else.
   */
  public static CertificationData getInstance(
      Object obj)
  {
    if (obj instanceof CertificationData) {
      return (CertificationData) obj;
    }
    else if (obj instanceof ASN1Sequence) {
      return new CertificationData( (ASN1Sequence) obj);
    }

    throw new IllegalArgumentException(
        "unknown object in factory:" + obj.getClass().getName());
  }

  public static CertificationData getInstance(
      ASN1TaggedObject tagObj,
      boolean explicit)
  {
    return getInstance(ASN1Sequence.getInstance(tagObj, explicit));
  }

  public DERObject getDERObject()
  {
    ASN1EncodableVector v = new ASN1EncodableVector();
    if(certificationPath != null)
            v.add(new DERTaggedObject(false, 0, certificationPath));
    if(certificateRevocationList != null)
            v.add(new DERTaggedObject(false, 1, certificateRevocationList));

    return new DERSequence(v);
  }

}
