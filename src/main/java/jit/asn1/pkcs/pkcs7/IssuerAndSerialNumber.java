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
 * <pre>
 * IssuerAndSerialNumber ::= SEQUENCE {
 *      issuer          Name,
 *      serialNumber    CertificateSerialNumber }
 * </pre>
 * Two instances are equal when issuer and serial number are.
 */
public class IssuerAndSerialNumber
    implements DEREncodable
{
    X509Name    name;
    DERInteger  certSerialNumber;

    public static IssuerAndSerialNumber getInstance(
        Object  obj)
    {
        if (obj instanceof IssuerAndSerialNumber)
        {
            return (IssuerAndSerialNumber)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new IssuerAndSerialNumber((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException("unknown object in factory");
    }

    public IssuerAndSerialNumber(
        ASN1Sequence    seq)
    {
        this.name = X509Name.getInstance(seq.getObjectAt(0));
        this.certSerialNumber = (DERInteger)seq.getObjectAt(1);
    }

    public IssuerAndSerialNumber(
        X509Name    name,
        BigInteger  certSerialNumber)
    {
        this.name = name;
        this.certSerialNumber = new DERInteger(certSerialNumber);
    }

    public IssuerAndSerialNumber(
        X509Name    name,
        DERInteger  certSerialNumber)
    {
        this.name = name;
        this.certSerialNumber = certSerialNumber;
    }

    public X509Name getName()
    {
        return name;
    }

    public DERInteger getCertificateSerialNumber()
    {
        return certSerialNumber;
    }

    public boolean equals(
        Object  o)
    {
        if (!(o instanceof IssuerAndSerialNumber))
        {
            return false;
        }

        IssuerAndSerialNumber   other = (IssuerAndSerialNumber)o;

        return name.equals(other.name) && certSerialNumber.equals(other.certSerialNumber);
    }

    public int hashCode()
    {
        return name.hashCode() ^ certSerialNumber.hashCode();
    }

    public DERObject getDERObject()
    {
        ASN1EncodableVector    v = new ASN1EncodableVector();

        v.add(name);
        v.add(certSerialNumber);

        return new DERSequence(v);
    }
}
