package jit.asn1.x509;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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
 * the extensions of a certificate, a CRL or a CRL entry (RFC 5280, 4.1 and 5.1), with the
 * identifiers of the standard extensions and of the JIT ones.
 * <pre>
 * Extensions ::= SEQUENCE SIZE (1..MAX) OF Extension
 * Extension  ::= SEQUENCE {
 *      extnID      OBJECT IDENTIFIER,
 *      critical    BOOLEAN DEFAULT FALSE,
 *      extnValue   OCTET STRING }
 * </pre>
 * The extensions keep the order in which they were read or given.
 */
public class X509Extensions
   implements DEREncodable
{
	public static final DERObjectIdentifier SubjectDirectoryAttributes = new DERObjectIdentifier("2.5.29.9");
	public static final DERObjectIdentifier SubjectKeyIdentifier = new DERObjectIdentifier("2.5.29.14");
	public static final DERObjectIdentifier KeyUsage = new DERObjectIdentifier("2.5.29.15");
	public static final DERObjectIdentifier PrivateKeyUsagePeriod = new DERObjectIdentifier("2.5.29.16");
	public static final DERObjectIdentifier SubjectAlternativeName = new DERObjectIdentifier("2.5.29.17");
	public static final DERObjectIdentifier IssuerAlternativeName = new DERObjectIdentifier("2.5.29.18");
	public static final DERObjectIdentifier BasicConstraints = new DERObjectIdentifier("2.5.29.19");
	public static final DERObjectIdentifier CRLNumber = new DERObjectIdentifier("2.5.29.20");
	public static final DERObjectIdentifier ReasonCode = new DERObjectIdentifier("2.5.29.21");
	public static final DERObjectIdentifier InstructionCode = new DERObjectIdentifier("2.5.29.23");
	public static final DERObjectIdentifier InvalidityDate = new DERObjectIdentifier("2.5.29.24");
	public static final DERObjectIdentifier DeltaCRLIndicator = new DERObjectIdentifier("2.5.29.27");
	public static final DERObjectIdentifier IssuingDistributionPoint = new DERObjectIdentifier("2.5.29.28");
	public static final DERObjectIdentifier CertificateIssuer = new DERObjectIdentifier("2.5.29.29");
	public static final DERObjectIdentifier NameConstraints = new DERObjectIdentifier("2.5.29.30");
	public static final DERObjectIdentifier CRLDistributionPoints = new DERObjectIdentifier("2.5.29.31");
	public static final DERObjectIdentifier CertificatePolicies = new DERObjectIdentifier("2.5.29.32");
	public static final DERObjectIdentifier PolicyMappings = new DERObjectIdentifier("2.5.29.33");
	public static final DERObjectIdentifier AuthorityKeyIdentifier = new DERObjectIdentifier("2.5.29.35");
	public static final DERObjectIdentifier PolicyConstraints = new DERObjectIdentifier("2.5.29.36");
	public static final DERObjectIdentifier ExtendedKeyUsage = new DERObjectIdentifier("2.5.29.37");
	public static final DERObjectIdentifier InhibitAnyPolicy = new DERObjectIdentifier("2.5.29.54");
	public static final DERObjectIdentifier AuthorityInformationAccess = new DERObjectIdentifier("1.3.6.1.5.5.7.1.1");

	// the JIT extensions, under 1.2.156.10260.4.1
	public static final DERObjectIdentifier JIT_IdentifyCode = new DERObjectIdentifier("1.2.156.10260.4.1.1");
	public static final DERObjectIdentifier JIT_InsuranceNumber = new DERObjectIdentifier("1.2.156.10260.4.1.2");
	public static final DERObjectIdentifier JIT_ICRegistrationNumber = new DERObjectIdentifier("1.2.156.10260.4.1.3");
	public static final DERObjectIdentifier JIT_OrganizationCode = new DERObjectIdentifier("1.2.156.10260.4.1.4");
	public static final DERObjectIdentifier JIT_TaxationNumber = new DERObjectIdentifier("1.2.156.10260.4.1.5");
	public static final DERObjectIdentifier JIT_StationCode = new DERObjectIdentifier("1.2.156.10260.4.1.6");
	public static final DERObjectIdentifier JIT_CasteCode = new DERObjectIdentifier("1.2.156.10260.4.1.7");

	private Vector oidList = new Vector();
	private Hashtable extenTable = new Hashtable();

	/**
	 * reads an Extensions sequence; an extension without the critical flag is not critical.
	 */
	public X509Extensions( ASN1Sequence seq ) {
	    for ( int i=0; i<seq.size(); i++ ) {
	        ASN1Sequence exten = (ASN1Sequence)seq.getObjectAt(i);
	        boolean critical = exten.size()==3 && ((DERBoolean)exten.getObjectAt(1)).isTrue();
	        ASN1OctetString value = (ASN1OctetString)exten.getObjectAt(exten.size()-1);
	        put( (DERObjectIdentifier)exten.getObjectAt(0), new X509Extension(critical, value) );
	    }
	}

	/**
	 * takes the extensions of a table keyed by their DERObjectIdentifier, in the table's order.
	 */
	public X509Extensions( Hashtable extensions ) {
	    Enumeration keys = extensions.keys();
	    while ( keys.hasMoreElements() ) {
	        DERObjectIdentifier oid = (DERObjectIdentifier)keys.nextElement();
	        put( oid, (X509Extension)extensions.get(oid) );
	    }
	}

	private void put( DERObjectIdentifier oid, X509Extension exten ) {
	    oidList.addElement(oid);
	    extenTable.put(oid, exten);
	}

	/**
	 * null gives null; an Extensions sequence, or one inside an explicit tag, gives its
	 * extensions.
	 */
	public static X509Extensions getInstance( Object _obj ) {
	    if (_obj==null || _obj instanceof X509Extensions)
	        return (X509Extensions)_obj;
	    if (_obj instanceof ASN1Sequence)
	        return new X509Extensions( (ASN1Sequence)_obj );
	    if (_obj instanceof ASN1TaggedObject)
	        return getInstance( ((ASN1TaggedObject)_obj).getObject() );
	    throw new IllegalArgumentException( "X509Extensions cannot be read from "+
	        _obj.getClass().getName() ); }

	/**
	 * the Extensions sequence under a tag, explicit or implicit.
	 */
	public static X509Extensions getInstance( ASN1TaggedObject _obj, boolean explicit ) {
	    return new X509Extensions( ASN1Sequence.getInstance(_obj, explicit) ); }

	/**
	 * the identifiers of the extensions, in order.
	 */
	public Enumeration oids() {
	    return oidList.elements(); }

	/**
	 * the extension with this identifier, or null.
	 */
	public X509Extension getExtension( DERObjectIdentifier oid ) {
	    return (X509Extension)extenTable.get(oid); }

	public DERObject getDERObject() {
	    ASN1EncodableVector extens = new ASN1EncodableVector();
	    for ( int i=0; i<oidList.size(); i++ ) {
	        DERObjectIdentifier oid = (DERObjectIdentifier)oidList.elementAt(i);
	        X509Extension exten = getExtension(oid);
	        ASN1EncodableVector v = new ASN1EncodableVector();
	        v.add( oid );
	        // DER leaves out a critical flag that has its default value FALSE
	        if ( exten.isCritical() )
	            v.add( new DERBoolean(true) );
	        v.add( exten.getValue() );
	        extens.add( new DERSequence(v) );
	    }
	    return new DERSequence(extens);
	}
}
