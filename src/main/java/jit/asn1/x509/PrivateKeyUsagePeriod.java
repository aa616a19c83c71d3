/*
 * Reads and writes the private key usage period: two optional GeneralizedTime bounds under
 * implicit tags [0] and [1]. A sequence is parsed into the fields, or they are set directly, and
 * getDERObject emits only the non-null ones, notBefore first.
 */
package jit.asn1.x509;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERGeneralizedTime;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * <pre>
 * PrivateKeyUsagePeriod ::= SEQUENCE {
 *      notBefore       [0]     GeneralizedTime OPTIONAL,
 *      notAfter        [1]     GeneralizedTime OPTIONAL }
 * </pre>
 */
public class PrivateKeyUsagePeriod
    implements DEREncodable
{
    DERGeneralizedTime  notBefore;
    DERGeneralizedTime  notAfter;

    public PrivateKeyUsagePeriod(
        ASN1Sequence    seq)
    {
        // Every element is cast to a tagged object; tags other than 0 and 1 are ignored, and a
        // repeated tag keeps its last value.
        for (int i = 0; i != seq.size(); i++)
        {
            ASN1TaggedObject    o = (ASN1TaggedObject)seq.getObjectAt(i);

            if (o.getTagNo() == 0)
            {
                notBefore = DERGeneralizedTime.getInstance(o, false);
            }
            else if (o.getTagNo() == 1)
            {
                notAfter = DERGeneralizedTime.getInstance(o, false);
            }
        }
    }

    /**
     * either time may be null, which leaves it out.
     */
    public PrivateKeyUsagePeriod(
        DERGeneralizedTime  notBefore,
        DERGeneralizedTime  notAfter)
    {
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    public DERGeneralizedTime getNotBefore()
    {
        return notBefore;
    }

    public DERGeneralizedTime getNotAfter()
    {
        return notAfter;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableVector  v = new ASN1EncodableVector();

        // An absent bound is left out rather than written empty, so a period with neither bound
        // yields an empty SEQUENCE.
        if (notBefore != null)
        {
            v.add(new DERTaggedObject(false, 0, notBefore));
        }

        if (notAfter != null)
        {
            v.add(new DERTaggedObject(false, 1, notAfter));
        }

        return new DERSequence(v);
    }
}
