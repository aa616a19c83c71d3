package jit.timestamp;

import java.util.Date;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBoolean;
import jit.asn1.DEREncodable;
import jit.asn1.DERGeneralizedTime;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;
import jit.asn1.x509.GeneralName;
import jit.asn1.x509.X509Extensions;
import jit.asn1.x509.X509Name;
import jit.asn1parser.Parser;
import java.math.BigInteger;

/**
 * TSTInfo ::= SEQUENCE  {
 *     version                      INTEGER  { v1(1) },
 *     policy                       TSAPolicyId,
 *     messageImprint               MessageImprint,
 *     serialNumber                 INTEGER,
 *     genTime                      GeneralizedTime,
 *     accuracy                     Accuracy                 OPTIONAL,
 *     ordering                     BOOLEAN             DEFAULT FALSE,
 *     nonce                        INTEGER                  OPTIONAL,
 *     tsa                          [0] GeneralName          OPTIONAL,
 *     extensions                   [1] Extensions           OPTIONAL 
 * }
 * 
 */
public class TSTInfo implements DEREncodable
{
    /**
     * Fields from version to genTime are mandatory; the rest stay null when they are absent.
     */
    private DERInteger version = null;
    private DERObjectIdentifier policy = null;
    private MessageImprint messageImprint = null;
    private DERInteger serialNumber = null;
    private DERGeneralizedTime genTime = null;
    private Accuracy accuracy = null;
    private DERBoolean ordering = null;
    private DERInteger nonce = null;
    private GeneralName tsa  = null;
    private X509Extensions extensions = null;
    
	/**
	 * create a new <code>TSTInfo</code>
	 */
    public TSTInfo()
    {
    }
    
	/**
	 * create a new <code>TSTInfo</code> from a byte array
	 * @param tstInfo 
	 * @throws Exception
	 */
	public TSTInfo(byte[] tstInfo) throws Exception
	{
		//将TSTInfo转成ASN1Sequence
		ASN1Sequence seq = ASN1Sequence.getInstance(
			Parser.writeBytes2DERObj(tstInfo));
		//初始化TSTInfo
		this.initValue(seq);
	}

	/**
	 * create a new <code>TSTInfo</code> from a <code>ASN1Sequence</code>
	 * @param seq a <code>ASN1Sequence</code> object
	 * @throws Exception
	 */
    public TSTInfo(ASN1Sequence seq) throws Exception
    {
        this.initValue(seq);
    }
    
    //初始化TSTInfo
    private void initValue(ASN1Sequence seq) throws Exception
    {
        // The five mandatory fields sit at fixed positions 0 to 4, so fewer than five elements is
        // rejected before any of them is read.
        if (seq.size() < 5)
        {
            throw new Exception("wrong number of elements in the sequence");
        }
        //version
        this.version = DERInteger.getInstance(seq.getObjectAt(0));
        // Only v1 is accepted.
        if (this.version.getValue().intValue() != 1)
        {
            throw new Exception("construct TSTInfo error: wrong version");
        }
        //policy
        this.policy = DERObjectIdentifier.getInstance(seq.getObjectAt(1));
        //messageImprint
        ASN1Sequence seqMessageImprint = ASN1Sequence.getInstance(seq.getObjectAt(2));
        this.messageImprint = new MessageImprint(seqMessageImprint);
        //serialNumber
        this.serialNumber = DERInteger.getInstance(seq.getObjectAt(3));
        //genTime
        this.genTime = DERGeneralizedTime.getInstance(seq.getObjectAt(4));
        //other elements
        if (seq.size() > 5)
        {
            // Optional fields are recognised by type, not by position, so their order is not
            // checked and a repeated field replaces the earlier one. Any SEQUENCE here is taken as
            // Accuracy, the only optional field of that type, and an untagged INTEGER is the
            // nonce.
            for (int i = 5; i < seq.size(); i++)
            {
                DEREncodable obj = seq.getObjectAt(i);
                // Accepts an Accuracy object placed directly in the sequence, as well as the
                // decoded SEQUENCE form below.
                if (obj instanceof Accuracy)
                {//accuracy
                    this.accuracy = (Accuracy) obj;
                }
                else if (obj instanceof ASN1Sequence)
                {//accuracy, as decoded from DER
                    this.accuracy = new Accuracy((ASN1Sequence) obj);
                }
                else if(obj instanceof DERBoolean)
                {//ordering
                    this.ordering = DERBoolean.getInstance(obj);
                }
                else if(obj instanceof DERInteger)
                {//nonce
                    this.nonce = DERInteger.getInstance(obj);
                }
                else if (obj instanceof ASN1TaggedObject)
                {
                    int tag = ((ASN1TaggedObject) obj).getTagNo();
                    switch (tag)
                    {
						case 0: //tsa
								// tsa is explicitly tagged and extensions are implicitly tagged,
								// matching the tags written in getDERObject. Other tag numbers are
								// skipped silently.
								this.tsa = GeneralName.getInstance((ASN1TaggedObject) obj, true);
								break;
						case 1: //extensions
								this.extensions = X509Extensions.getInstance((ASN1TaggedObject) obj, false);
								break;
                    }
                }
                else
                {
                    throw new Exception("construct TSTInfo error: wrong type of elements in sequence");
                }
            }
        }
    }
    
    /**
     * set the value of version; always v1
     * @param version
     */
	public void setVersion(int version)
    {
        this.version = new DERInteger(1);
    }
    
