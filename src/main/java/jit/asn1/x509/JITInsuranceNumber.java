package jit.asn1.x509;

import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERPrintableString;

/**
 * JIT's insurance number extension: a PrintableString.
 */
public class JITInsuranceNumber
   implements DEREncodable
{
	private DERPrintableString insuranceNumber = null;

	public JITInsuranceNumber( String insuranceNumber ) {
	    this.insuranceNumber = new DERPrintableString( insuranceNumber );
	}

	/**
	 * return an JITInsuranceNumber object from the given object: null, a JITInsuranceNumber or a DERPrintableString.
	 */
	public static JITInsuranceNumber getInstance( Object _obj ) {
	    if (_obj==null || _obj instanceof JITInsuranceNumber)
	        return (JITInsuranceNumber)_obj;
	    if (_obj instanceof DERPrintableString)
	        return new JITInsuranceNumber( ((DERPrintableString)_obj).getString() );
	    throw new IllegalArgumentException ("Invalid JITInsuranceNumber: "+
	        _obj.getClass().getName() ); }

	public String getInsuranceNumber () {
	    return insuranceNumber.getString(); }

	public DERObject getDERObject() {
	    return insuranceNumber;
	}
}
