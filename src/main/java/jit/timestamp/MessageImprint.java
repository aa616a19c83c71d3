package jit.timestamp;

import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.x509.AlgorithmIdentifier;

/**
 * MessageImprint ::= SEQUENCE  {
 *       hashAlgorithm                AlgorithmIdentifier,
 *       hashedMessage                OCTET STRING  }
 * 
 */
public class MessageImprint implements DEREncodable
{
	private AlgorithmIdentifier hashAlg = null;
	private DEROctetString hashedMessage = null;

	/**
	 * create a new MessageImprint instance
	 * @param hashAlgOID
	 * @param hashValue
	 * @throws Exception
	 */
	public MessageImprint(DERObjectIdentifier hashAlgOID, byte[] hashValue)
		throws Exception
	{
		// Both parts are mandatory, so a null in either one rejects the whole imprint.
		if(hashAlgOID == null)
			throw new Exception("hashAlgOID must not be null");
		// The algorithm is built from the OID alone, with no parameters.
		this.hashAlg = new AlgorithmIdentifier(hashAlgOID);

		if(hashValue == null)
			throw new Exception("hashValue must not be null");
		this.hashedMessage = new DEROctetString(hashValue);
	}
	
	/**
	 * create a new MessageImprint instance
	 * @param hashAlg
	 * @param hashedMessage
	 * @throws Exception
	 */
	public MessageImprint(AlgorithmIdentifier hashAlg,
		DEROctetString hashedMessage) throws Exception
	{
		if(hashAlg == null)
			throw new Exception("hashAlg must not be null");
		this.hashAlg = hashAlg;

		if(hashedMessage == null)
			throw new Exception("hashedMessage must not be null");
		this.hashedMessage = hashedMessage;
	}
	
	/**
	 * create a <code>MessageImprint</code> from the
	 * passed in object.
	 * 
	 * @param seq an <code>ASN1Sequence</code> instance
	 * @throws Exception
	 */
	public MessageImprint(ASN1Sequence seq) throws Exception
	{
		// Exactly two elements are required. The second must already be an octet string, or the
		// cast throws ClassCastException.
		if(seq.size() != 2)
			throw new Exception("construct MessageImprint error: "
				+ "wrong number of elements in sequence");
		this.hashAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
		this.hashedMessage = (DEROctetString) seq.getObjectAt(1);
	}
	
	/**
	 * return the hashAlg's OID
	 * @return
	 */
	public DERObjectIdentifier getHashAlg()
	{
		// Only the OID is returned; any algorithm parameters are not exposed.
		return this.hashAlg.getObjectId();
	}
	
	/**
	 * return the value of hashedMessage
	 * @return
	 */
	public byte[] getHashedMessage() throws Exception
	{
		return this.hashedMessage.getOctets();
	}

	/**
	 * Produce an object suitable for an ASN1OutputStream.
	 * <pre>
	 * MessageImprint ::= SEQUENCE  {
	 *       hashAlgorithm                AlgorithmIdentifier,
	 *       hashedMessage                OCTET STRING  }
	 * </pre>
	 */
	public DERObject getDERObject()
	{
		// The order is fixed: algorithm first, then the hash.
		DEREncodableVector v = new DEREncodableVector();
		v.add(this.hashAlg);
		v.add(this.hashedMessage);

		return new DERSequence(v);
	}

}
