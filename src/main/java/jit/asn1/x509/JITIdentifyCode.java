package jit.asn1.x509;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Set;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERPrintableString;
import jit.asn1.DERSet;
import jit.asn1.DERTaggedObject;
import jit.asn1.DERUTF8String;

/**
 * a SET of tagged identity numbers: resident card [0], military officer card [1]
 * and passport [2].
 */
public class JITIdentifyCode
   implements DEREncodable
{
	// JIT's identify code
	private ASN1Set set = null;
	private DERPrintableString residenterCardNumber = null;
	private DERUTF8String militaryOfficerCardNumber = null;
	private DERPrintableString passportNumber = null;

	/**
	 * Every element must be a tagged object, or the cast throws ClassCastException. A repeated tag
	 * overwrites the earlier value, so the last one wins. The received set is kept unchanged for
	 * encoding, unknown tags included.
	 */
	public JITIdentifyCode( ASN1Set _set ) {
	    set = _set;
	    // parsing members
	    for ( int i=0; i<set.size(); i++ ) {
	        ASN1TaggedObject tagObj = (ASN1TaggedObject)set.getObjectAt(i);
	        switch ( tagObj.getTagNo() ) {
	            case 0 : residenterCardNumber = DERPrintableString.getInstance(tagObj);
	                break;
	            case 1 : militaryOfficerCardNumber = DERUTF8String.getInstance(tagObj);
	                break;
	            case 2 : passportNumber = DERPrintableString.getInstance(tagObj);
	                break;
	            // unknown tags are ignored
	            default :
	                break;
	        }
	    }
	}

	/**
	 * Null arguments are left out of the set, so three nulls give an empty SET. Tags 0, 1 and 2
	 * match the ones the set constructor reads back.
	 */
	public JITIdentifyCode( DERPrintableString residenterCardNumber,
	                        DERUTF8String militaryOfficerCardNumber,
	                        DERPrintableString passportNumber ) {
	    // set and explicit each items to the member
	    this.residenterCardNumber = residenterCardNumber;
	    this.militaryOfficerCardNumber = militaryOfficerCardNumber;
	    this.passportNumber = passportNumber;
	    // pack them in ASN.1 format
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    if ( residenterCardNumber!=null )
	        v.add( new DERTaggedObject(0, residenterCardNumber) );
	    if ( militaryOfficerCardNumber!=null )
	        v.add( new DERTaggedObject(1, militaryOfficerCardNumber) );
	    if ( passportNumber!=null )
	        v.add( new DERTaggedObject(2, passportNumber) );
	    // add them to member : ASN1Set
	    set = new DERSet(v);
	}

	/**
	 * return an JITIdentifyCode object from the given object.
	 * <p>
	 * Accepted inputs:
	 * <ul>
	 *  <li> null &rarr; null
	 *  <li> {@link JITIdentifyCode} object
	 *  <li> {@link ASN1Set}
	 * </ul>
	 *
	 * @param _obj the object we want converted.
	 */
	public static JITIdentifyCode getInstance( Object _obj ) {
	    // A null argument returns null rather than throwing.
	    if (_obj==null || _obj instanceof JITIdentifyCode)
	        return (JITIdentifyCode)_obj;
	    if (_obj instanceof ASN1Set)
	        return new JITIdentifyCode( (ASN1Set)_obj );
	    throw new IllegalArgumentException ("Invalid JITIdentifyCode: "+
	        _obj.getClass().getName() ); }

	public DERPrintableString getResidenterCardNumber () {
	    if (residenterCardNumber!=null)
	        return residenterCardNumber;
	    return null; }

	public DERUTF8String getMilitaryOfficerCardNumber () {
	    if (militaryOfficerCardNumber!=null)
	        return militaryOfficerCardNumber;
	    return null; }

	public DERPrintableString getPassportNumber () {
	    if (passportNumber!=null)
	        return passportNumber;
	    return null; }

	// must implememnt this interface method
	public DERObject getDERObject() {
	    // Returns the set exactly as received or built, not one rebuilt from the fields.
	    return this.set;
	}
}
