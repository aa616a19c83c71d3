/*
 * Holds a station code as a DER PrintableString made once by the constructor; getDERObject returns
 * that object itself and getStationCode reads its text back.
 */
package jit.asn1.x509;

import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERPrintableString;

/**
 * JIT's station code extension: a PrintableString.
 */
public class JITStationCode
   implements DEREncodable
{
	private DERPrintableString stationCode = null;

	public JITStationCode( String stationCode ) {
	    this.stationCode = new DERPrintableString( stationCode );
	}

	public String getStationCode () {
	    return stationCode.getString(); }

	public DERObject getDERObject() {
	    return stationCode;
	}
}
