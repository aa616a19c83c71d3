package jit.asn1.pkcs.pkcs7;

import java.util.Enumeration;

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
        Enumeration     e = seq.getObjects();

        version = (DERInteger)e.nextElement();
        recipientInfos = (ASN1Set)e.nextElement();
        digestAlgorithms = (ASN1Set)e.nextElement();
        encryptedContentInfo = EncryptedContentInfo.getInstance(e.nextElement());

        while (e.hasMoreElements())
        {
            DERObject   o = (DERObject)e.nextElement();

            if (o instanceof ASN1TaggedObject)
            {
                ASN1TaggedObject    tagged = (ASN1TaggedObject)o;

                if (tagged.getTagNo() == 0)
                {
                    certificates = ASN1Set.getInstance(tagged, false);
                }
                else
                {
                    crls = ASN1Set.getInstance(tagged, false);
                }
            }
            else
            {
                signerInfos = (ASN1Set)o;
            }
        }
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
