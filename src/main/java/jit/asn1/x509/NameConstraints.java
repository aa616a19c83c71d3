package jit.asn1.x509;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * The name constraints extension (RFC 5280, 4.2.1.10): the subtrees that names in later
 * certificates must lie in, and those they must not.
 * <pre>
 * NameConstraints ::= SEQUENCE {
 *      permittedSubtrees       [0]     GeneralSubtrees OPTIONAL,
 *      excludedSubtrees        [1]     GeneralSubtrees OPTIONAL }
 *
 * GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree
 * </pre>
 * The tags are implicit.
 */
public class NameConstraints
   implements DEREncodable
{
	private ASN1Sequence permitted = null;
	private ASN1Sequence excluded = null;

	/**
	 * Every element must be a tagged object; either list may be missing.
	 */
	public NameConstraints( ASN1Sequence seq ) {
	    for ( int i=0; i<seq.size(); i++ ) {
	        ASN1TaggedObject field = (ASN1TaggedObject)seq.getObjectAt(i);
	        if ( field.getTagNo()==0 )
	            permitted = ASN1Sequence.getInstance( field, false );
	        else if ( field.getTagNo()==1 )
	            excluded = ASN1Sequence.getInstance( field, false );
	        else
	            throw new IllegalArgumentException( "NameConstraints has no field ["
	                + field.getTagNo() + "]" );
	    }
	}

	/**
	 * One permitted and one excluded subtree; null leaves either list out.
	 */
	public NameConstraints( GeneralSubtree permitted, GeneralSubtree excluded ) {
	    if ( permitted!=null )
	        this.permitted = new DERSequence( permitted );
	    if ( excluded!=null )
	        this.excluded = new DERSequence( excluded );
	}

	/**
	 * The permitted subtrees, each a sequence GeneralSubtree reads; null when there are none.
	 */
	public ASN1Sequence getPermittedSubtrees () {
	    return permitted; }

	/**
	 * The excluded subtrees, as getPermittedSubtrees gives the permitted ones.
	 */
	public ASN1Sequence getExcludedSubtrees () {
	    return excluded; }

	public DERObject getDERObject() {
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    if ( permitted!=null )
	        v.add( new DERTaggedObject(false, 0, permitted) );
	    if ( excluded!=null )
	        v.add( new DERTaggedObject(false, 1, excluded) );
	    return new DERSequence( v );
	}
}
