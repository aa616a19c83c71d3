package jit.asn1.x509;

import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;

/**
 * one revoked certificate of a CRL: its serial number, the revocation date and the entry's
 * optional extensions (RFC 5280, 5.1).
 */
public class CRLEntry
   implements DEREncodable
{
	private ASN1Sequence seq = null;

	/**
	 * The received sequence is kept for encoding; its members are read when asked for.
	 */
	public CRLEntry( ASN1Sequence _seq ) {
	    seq = _seq; }

	public DERInteger getUserCertificate() {
	    return (DERInteger)seq.getObjectAt(0); }

	public Time getRevocationDate() {
	    return Time.getInstance( seq.getObjectAt(1) ); }

	/**
	 * the entry's extensions, or null when it has none.
	 */
	public X509Extensions getExtensions() {
	    if ( seq.size()<3 )
	        return null;
	    return X509Extensions.getInstance( seq.getObjectAt(2) ); }

	public DERObject getDERObject() {
	    return seq; }
}
