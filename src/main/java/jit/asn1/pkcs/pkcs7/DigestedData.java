/*
 * Holds a PKCS#7 DigestedData structure: a version, a digest algorithm, the digested content and
 * the digest. It can be built from its four parts or parsed from a sequence, and getDERObject
 * writes the fields back in the same fixed order.
 */
package jit.asn1.pkcs.pkcs7;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 * DigestedData ::= SEQUENCE {
 *      version             Version,
 *      digestAlgorithm     DigestAlgorithmIdentifier,
 *      contentInfo         ContentInfo,
 *      digest              Digest }
 *
 * Digest ::= OCTET STRING
 * </pre>
 */
public class DigestedData
    implements DEREncodable
{
    private DERInteger          version;
    private AlgorithmIdentifier digestAlgorithm;
    private ContentInfo         contentInfo;
    private ASN1OctetString     digest;

    /**
     * An existing DigestedData is returned unchanged and a sequence is parsed. Anything else
     * throws, and so does null, because instanceof is false for null.
     */
    public static DigestedData getInstance(
        Object  obj)
    {
        if (obj instanceof DigestedData)
        {
            return (DigestedData)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new DigestedData((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException("unknown object in factory");
    }

    public DigestedData(
        DERInteger          version,
        AlgorithmIdentifier digestAlgorithm,
        ContentInfo         contentInfo,
        ASN1OctetString     digest)
    {
        this.version = version;
        this.digestAlgorithm = digestAlgorithm;
        this.contentInfo = contentInfo;
        this.digest = digest;
    }

    /**
     * Elements are read by position 0 to 3. A sequence element of the wrong type fails with a
     * ClassCastException at the cast.
     */
    public DigestedData(
        ASN1Sequence    seq)
    {
        version = (DERInteger)seq.getObjectAt(0);
        digestAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        contentInfo = ContentInfo.getInstance(seq.getObjectAt(2));
        digest = (ASN1OctetString)seq.getObjectAt(3);
    }

    public DERInteger getVersion()
    {
        return version;
    }

    public AlgorithmIdentifier getDigestAlgorithm()
    {
        return digestAlgorithm;
    }

    public ContentInfo getContentInfo()
    {
        return contentInfo;
    }

    public ASN1OctetString getDigest()
    {
        return digest;
    }

    /**
     * The fields are added in the order of the ASN.1 definition, the order the sequence
     * constructor reads them. Reordering these lines would produce an encoding that parses
     * wrongly.
     */
    public DERObject getDERObject()
    {
        ASN1EncodableVector    v = new ASN1EncodableVector();

        v.add(version);
        v.add(digestAlgorithm);
        v.add(contentInfo);
        v.add(digest);

        return new DERSequence(v);
    }
}
