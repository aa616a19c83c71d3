package jit.asn1.x509;

import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERPrintableString;

/**
 * JIT's industrial and commercial registration number extension: a PrintableString.
 */
public class JITICRegistrationNumber
   implements DEREncodable
{
	private DERPrintableString icRegistrationNumber = null;

	public JITICRegistrationNumber( String icRegistrationNumber ) {
	    this.icRegistrationNumber = new DERPrintableString( icRegistrationNumber );
	}

	/**
	 * return an JITICRegistrationNumber object from the given object: null, a JITICRegistrationNumber or a DERPrintableString.
	 */
	public static JITICRegistrationNumber getInstance( Object _obj ) {
	    if (_obj==null || _obj instanceof JITICRegistrationNumber)
	        return (JITICRegistrationNumber)_obj;
	    if (_obj instanceof DERPrintableString)
	        return new JITICRegistrationNumber( ((DERPrintableString)_obj).getString() );
	    throw new IllegalArgumentException ("Invalid JITICRegistrationNumber: "+
	        _obj.getClass().getName() ); }

	public String getICRegistrationNumber () {
	    return icRegistrationNumber.getString(); }

	public DERObject getDERObject() {
	    return icRegistrationNumber;
	}
}
