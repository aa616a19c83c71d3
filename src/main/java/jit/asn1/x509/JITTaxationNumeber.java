package jit.asn1.x509;

import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERPrintableString;

/**
 * JIT's taxation number extension: a PrintableString.
 */
public class JITTaxationNumeber
   implements DEREncodable
{
	private DERPrintableString taxationNumeber = null;

	public JITTaxationNumeber( String taxationNumeber ) {
	    this.taxationNumeber = new DERPrintableString( taxationNumeber );
	}

	/**
	 * return an JITTaxationNumeber object from the given object: null, a JITTaxationNumeber or a DERPrintableString.
	 */
	public static JITTaxationNumeber getInstance( Object _obj ) {
	    if (_obj==null || _obj instanceof JITTaxationNumeber)
	        return (JITTaxationNumeber)_obj;
	    if (_obj instanceof DERPrintableString)
	        return new JITTaxationNumeber( ((DERPrintableString)_obj).getString() );
	    throw new IllegalArgumentException ("Invalid JITTaxationNumeber: "+
	        _obj.getClass().getName() ); }

	public String getTaxationNumeber () {
	    return taxationNumeber.getString(); }

	public DERObject getDERObject() {
	    return taxationNumeber;
	}
}
