/*
 * Models a user notice policy qualifier: an optional notice reference and an optional display
 * text. The constructors fill the fields, and toASN1Object writes whichever are non-null, the
 * reference first, as the SEQUENCE lists them.
 */
package jit.asn1.x509;

import jit.asn1.ASN1Encodable;
import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * <pre>
 * UserNotice ::= SEQUENCE {
 *      noticeRef        NoticeReference OPTIONAL,
 *      explicitText     DisplayText OPTIONAL}
 * </pre>
 */
public class UserNotice
    extends ASN1Encodable
{
    NoticeReference noticeRef;
    DisplayText     explicitText;

    public UserNotice(
        NoticeReference noticeRef)
    {
        // explicitText stays null here, so the encoding holds only the reference; a null noticeRef
        // as well gives an empty SEQUENCE.
        this.noticeRef = noticeRef;
    }

    public UserNotice(
        NoticeReference noticeRef,
        String          str)
    {
        this.noticeRef = noticeRef;
        this.explicitText = new DisplayText(str);
    }

    /**
     * either part may be missing: a sequence is the notice reference, anything else the text.
     */
    public UserNotice(
        ASN1Sequence seq)
    {
        for (int i = 0; i != seq.size(); i++)
        {
            // The two parts are told apart by type rather than position: a NoticeReference is
            // itself a SEQUENCE, while DisplayText is a string type.
            if (seq.getObjectAt(i) instanceof ASN1Sequence)
            {
                noticeRef = new NoticeReference((ASN1Sequence)seq.getObjectAt(i));
            }
            else
            {
                explicitText = DisplayText.getInstance(seq.getObjectAt(i));
            }
        }
    }

    public NoticeReference getNoticeRef()
    {
        return noticeRef;
    }

    public DisplayText getExplicitText()
    {
        return explicitText;
    }

    public DERObject toASN1Object()
    {
        ASN1EncodableVector av = new ASN1EncodableVector();

        if (noticeRef != null)
        {
            av.add(noticeRef);
        }

        if (explicitText != null)
        {
            av.add(explicitText);
        }

        return new DERSequence(av);
    }
}
