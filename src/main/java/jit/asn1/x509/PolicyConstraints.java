/*
 * Reads and writes the policy constraints extension value: two optional skip-certificate counts
 * under implicit tags [0] and [1]. Parsing fills the fields from a sequence, the second
 * constructor sets them directly, and getDERObject writes back only the non-null ones, in tag
 * order.
 */
package jit.asn1.x509;

import java.math.BigInteger;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * <pre>
 * PolicyConstraints ::= SEQUENCE {
 *      requireExplicitPolicy           [0] SkipCerts OPTIONAL,
 *      inhibitPolicyMapping            [1] SkipCerts OPTIONAL }
 *
 * SkipCerts ::= INTEGER (0..MAX)
 * </pre>
 */
public class PolicyConstraints
    implements DEREncodable
{
    DERInteger  requireExplicitPolicy;
    DERInteger  inhibitPolicyMapping;

    public PolicyConstraints(
        ASN1Sequence    seq)
    {
        // Each element must be a tagged object or the cast fails; a tag other than 0 or 1 is
        // skipped, and a repeated tag keeps the later value.
        for (int i = 0; i != seq.size(); i++)
        {
            ASN1TaggedObject    o = (ASN1TaggedObject)seq.getObjectAt(i);

            if (o.getTagNo() == 0)
            {
                // false means implicit tagging: the [0] tag stands in place of the INTEGER's own
                // tag.
                requireExplicitPolicy = DERInteger.getInstance(o, false);
            }
            else if (o.getTagNo() == 1)
            {
                inhibitPolicyMapping = DERInteger.getInstance(o, false);
            }
        }
    }

    /**
     * either value may be null, which leaves it out.
     */
    public PolicyConstraints(
        DERInteger  requireExplicitPolicy,
        DERInteger  inhibitPolicyMapping)
    {
        this.requireExplicitPolicy = requireExplicitPolicy;
        this.inhibitPolicyMapping = inhibitPolicyMapping;
    }

    public BigInteger getRequireExplicitPolicy()
    {
        // Null when the field was absent, so a caller can tell an absent count from zero.
        return requireExplicitPolicy == null ? null : requireExplicitPolicy.getValue();
    }

    public BigInteger getInhibitPolicyMapping()
    {
        return inhibitPolicyMapping == null ? null : inhibitPolicyMapping.getValue();
    }

    public DERObject getDERObject()
    {
        ASN1EncodableVector  v = new ASN1EncodableVector();

        if (requireExplicitPolicy != null)
        {
            v.add(new DERTaggedObject(false, 0, requireExplicitPolicy));
        }

        if (inhibitPolicyMapping != null)
        {
            v.add(new DERTaggedObject(false, 1, inhibitPolicyMapping));
        }

        return new DERSequence(v);
    }
}
