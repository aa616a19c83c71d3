/*
 * Maps an SPKM request between its DER sequence form and a Java object that holds a required
 * ReqToken and two optional parts. Decoding goes through getInstance, which either returns an
 * existing instance or parses an ASN1Sequence. Encoding goes through getDERObject, which writes
 * the parts back in the same order and with the same implicit tags the parser reads, so a parsed
 * value re-encodes to the same layout.
 */
package jit.asn1.spkm;

import java.util.Enumeration;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * <pre>
 * SPKM-REQ ::= 
 *                 SEQUENCE {
 *                          req-body                                   ReqToken
 *                          cert-data               [0]                CertificationData     OPTIONAL,
 *                          auth-data               [1]                AuthorizationData     OPTIONAL
 *                 }
 *
 * </pre>
 *
 */
public class SPKMReq
    implements DEREncodable
{
	/**
	 * Leaves both optional parts null, so getDERObject writes a one-element sequence.
	 */
	public SPKMReq(ReqToken reqToken) { 
		this.requestToken = reqToken;
	}
	
	public SPKMReq(ReqToken reqToken, CertificationData certData, AuthorizationData authData) {
		this.requestToken = reqToken;
		this.certData = certData;
		this.authData = authData;
	}
	
	/**
	 * Reads the first element as the ReqToken. Every later element must be an ASN1TaggedObject, or
	 * the cast throws ClassCastException. Tags other than 0 and 1 are skipped, and a repeated tag
	 * keeps the last value.
	 */
	public SPKMReq(ASN1Sequence seq) {    
		if (seq.size() >= 1) {
			Enumeration<Object> e = seq.getObjects();
			requestToken = ReqToken.getInstance(e.nextElement());
			while (e.hasMoreElements()) {
				ASN1TaggedObject obj = (ASN1TaggedObject)e.nextElement();
				switch (obj.getTagNo()) {
					case 0: {
						certData = CertificationData.getInstance(obj, false);
						break;
					}
					case 1: {
						authData = AuthorizationData.getInstance(obj, false);
						break;
					}
					default: {
						break;
					}
				}
			}
		} else {
			throw new IllegalArgumentException("construct SPKMReq error: " +
					"wrong size of sequence ");
		}
	} 
	
	public ReqToken getReqToken() {
		return requestToken;
	}
	
	public CertificationData getCertData() {
		return certData;
	}
	
	public AuthorizationData getAuthData() {
		return authData;
	}

    public static SPKMReq getInstance(Object obj) {
    	if (obj instanceof SPKMReq) {
    		return (SPKMReq) obj;
    	} else if (obj instanceof ASN1Sequence) {
    		return new SPKMReq((ASN1Sequence) obj);
    	} else {
    		// A null argument fails earlier, with a NullPointerException from getClass.
    		throw new IllegalArgumentException(
    				"unknown object in factory:"  
    				+ obj.getClass().getName());
    	}
    }
    
	public static SPKMReq getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
	}
	
	public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(requestToken);
		// optional
		if (certData != null) {
			// Implicit tagging (false) matches the isExplicit false the parser uses for tag 0.
			v.add(new DERTaggedObject(false, 0, certData));
		}
		// optional
		if (authData != null) {
			v.add(new DERTaggedObject(false, 1, authData));
		}
		return new DERSequence(v);
	}

	private ReqToken 		requestToken; 		// required

	private CertificationData 	certData 	= null;	// optional

	private AuthorizationData 	authData 	= null; // optional
}
