package jit.asn1.pkcs.pkcs7;

import java.math.BigInteger;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.x509.X509Name;

/**
 * names a certificate by its issuer and serial number (RFC 2315, 6.7).
 * <pre>
 * IssuerAndSerialNumber ::= SEQUENCE {
 *      issuer          Name,
 *      serialNumber    CertificateSerialNumber }
 * </pre>
 * Two of them are equal when they name the same certificate: the parsers compare the one in a
 * message with the one built from a certificate.
 */
public class IssuerAndSerialNumber
    implements DEREncodable
{
    private X509Name issuer;
    private BigInteger serialNumber;

    public IssuerAndSerialNumber(X509Name issuer, BigInteger serialNumber)
    {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }

    /**
     * a SignerInfo's or RecipientInfo's element, as parsed or as built
     */
    public static IssuerAndSerialNumber getInstance(Object obj)
    {
        if (obj instanceof IssuerAndSerialNumber)
        {
            return (IssuerAndSerialNumber) obj;
        }
        ASN1Sequence seq = (ASN1Sequence) obj;
        return new IssuerAndSerialNumber(X509Name.getInstance(seq.getObjectAt(0)),
                ((DERInteger) seq.getObjectAt(1)).getValue());
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof IssuerAndSerialNumber))
        {
            return false;
        }
        IssuerAndSerialNumber other = (IssuerAndSerialNumber) obj;
        return serialNumber.equals(other.serialNumber) && issuer.equals(other.issuer);
    }

    public int hashCode()
    {
        return serialNumber.hashCode();
    }

    public DERObject getDERObject()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(issuer);
        v.add(new DERInteger(serialNumber));
        return new DERSequence(v);
    }
}
