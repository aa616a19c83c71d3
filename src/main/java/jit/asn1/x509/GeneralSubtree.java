package jit.asn1.x509;

import java.math.BigInteger;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * One subtree of a name constraint (RFC 5280, 4.2.1.10): the names under base.
 * <pre>
 * GeneralSubtree ::= SEQUENCE {
 *      base                    GeneralName,
 *      minimum         [0]     BaseDistance DEFAULT 0,
 *      maximum         [1]     BaseDistance OPTIONAL }
 *
 * BaseDistance ::= INTEGER (0..MAX)
 * </pre>
 * The tags are implicit.
 */
public class GeneralSubtree
   implements DEREncodable
{
	private GeneralName base;
	private BigInteger minimum = BigInteger.ZERO;
	private BigInteger maximum = null;

	/**
	 * The base first, then [0] and [1] if present.
	 */
	public GeneralSubtree( ASN1Sequence seq ) {
	    base = GeneralName.getInstance( seq.getObjectAt(0) );
	    for ( int i=1; i<seq.size(); i++ ) {
	        ASN1TaggedObject field = (ASN1TaggedObject)seq.getObjectAt(i);
	        BigInteger distance = DERInteger.getInstance( field, false ).getValue();
	        if ( field.getTagNo()==0 )
	            minimum = distance;
	        else if ( field.getTagNo()==1 )
	            maximum = distance;
	        else
	            throw new IllegalArgumentException( "GeneralSubtree has no field ["
	                + field.getTagNo() + "]" );
	    }
	}

	/**
	 * A null minimum means 0; a null maximum sets no limit to how far below base a name
	 * may lie.
	 */
	public GeneralSubtree( GeneralName base, BigInteger minimum, BigInteger maximum ) {
	    this.base = base;
	    if ( minimum!=null )
	        this.minimum = minimum;
	    this.maximum = maximum;
	}

	public GeneralName getBase () {
	    return base; }

	public BigInteger getMinimum () {
	    return minimum; }

	/**
	 * null when the subtree has no maximum.
	 */
	public BigInteger getMaximum () {
	    return maximum; }

	public DERObject getDERObject() {
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    v.add( base );
	    // DER leaves out a field that has its default value
	    if ( minimum.signum()!=0 )
	        v.add( new DERTaggedObject(false, 0, new DERInteger(minimum)) );
	    if ( maximum!=null )
	        v.add( new DERTaggedObject(false, 1, new DERInteger(maximum)) );
	    return new DERSequence( v );
	}
}
