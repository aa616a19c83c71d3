package jit.asn1.x509;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBoolean;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSequence;

/**
 * an object for the elements in the X.509 V3 extension block.
 */
public class Extension
    implements DEREncodable
{
	// extension's ID
	private DERObjectIdentifier extnID = null;
	// true if this extension is critical
	private DERBoolean critical = new DERBoolean( false );
	// extension's value
	private ASN1OctetString extnValue = null;

	/**
	 * Critical keeps its default of false when not given.
	 */
	public Extension ( DERObjectIdentifier extnID, ASN1OctetString extnValue ) {
	    this.extnID = extnID;
	    this.extnValue = extnValue; }

	public Extension ( DERObjectIdentifier extnID, DERBoolean critical,
	                   ASN1OctetString extnValue ) {
	    this.extnID = extnID;
	    this.critical = critical;
	    this.extnValue = extnValue; }

	/**
	 * A two-element sequence is read as extnID and extnValue. Any other size is read as extnID,
	 * critical and extnValue, and elements after the third are ignored.
	 */
	public Extension ( ASN1Sequence seq ) {
	    // check if DER encoded EXTENSION contains critical or not
	    if (seq.size()==2) {
	        extnID = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
	        extnValue = ASN1OctetString.getInstance(seq.getObjectAt(1)); }
	    else {
	        extnID = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
	        critical = DERBoolean.getInstance(seq.getObjectAt(1));
	        extnValue = ASN1OctetString.getInstance(seq.getObjectAt(2)); }
	}

	public DERObjectIdentifier getExtnID() {return extnID;}
	public DERBoolean getCritical() {return critical;}
	public ASN1OctetString getExtnValue() {return extnValue;}

	/**
	 * return an Extension object from a tagged object.
	 *
	 * @param _el tag contain the 'real' data.
	 * @param _explicitly true if the object is meant to be explicitly
	 * tagged false otherwise.
	 * @exception IllegalArgumentException if the tagged object cannot
	 * be converted.
	 */
	public static Extension getInstance( ASN1TaggedObject _el,
	                                    boolean _explicitly) {
	    return getInstance( ASN1Sequence.getInstance(_el, _explicitly) ); }

	/**
	 * An existing Extension is returned as is. A null argument reaches getClass and throws
	 * NullPointerException instead of IllegalArgumentException.
	 */
	public static Extension getInstance( Object obj ) {
	    if (obj instanceof Extension)
	        return (Extension)obj;
	    if (obj instanceof ASN1Sequence)
	        return new Extension( (ASN1Sequence)obj );
	    throw new IllegalArgumentException( "unknown object in factory: "+
	        obj.getClass().getName() ); }

	/**
	 * Returns a DER SEQUENCE object
	 * that encodes this object:
	 * <pre>
	 *              Extension ::= SEQUENCE {
	 *                  extnID      OBJECT IDENTIFIER,
	 *                  critical    BOOLEAN OPTIONAL,
	 *                  extnValue   OCTET STRING }
	 * </pre>
	 * critical is written only when true, as DER leaves out a DEFAULT FALSE.
	 * @return DER object representing this object.
	 */
	public DERObject getDERObject() {
	    // A false critical is left out, so a parsed two-element extension re-encodes to the same
	    // bytes.
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    v.add( extnID );
	    if (critical.isTrue())
	        v.add( critical );
	    v.add( extnValue );
	    return new DERSequence(v); }
}
