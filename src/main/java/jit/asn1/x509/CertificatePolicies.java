/*
 * Holds the certificate policies extension as an array of PolicyInformation. The array is filled
 * from each element of a parsed sequence, or holds a single policy given to the constructor, and
 * getDERObject writes the policies back as a sequence in array order.
 */
package jit.asn1.x509;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * <pre>
 * certificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
 * </pre>
 * Each PolicyInformation keeps its policy qualifiers.
 */
public class CertificatePolicies
    implements DEREncodable
{
    private PolicyInformation[] policyInfomations;

    /**
     * A sequence with no elements gives an empty array, and getDERObject then encodes an empty
     * sequence.
     */
    public CertificatePolicies(
        ASN1Sequence seq)
    {
        policyInfomations = new PolicyInformation[seq.size()];
        for (int i = 0; i != seq.size(); i++)
        {
            policyInfomations[i] = PolicyInformation.getInstance(seq.getObjectAt(i));
        }
    }

    public CertificatePolicies(
        PolicyInformation policyInfomation)
    {
        policyInfomations = new PolicyInformation[] { policyInfomation };
    }

    /**
     * Returns the internal array itself, so changing its entries changes what getDERObject
     * encodes.
     */
    public PolicyInformation[] getPolicyInfomations()
    {
        return policyInfomations;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableVector  v = new ASN1EncodableVector();

        for (int i = 0; i != policyInfomations.length; i++)
        {
            v.add(policyInfomations[i]);
        }

        return new DERSequence(v);
    }
}
