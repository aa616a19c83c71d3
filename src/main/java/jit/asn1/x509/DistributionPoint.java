package jit.asn1.x509;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * One entry of the CRL distribution points extension (RFC 5280, 4.2.1.13).
 * <pre>
 * DistributionPoint ::= SEQUENCE {
 *      distributionPoint       [0]     DistributionPointName OPTIONAL,
 *      reasons                 [1]     ReasonFlags OPTIONAL,
 *      cRLIssuer               [2]     GeneralNames OPTIONAL }
 *
 * DistributionPointName ::= CHOICE {
 *      fullName                [0]     GeneralNames,
 *      nameRelativeToCRLIssuer [1]     RelativeDistinguishedName }
 * </pre>
 * The module tags implicitly; only the [0] around DistributionPointName is explicit, since
 * that field is a CHOICE.
 */
public class DistributionPoint
   implements DEREncodable
{
	// the encoding, as read or as built; the fields are read from it
	private ASN1Sequence seq = null;
	private GeneralNames fullName = null;
	private ReasonFlags reasons = null;
	private GeneralName cRLIssuer = null;

	/**
	 * Every element must be a tagged object. A name relative to the CRL issuer leaves fullName
	 * null, and of several CRL issuer names only the first is kept. Other tag numbers are
	 * skipped.
	 */
	private DistributionPoint( ASN1Sequence _seq ) {
	    seq = _seq;
	    for ( int i=0; i<seq.size(); i++ ) {
	        ASN1TaggedObject field = (ASN1TaggedObject)seq.getObjectAt(i);
	        switch ( field.getTagNo() ) {
	            case 0 :
	                // the explicit tag holds the tagged alternative of the CHOICE
	                ASN1TaggedObject name = (ASN1TaggedObject)field.getObject();
	                if ( name.getTagNo()==0 )
	                    fullName = GeneralNames.getInstance( name, false );
	                break;
	            case 1 : reasons = new ReasonFlags( DERBitString.getInstance(field, false) );
	                break;
	            case 2 :
	                ASN1Sequence names = (ASN1Sequence)GeneralNames.getInstance( field, false )
	                    .getDERObject();
	                cRLIssuer = GeneralName.getInstance( names.getObjectAt(0) );
	                break;
	            default :
	                break;
	        }
	    }
	}

	/**
	 * A point named by the single full name fullName, covering reasons and with the CRL signed
	 * by cRLIssuer. reasons and cRLIssuer may be null: they are then left out, and the CRL
	 * covers every reason and is signed by the certificate's issuer.
	 */
	public static DistributionPoint generatDistributionPoint( GeneralName fullName,
	                                                          ReasonFlags reasons,
	                                                          GeneralName cRLIssuer ) {
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    if ( fullName!=null )
	        v.add( new DERTaggedObject(true, 0,
	            new DERTaggedObject(false, 0, new DERSequence(fullName))) );
	    if ( reasons!=null )
	        v.add( new DERTaggedObject(false, 1, reasons) );
	    if ( cRLIssuer!=null )
	        v.add( new DERTaggedObject(false, 2, new DERSequence(cRLIssuer)) );
	    return new DistributionPoint( new DERSequence(v) );
	}

	/**
	 * Null gives null; a point is taken as it is, a sequence is read as one.
	 */
	public static DistributionPoint getInstance( Object _obj ) {
	    if ( _obj==null || _obj instanceof DistributionPoint )
	        return (DistributionPoint)_obj;
	    if ( _obj instanceof ASN1Sequence )
	        return new DistributionPoint( (ASN1Sequence)_obj );
	    throw new IllegalArgumentException( "a distribution point is read from an ASN1Sequence, not from "
	        + _obj.getClass().getName() ); }

	public GeneralNames getFullName () {
	    return fullName; }

	public ReasonFlags getReasons () {
	    return reasons; }

	/**
	 * The name of the CRL's signer when it is not the certificate's issuer, else null.
	 */
	public GeneralName getCRLIssuer () {
	    return cRLIssuer; }

	public DERObject getDERObject() {
	    return seq;
	}
}
