/*
 * Maps a MIC token header between its ASN.1 SEQUENCE form and Java fields. The sequence
 * constructor reads a mandatory integer and bit string by position, then optional implicitly
 * tagged items. getDERObject writes the same layout back. The getInstance factories pass either an
 * existing instance or a sequence, possibly unwrapped from a tagged object, to that constructor.
 * The fields are public and also have setters, so the empty constructor plus setters is the other
 * way to build one.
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

public class MicHeader implements DEREncodable{
    public DERInteger tokID = null;
    public DERBitString contextID = null;
    public AlgorithmIdentifier intAlg = null;
    public SeqNum sndSeq = null;

    public MicHeader(){}

    public MicHeader(ASN1Sequence seq){
        // Only the two positional fields are counted here; optional elements push the size above
        // two.
        if (seq.size()<2)
            throw new IllegalArgumentException("construct MicHeader error: wrong size of MicHeader sequence");
        Enumeration e = seq.getObjects();
        tokID = DERInteger.getInstance(e.nextElement());
        contextID = DERBitString.getInstance(e.nextElement());

        // Each remaining element must be a tagged object, and an untagged one fails the cast with
        // ClassCastException. The tags may come in any order, and a repeated tag overwrites the
        // earlier value.
        while (e.hasMoreElements()) {
            ASN1TaggedObject taggedObj = (ASN1TaggedObject)e.nextElement();
            int tag = taggedObj.getTagNo();

            switch (tag) {
                case 0:
                    // false selects implicit tagging, which matches the tag written in
                    // getDERObject, so an encoded header parses back to the same fields.
                    intAlg = AlgorithmIdentifier.getInstance(taggedObj, false);
                    break;
                case 1:
                    sndSeq = SeqNum.getInstance(taggedObj, false);
                    break;
                default:
                    throw new IllegalArgumentException(
                            "unknown tag in MicHeader sequence");
            }
        }
    }


    public void setTokID(DERInteger tokID){
        this.tokID = tokID;
    }

    public DERInteger getTokID(){
        return tokID;
    }

    public void setContextID(DERBitString contextID){
        this.contextID = contextID;
    }

    public DERBitString getContextID(){
        return contextID;
    }

    public void setIntAlg(AlgorithmIdentifier intAlg){
        this.intAlg = intAlg;
    }

    public AlgorithmIdentifier getIntAlg(){
        return intAlg;
    }

    public void setSndSeq(SeqNum sndSeq){
        this.sndSeq = sndSeq;
    }

    public SeqNum getSndSeq(){
        return sndSeq;
    }

    public static MicHeader getInstance(Object obj){
        if (obj instanceof MicHeader)
            return (MicHeader)obj;

        if (obj instanceof ASN1Sequence)
            return new MicHeader((ASN1Sequence)obj);

        // A null argument reaches obj.getClass() and throws NullPointerException instead of
        // IllegalArgumentException.
        throw new IllegalArgumentException("unknown object in factory: "+obj.getClass().getName());
    }

    public static MicHeader getInstance(ASN1TaggedObject tagObj, boolean explicit){
        return getInstance(ASN1Sequence.getInstance(tagObj,explicit));
    }

    public DERObject getDERObject() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(tokID);
        v.add(contextID);
        // Optional items are left out when null and are written in tag order 0 then 1.
        if (intAlg!=null)
            v.add(new DERTaggedObject(false,0,intAlg));
        if (sndSeq!=null)
            v.add(new DERTaggedObject(false,1,sndSeq));

        return new DERSequence(v);
    }

}
