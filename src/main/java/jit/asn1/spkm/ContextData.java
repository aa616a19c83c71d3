/*
 * Holds context-establishment data: an optional channel ID and sequence number, followed by
 * options, confidentiality algorithms, integrity algorithms and one-way-function algorithms. The
 * parsing constructor infers from the sequence length which optional leading fields are present,
 * then reads the four mandatory fields in order. getDERObject writes any set optional fields and
 * then the four mandatory ones, adding no tags of its own, while confAlgs contributes its tagged
 * choice encoding.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;

/**
 * ContextData :: SEQUENCE {
 *                      channelID           OCTET STRING OPTIONAL
 *                                          -- present in initiator token
 *                                          -- absent in responder token
 *              seqNumber           INTEGER OPTIONAL            --present in
 *                                          -- responder token
 *                                          --absent in initiator token
 *              options             Options
 *              confAlgs            ConfAlgs
 *              intgAlgs            Sequence OF AlgorithmIdentifier
 *              owfAlgs             Sequence OF AlgorithmIdentifier
 */
public class ContextData
    implements DEREncodable
{
  private DEROctetString channelID;
  private DERInteger seqNumber;
  private Options options;
  private ConfAlgs confAlgs;
  private ASN1Sequence intgAlgs;
  private ASN1Sequence OWFAlgs;

  public ContextData() {
    channelID = null;
    seqNumber = null;
    options   = null;
    confAlgs  = null;
    intgAlgs  = null;
    OWFAlgs   = null;
  }

  public ContextData(ASN1Sequence seq) {
    channelID = null;
    seqNumber = null;
    options   = null;
    confAlgs  = null;
    intgAlgs  = null;
    OWFAlgs   = null;
    // Serves both as the count of optional leading elements and as the read cursor for the
    // mandatory ones.
    int optionSize = -1;
    // Size 4 means no optional fields, 5 means one and 6 means both. For example, a 5-element
    // sequence sets the cursor to 1, so options is read from index 1 and OWFAlgs from index 4.
    switch (seq.size()) {
      case 4:
        optionSize = 0;
        break;
      case 5:
        optionSize = 1;
        break;
      case 6:
        optionSize = 2;
        break;
      default:
        throw new IllegalArgumentException("construct ContextData" +
            " error: wrong size of sequence ");
    }

    if (optionSize == 2) {
      this.channelID = (DEROctetString) seq.getObjectAt(0);
      this.seqNumber = DERInteger.getInstance(seq.getObjectAt(1));
    }

    if (optionSize == 1) {
      // With one optional element its type decides which field it is: an octet string is the
      // channel ID, and anything else is parsed as the sequence number.
      DEREncodable obj = seq.getObjectAt(0);
      if (obj instanceof DEROctetString) {
        this.channelID = (DEROctetString) obj;
      }
      else {
        this.seqNumber = DERInteger.getInstance(obj);
      }
    }

    // Post-increment advances the cursor after each read, which keeps the four mandatory fields in
    // sequence order.
    this.options = new Options(DERBitString.getInstance(seq.getObjectAt(
        optionSize++)));
    // The factory dispatches on the element's tag number, so this element is expected as a [0] or
    // [1] tagged object.
    this.confAlgs = ConfAlgs.getInstance(seq.getObjectAt(optionSize++));
    this.intgAlgs = ASN1Sequence.getInstance(seq.getObjectAt(optionSize++));
    this.OWFAlgs = ASN1Sequence.getInstance(seq.getObjectAt(optionSize++));

  }


  public static ContextData getInstance(Object obj){
    if(obj instanceof ContextData){
      return (ContextData)obj;
    }
    else if(obj instanceof ASN1Sequence){
      return new ContextData((ASN1Sequence)obj);
    }

    throw new IllegalArgumentException(
        "unknown object in factory:" + obj.getClass().getName());

  }

  public static ContextData getInstance(ASN1TaggedObject tagObj, boolean explicit){
    return getInstance(ASN1Sequence.getInstance(tagObj, explicit));
  }

  public void setChannelID(DEROctetString channelID){
    this.channelID = channelID;
  }

  public DEROctetString getChannelID(){
    return this.channelID;
  }

  public void setSeqNumber(DERInteger seqNumber){
    this.seqNumber = seqNumber;
  }

  public DERInteger getSeqNumber(){
    return this.seqNumber;
  }

  public void setOptions(Options options){
    this.options = options;
  }

  public Options getOptions(){
    return this.options;
  }

  public void setConfAlgs(ConfAlgs confAlgs){
    this.confAlgs = confAlgs;
  }

  public ConfAlgs getConfAlgs(){
    return this.confAlgs;
  }

  public void setIntgAlgs(ASN1Sequence intgAlgs){
    this.intgAlgs = intgAlgs;
  }

  public ASN1Sequence getIntgAlgs(){
    return this.intgAlgs;
  }

  public void setOWFAlgs(ASN1Sequence owfAlgs){
    this.OWFAlgs = owfAlgs;
  }

  public ASN1Sequence getOWFAlgs(){
    return this.OWFAlgs;
  }

  public DERObject getDERObject(){
    ASN1EncodableVector v = new ASN1EncodableVector();
    if(channelID != null)
      v.add(channelID);
    if(seqNumber != null)
      v.add(seqNumber);

    // Mandatory fields are added without null checks, so they must be set before encoding. This
    // applies above all to confAlgs, whose getDERObject is called directly.
    v.add(this.options);
    v.add(this.confAlgs.getDERObject());
    v.add(this.intgAlgs);
    v.add(this.OWFAlgs);

    return new DERSequence(v);
  }

}
