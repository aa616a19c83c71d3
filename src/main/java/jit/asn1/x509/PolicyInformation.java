/*
 * Converts the PolicyInformation structure between a DER sequence and Java fields: a policy
 * identifier plus an optional array of qualifiers. Constructors either parse a sequence, with
 * element 0 as the identifier and element 1 as a nested sequence of qualifiers, or take values
 * directly. toASN1Object rebuilds the sequence and writes the qualifier sequence only when the
 * array is non-null.
 */
package jit.asn1.x509;

import jit.asn1.ASN1Encodable;
import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSequence;

/**
 * The DER object.
 * <pre>
 *
 * PolicyInformation ::= SEQUENCE {
 *                     policyIdentifier   CertPolicyId,
 *                     policyQualifiers   SEQUENCE SIZE (1..MAX) OF
 *                                     PolicyQualifierInfo OPTIONAL }
 *
 *
 * </pre>
 *
 */
public class PolicyInformation
    extends ASN1Encodable
{
    private DERObjectIdentifier     policyIdentifier;
    private PolicyQualifierInfo[]    policyQualifiers;

    public PolicyInformation(
        ASN1Sequence   seq)
    {
        // Element 0 is cast directly, so a first element that is not an object identifier throws
        // ClassCastException.
        policyIdentifier = (DERObjectIdentifier)seq.getObjectAt(0);

        // A one-element sequence leaves policyQualifiers null, which toASN1Object then leaves out.
        if (seq.size() > 1)
        {
            ASN1Sequence  seqPolicyQualifiers = (ASN1Sequence)seq.getObjectAt(1);
            int qualifiersSize = seqPolicyQualifiers.size();
            policyQualifiers = new PolicyQualifierInfo[qualifiersSize];
            for ( int i=0; i<qualifiersSize; i++ ) {
                policyQualifiers[i] = new PolicyQualifierInfo(
                    (ASN1Sequence)seqPolicyQualifiers.getObjectAt(i) );
            }
        }
    }

    public PolicyInformation(
        DERObjectIdentifier     policyIdentifier)
    {
        this.policyIdentifier = policyIdentifier;
    }

    public PolicyInformation(
        PolicyQualifierInfo[] policyQualifiers)
    {
        // This and the single-qualifier constructor both fill in the same fixed identifier, so
        // callers pass only qualifiers.
        this.policyIdentifier = new DERObjectIdentifier(
            "2.16.840.1.113733.1.7.1.1" );
        this.policyQualifiers = policyQualifiers;
    }

    public PolicyInformation(
        PolicyQualifierInfo policyQualifier)
    {
        this.policyIdentifier = new DERObjectIdentifier(
            "2.16.840.1.113733.1.7.1.1" );
        this.policyQualifiers = new PolicyQualifierInfo[1];
        this.policyQualifiers[0] = policyQualifier;
    }

    public PolicyInformation(
        DERObjectIdentifier     policyIdentifier,
        PolicyQualifierInfo[]   policyQualifiers)
    {
        this.policyIdentifier = policyIdentifier;
        this.policyQualifiers = policyQualifiers;
    }

    public static PolicyInformation getInstance(
        Object  obj)
    {
        // Null comes back as null; any other object is handed to ASN1Sequence.getInstance, which
        // decides what it accepts.
        if ( obj==null || obj instanceof PolicyInformation ) {
            return (PolicyInformation)obj; }
        return new PolicyInformation(ASN1Sequence.getInstance(obj));
    }


    public DERObjectIdentifier getPolicyIdentifier()
    {
        return policyIdentifier;
    }

    public PolicyQualifierInfo[] getPolicyQualifiers()
    {
        // Returns the internal array itself, so a caller's changes show up in later encodings.
        return policyQualifiers;
    }

    public DERObject toASN1Object()
    {
        ASN1EncodableVector  v = new ASN1EncodableVector();

        v.add(policyIdentifier);

        // A null array leaves the field out, while an empty array still writes an empty SEQUENCE.
        if (policyQualifiers != null)
        {
            ASN1EncodableVector  v1 = new ASN1EncodableVector();
            for ( int i=0; i<policyQualifiers.length; i++ )
                v1.add( policyQualifiers[i].toASN1Object() );
            DERSequence seq = new DERSequence(v1);
            v.add(seq);
        }

        return new DERSequence(v);
    }
}
