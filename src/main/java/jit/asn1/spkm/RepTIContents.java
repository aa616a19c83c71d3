/*
 * Converts the reply contents between an ASN.1 SEQUENCE and fields. In this layout optional
 * elements sit between mandatory ones and are detected by type or tag as the enumeration moves
 * forward. The constructor walks the sequence once: integer and bit string first, then optional
 * [0] pvno and a timestamp before randTarg, then an optional [1] source name before the target
 * name, then randSrc and repData, then a tail of optional items. getDERObject writes the fields
 * back in the same order with the same implicit tags, so a parsed value re-encodes to the same
 * layout. RepTIToken holds this as its first element.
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
import jit.asn1.DERUTCTime;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.X509Name;

/**
 *
 * repTIContents ::= SEQUENCE {
        tokID IntegerOctet,
        contextID BIT STRING,
        pvno [0] IMPLICIT BIT STRING OPTIONAL,
        timeStamp [OPTIONAL] UTCTime,
        randTarg BIT STRING,
        srcName [1] Name Is absent when InitiatorName is null,
        targName Name,
        randSrc BIT STRING,
        rep-data ContextData,
        validity [2] IMPLICIT SEQUENCE OF Validity OPTIONAL,
                    Is absent when validity is null;
        keyEstbID AlgorithmIdentifier Is absent when keyEstbStr is null,
        keyEstbStr BIT STRING Is absent when keyEstbID=NULL,

 }
 */

public class RepTIContents implements DEREncodable{
    private DERInteger tokID = null;
    private DERBitString contextID = null;
    private DERBitString pvno = null;
    private DERUTCTime timeStamp = null;
    private DERBitString randTarg = null;
    private X509Name srcName = null;
    private X509Name targName = null;
    private DERBitString randSrc = null;
    private ContextData repData = null;
    private Validity validity = null;
    private AlgorithmIdentifier keyEstbID = null;
    private DERBitString keyEstbStr = null;

    public RepTIContents(){}

    public RepTIContents(ASN1Sequence seq){
        // Six is the number of mandatory fields: tokID, contextID, randTarg, targName, randSrc and
        // repData. Optional elements raise the size above that.
        if (seq.size()<6)
            throw new IllegalArgumentException("construct RepTIContents error: wrong size of RepTIContents sequence");
        Enumeration e = seq.getObjects();
        tokID = DERInteger.getInstance(e.nextElement());
        contextID = DERBitString.getInstance(e.nextElement());

        // The third element decides how many positions the optional prefix takes. For example, [0]
        // pvno, then a UTCTime, then a bit string uses three elements and fills pvno, timeStamp
        // and randTarg, while a plain bit string here uses one element and fills only randTarg.
        Object afterContextID = e.nextElement();
        if (afterContextID instanceof ASN1TaggedObject){
            if (((ASN1TaggedObject)afterContextID).getTagNo() != 0)
                throw new IllegalArgumentException("construct RepTIContents error: wrong tag in sequence ");
            // Implicit tagging, mirroring the [0] written by getDERObject.
            pvno = DERBitString.getInstance((ASN1TaggedObject)afterContextID,false);
            Object afterPvno = e.nextElement();
            // The timestamp is still optional after pvno, so the next element is tested before it
            // is read as randTarg.
            if (afterPvno instanceof DERUTCTime){
                timeStamp = DERUTCTime.getInstance(afterPvno);
                randTarg = DERBitString.getInstance(e.nextElement());
            }
            else
                randTarg = DERBitString.getInstance(afterPvno);
        }
        else if (afterContextID instanceof DERUTCTime){
            timeStamp = DERUTCTime.getInstance(afterContextID);
            randTarg = DERBitString.getInstance(e.nextElement());
        }
        else if (afterContextID instanceof DERBitString)
            randTarg = DERBitString.getInstance(afterContextID);
        else
            throw new IllegalArgumentException("construct RepTIContents error: wrong type of element in sequence");

        // This slot holds either [1] srcName followed by targName, or targName alone. A tag other
        // than 1 is rejected.
        Object name = e.nextElement();
        if (name instanceof ASN1TaggedObject){
            if (((ASN1TaggedObject)name).getTagNo() != 1)
                throw new IllegalArgumentException("construct RepTIContents error: wrong tag in sequence");
            srcName = X509Name.getInstance((ASN1TaggedObject)name,false);
            targName = X509Name.getInstance(e.nextElement());
        }
        else if (name instanceof ASN1Sequence || name instanceof X509Name)
            targName = X509Name.getInstance(name);
        else
                throw new IllegalArgumentException("construct RepTIContents error: wrong type of element in sequence");

        // randSrc and repData are positional and have no type checks here; their getInstance calls
        // decide whether the elements fit.
        randSrc = DERBitString.getInstance(e.nextElement());
        repData = ContextData.getInstance(e.nextElement());
        // The tail is matched by form, not position: tag [2] is validity, an untagged sequence is
        // keyEstbID and a bit string is keyEstbStr, in any order. A later match of the same kind
        // overwrites an earlier one, and any other type throws.
        while (e.hasMoreElements()){
            Object optionObj = e.nextElement();
            if (optionObj instanceof ASN1TaggedObject){
                if (((ASN1TaggedObject)optionObj).getTagNo() != 2)
                    throw new IllegalArgumentException("construct RepTIContents error: ");
                validity = Validity.getInstance((ASN1TaggedObject)optionObj,false);
            }
            else if (optionObj instanceof ASN1Sequence)
                keyEstbID = AlgorithmIdentifier.getInstance(optionObj);
            else if (optionObj instanceof DERBitString)
                keyEstbStr = DERBitString.getInstance(optionObj);
            else
                throw new IllegalArgumentException("construct RepTIContents error: wrong type of element in sequence");
        }
    }

