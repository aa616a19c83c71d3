package jit.timestamp;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * PKIStatusInfo ::= SEQUENCE {
 *     status        INTEGER { granted (0),
 *                             grantedWithMods (1),
 *                             rejection (2),
 *                             waiting (3),
 *                             revocationWarning (4),
 *                             revocationNotification (5)
 *                           },
 *     statusString  PKIFreeText     OPTIONAL,
 *     failInfo      PKIFailureInfo  OPTIONAL 
 * }
 * 
 */
public class PKIStatusInfo implements DEREncodable
{
    /**
     * These are the values of the status INTEGER in the ASN.1 above.
     */
    public static final int status_GRANTED = 0;
    public static final int status_GRANTED_WITH_MODS = 1;
    public static final int status_REJECTION = 2;
    public static final int status_WAITING = 3;
    public static final int status_REVOCATION_WARNING = 4;
    public static final int status_REVOCATION_NOTIFICATION = 5;

	/**
	 * pkiStatus is mandatory. After the no-argument constructor it stays null until setPKIStatus
	 * is called.
	 */
	private DERInteger pkiStatus = null;
	private ASN1Sequence statusString = null;
	private PKIFailureInfo failInfo = null;
	
	/**
	 * construct a <code>PKIStatusInfo</code> object
	 */
	public PKIStatusInfo()
	{
	}

	/**
	 * create a <code>PKIStatusInfo</code> object from a <code>ASN1Sequence</code>
	 * @param seq an <code>ASN1Sequence</code> object
	 * @throws Exception when there is an error creating a <code>PKIStatusInfo</code>
	 * from <code>ASN1Sequence</code>
	 */
	public PKIStatusInfo(ASN1Sequence seq) throws Exception
	{
		// Only the status is required. Later elements are told apart by type: a SEQUENCE is taken
		// as statusString and a BIT STRING as failInfo. A repeated element replaces the earlier
		// one, and anything else is rejected.
		if(seq.size() < 1)
			throw new Exception("construct PKIStatusInfo error: "
				+ "wrong number of elements in sequence");
		
		this.pkiStatus = DERInteger.getInstance(seq.getObjectAt(0));
		
		if(seq.size() > 1)
		{
			for(int i = 1; i < seq.size(); i++)
			{
				DEREncodable obj = seq.getObjectAt(i);
				if(obj instanceof ASN1Sequence) //statusString
					this.statusString = ASN1Sequence.getInstance(obj);
				else if(obj instanceof DERBitString) //failInfo
					this.failInfo = new PKIFailureInfo((DERBitString) obj);
				else
					throw new Exception("construct PKIStatusInfo error: "
						+ "wrong type of elements in sequence");
			}
		}
	}
	
	/**
	 * set the value of pkiStatus 
	 * @param pkiStatus
	 */
	public void setPKIStatus(int pkiStatus)
	{
		this.pkiStatus = new DERInteger(pkiStatus);
	}
	
	/**
	 * return the PKIStatus
	 * @return
	 */
	public int getPKIStatus()
	{
		// Throws NullPointerException when no status has been set or parsed.
		return this.pkiStatus.getValue().intValue();
	}
	
	/**
	 * set the <code>ASN1Sequence</code> statusString
	 * @param statusString <code>ASN1Sequence</code>
	 */
	public void setStatusString(ASN1Sequence statusString)
	{
		this.statusString = statusString;
	}


	/**
	 * return the <code>ASN1Sequence</code> statusString
	 * @return
	 */
	public ASN1Sequence getStatusString()
	{
		return this.statusString;
	}
	
	/**
	 * set the <code>PKIFailureInfo</code> failInfo
	 * @param failInfo <code>PKIFailureInfo</code>
	 */
	public void setFailInfo(PKIFailureInfo failInfo)
	{
		this.failInfo = failInfo;
	}
	
	/**
	 * return the <code>PKIFailureInfo</code> failInfo
	 * @return
	 */
	public PKIFailureInfo getFailInfo()
	{
		return this.failInfo;
	}

	/**
	 * Produce an object suitable for an ASN1OutputStream.
	 * <pre>
	 * PKIStatusInfo ::= SEQUENCE {
	 *		status        INTEGER { granted (0),
	 *                             grantedWithMods (1),
	 *                             rejection (2),
	 *                             waiting (3),
	 *                             revocationWarning (4),
	 *                             revocationNotification (5)
	 *                           },
	 *		statusString  PKIFreeText     OPTIONAL,
	 *		failInfo      PKIFailureInfo  OPTIONAL 
	 * }
	 * </pre> 
	 */
	public DERObject getDERObject()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		// The status always comes first, then the optional parts in ASN.1 order; unset ones are
		// omitted.
		v.add(this.pkiStatus);
		if(this.statusString != null)
			v.add(this.statusString);
		if(this.failInfo != null)
			v.add(this.failInfo);
		
		return new DERSequence(v);
	}

}
