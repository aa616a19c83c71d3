/*
 * Pairs reply contents with an algorithm identifier and an integrity bit string, converting the
 * three between a fixed three-element ASN.1 SEQUENCE and fields. Instances come either from the
 * three-argument constructor or from parsing. There are no setters, so the fields stay fixed after
 * construction. getDERObject writes the parts in the same positions the parser reads them from.
 */
package jit.asn1.spkm;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.x509.AlgorithmIdentifier;

public class RepTIToken implements DEREncodable {
    private RepTIContents repTIContents = null;
    private AlgorithmIdentifier algID = null;
    private DERBitString repTIInteg = null;

    public RepTIToken(RepTIContents repTIContents, AlgorithmIdentifier algID, DERBitString repTIInteg){
        this.repTIContents = repTIContents;
        this.algID = algID;
        this.repTIInteg = repTIInteg;
    }

    public RepTIToken(ASN1Sequence seq){
        // Exactly three elements are required, and a wrong count is rejected before any part is
        // parsed.
        if (seq.size() != 3)
            throw new IllegalArgumentException("construct RepTIToken error: wrong size of sequence ");
        // The contents are parsed through RepTIContents, whose constructor throws
        // IllegalArgumentException on a malformed layout.
        repTIContents = RepTIContents.getInstance(seq.getObjectAt(0));
        algID = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        repTIInteg = DERBitString.getInstance(seq.getObjectAt(2));
    }

    public RepTIContents getRepTIContents(){
        return repTIContents;
    }

    public AlgorithmIdentifier getAlgID(){
        return algID;
    }

    public DERBitString getRepTIIntegrity(){
        return repTIInteg;
    }

    public static RepTIToken getInstance(Object obj){
        if (obj instanceof RepTIToken)
            return (RepTIToken)obj;

        if (obj instanceof ASN1Sequence)
            return new RepTIToken((ASN1Sequence)obj);

        // A null argument reaches obj.getClass() and throws NullPointerException instead of
        // IllegalArgumentException.
        throw new IllegalArgumentException("unknown object in getInstance"+obj.getClass().getName());
    }

    public static RepTIToken getInstance(ASN1TaggedObject tagObj, boolean explicit){
        return getInstance(ASN1Sequence.getInstance(tagObj,explicit));
    }

    public DERObject getDERObject(){
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(repTIContents);
        v.add(algID);
        v.add(repTIInteg);
        return new DERSequence(v);
    }

}
