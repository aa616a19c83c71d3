package jit.asn1.x509;

import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERIA5String;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERString;
import jit.asn1.DERTaggedObject;

/**
 * A name in one of the forms of RFC 5280, 4.2.1.6.
 * <pre>
 * GeneralName ::= CHOICE {
 *      otherName                 [0]  OtherName,
 *      rfc822Name                [1]  IA5String,
 *      dNSName                   [2]  IA5String,
 *      x400Address               [3]  ORAddress,
 *      directoryName             [4]  Name,
 *      ediPartyName              [5]  EDIPartyName,
 *      uniformResourceIdentifier [6]  IA5String,
 *      iPAddress                 [7]  OCTET STRING,
 *      registeredID              [8]  OBJECT IDENTIFIER }
 * </pre>
 * Each tag takes the place of its value's own tag, except [4]: a Name has forms of its own
 * and must keep its tag, so [4] is written around it.
 */
public class GeneralName
   implements DEREncodable
{
	// the tag number of the form, and the value without that tag
	private int tag;
	private DEREncodable name;

	/**
	 * A directoryName [4].
	 */
	public GeneralName( X509Name directoryName ) {
	    this.name = directoryName;
	    this.tag = 4; }

	/**
	 * A name of the form the tag number gives, e.g. 6 and the characters of a URI. name is the
	 * value without its tag; getDERObject adds it.
	 */
	public GeneralName( DERObject name, int tag ) {
	    this.name = name;
	    this.tag = tag; }

	/**
	 * Reads a name from its tagged form. The tag number tells how the value is read: text for
	 * [1], [2] and [6], octets for [7], an identifier for [8], the Name inside [4], and a
	 * sequence for [0], [3] and [5].
	 */
	public static GeneralName getInstance( Object _obj ) {
	    if ( _obj==null || _obj instanceof GeneralName )
	        return (GeneralName)_obj;
	    if ( !(_obj instanceof ASN1TaggedObject) )
	        throw new IllegalArgumentException( "a GeneralName is read from an ASN1TaggedObject, not from "
	            + _obj.getClass().getName() );
	    ASN1TaggedObject tagged = (ASN1TaggedObject)_obj;
	    int tagNo = tagged.getTagNo();
	    DERObject value;
	    if ( tagNo==1 || tagNo==2 || tagNo==6 )
	        value = DERIA5String.getInstance( tagged, false );
	    else if ( tagNo==7 )
	        value = ASN1OctetString.getInstance( tagged, false );
	    else if ( tagNo==8 )
	        value = DERObjectIdentifier.getInstance( tagged, false );
	    else if ( tagNo==4 )
	        value = tagged.getObject();
	    else if ( tagNo==0 || tagNo==3 || tagNo==5 )
	        value = ASN1Sequence.getInstance( tagged, false );
	    else
	        throw new IllegalArgumentException( "GeneralName has no form [" + tagNo + "]" );
	    return new GeneralName( value, tagNo );
	}

	/**
	 * For a GeneralName under a tag of its own, as TSTInfo's tsa [0]. A CHOICE takes only an
	 * explicit tag, so _explicit is true and the tag holds the whole tagged name.
	 */
	public static GeneralName getInstance( ASN1TaggedObject _outer, boolean _explicit ) {
	    return getInstance( _outer.getObject() ); }

	/**
	 * The value without its tag: for a directoryName the X509Name given, or the Name's sequence
	 * when read back.
	 */
	public DEREncodable getName() {
	    return name; }

	/**
	 * The name as text: a directoryName in X509Name's form ("CN=...,C=..."), a name held as a
	 * string (e-mail, DNS name, URI) as its characters, any other as its value's toString.
	 */
	public String getStringName() {
	    if ( tag==4 )
	        return X509Name.getInstance( name ).toString();
	    DERObject value = name.getDERObject();
	    if ( value instanceof DERString )
	        return ((DERString)value).getString();
	    return value.toString();
	}

	public DERObject getDERObject() {
	    // explicit for [4] only, see the class comment
	    return new DERTaggedObject( tag==4, tag, name );
	}
}
