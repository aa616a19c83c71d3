/*
 * Models a certification path of up to five optional parts: user key ID, user certificate,
 * verification key ID, verification certificate and a sequence of CA certificates. The parsing
 * constructor maps implicit tags 0 to 4 onto these fields, and the setters fill them when
 * building. getDERObject emits each non-null field with the same implicit tag. A field left null
 * is absent from the encoding.
 */
package jit.asn1.spkm;

import java.util.Enumeration;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;
import jit.asn1.x509.X509CertificateStructure;

public class CertificationPath
    implements DEREncodable
{
  private DEROctetString userKeyID;
  private X509CertificateStructure userCert;
  private DEROctetString verifKeyID;
  private X509CertificateStructure userVerifCert;
  /**
   * Kept as a raw sequence; its elements are not parsed into certificate structures here.
   */
  private ASN1Sequence CACertificates;

  public CertificationPath()
  {
    this.userKeyID = null;
    this.userCert = null;
    this.verifKeyID = null;
    this.userVerifCert = null;
    this.CACertificates = null;
  }

  public CertificationPath(ASN1Sequence seq) {
    this.userKeyID = null;
    this.userCert = null;
    this.verifKeyID = null;
    this.userVerifCert = null;
    this.CACertificates = null;
    Enumeration e = seq.getObjects();

    while (e.hasMoreElements())
    {
      // Elements must be tagged objects. Their order in the input is not checked, and a repeated
      // tag replaces the earlier value.
      ASN1TaggedObject obj = (ASN1TaggedObject)e.nextElement();
      int tag = obj.getTagNo();
      switch (tag)
      {
        case 0:
          // The inner object is cast straight to DEROctetString, so the element's content must
          // already be an octet string object.
          userKeyID = (DEROctetString) obj.getObject();
          break;
        case 1:
          // With implicit tagging the certificate's SEQUENCE tag is replaced by [1], so false is
          // passed.
          userCert = X509CertificateStructure.getInstance(obj, false);
          break;
        case 2:
          verifKeyID = (DEROctetString)obj.getObject();
          break;
        case 3:
          userVerifCert = X509CertificateStructure.getInstance(obj, false);
          break;
        case 4:
          // getInstance with false reads the implicitly tagged content as the CA certificate
          // sequence itself.
          CACertificates = ASN1Sequence.getInstance(obj, false);
          break;
        default:
          throw new IllegalArgumentException("unknown tag in CertificationPath");
      }
    }
  }

  public void setUserKeyID(
      DEROctetString userKeyID)
  {
    this.userKeyID = userKeyID;
  }

  public DEROctetString getUserKeyID(){
    return this.userKeyID;
  }

  public void setUserCert(
      X509CertificateStructure userCert)
  {
    this.userCert = userCert;
  }

  public X509CertificateStructure getUserCert()
  {
    return this.userCert;
  }

  /**
   * Sets the value encoded under tag [2]; getVerifyKeyID reads it back.
   */
  public void setVeriyKeyID(
      DEROctetString verifKeyID)
  {
    this.verifKeyID = verifKeyID;
  }

  public DEROctetString getVerifyKeyID()
  {
    return this.verifKeyID;
  }


  public void setUserVerifCert(
      X509CertificateStructure userVerifCert){
    this.userVerifCert = userVerifCert;
  }

  public X509CertificateStructure getUserVerifCert()
  {
    return this.userVerifCert;
  }


  public void setCACertificates(
      ASN1Sequence CACertificates)
  {
    this.CACertificates = CACertificates;
  }

  public ASN1Sequence getCACertificates(){
    return this.CACertificates;
  }

  public static CertificationPath getInstance(
      Object obj)
  {
    if (obj instanceof CertificationPath) {
      return (CertificationPath) obj;
    }
    else if (obj instanceof ASN1Sequence) {
      return new CertificationPath((ASN1Sequence) obj);
    }

    throw new IllegalArgumentException(
        "unknown object in factory:" + obj.getClass().getName());
  }

  public static CertificationPath getInstance(
      ASN1TaggedObject tagObj,
      boolean explicit)
  {
    return getInstance(ASN1Sequence.getInstance(tagObj, explicit));
  }

  /**
   * The order of these checks fixes the output order 0 to 4, whatever order the fields were set or
   * parsed in.
   */
  public DERObject getDERObject()
  {
    ASN1EncodableVector v = new ASN1EncodableVector();
    if(this.userKeyID != null)
    {
      v.add(new DERTaggedObject(false, 0, this.userKeyID));
    }
    if(this.userCert != null)
    {
      v.add(new DERTaggedObject(false, 1, this.userCert));
    }
    if(this.verifKeyID != null)
      v.add(new DERTaggedObject(false, 2, this.verifKeyID));
    if(this.userVerifCert != null)
      v.add(new DERTaggedObject(false, 3, this.userVerifCert));
    if(this.CACertificates != null)
      v.add(new DERTaggedObject(false, 4, this.CACertificates));

    return new DERSequence(v);
  }

}
