/*
 * Holds an organization code as a DER PrintableString built once by the constructor and never
 * replaced; getDERObject returns that object and getOrganizationCode reads its text back.
 */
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

	public String getOrganizationCode () {
	    return organizationCode.getString(); }

	public DERObject getDERObject() {
	    return organizationCode;
	}
}
