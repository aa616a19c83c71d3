/*
 * Holds a PKCS#7 SignedAndEnvelopedData. It combines an EnvelopedData's recipient infos and
 * encrypted content with the digest algorithms, optional certificates and CRLs, and the signer
 * infos of signed data. The sequence constructor places the mandatory fields by position and
 * treats every element between the fourth and the last as an optional tagged field. getDERObject
 * writes the optional fields back under the same implicit tags, only when they are present.
 */
package jit.asn1.pkcs.pkcs7;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * <pre>
 * SignedAndEnvelopedData ::= SEQUENCE {
 *      version                 Version,
 *      recipientInfos          RecipientInfos,
 *      digestAlgorithms        DigestAlgorithmIdentifiers,
 *      encryptedContentInfo    EncryptedContentInfo,
 *      certificates            [0] IMPLICIT ExtendedCertificatesAndCertificates OPTIONAL,
 *      crls                    [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *      signerInfos             SignerInfos }
 * </pre>
 */
public class SignedAndEnvelopedData
    implements DEREncodable
{
    private DERInteger              version;
    private ASN1Set                 recipientInfos;
    private ASN1Set                 digestAlgorithms;
    private EncryptedContentInfo    encryptedContentInfo;
    private ASN1Set                 certificates;
    private ASN1Set                 crls;
    private ASN1Set                 signerInfos;

    /**
     * An instance passes through and a sequence is parsed. Null and every other type throw
     * IllegalArgumentException.
     */
    public static SignedAndEnvelopedData getInstance(
        Object  obj)
    {
        if (obj instanceof SignedAndEnvelopedData)
        {
            return (SignedAndEnvelopedData)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new SignedAndEnvelopedData((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException("unknown object in factory");
    }

    public SignedAndEnvelopedData(
        DERInteger              version,
        ASN1Set                 recipientInfos,
        ASN1Set                 digestAlgorithms,
        EncryptedContentInfo    encryptedContentInfo,
        ASN1Set                 certificates,
        ASN1Set                 crls,
        ASN1Set                 signerInfos)
    {
        this.version = version;
        this.recipientInfos = recipientInfos;
        this.digestAlgorithms = digestAlgorithms;
        this.encryptedContentInfo = encryptedContentInfo;
        this.certificates = certificates;
        this.crls = crls;
        this.signerInfos = signerInfos;
    }

    public SignedAndEnvelopedData(
        ASN1Sequence    seq)
    {
        version = (DERInteger)seq.getObjectAt(0);
        recipientInfos = (ASN1Set)seq.getObjectAt(1);
        digestAlgorithms = (ASN1Set)seq.getObjectAt(2);
        encryptedContentInfo = EncryptedContentInfo.getInstance(seq.getObjectAt(3));
        // signerInfos comes last; between, [0] certificates and [1] crls may stand, both IMPLICIT
        int last = seq.size() - 1;
        // The loop covers only the elements between encryptedContentInfo and the last one. With 7
        // elements, last is 6 and i takes 4 and 5; with 5 elements the loop never runs and
        // signerInfos is element 4.
        for (int i = 4; i < last; i++)
        {
            ASN1TaggedObject optional = (ASN1TaggedObject)seq.getObjectAt(i);
            // Any tag number other than 0 is taken as the CRLs.
            if (optional.getTagNo() == 0)
            {
                // false means an implicit tag: the [0] stands in place of the SET tag, so its
                // contents are read as the set.
                certificates = ASN1Set.getInstance(optional, false);
            }
            else
            {
                crls = ASN1Set.getInstance(optional, false);
            }
        }
        // signerInfos is always taken from the last element, however many optional fields come
        // before it.
        signerInfos = (ASN1Set)seq.getObjectAt(last);
    }

    public ASN1Set getRecipientInfos()
    {
        return recipientInfos;
    }

    public EncryptedContentInfo getEncryptedContentInfo()
    {
        return encryptedContentInfo;
    }

    public ASN1Set getSignerInfos()
    {
        return signerInfos;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableVector    v = new ASN1EncodableVector();

        v.add(version);
        v.add(recipientInfos);
        v.add(digestAlgorithms);
        v.add(encryptedContentInfo);

        // certificates is written before crls, and both are left out when null, so a parsed object
        // re-encodes with the same layout.
        if (certificates != null)
        {
            v.add(new DERTaggedObject(false, 0, certificates));
        }

        if (crls != null)
        {
            v.add(new DERTaggedObject(false, 1, crls));
        }

        v.add(signerInfos);

        return new DERSequence(v);
    }
}
