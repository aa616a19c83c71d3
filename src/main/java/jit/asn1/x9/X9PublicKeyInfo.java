/*
 * Builds and parses an EC subject public key info: an algorithm identifier whose parameters hold
 * explicit X9ECParameters, then a bit string with the encoded point. The getters parse those
 * parameters into domain parameters again on each call and use that curve to decode the point.
 */
package jit.asn1.x9;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSequence;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.crypto.params.ECDomainParameters;
import jit.crypto.params.ECPublicKeyParameters;
import jit.math.ec.ECCurve;
import jit.math.ec.ECPoint;

/**
 * subjectPublicKeyInfo
 *
 * SubjectPublicKeyInfo ::= SEQUENCE {
 * algorithm AlgorithmIdentifier,
 * subjectPublicKey BIT STRING
 * }
 * The algorithm parameters hold X9ECParameters and
 * subjectPublicKey holds the encoded EC point.
 */
public class X9PublicKeyInfo
    implements DEREncodable
{
    AlgorithmIdentifier algorithmID;
    DERBitString publicKey;

    public X9PublicKeyInfo()
    {
        this.algorithmID = null;
        this.publicKey = null;
    }

    public X9PublicKeyInfo(
        AlgorithmIdentifier algorithmID,
        DERBitString pubKey)
    {
        this.algorithmID = algorithmID;
        this.publicKey = pubKey;
    }

    public X9PublicKeyInfo(
            ASN1Sequence seq)
    {
    	this.algorithmID = new AlgorithmIdentifier((ASN1Sequence)seq.getObjectAt(0));
    	DERObjectIdentifier tID = this.algorithmID.getObjectId();
        // Only the PKCS ecEncryption identifier is accepted; any other algorithm throws before the
        // key bits are read.
        if (!tID.equals(PKCSObjectIdentifiers.ecEncryption))
        {
            throw new IllegalArgumentException("unknown object when creating object");
        }
    	publicKey = (DERBitString)seq.getObjectAt(1);
    }

    public ECDomainParameters getECDomainParameters()
    {
    	// The cast requires an explicit parameter sequence; a curve identifier stored here would
    	// throw ClassCastException.
    	ASN1Sequence tX9ECParamsSeq = (ASN1Sequence)algorithmID.getParameters();
    	X9ECParameters tX9ECParams = new X9ECParameters(tX9ECParamsSeq);
    	return new ECDomainParameters(tX9ECParams.getCurve(), tX9ECParams.getG(), tX9ECParams.getN(),
				tX9ECParams.getH(), tX9ECParams.getSeed());
    }

    public ECPublicKeyParameters getECPublicKeyParameters()
    {
    	ECCurve tECCurve = getECDomainParameters().getCurve();
    	// The curve decodes the bit string bytes; the domain parameters are parsed twice in this
    	// method, once for the curve and once for the result.
    	ECPoint tECPoint = tECCurve.decodePoint(this.publicKey.getBytes());
    	return new ECPublicKeyParameters(tECPoint, getECDomainParameters());
    }

    public static X9PublicKeyInfo getInstance(Object obj)
    {
        if (obj instanceof X9PublicKeyInfo)
        {
            return (X9PublicKeyInfo)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new X9PublicKeyInfo((ASN1Sequence)obj);
        }

        // Null also reaches this throw, since instanceof is false for null.
        throw new IllegalArgumentException("unknown object in factory");
    }

    public DERObject getDERObject()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.algorithmID);
        v.add(this.publicKey);
        return new DERSequence(v);
    }
}