    public void setTokID(DERInteger tokID){
        this.tokID = tokID;
    }

    /**
     * Returns tokID; this is the only getter for it in this class.
     */
    public DERInteger getDERInteger(){
        return tokID;
    }

    /**
     * Sets contextID.
     */
    public void setCotextID(DERBitString contextID){
        this.contextID = contextID;
    }

    public DERBitString getContextID(){
        return contextID;
    }

    public void setPvno(DERBitString pvno){
        this.pvno = pvno;
    }

    public DERBitString getPvno(){
        return pvno;
    }

    public void setTimeStamp(DERUTCTime timeStamp){
        this.timeStamp = timeStamp;
    }

    public DERUTCTime getTimeStamp(){
        return timeStamp;
    }

    public void setRandTarg(DERBitString randTarg){
        this.randTarg = randTarg;
    }

    public DERBitString getRandTarg(){
        return randTarg;
    }

    public void setSrcName(X509Name srcName){
        this.srcName = srcName;
    }

    public X509Name getSrcName(){
        return srcName;
    }

    public void setTargName(X509Name targName){
        this.targName = targName;
    }

    public X509Name getTargName(){
        return targName;
    }

    public void setRandSrc(DERBitString randSrc){
        this.randSrc = randSrc;
    }

    public DERBitString getRandSrc(){
        return randSrc;
    }

    public void setContextData(ContextData repData){
        this.repData = repData;
    }

    public ContextData getContextData(){
        return repData;
    }

    public void setValidity(Validity validity){
        this.validity = validity;
    }

    public Validity getValidity(){
        return validity;
    }

    public void setKeyEstbID(AlgorithmIdentifier keyEstbID){
        this.keyEstbID = keyEstbID;
    }

    public AlgorithmIdentifier getKeyEstbID(){
        return keyEstbID;
    }

    public void setKeyEstbStr(DERBitString keyEstbStr){
        this.keyEstbStr = keyEstbStr;
    }

    public DERBitString getKeyEstbStr(){
        return keyEstbStr;
    }

    public static RepTIContents getInstance(Object obj){
        if (obj instanceof RepTIContents)
            return (RepTIContents)obj;

        if (obj instanceof ASN1Sequence)
            return new RepTIContents((ASN1Sequence)obj);

        // A null argument reaches obj.getClass() and throws NullPointerException instead of
        // IllegalArgumentException.
        throw new IllegalArgumentException("unknown object in getInstance"+obj.getClass().getName());
    }

    public static RepTIContents getInstance(ASN1TaggedObject tagObj, boolean explicit){
        return getInstance(ASN1Sequence.getInstance(tagObj,explicit));
    }

    public DERObject getDERObject(){
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(tokID);
        v.add(contextID);
        // Null optional fields are left out. pvno, srcName and validity get implicit tags 0, 1 and
        // 2 so the parser can tell them apart from nearby untagged elements of the same type.
        if (pvno!=null)
            v.add(new DERTaggedObject(false,0,pvno));
        if (timeStamp!=null)
            v.add(timeStamp);
        v.add(randTarg);
        if (srcName!=null)
            v.add(new DERTaggedObject(false,1,srcName));
        v.add(targName);
        v.add(randSrc);
        v.add(repData);
        if (validity!=null)
            v.add(new DERTaggedObject(false,2,validity));
        // keyEstbID and keyEstbStr are written untagged after validity, and the parser recognises
        // them by type alone.
        if (keyEstbID!=null)
            v.add(keyEstbID);
        if (keyEstbStr!=null)
            v.add(keyEstbStr);

        return new DERSequence(v);
    }


}
