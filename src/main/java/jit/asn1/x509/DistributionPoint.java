package jit.asn1.x509;

import jit.asn1.ASN1Encodable;
import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBitString;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * The DistributionPoint object.
 * <pre>
 * DistributionPoint ::= SEQUENCE {
 *      distributionPoint [0] DistributionPointName OPTIONAL,
 *      reasons           [1] IMPLICIT ReasonFlags OPTIONAL,
 *      cRLIssuer         [2] IMPLICIT GeneralNames OPTIONAL
 * }
 * </pre>
 */
public class DistributionPoint
    extends ASN1Encodable
{
    DistributionPointName       distributionPoint;
    ReasonFlags                 reasons;
    GeneralNames                cRLIssuer;

    public static DistributionPoint getInstance(
        Object obj)
    {
        if (obj == null || obj instanceof DistributionPoint)
        {
            return (DistributionPoint)obj;
        }

        if (obj instanceof ASN1Sequence)
        {
            return new DistributionPoint((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException("Invalid DistributionPoint: " + obj.getClass().getName());
    }

    public DistributionPoint(
        ASN1Sequence seq)
    {
        for (int i = 0; i != seq.size(); i++)
        {
            ASN1TaggedObject    t = (ASN1TaggedObject)seq.getObjectAt(i);
            switch (t.getTagNo())
            {
            case 0:
                distributionPoint = DistributionPointName.getInstance(t, true);
                break;
            case 1:
                reasons = new ReasonFlags(DERBitString.getInstance(t, false));
                break;
            case 2:
                cRLIssuer = GeneralNames.getInstance(t, false);
            }
        }
    }

    public DistributionPoint(
        DistributionPointName distributionPoint,
        ReasonFlags                 reasons,
        GeneralNames            cRLIssuer)
    {
        this.distributionPoint = distributionPoint;
        this.reasons = reasons;
        this.cRLIssuer = cRLIssuer;
    }

    /**
     * a distribution point whose name is the full name fullName; reasons and cRLIssuer may be
     * null, which leaves them out.
     */
    public static DistributionPoint generatDistributionPoint(
        GeneralName fullName,
        ReasonFlags reasons,
        GeneralName cRLIssuer)
    {
        return new DistributionPoint(
            new DistributionPointName(DistributionPointName.FULL_NAME, new GeneralNames(new DERSequence(fullName))),
            reasons,
            cRLIssuer == null ? null : new GeneralNames(new DERSequence(cRLIssuer)));
    }

    /**
     * the full name of the distribution point, null when it has none or is named relative to
     * the CRL issuer.
     */
    public GeneralNames getFullName()
    {
        if (distributionPoint == null)
        {
            return null;
        }

        ASN1TaggedObject    name = (ASN1TaggedObject)distributionPoint.getDERObject();

        if (name.getTagNo() != DistributionPointName.FULL_NAME)
        {
            return null;
        }

        return GeneralNames.getInstance(name, false);
    }

    public ReasonFlags getReasons()
    {
        return reasons;
    }

    public GeneralNames getCRLIssuer()
    {
        return cRLIssuer;
    }

    public DERObject toASN1Object()
    {
        ASN1EncodableVector  v = new ASN1EncodableVector();

        if (distributionPoint != null)
        {
            //
            // as this is a CHOICE it must be explicitly tagged
            //
            v.add(new DERTaggedObject(0, distributionPoint));
        }

        if (reasons != null)
        {
            v.add(new DERTaggedObject(false, 1, reasons));
        }

        if (cRLIssuer != null)
        {
            v.add(new DERTaggedObject(false, 2, cRLIssuer));
        }

        return new DERSequence(v);
    }
}
