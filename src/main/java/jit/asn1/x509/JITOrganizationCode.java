package jit.asn1.x509;

import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERPrintableString;

/**
 * JIT's organization code extension: a PrintableString.
 */
public class JITOrganizationCode
   implements DEREncodable
{
	private DERPrintableString organizationCode = null;

	public JITOrganizationCode( String organizationCode ) {
	    this.organizationCode = new DERPrintableString( organizationCode );
	}

	/**
	 * return an JITOrganizationCode object from the given object: null, a JITOrganizationCode or a DERPrintableString.
	 */
	public static JITOrganizationCode getInstance( Object _obj ) {
	    if (_obj==null || _obj instanceof JITOrganizationCode)
	        return (JITOrganizationCode)_obj;
	    if (_obj instanceof DERPrintableString)
	        return new JITOrganizationCode( ((DERPrintableString)_obj).getString() );
	    throw new IllegalArgumentException ("Invalid JITOrganizationCode: "+
	        _obj.getClass().getName() ); }

	public String getOrganizationCode () {
	    return organizationCode.getString(); }

	public DERObject getDERObject() {
	    return organizationCode;
	}
}
