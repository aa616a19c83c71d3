package jit.asn1.x509;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * The OtherName object.
 * <pre>
 * OtherName ::= SEQUENCE {
 *      typeID    OBJECT IDENTIFIER,
 *      value     [0] EXPLICIT ANY DEFINED BY type-id }
 * </pre>
 */
public class OtherName
    implements DEREncodable
{
	// should be implements like GeneralNames,
	// but only support one OtherName in a SEQeunce in this class
	private DERObjectIdentifier typeID = null;
	private DEREncodable value = null;

	/**
	 * Needs at least two elements. The second is cast to DERTaggedObject without checking its tag
	 * number, and only the inner object is kept as value.
	 */
	public OtherName ( ASN1Sequence seq ) {
		this.typeID = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		this.value = ((DERTaggedObject)seq.getObjectAt(1)).getObject();
	}


	/**
	 * Both arguments must be non-null. The object is never returned half-set, because the
	 * exception ends construction.
	 */
	public OtherName (DERObjectIdentifier _typeID, DEREncodable _value) throws Exception{
	    if (_typeID == null)
	        throw new Exception( "typeID of OtherName must not be null" );
	    this.typeID = _typeID;
	    if (_value == null)
	        throw new Exception( "value of OtherName must not be null" );
	    this.value = _value; }

	/**
	 * value gets stored as a object have same content.<br>
	 * if similar enrty does not exist already, it is the caller's responsiblity
	 * to have a proper object accordingly.
	 */
	public static OtherName getInstance( ASN1TaggedObject _el, boolean _explicitly) {
		// _explicitly decides how the tag around the sequence is removed.
		return new OtherName( ASN1Sequence.getInstance(_el,_explicitly) ); }

	/**
	 * value gets stored as a object have same content.<br>
	 * if similar enrty does not exist already, it is the caller's responsiblity
	 * to have a proper object accordingly.
	 */
	public static OtherName getInstance( Object _obj ) {
		if ( _obj==null || _obj instanceof OtherName )
			return (OtherName)_obj;
		// A bare tagged object is always treated as implicitly tagged.
		if ( _obj instanceof ASN1TaggedObject )
			return getInstance( (ASN1TaggedObject)_obj, false );
		if ( _obj instanceof ASN1Sequence )
			return new OtherName( ASN1Sequence.getInstance(_obj) );
		throw new IllegalArgumentException( "unknown object in factory:" +
			_obj.getClass().getName() ); }

	public DERObjectIdentifier getTypeID() {return this.typeID;}
	public DEREncodable getValue() {return this.value;}

	public DERObject getDERObject() {
	    ASN1EncodableVector  v = new ASN1EncodableVector();
	    v.add( this.typeID );
	    v.add( new DERTaggedObject( true, 0, this.value ) );
	    return new DERSequence ( v );
	}
}
