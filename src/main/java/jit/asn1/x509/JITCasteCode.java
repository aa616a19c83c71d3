/*
 * Holds a caste code as a DER PrintableString made once by the constructor; getDERObject hands
 * back that same object and getCasteCode its text.
 */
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

	public String getCasteCode () {
	    return casteCode.getString(); }

	public DERObject getDERObject() {
	    return casteCode;
	}
}
