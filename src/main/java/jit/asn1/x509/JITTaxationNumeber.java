/*
 * Holds a taxation number as a DER PrintableString made once by the constructor; getDERObject
 * returns that same object, unwrapped, and getTaxationNumeber reads its text back.
 */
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

	public String getTaxationNumeber () {
	    return taxationNumeber.getString(); }

	public DERObject getDERObject() {
	    return taxationNumeber;
	}
}
