package jit.asn1.x509;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.DERInteger;
import jit.asn1.DERSequence;

/**
 * Builds one CRL entry. Setters may be called in any order and more than once; only the last value
 * is used.
 */
public class CRLEntryGenerator{
	private DERInteger userCertificate = null;
	private Time revocationDate = null;
	private X509Extensions crlEntryExtensions = null;

	// the interface used to set the member
	public void setUserCertificate( DERInteger CertSerialNumber ) {
	  this.userCertificate = CertSerialNumber; }
	public void setRevocationDate( Time revocationDate ) {
	  this.revocationDate = revocationDate; }
	public void setCrlEntryExtensions( X509Extensions crlEntryExtensions ) {
	  this.crlEntryExtensions = crlEntryExtensions; }

	/**
	 * Serial number and revocation date are required. Output order is serial, date, then
	 * extensions, which are left out entirely when unset.
	 */
	public CRLEntry generateCRLEntry() throws Exception {
	  // check if must field is set or not
	  if ( userCertificate==null || revocationDate==null ) {
	    throw new Exception( "userCertificate and revocationDate must be set" ); }
	  // add fields to ASN.1 Entry
	  ASN1EncodableVector  v = new ASN1EncodableVector();
	  v.add( userCertificate );
	  v.add( revocationDate );
	  if (crlEntryExtensions!=null)
	  	v.add( crlEntryExtensions );
	  // convert to DERSequence
	  DERSequence seq = new  DERSequence( v );
	  // produce and return the CRLEntry
	  return  new CRLEntry ( seq );
	}

}
