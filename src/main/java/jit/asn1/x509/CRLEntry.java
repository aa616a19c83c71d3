package jit.asn1.x509;

import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;

/**
 * One entry of a CRL's revokedCertificates.
 * <pre>
 *     SEQUENCE  {
 *          userCertificate         CertificateSerialNumber,
 *          revocationDate          Time,
 *          crlEntryExtensions      Extensions OPTIONAL
 *                                        -- if present, shall be v2
 *     }
 * </pre>
 */
public class CRLEntry
    implements DEREncodable
{
    ASN1Sequence  seq;

    DERInteger          userCertificate;
    Time                revocationDate;
    X509Extensions      crlEntryExtensions;

    public CRLEntry(
        ASN1Sequence  seq)
    {
        this.seq = seq;

        userCertificate = (DERInteger)seq.getObjectAt(0);
        revocationDate = Time.getInstance(seq.getObjectAt(1));
        if (seq.size() == 3)
        {
            crlEntryExtensions = X509Extensions.getInstance(seq.getObjectAt(2));
        }
    }

    public DERInteger getUserCertificate()
    {
        return userCertificate;
    }

    public Time getRevocationDate()
    {
        return revocationDate;
    }

    public X509Extensions getExtensions()
    {
        return crlEntryExtensions;
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
