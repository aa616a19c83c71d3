/*
 * Holds an insurance number as a DER PrintableString made once by the constructor; getDERObject
 * returns that object itself, with no sequence around it, and getInsuranceNumber its text.
 */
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

	public String getInsuranceNumber () {
	    return insuranceNumber.getString(); }

	public DERObject getDERObject() {
	    return insuranceNumber;
	}
}
