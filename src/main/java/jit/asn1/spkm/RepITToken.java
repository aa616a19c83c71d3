/*
 * Converts a reply token between an ASN.1 SEQUENCE and fields. Five mandatory elements are read by
 * position: an integer token id, a context id bit string, two random bit strings and the target
 * name. Up to two optional items follow and are recognised by type. getDERObject writes the
 * mandatory fields in that order, followed by whichever optional ones are set, so its output read
 * back through getInstance gives the same fields. The factories accept an instance, a sequence, or
 * a tagged object holding a sequence.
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
import jit.asn1.x509.X509Name;

public class RepITToken implements DEREncodable{
    private DERInteger tokID = null;
    private DERBitString contextID = null;
    private DERBitString randSrc = null;
    private DERBitString randTarg = null;
    private X509Name targName = null;
    private X509Name srcName = null;
    private DERBitString keyEstbReq = null;

    public RepITToken(){}

    public RepITToken(ASN1Sequence seq){
        // Five is the count of mandatory elements, so a shorter sequence is rejected before any
        // positional read.
        if (seq.size()<5)
            throw new IllegalArgumentException("construct RepITToken error: wrong size of RepITToken sequence");

        Enumeration e = seq.getObjects();
        tokID = DERInteger.getInstance(e.nextElement());
        contextID = DERBitString.getInstance(e.nextElement());
        randSrc = DERBitString.getInstance(e.nextElement());
        randTarg = DERBitString.getInstance(e.nextElement());
        targName = X509Name.getInstance(e.nextElement());

        // Optional elements carry no tags, so they are told apart by type: a sequence becomes
        // srcName and a bit string becomes keyEstbReq. Elements of any other type are skipped
        // without error, and a second element of the same type replaces the first.
        while (e.hasMoreElements()){
            Object obj = e.nextElement();
            if (obj instanceof ASN1Sequence)
                srcName = X509Name.getInstance(obj);
            if (obj instanceof DERBitString)
                keyEstbReq = DERBitString.getInstance(obj);
        }
    }

    public void setTokID(DERInteger tokID){
        this.tokID =tokID;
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

    public void setRandSrc(DERBitString randSrc){
        this.randSrc= randSrc;
    }

    public DERBitString getRandSrc(){
        return randSrc;
    }

    public void setRandTarg(DERBitString randTarg){
        this.randTarg = randTarg;
    }

    public DERBitString getRandTarg(){
        return randTarg;
    }

    public void setTargName(X509Name targName){
        this.targName = targName;
    }

    public X509Name getTargName(){
        return targName;
    }

    public void setSrcName(X509Name srcName){
        this.srcName = srcName;
    }

    public X509Name getSrcName(){
        return srcName;
    }

    public void setKeyEstbReq(DERBitString keyEstbReq){
        this.keyEstbReq = keyEstbReq;
    }

    public DERBitString getKeyEstbReq(){
        return keyEstbReq;
    }

    public static RepITToken getInstance(Object obj){
        if (obj instanceof RepITToken)
            return (RepITToken)obj;

        if (obj instanceof ASN1Sequence)
            return new RepITToken((ASN1Sequence)obj);

        // A null argument reaches obj.getClass() and throws NullPointerException instead of
        // IllegalArgumentException.
        throw new IllegalArgumentException("unknown object in factory: "+obj.getClass().getName());
    }

    public static RepITToken getInstance(ASN1TaggedObject tagObj, boolean explicit){
        return getInstance(ASN1Sequence.getInstance(tagObj,explicit));
    }

    public DERObject getDERObject() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(tokID);
        v.add(contextID);
        v.add(randSrc);
        v.add(randTarg);
        v.add(targName);
        // srcName is written before keyEstbReq, but the parser matches them by type, so either
        // order reads back.
        if (srcName!=null)
            v.add(srcName);
        if (keyEstbReq!=null)
            v.add(keyEstbReq);

        return new DERSequence(v);
    }

}