    /**
     * return the value of version
     * @return
     */
    public int getVersion()
    {
        return this.version.getValue().intValue();
    }
    
    /**
     * set the policy
     * @param policy
     */
    public void setPolicy(DERObjectIdentifier policy)
    {
        this.policy = policy;
    }
    
    /**
     * return the policy
     * @return
     */
    public DERObjectIdentifier getPolicy()
    {
        return this.policy;
    }
    
    /**
     * set messageImprint
     * @param messageImprint
     */
    public void setMessageImprint(MessageImprint messageImprint)
    {
		this.messageImprint = messageImprint;
    }
    
    /**
     * return the messageImprint
     * @return
     */
    public MessageImprint getMessageImprint()
    {
        return this.messageImprint;
    }
    
    /**
     * set the serialNumber
     * @param serialNumber
     */
    public void setSerialNumber(byte[] serialNumber)
    {
		BigInteger bigSN = new BigInteger(serialNumber);
        this.serialNumber = new DERInteger(bigSN);
    }

    /**
     * return the serialNumber
     * @return
     */
    public byte[] getSerialNumber()
    {
    	BigInteger bigSN = this.serialNumber.getValue();
    	return bigSN.toByteArray();
    }
    
    /**
     * set the genTime
     * @param genTime
     */
    public void setGenTime(Date genTime)
    {
		this.genTime = new DERGeneralizedTime(genTime);
    }
    
    /**
     * return the genTime,--YYYYMMDDhhmmss[(.[SSS])]Z
     * @return
     */
    public String getGenTime()
    {
        return this.genTime.getTime();
    }
    
    /**
     * set the accuracy
     * @param accuracy
     */
    public void setAccuracy(Accuracy accuracy)
    {
    	this.accuracy = accuracy;
    }
    
    /**
     * return the accuracy
     * @return
     */
    public Accuracy getAccuracy()
    {
    	if(this.accuracy != null)
    		return accuracy;
    	return null;
    }
    
    /**
     * set the ordering
     * @param ordering
     */
    public void setOrdering(boolean ordering)
    {
    	this.ordering = new DERBoolean(ordering);
    }
    
    /**
     * return the ordering
     * @return
     */
    public DERBoolean getOrdering()
    {
    	// null means the field was absent, which under the ASN.1 default means false.
    	if(this.ordering != null)
    		return this.ordering;
    	return null;
    }
    
    /**
     * set the nonce
     * @param nonce
     */
    public void setNonce(byte[] nonce)
    {
		BigInteger bigNonce = new BigInteger(nonce);
    	this.nonce = new DERInteger(bigNonce);
    }
    
    /**
     * return the nonce
     * @return
     */
    public byte[] getNonce()
    {
    	// Returns null when the token carries no nonce.
    	if(this.nonce != null)
    		return this.nonce.getValue().toByteArray();
    	return null;
    }
    
    /**
     * set the tsaName
     * @param tsaName
     */
    public void setTSAName(String tsaName) throws Exception
    {
    	// An empty name is rejected as well as null. The string is parsed as an X509Name and
    	// wrapped in a GeneralName.
    	if(tsaName == null || tsaName.length() == 0)
    		throw new Exception("tsaName must not be null");
        this.tsa = new GeneralName(new X509Name(tsaName));
    }
    
    /**
     * return the tsa
     * @return
     */
    public GeneralName getTSAName()
    {
    	return this.tsa;
    }

    /**
     * set the X509Extensions extensions
     */
	public void setExtensions(X509Extensions extensions)
	{
		this.extensions = extensions;
	}
	
	/**
	 * return the X509Extensions extensions
	 * @return
	 */
	public X509Extensions getExtensions()
	{
		return this.extensions;
	}

	/**
	 * Produce an object suitable for an ASN1OutputStream.
	 * <pre>
	 * TSTInfo ::= SEQUENCE  {
	 *     version                      INTEGER  { v1(1) },
	 *     policy                       TSAPolicyId,
	 *     messageImprint               MessageImprint,
	 *     serialNumber                 INTEGER,
	 *     genTime                      GeneralizedTime,
	 *     accuracy                     Accuracy                 OPTIONAL,
	 *     ordering                     BOOLEAN             DEFAULT FALSE,
	 *     nonce                        INTEGER                  OPTIONAL,
	 *     tsa                          [0] GeneralName          OPTIONAL,
	 *     extensions                   [1] Extensions           OPTIONAL 
	 * }
	 * </pre> 
	 */
    public DERObject getDERObject()
    {
        // Mandatory fields are added without a null check, so set all five before encoding.
        // Optional fields follow in ASN.1 order and are omitted when null.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.version);
        v.add(this.policy);
        v.add(this.messageImprint);
        v.add(this.serialNumber);
        v.add(this.genTime);
        if(this.accuracy != null)
            v.add(this.accuracy);
        if(this.ordering != null)
            v.add(this.ordering);
        if(this.nonce != null)
            v.add(this.nonce);
        if(this.tsa != null)
            v.add(new DERTaggedObject(0, this.tsa));
		// Extensions use implicit tag [1] and tsa uses explicit tag [0], matching how initValue
		// reads them back.
		if (this.extensions != null)
			v.add(new DERTaggedObject(false, 1, this.extensions));
		
		return new DERSequence(v);
	}

}
