package jit.asn1.x509;

import java.util.Vector;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * The notice reference of a user notice (RFC 5280, 4.2.1.4): which numbered notices of which
 * organization's text apply.
 * <pre>
 * NoticeReference ::= SEQUENCE {
 *      organization     DisplayText,
 *      noticeNumbers    SEQUENCE OF INTEGER }
 * </pre>
 */
public class NoticeReference
   implements DEREncodable
{
	private DisplayText organization;
	private ASN1Sequence noticeNumbers;

	/**
	 * numbers holds Integer objects, written in the order given.
	 */
	public NoticeReference( String organization, Vector numbers ) {
	    this.organization = new DisplayText( organization );
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    for ( int i=0; i<numbers.size(); i++ )
	        v.add( new DERInteger(((Integer)numbers.elementAt(i)).intValue()) );
	    this.noticeNumbers = new DERSequence( v );
	}

	public NoticeReference( ASN1Sequence seq ) {
	    organization = DisplayText.getInstance( seq.getObjectAt(0) );
	    noticeNumbers = ASN1Sequence.getInstance( seq.getObjectAt(1) );
	}

	public DisplayText getOrganization () {
	    return organization; }

	/**
	 * The numbers, each a DERInteger.
	 */
	public ASN1Sequence getNoticeNumbers () {
	    return noticeNumbers; }

	public DERObject getDERObject() {
	    ASN1EncodableVector v = new ASN1EncodableVector();
	    v.add( organization );
	    v.add( noticeNumbers );
	    return new DERSequence( v );
	}
}
