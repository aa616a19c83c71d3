/*
 * Holds an industrial and commercial registration number as a DER PrintableString made once by the
 * constructor; getDERObject returns that same object, so the extension value is the bare string
 * with no sequence around it.
 */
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

	public String getICRegistrationNumber () {
	    return icRegistrationNumber.getString(); }

	public DERObject getDERObject() {
	    return icRegistrationNumber;
	}
}
