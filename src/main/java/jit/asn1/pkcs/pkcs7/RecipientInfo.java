/*
 * Holds a PKCS#7 RecipientInfo: a version, the recipient's certificate named by issuer and serial
 * number, the key-encryption algorithm and the content key encrypted for that recipient. Unlike
 * the neighbouring types it has no getInstance factory, so a parsed RecipientInfo comes from the
 * sequence constructor, typically for each element of an EnvelopedData's recipient set.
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
 * RecipientInfo ::= SEQUENCE {
 *      version                 Version,
 *      issuerAndSerialNumber   IssuerAndSerialNumber,
 *      keyEncryptionAlgorithm  KeyEncryptionAlgorithmIdentifier,
 *      encryptedKey            EncryptedKey }
 *
 * EncryptedKey ::= OCTET STRING
 * </pre>
 */
public class RecipientInfo
    implements DEREncodable
{
    private DERInteger              version;
    private IssuerAndSerialNumber   issuerAndSerialNumber;
    private AlgorithmIdentifier     keyEncryptionAlgorithm;
    private ASN1OctetString         encryptedKey;

    public RecipientInfo(
        DERInteger              version,
        IssuerAndSerialNumber   issuerAndSerialNumber,
        AlgorithmIdentifier     keyEncryptionAlgorithm,
        ASN1OctetString         encryptedKey)
    {
        this.version = version;
        this.issuerAndSerialNumber = issuerAndSerialNumber;
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        this.encryptedKey = encryptedKey;
    }

    /**
     * Reads four elements by position. The issuer and serial number can be compared with one built
     * from a certificate to find the recipient whose private key decrypts encryptedKey.
     */
    public RecipientInfo(
        ASN1Sequence    seq)
    {
        version = (DERInteger)seq.getObjectAt(0);
        // IssuerAndSerialNumber.getInstance casts anything that is not already an instance to
        // ASN1Sequence, so a wrong element type fails here with a ClassCastException.
        issuerAndSerialNumber = IssuerAndSerialNumber.getInstance(seq.getObjectAt(1));
        keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
        encryptedKey = (ASN1OctetString)seq.getObjectAt(3);
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber()
    {
        return issuerAndSerialNumber;
    }

    public AlgorithmIdentifier getKeyEncryptionAlgorithm()
    {
        return keyEncryptionAlgorithm;
    }

    public ASN1OctetString getEncryptedKey()
    {
        return encryptedKey;
    }

    /**
     * The encoding follows the same four-field order the sequence constructor reads.
     */
    public DERObject getDERObject()
    {
        ASN1EncodableVector    v = new ASN1EncodableVector();

        v.add(version);
        v.add(issuerAndSerialNumber);
        v.add(keyEncryptionAlgorithm);
        v.add(encryptedKey);

        return new DERSequence(v);
    }
}
