/*
 * Holds a PKCS#7 EnvelopedData structure: a version, a set of recipient infos and the encrypted
 * content info. The recipient infos are kept as a raw set whose elements can each be read with
 * RecipientInfo's sequence constructor; getDERObject writes all three parts back in the order they
 * were parsed.
 */
package jit.asn1.pkcs.pkcs7;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * <pre>
 * EnvelopedData ::= SEQUENCE {
 *      version                 Version,
 *      recipientInfos          RecipientInfos,
 *      encryptedContentInfo    EncryptedContentInfo }
 *
 * RecipientInfos ::= SET OF RecipientInfo
 * </pre>
 */
public class EnvelopedData
    implements DEREncodable
{
    private DERInteger              version;
    private ASN1Set                 recipientInfos;
    private EncryptedContentInfo    encryptedContentInfo;

    /**
     * Returns an existing instance as it is and parses a sequence. Anything else, null included,
     * throws IllegalArgumentException.
     */
    public static EnvelopedData getInstance(
        Object  obj)
    {
        if (obj instanceof EnvelopedData)
        {
            return (EnvelopedData)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new EnvelopedData((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException("unknown object in factory");
    }

    public EnvelopedData(
        DERInteger              version,
        ASN1Set                 recipientInfos,
        EncryptedContentInfo    encryptedContentInfo)
    {
        this.version = version;
        this.recipientInfos = recipientInfos;
        this.encryptedContentInfo = encryptedContentInfo;
    }

    public EnvelopedData(
        ASN1Sequence    seq)
    {
        version = (DERInteger)seq.getObjectAt(0);
        // The set is kept undecoded, so this object never checks whether its elements are
        // well-formed recipient infos.
        recipientInfos = (ASN1Set)seq.getObjectAt(1);
        encryptedContentInfo = EncryptedContentInfo.getInstance(seq.getObjectAt(2));
    }

    public ASN1Set getRecipientInfos()
    {
        return recipientInfos;
    }

    public EncryptedContentInfo getEncryptedContentInfo()
    {
        return encryptedContentInfo;
    }

    /**
     * The version, recipient infos and encrypted content go out in the same order the parsing
     * constructor expects them.
     */
    public DERObject getDERObject()
    {
        ASN1EncodableVector    v = new ASN1EncodableVector();

        v.add(version);
        v.add(recipientInfos);
        v.add(encryptedContentInfo);

        return new DERSequence(v);
    }
}
