package jit.asn1.x509;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSequence;

/**
 * The authority information access extension (RFC 5280, 4.2.2.1) with one access
 * description: how (accessMethod) and where (accessLocation) information about the issuer is
 * found.
 * <pre>
 * AuthorityInfoAccessSyntax ::= SEQUENCE SIZE (1..MAX) OF AccessDescription
 *
 * AccessDescription ::= SEQUENCE {
 *      accessMethod          OBJECT IDENTIFIER,
 *      accessLocation        GeneralName }
 * </pre>
 */
public class AuthorityInformationAccess
   implements DEREncodable
{
	/**
	 * id-ad-caIssuers: the location holds certificates issued to the issuer.
	 */
	public static final DERObjectIdentifier ID_CA_ISSUERS = new DERObjectIdentifier( "1.3.6.1.5.5.7.48.2" );

	private DERObjectIdentifier accessMethod = null;
	private GeneralName accessLocation = null;

	/**
	 * Reads the first access description; any further ones are not kept.
	 */
	public AuthorityInformationAccess( ASN1Sequence seq ) {
	    ASN1Sequence description = (ASN1Sequence)seq.getObjectAt(0);
	    accessMethod = DERObjectIdentifier.getInstance( description.getObjectAt(0) );
	    accessLocation = GeneralName.getInstance( description.getObjectAt(1) );
	}

	public AuthorityInformationAccess( DERObjectIdentifier accessMethod,
	                                   GeneralName accessLocation ) {
	    this.accessMethod = accessMethod;
	    this.accessLocation = accessLocation;
	}

	public DERObjectIdentifier getAccessMethod () {
	    return accessMethod; }

	public GeneralName getAccessLocation () {
	    return accessLocation; }

	public DERObject getDERObject() {
	    ASN1EncodableVector description = new ASN1EncodableVector();
	    description.add( accessMethod );
	    description.add( accessLocation );
	    // the syntax is a sequence of descriptions, here of one
	    return new DERSequence( new DERSequence(description) );
	}
}
