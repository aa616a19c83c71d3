/*
 * Holds a PKCS#7 EncryptedData structure: a version plus the encrypted content info. It can be
 * built from those two parts or parsed from a two-element sequence, and getDERObject encodes it as
 * a sequence.
 */
package jit.asn1.pkcs.pkcs7;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * <pre>
 * EncryptedData ::= SEQUENCE {
 *      version                 Version,
 *      encryptedContentInfo    EncryptedContentInfo }
 * </pre>
 */
public class EncryptedData
    implements DEREncodable
{
    private DERInteger              version;
    private EncryptedContentInfo    encryptedContentInfo;

    /**
     * An instance is returned as it is and a sequence is parsed. Null and any other type throw
     * IllegalArgumentException.
     */
    public static EncryptedData getInstance(
        Object  obj)
    {
        if (obj instanceof EncryptedData)
        {
            return (EncryptedData)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new EncryptedData((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException("unknown object in factory");
    }

    public EncryptedData(
        DERInteger              version,
        EncryptedContentInfo    encryptedContentInfo)
    {
        this.version = version;
        this.encryptedContentInfo = encryptedContentInfo;
    }

    /**
     * Element 0 must be an integer; element 1 is handed to EncryptedContentInfo.getInstance to be
     * read.
     */
    public EncryptedData(
        ASN1Sequence    seq)
    {
        version = (DERInteger)seq.getObjectAt(0);
        encryptedContentInfo = EncryptedContentInfo.getInstance(seq.getObjectAt(1));
    }

    public EncryptedContentInfo getEncryptedContentInfo()
    {
        return encryptedContentInfo;
    }

    /**
     * The order here must match the order the sequence constructor reads: version first, then the
     * content.
     */
    public DERObject getDERObject()
    {
        ASN1EncodableVector    v = new ASN1EncodableVector();

        v.add(version);
        v.add(encryptedContentInfo);

        return new DERSequence(v);
    }
}
