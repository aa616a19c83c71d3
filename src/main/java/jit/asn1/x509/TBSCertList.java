package jit.asn1.x509;

import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;

/**
 * the signed part of a CRL (RFC 5280, 5.1).
 * <pre>
 * TBSCertList ::= SEQUENCE {
 *      version                 Version OPTIONAL,   -- v2(1) when present
 *      signature               AlgorithmIdentifier,
 *      issuer                  Name,
 *      thisUpdate              Time,
 *      nextUpdate              Time OPTIONAL,
 *      revokedCertificates     SEQUENCE OF SEQUENCE {
 *           userCertificate         CertificateSerialNumber,
 *           revocationDate          Time,
 *           crlEntryExtensions      Extensions OPTIONAL } OPTIONAL,
 *      crlExtensions           [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class TBSCertList
   implements DEREncodable
{
	private ASN1Sequence seq = null;
	private int version = 1;
	private X509Name issuer = null;
	private Time thisUpdate = null;
	private Time nextUpdate = null;
	private CRLEntry[] revokedCertificates = new CRLEntry[0];
	private X509Extensions crlExtensions = null;

	/**
	 * The received sequence is kept for encoding. After the issuer the optional parts are told
	 * apart by their type: a Time, then the entries' SEQUENCE, then the [0] extensions.
	 */
	public TBSCertList( ASN1Sequence _seq ) {
	    seq = _seq;
	    int pos = 0;
	    if ( seq.getObjectAt(0) instanceof DERInteger )
	        version = ((DERInteger)seq.getObjectAt(pos++)).getValue().intValue() + 1;
	    pos++; // signature, which the CRL repeats outside the signed part
	    issuer = X509Name.getInstance( seq.getObjectAt(pos++) );
	    thisUpdate = Time.getInstance( seq.getObjectAt(pos++) );
	    for ( ; pos<seq.size(); pos++ ) {
	        DEREncodable item = seq.getObjectAt(pos);
	        if ( item instanceof ASN1TaggedObject ) {
	            crlExtensions = X509Extensions.getInstance( item );
	        } else if ( item instanceof ASN1Sequence ) {
	            ASN1Sequence entries = (ASN1Sequence)item;
	            revokedCertificates = new CRLEntry[entries.size()];
	            for ( int i=0; i<entries.size(); i++ )
	                revokedCertificates[i] = new CRLEntry( (ASN1Sequence)entries.getObjectAt(i) );
	        } else {
	            nextUpdate = Time.getInstance( item );
	        }
	    }
	}

	public static TBSCertList getInstance( Object _obj ) {
	    if (_obj instanceof TBSCertList)
	        return (TBSCertList)_obj;
	    if (_obj instanceof ASN1Sequence)
	        return new TBSCertList( (ASN1Sequence)_obj );
	    throw new IllegalArgumentException( "TBSCertList cannot be read from "+
	        (_obj==null ? "null" : _obj.getClass().getName()) ); }

	/**
	 * 1 for a v1 CRL, which has no version field, 2 for a v2 CRL.
	 */
	public int getVersion() {
	    return version; }

	public X509Name getIssuer() {
	    return issuer; }

	public Time getThisUpdate() {
	    return thisUpdate; }

	public Time getNextUpdate() {
	    return nextUpdate; }

	/**
	 * the revoked certificates; an empty array for a CRL that lists none.
	 */
	public CRLEntry[] getRevokedCertificates() {
	    return revokedCertificates; }

	public X509Extensions getExtensions() {
	    return crlExtensions; }

	public DERObject getDERObject() {
	    return seq; }
}
