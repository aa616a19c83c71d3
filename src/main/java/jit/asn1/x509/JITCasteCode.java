package jit.asn1.x509;

import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERPrintableString;

/**
 * JIT's caste code extension: a PrintableString.
 */
public class JITCasteCode
   implements DEREncodable
{
	private DERPrintableString casteCode = null;

	public JITCasteCode( String casteCode ) {
	    this.casteCode = new DERPrintableString( casteCode );
	}

	/**
	 * return an JITCasteCode object from the given object: null, a JITCasteCode or a DERPrintableString.
	 */
	public static JITCasteCode getInstance( Object _obj ) {
	    if (_obj==null || _obj instanceof JITCasteCode)
	        return (JITCasteCode)_obj;
	    if (_obj instanceof DERPrintableString)
	        return new JITCasteCode( ((DERPrintableString)_obj).getString() );
	    throw new IllegalArgumentException ("Invalid JITCasteCode: "+
	        _obj.getClass().getName() ); }

	public String getCasteCode () {
	    return casteCode.getString(); }

	public DERObject getDERObject() {
	    return casteCode;
	}
}
