package jit.timestamp;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * Accuracy ::= SEQUENCE {
 *       seconds           INTEGER           OPTIONAL,
 *       millis        [0] INTEGER  (1..999) OPTIONAL,
 *       micros        [1] INTEGER  (1..999) OPTIONAL
 * }
 * 
 */
public class Accuracy implements DEREncodable
{
	private DERInteger seconds = null;
	private DERInteger millis = null;
	private DERInteger micros = null;

	/**
	 * Create a new <code>Accuracy</code>.
	 */
	public Accuracy()
	{
	}

	/**
	 * Create a <code>Accuracy</code> from the passed in
	 * object.
	 * 
	 * @param seq an <code>ASN1Sequence</code> instance.
	 * @exception Exception This method throws an Exception if there
	 * is an error creating the Accuracy
	 * instance.
	 */
	public Accuracy(ASN1Sequence seq) throws Exception
	{
		// Fields are told apart by type, not by position: an untagged INTEGER is seconds, and tags
		// 0 and 1 are millis and micros. A repeated field overwrites the earlier one, and any
		// other tag number is skipped silently.
		for(int i = 0; i < seq.size(); i++)
		{
			DEREncodable obj = seq.getObjectAt(i);
			if(obj instanceof DERInteger) //seconds
				seconds = DERInteger.getInstance(obj);
			else if(obj instanceof ASN1TaggedObject)
			{
				int tag = ((ASN1TaggedObject)obj).getTagNo();
				switch (tag)
				{
				case 0: //millis
						// Read with implicit tagging, matching how getDERObject wraps the value.
						millis = DERInteger.getInstance((ASN1TaggedObject)obj, false);
						break;
				case 1: //micros
						micros = DERInteger.getInstance((ASN1TaggedObject)obj, false);
						break;
				}
			}
			else
				throw new Exception(
					"construct Accuracy error: wrong type of element in sequence");
		}
	}
	
	/**
	 * Set the seconds of Accuracy
	 * @param seconds
	 */
	public void setSeconds(int seconds)
	{
		this.seconds = new DERInteger(seconds);
	}
	
	/**
	 * return the value of seconds
	 * @return
	 */
	public DERInteger getSeconds()
	{
		return this.seconds;
	}

	/**
	 * Set the millis of Accuracy
	 * @param millis
	 */
	public void setMillis(int millis)
	{
		// The value is stored as given; the 1..999 range from the ASN.1 is left to the caller.
		this.millis = new DERInteger(millis);
	}
	
	/**
	 * return the value of millis
	 * @return
	 */
	public DERInteger getMillis()
	{
		return this.millis;
	}
	
	/**
	 * Set the micros of Accuracy
	 * @param micros
	 */
	public void setMicros(int micros)
	{
		this.micros = new DERInteger(micros);
	}
	
	/**
	 * return the value of micros
	 * @return
	 */
	public DERInteger getMicros()
	{
		return this.micros;
	}

	/**
	 * Produce an object suitable for an ASN1OutputStream.
	 * <pre>
	 * Accuracy ::= SEQUENCE {
	 *       seconds           INTEGER           OPTIONAL,
	 *       millis        [0] INTEGER  (1..999) OPTIONAL,
	 *       micros        [1] INTEGER  (1..999) OPTIONAL
	 * }
	 * </pre>
	 */
	public DERObject getDERObject()
	{
		// Absent fields are left out, and with none set the result is an empty SEQUENCE. Fields
		// follow the order of the ASN.1 definition.
		ASN1EncodableVector v = new ASN1EncodableVector();
		if(this.seconds != null)
			v.add(this.seconds);
		if(this.millis != null)
			v.add(new DERTaggedObject(false, 0, this.millis));
		if(this.micros != null)
			v.add(new DERTaggedObject(false, 1, this.micros));

		return new DERSequence(v);
	}

}
