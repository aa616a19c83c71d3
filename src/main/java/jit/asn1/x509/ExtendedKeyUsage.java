package jit.asn1.x509;

import java.util.Vector;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * The extended key usage extension (RFC 5280, 4.2.1.12): the purposes the key may be used for.
 * <pre>
 * ExtKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId
 *
 * KeyPurposeId ::= OBJECT IDENTIFIER
 * </pre>
 */
public class ExtendedKeyUsage
   implements DEREncodable
{
	// the purposes, as read or as built
	private ASN1Sequence seq;

	public ExtendedKeyUsage( ASN1Sequence seq ) {
	    this.seq = seq; }

	/**
	 * purposes holds KeyPurposeId objects, written in the order given.
	 */
	public ExtendedKeyUsage( Vector purposes ) {
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    for ( int i=0; i<purposes.size(); i++ )
	        v.add( (DEREncodable)purposes.elementAt(i) );
	    this.seq = new DERSequence( v );
	}

	/**
	 * Compares by identifier, so a purpose read back as a plain object identifier matches.
	 */
	public boolean hasKeyPurposeId( KeyPurposeId purpose ) {
	    for ( int i=0; i<seq.size(); i++ )
	        if ( purpose.equals(seq.getObjectAt(i)) )
	            return true;
	    return false;
	}

	/**
	 * The purposes' object identifiers, in the order of the encoding.
	 */
	public Vector getKeyUsage() {
	    Vector purposes = new Vector();
	    for ( int i=0; i<seq.size(); i++ )
	        purposes.addElement( seq.getObjectAt(i) );
	    return purposes;
	}

	public DERObject getDERObject() {
	    return seq;
	}
}
