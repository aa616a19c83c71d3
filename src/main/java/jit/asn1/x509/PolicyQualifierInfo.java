package jit.asn1.x509;

import java.util.Vector;

import jit.asn1.ASN1Encodable;
import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERIA5String;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSequence;
import java.math.BigInteger;

/**
 * The DER object.
 * <pre>
 *
 * PolicyQualifierInfo ::= SEQUENCE {
 *                     policyQualifierId  PolicyQualifierId,
 *					   qualifier          ANY DEFINED BY PolicyQualifierId }
 *
 * PolicyQualifierId ::= DERObjectIdentifier(
 * 						 {1 3 6 1 5 5 7 2 1 | 1 3 6 1 5 5 7 2 2} )
 *								 
 * Qualifier ::= CHOICE {
 *                     cPSuri           CPSuri,
 *                     userNotice       UserNotice }	
 *	
 * CPSuri ::= DERIA5String
 * 			 
 * UserNotice ::= SEQUENCE {
 *                     noticeRef        NoticeReference OPTIONAL,
 *                     explicitText     DisplayText OPTIONAL}
 *		
 * NoticeReference ::= SEQUENCE {
 *                     organization     DisplayText,
 *                     noticeNumbers    SEQUENCE OF INTEGER }
 *
 * DisplayText ::= CHOICE {
 *          	   ia5String            DERIA5String      (SIZE (1..200)),
 *           	   visibleString        DERVisibleString  (SIZE (1..200)),
 *           	   bmpString            DERBMPString      (SIZE (1..200)),
 *             	   utf8String           DERUTF8String    (SIZE (1..200)) }
 *
 * </pre>
 *
 */
public class PolicyQualifierInfo
    extends ASN1Encodable
{
	/**
	 * The identifier decides how the getters below interpret qualifier.
	 */
	DERObjectIdentifier policyQualifierId;
	DEREncodable qualifier;

	public PolicyQualifierInfo ( DERObjectIdentifier policyQualifierId,
                                DEREncodable qualifier ) {
		this.policyQualifierId = policyQualifierId;
		this.qualifier = qualifier; }

	/**
	 * CPS form: the text is stored as an IA5String under id_qt_cps.
	 */
	public PolicyQualifierInfo( String cps ) {
		this.policyQualifierId = PolicyQualifierId.id_qt_cps;
		this.qualifier = new DERIA5String( cps ); }

	/**
	 * User notice with a notice reference but no explicit text.
	 */
	public PolicyQualifierInfo( String organization, Vector noticeNumbers ) {
		this.policyQualifierId = PolicyQualifierId.id_qt_unotice;
		NoticeReference noticeRef = new NoticeReference (
			organization, noticeNumbers );
		this.qualifier = new UserNotice( noticeRef ); }

	public PolicyQualifierInfo( String organization, Vector noticeNumbers,
							    String explicitText ) {
		this.policyQualifierId = PolicyQualifierId.id_qt_unotice;
		NoticeReference noticeRef = new NoticeReference (
			organization, noticeNumbers );
		this.qualifier = new UserNotice( noticeRef, explicitText ); }

	/**
	 * Both elements are cast without checks. The qualifier keeps the form the parser produced, and
	 * the getters re-read it through getDERObject.
	 */
	public PolicyQualifierInfo( ASN1Sequence as ) {
		this.policyQualifierId =
			(DERObjectIdentifier)as.getObjectAt(0);
		this.qualifier = as.getObjectAt(1); }

	/**
	 * Null matches neither branch and throws IllegalArgumentException, unlike the other factories
	 * here.
	 */
	public static PolicyQualifierInfo getInstance( Object as ) {
		if ( as instanceof PolicyQualifierInfo )
			return (PolicyQualifierInfo)as;
		if ( as instanceof ASN1Sequence )
			return new PolicyQualifierInfo( (ASN1Sequence)as );
		throw new IllegalArgumentException( "unknown object in getInstance." ); }

	public DERObject toASN1Object() {
		ASN1EncodableVector dev = new ASN1EncodableVector();
		dev.add( this.policyQualifierId );
		dev.add( this.qualifier );
		return new DERSequence( dev ); }

	/**
	 * if policyQualifierId may given property , we will retreive value from
	 * qualifier and return it
	 * @return String contain cpsURI which is encoded in DERIA5String
	 *         or null; if this object is not a CPS qualifier
	 */
	public String getCPSuri() throws Exception {
		// Only a CPS identifier gives text; every other identifier returns null.
		if ( policyQualifierId.equals(PolicyQualifierId.id_qt_cps) ) {
			DERIA5String derIA5Str = DERIA5String.getInstance( qualifier.getDERObject() );
			return derIA5Str.getString(); }
		return null;
	}

	/**
	 * if policyQualifierId may given property , we will retreive value from
	 * qualifier and return it
	 * @return String explicitText or null; if not given
	 */
	public String getExplicitText() {
		// The qualifier's DER form must be a sequence. The UserNotice is rebuilt from it on each
		// call.
		if ( policyQualifierId.equals(PolicyQualifierId.id_qt_unotice) ) {
			// value for every kind of String can be retrieved using named class
			UserNotice userNotice = new UserNotice( (ASN1Sequence)qualifier.getDERObject() );
			DisplayText displayText = userNotice.getExplicitText();
			if (displayText==null) return null;
			return displayText.getString(); }
		return null;
	}

	/**
	 * if policyQualifierId may given property , we will retreive value from
	 * qualifier and return it
	 * @return String organization or null; if not given
	 */
	public String getOrganization() {
		// Only a missing notice reference returns null. The organization inside a present
		// reference is read without a null check.
		if ( policyQualifierId.equals(PolicyQualifierId.id_qt_unotice) ) {
			// value for every kind of String can be retrieved using named class
			UserNotice userNotice = new UserNotice( (ASN1Sequence)qualifier.getDERObject() );
			NoticeReference noticeRef = userNotice.getNoticeRef();
			if (noticeRef==null) return null;
			return noticeRef.getOrganization().getString(); }
		return null;
	}

	/**
	 * if policyQualifierId may given property , we will retreive value from
	 * qualifier and return it
	 * @return notice numbers or null; if not given
	 */
	public BigInteger[] getNoticeNumbers() {
		if ( policyQualifierId.equals(PolicyQualifierId.id_qt_unotice) ) {
			UserNotice userNotice = new UserNotice( (ASN1Sequence)qualifier.getDERObject() );
			NoticeReference noticeRef = userNotice.getNoticeRef();
			if (noticeRef==null) return null;
			ASN1Sequence seqNumbers = noticeRef.getNoticeNumbers();
			// Every notice number must be a DERInteger. An empty sequence gives an empty array,
			// not null. For example, numbers (1, 3) give a two-element array holding 1 and 3.
			BigInteger[] bigNumbers = new BigInteger[seqNumbers.size()];
			for ( int i=0; i<bigNumbers.length; i++ ) {
				DERInteger derNumber = (DERInteger)seqNumbers.getObjectAt(i);
				bigNumbers[i] = derNumber.getValue();
			}
			return bigNumbers; }
		return null;
	}


}
