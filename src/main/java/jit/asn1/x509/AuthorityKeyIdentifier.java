package jit.asn1.x509;

import java.math.BigInteger;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;
import jit.cryptolib.toolkit.Crypto;

/**
 * The authority key identifier extension (RFC 5280, 4.2.1.1): the key that signed the
 * certificate or CRL carrying it, and the certificate of that key.
 * <pre>
 * AuthorityKeyIdentifier ::= SEQUENCE {
 *      keyIdentifier             [0] KeyIdentifier           OPTIONAL,
 *      authorityCertIssuer       [1] GeneralNames            OPTIONAL,
 *      authorityCertSerialNumber [2] CertificateSerialNumber OPTIONAL }
 *
 * KeyIdentifier ::= OCTET STRING
 * </pre>
 * The three tags are implicit.
 */
public class AuthorityKeyIdentifier
   implements DEREncodable
{
	private ASN1OctetString keyIdentifier = null;
	private GeneralNames certIssuer = null;
	private DERInteger certSerialNumber = null;

	/**
	 * Every element must be a tagged object [0], [1] or [2]; any of them may be missing.
	 */
	public AuthorityKeyIdentifier( ASN1Sequence seq ) {
	    for ( int i=0; i<seq.size(); i++ ) {
	        ASN1TaggedObject field = (ASN1TaggedObject)seq.getObjectAt(i);
	        switch ( field.getTagNo() ) {
	            case 0 : keyIdentifier = ASN1OctetString.getInstance( field, false );
	                break;
	            case 1 : certIssuer = GeneralNames.getInstance( field, false );
	                break;
	            case 2 : certSerialNumber = DERInteger.getInstance( field, false );
	                break;
	            default :
	                throw new IllegalArgumentException( "AuthorityKeyIdentifier has no field ["
	                    + field.getTagNo() + "]" );
	        }
	    }
	}

	/**
	 * The key identifier is made from issuerKey by RFC 5280, 4.2.1.2, method (1): the SHA-1 hash
	 * of the bits of subjectPublicKey, the value SubjectKeyIdentifier gives the same key.
	 * certIssuer and certSerialNumber name the certificate of that key; null leaves either out.
	 */
	public AuthorityKeyIdentifier( SubjectPublicKeyInfo issuerKey,
	                               GeneralNames certIssuer,
	                               BigInteger certSerialNumber ) {
	    byte[] keyBits = issuerKey.getPublicKeyData().getBytes();
	    this.keyIdentifier = new DEROctetString( sha1(keyBits) );
	    this.certIssuer = certIssuer;
	    if ( certSerialNumber!=null )
	        this.certSerialNumber = new DERInteger( certSerialNumber );
	}

	private static byte[] sha1( byte[] data ) {
	    try {
	        return Crypto.messageDigest( 1, data ); }
	    catch ( Exception e ) {
	        // messageDigest refuses only engine numbers it does not know, and 1 is SHA-1
	        throw new IllegalStateException( e.toString() ); }
	}

	/**
	 * null when the identifier is missing.
	 */
	public byte[] getKeyIdentifier () {
	    if ( keyIdentifier==null )
	        return null;
	    return keyIdentifier.getOctets(); }

	public GeneralNames getCertIssuer () {
	    return certIssuer; }

	public DERInteger getCertSerialNumber () {
	    return certSerialNumber; }

	public DERObject getDERObject() {
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    if ( keyIdentifier!=null )
	        v.add( new DERTaggedObject(false, 0, keyIdentifier) );
	    if ( certIssuer!=null )
	        v.add( new DERTaggedObject(false, 1, certIssuer) );
	    if ( certSerialNumber!=null )
	        v.add( new DERTaggedObject(false, 2, certSerialNumber) );
	    return new DERSequence( v );
	}
}
