package jit.asn1.x509;

import java.util.Enumeration;
import java.util.Vector;

import jit.asn1.ASN1Encodable;
import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * <pre>
 * NoticeReference ::= SEQUENCE {
 *      organization     DisplayText,
 *      noticeNumbers    SEQUENCE OF INTEGER }
 * </pre>
 */
public class NoticeReference
    extends ASN1Encodable
{
    DisplayText     organization;
    ASN1Sequence    noticeNumbers;

    /**
     * noticeNumbers holds Integer objects.
     */
    public NoticeReference(
        String  orgName,
        Vector  numbers)
    {
        organization = new DisplayText(orgName);

        ASN1EncodableVector av = new ASN1EncodableVector();
        Enumeration it = numbers.elements();

        while (it.hasMoreElements())
        {
            av.add(new DERInteger(((Integer)it.nextElement()).intValue()));
        }

        noticeNumbers = new DERSequence(av);
    }

    public NoticeReference(
        ASN1Sequence as)
    {
        organization = DisplayText.getInstance(as.getObjectAt(0));
        noticeNumbers = (ASN1Sequence)as.getObjectAt(1);
    }

    public DisplayText getOrganization()
    {
        return organization;
    }

    public ASN1Sequence getNoticeNumbers()
    {
        return noticeNumbers;
    }

    public DERObject toASN1Object()
    {
        ASN1EncodableVector av = new ASN1EncodableVector();

        av.add(organization);
        av.add(noticeNumbers);

        return new DERSequence(av);
    }
}
