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

	/**
	 * return an JITStationCode object from the given object: null, a JITStationCode or a DERPrintableString.
	 */
	public static JITStationCode getInstance( Object _obj ) {
	    if (_obj==null || _obj instanceof JITStationCode)
	        return (JITStationCode)_obj;
	    if (_obj instanceof DERPrintableString)
	        return new JITStationCode( ((DERPrintableString)_obj).getString() );
	    throw new IllegalArgumentException ("Invalid JITStationCode: "+
	        _obj.getClass().getName() ); }

	public String getStationCode () {
	    return stationCode.getString(); }

	public DERObject getDERObject() {
	    return stationCode;
	}
}
