package jit.asn1.x509;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.DERBitString;
import jit.asn1.DERInteger;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * builds the signed part of a version 3 certificate (RFC 5280, 4.1).
 * <pre>
 * TBSCertificate ::= SEQUENCE {
 *      version              [0] EXPLICIT Version DEFAULT v1,   -- here always v3(2)
 *      serialNumber             CertificateSerialNumber,
 *      signature                AlgorithmIdentifier,
 *      issuer                   Name,
 *      validity                 SEQUENCE { notBefore Time, notAfter Time },
 *      subject                  Name,
 *      subjectPublicKeyInfo     SubjectPublicKeyInfo,
 *      issuerUniqueID       [1] IMPLICIT UniqueIdentifier OPTIONAL,
 *      subjectUniqueID      [2] IMPLICIT UniqueIdentifier OPTIONAL,
 *      extensions           [3] EXPLICIT Extensions OPTIONAL }
 * </pre>
 * Setters may be called in any order and more than once; only the last value is used.
 */
public class V3TBSCertificateGenerator
{
	private DERInteger serialNumber = null;
	private AlgorithmIdentifier signature = null;
	private X509Name issuer = null;
	private Time notBefore = null;
	private Time notAfter = null;
	private X509Name subject = null;
	private SubjectPublicKeyInfo subjectPublicKeyInfo = null;
	private DERBitString issuerUniqueID = null;
	private DERBitString subjectUniqueID = null;
	private X509Extensions extensions = null;

	public void setSerialNumber( DERInteger serialNumber ) {
	    this.serialNumber = serialNumber; }
	public void setSignature( AlgorithmIdentifier signature ) {
	    this.signature = signature; }
	public void setIssuer( X509Name issuer ) {
	    this.issuer = issuer; }
	public void setStartDate( Time notBefore ) {
	    this.notBefore = notBefore; }
	public void setEndDate( Time notAfter ) {
	    this.notAfter = notAfter; }
	public void setSubject( X509Name subject ) {
	    this.subject = subject; }
	public void setSubjectPublicKeyInfo( SubjectPublicKeyInfo subjectPublicKeyInfo ) {
	    this.subjectPublicKeyInfo = subjectPublicKeyInfo; }
	public void setIssuerUniqueID( DERBitString issuerUniqueID ) {
	    this.issuerUniqueID = issuerUniqueID; }
	public void setSubjectUniqueID( DERBitString subjectUniqueID ) {
	    this.subjectUniqueID = subjectUniqueID; }
	public void setExtensions( X509Extensions extensions ) {
	    this.extensions = extensions; }

	/**
	 * Everything but the unique ids and the extensions must be set; those are left out when unset.
	 */
	public TBSCertificateStructure generateTBSCertificate() {
	    if ( serialNumber==null || signature==null || issuer==null || notBefore==null
	            || notAfter==null || subject==null || subjectPublicKeyInfo==null )
	        throw new IllegalStateException( "the TBSCertificate lacks a required field" );
	    ASN1EncodableVector validity = new ASN1EncodableVector();
	    validity.add( notBefore );
	    validity.add( notAfter );
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    v.add( new DERTaggedObject(0, new DERInteger(2)) );
	    v.add( serialNumber );
	    v.add( signature );
	    v.add( issuer );
	    v.add( new DERSequence(validity) );
	    v.add( subject );
	    v.add( subjectPublicKeyInfo );
	    if ( issuerUniqueID!=null )
	        v.add( new DERTaggedObject(false, 1, issuerUniqueID) );
	    if ( subjectUniqueID!=null )
	        v.add( new DERTaggedObject(false, 2, subjectUniqueID) );
	    if ( extensions!=null )
	        v.add( new DERTaggedObject(3, extensions) );
	    return new TBSCertificateStructure( new DERSequence(v) );
	}
}
