/*
 * Builds and parses an EC private key as a sequence of version, key octets and optional explicit
 * domain parameters under tag [0]. Parsing checks the version and rebuilds any parameters.
 * getPrivateKey reads the octets as an unsigned scalar and pairs it with domain parameters taken
 * from the stored X9ECParameters, so parameters must be present.
 */
package jit.asn1.x9;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;
import jit.crypto.params.ECDomainParameters;
import jit.crypto.params.ECPrivateKeyParameters;
import java.math.BigInteger;

/**
 * Elliptic curve private key structure:
 *
 * SEQUENCE {
 * version INTEGER,
 * privateKey OCTET STRING,
 * parameters [0] X9ECParameters OPTIONAL
 * }
 */
public class X9PrivateKeyInfo
    implements DEREncodable
{
    /**
     * Defaults to 1; constructors given a null version keep this default.
     */
    private DERInteger version = new DERInteger(1);
    private DEROctetString privateKey;
    private X9ECParameters domainParams;

    public X9PrivateKeyInfo()
    {
        this.privateKey = null;
        this.domainParams = null;
    }

    public X9PrivateKeyInfo(
        DERInteger version,
        DEROctetString privateKey,
        X9ECParameters domainParams)
    {
    	if (version != null)
    	{
    		this.version = version;
    	}
        this.privateKey = privateKey;
        this.domainParams = domainParams;
    }

    public X9PrivateKeyInfo(
        DEROctetString privateKey,
        X9ECParameters domainParams)
    {
        this.privateKey = privateKey;
        this.domainParams = domainParams;
    }

    public X9PrivateKeyInfo(DERInteger version, DEROctetString privateKey)
    {
    	if (version != null)
    	{
    		this.version = version;
    	}
        this.privateKey = privateKey;
        this.domainParams = null;
    }
    
    public X9PrivateKeyInfo(
            ASN1Sequence seq)
    {
    	// The field initializer has already set version to 1, so only a first element equal to
    	// INTEGER 1 passes; other values throw IllegalArgumentException, and a non-integer fails
    	// the cast.
    	if (!((DERInteger)seq.getObjectAt(0)).equals(version))
    	{
            throw new IllegalArgumentException("unknown object in creating object");
        }
    	this.privateKey = (DEROctetString)seq.getObjectAt(1);
    	if (seq.size() > 2)
    	{
    		DERTaggedObject tTaggedObject = (DERTaggedObject)seq.getObjectAt(2);
    		// The tagged content is wrapped in a one-element sequence and taken back out, and it
    		// must itself be a sequence to pass the cast.
    		DERSequence tDERSequence = new DERSequence(tTaggedObject.getObject());
    		ASN1Sequence tASN1Sequence = (ASN1Sequence)tDERSequence.getObjectAt(0);
    		// X9ECParameters(ASN1Sequence) keeps no field ID, so it is rebuilt to encode one again
    		X9ECParameters tParams = new X9ECParameters(tASN1Sequence);
    		this.domainParams = new X9ECParameters(tParams.getCurve(), tParams.getG(), tParams.getN(),
    				tParams.getH(), tParams.getSeed());
    	}
    }

    public ECDomainParameters getECDomainParameters()
    {
    	return new ECDomainParameters(domainParams.getCurve(), domainParams.getG(), domainParams.getN(),
				domainParams.getH(), domainParams.getSeed());
    }

    public X9ECParameters getDomainParams()
    {
        return domainParams;
    }

    public ECPrivateKeyParameters getPrivateKey()
    {
        byte[] tByteKey = this.privateKey.getOctets();
        // Signum 1 reads the octets as a non-negative big-endian value, so a first byte of 0x80 or
        // more does not make d negative.
        BigInteger d = new BigInteger(1, tByteKey);
        return new ECPrivateKeyParameters(d, getECDomainParameters());
    }

    public DERInteger getVersion()
    {
        return version;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        DERTaggedObject asn1Tag = new DERTaggedObject(true, 0, domainParams);
        v.add(version);
        v.add(privateKey);
        // The [0] tag is explicit and is added only when parameters exist, so a key without them
        // encodes as a two-element sequence.
        if (domainParams != null)
        {
            v.add(asn1Tag);
        }
        return new DERSequence(v);
    }
}
