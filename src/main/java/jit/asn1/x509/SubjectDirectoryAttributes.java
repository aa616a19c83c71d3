package jit.asn1.x509;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.pkcs.Attribute;

/**
 * The SubjectDirectoryAttributes object.
 * <pre>
 * SubjectDirectoryAttributes  ::= Attributes
 * </pre>
 */
public class SubjectDirectoryAttributes
    implements DEREncodable
{
	private Attribute[] attributes = null;

	// construct from a object contain data like Attributes
	public SubjectDirectoryAttributes(ASN1Sequence seq) {
		// re ASN.1 definion Attributes
		this.attributes = new Attribute[seq.size()];
		// read out each Attribute from Attributes
		for ( int i=0; i<attributes.length; i++ ) {
			// Every element must be a sequence. Empty input gives an empty array, which encodes as
			// an empty SEQUENCE.
			this.attributes[i] = new Attribute( (ASN1Sequence)seq.getObjectAt(i) ); } }
	// construct from a Attribute[]
	public SubjectDirectoryAttributes(Attribute[] attributes) {
		// The caller's array is stored directly. A null array makes getDERObject throw
		// NullPointerException.
		this.attributes = attributes; }

	// return the underline structure of Attributes
	public Attribute[] getAttributes() {
		return this.attributes;}

	// encode into DER
	public DERObject getDERObject() {
		// convert each member into ASN1EncodableVector ( easy for encoding )
		ASN1EncodableVector  v = new ASN1EncodableVector();
		// Attributes are encoded in array order.
		for ( int i=0; i<this.attributes.length; i++ ) {
			v.add( this.attributes[i].getDERObject() ); }
		// return encoded result
		return new DERSequence(v); }

}
