/*
 * Builds two lookup tables when the class loads. They translate between X509Extensions constants
 * for certificate and CRL extensions and short name strings, one table per direction. The static
 * initializer fills both tables with the same 30 pairs, so a name taken from oidAndName can be
 * passed to nameAndOid to get the original constant back. All members have package access, so only
 * code in jit.asn1parser.x509 can read them. The first read of either table triggers class
 * initialization, and the filling block finishes before that read completes.
 */
package jit.asn1parser.x509;

import java.util.Hashtable;

import jit.asn1.x509.X509Extensions;

/**
 * 扩展域中扩展项名称静态类
 */
public class ExtensConstant {
	/**
	 * Keyed by the X509Extensions constant, with the name string as the value; lookups rely on the
	 * key class's equals and hashCode, and a constant not listed here makes get return null. The
	 * final modifier fixes only the reference, so any class in the package can still put or remove
	 * entries and change the result for every caller.
	 */
	static final Hashtable oidAndName = new Hashtable();
	/**
	 * Reverse of oidAndName, keyed by the exact, case-sensitive name strings below; for example
	 * get("KeyUsage") returns X509Extensions.KeyUsage, while get("keyUsage") returns null.
	 */
	static final Hashtable nameAndOid = new Hashtable();
	/**
	 * These strings are compile-time constants, so other classes inline them, and using one does
	 * not by itself load this class or fill the tables. The JIT_ names share one flat set of keys
	 * with the standard extension names.
	 */
	static final String JIT_IDENTIFY_CODE = "JIT_IdentifyCode";
	static final String JIT_INSURANCE_NUMBER = "JIT_InsuranceNumber";
	static final String JIT_ICREGISTRATION_NUMBER = "JIT_ICRegistrationNumber";
	static final String JIT_ORGANIZATION_CODE = "JIT_OrganizationCode";
	static final String JIT_TAXATION_NUMBER = "JIT_TaxationNumber";
	static final String JIT_STATION_CODE = "JIT_StationCode";
	static final String JIT_CASTE_CODE = "JIT_CasteCode";
	static final String SUBJECT_KEY_IDENTIFIER = "SubjectKeyIdentifier";
	static final String KEY_USAGE = "KeyUsage";
	static final String PRIVATEKEY_USAGE_PERIOD = "PrivateKeyUsagePeriod";
	static final String SUBJECT_ALTERNATIVE_NAME = "SubjectAlternativeName";
	static final String ISSUER_ALTERNATIVE_NAME = "IssuerAlternativeName";
	static final String BASIC_CONSTRAINTS = "BasicConstraints";
	static final String CRL_NUMBER = "CRLNumber";
	static final String REASON_CODE = "ReasonCode";
	/**
	 * The names are the table values, so changing a string here changes both what oidAndName
	 * returns and which key nameAndOid expects, in a single edit.
	 */
	static final String INSTRUCTION_CODE = "InstructionCode";
	static final String INVALIDITY_DATE = "InvalidityDate";
	static final String DELTA_CRL_INDICATOR = "DeltaCRLIndicator";
	static final String ISSUING_DISTRIBUTION_POINT = "IssuingDistributionPoint";
	static final String CERTIFICATE_ISSUER = "CertificateIssuer";
	static final String NAME_CONSTRAINTS = "NameConstraints";
	static final String CRL_DISTRIBUTION_POINTS = "CRLDistributionPoints";
	static final String CERTIFICATE_POLICIES = "CertificatePolicies";
	static final String POLICY_MAPPINGS = "PolicyMappings";
	static final String AUTHORITY_KEY_IDENTIFIER = "AuthorityKeyIdentifier";
	static final String POLICY_CONSTRAINTS = "PolicyConstraints";
	static final String EXTENDED_KEY_USAGE = "ExtendedKeyUsage";
	static final String INHIBIT_ANY_POLICY = "InhibitAnyPolicy";
	static final String SUBJECT_DIRECTRY_ATTRIBUTES = "SubjectDirectoryAttributes";
	/**
	 * The name is "AuthorityInfoAccess" while its paired constant is
	 * X509Extensions.AuthorityInformationAccess, so lookups by name must use this shorter form.
	 */
	static final String AUTHORITY_INFO_ACCESS = "AuthorityInfoAccess";
	static {
		// Runs once during class initialization, after the field initializers above have created
		// both tables. Hashtable.put throws NullPointerException on a null key or value, which
		// would make the class fail to initialize. If two constants were equal, the later put
		// would overwrite the earlier name.
		oidAndName.put(X509Extensions.JIT_IdentifyCode, ExtensConstant.JIT_IDENTIFY_CODE);
		oidAndName.put(X509Extensions.JIT_InsuranceNumber, ExtensConstant.JIT_INSURANCE_NUMBER);
		oidAndName.put(X509Extensions.JIT_ICRegistrationNumber, ExtensConstant.JIT_ICREGISTRATION_NUMBER);
		oidAndName.put(X509Extensions.JIT_OrganizationCode, ExtensConstant.JIT_ORGANIZATION_CODE);
		oidAndName.put(X509Extensions.JIT_TaxationNumber, ExtensConstant.JIT_TAXATION_NUMBER);
		oidAndName.put(X509Extensions.JIT_StationCode, ExtensConstant.JIT_STATION_CODE);
		oidAndName.put(X509Extensions.JIT_CasteCode, ExtensConstant.JIT_CASTE_CODE);
		oidAndName.put(X509Extensions.SubjectKeyIdentifier, ExtensConstant.SUBJECT_KEY_IDENTIFIER);
		oidAndName.put(X509Extensions.KeyUsage, ExtensConstant.KEY_USAGE);
		oidAndName.put(X509Extensions.PrivateKeyUsagePeriod, ExtensConstant.PRIVATEKEY_USAGE_PERIOD);
		oidAndName.put(X509Extensions.SubjectAlternativeName, ExtensConstant.SUBJECT_ALTERNATIVE_NAME);
		oidAndName.put(X509Extensions.IssuerAlternativeName, ExtensConstant.ISSUER_ALTERNATIVE_NAME);
		oidAndName.put(X509Extensions.BasicConstraints, ExtensConstant.BASIC_CONSTRAINTS);
		oidAndName.put(X509Extensions.CRLNumber, ExtensConstant.CRL_NUMBER);
		oidAndName.put(X509Extensions.ReasonCode, ExtensConstant.REASON_CODE);
		oidAndName.put(X509Extensions.InstructionCode, ExtensConstant.INSTRUCTION_CODE);
		oidAndName.put(X509Extensions.InvalidityDate, ExtensConstant.INVALIDITY_DATE);
		oidAndName.put(X509Extensions.DeltaCRLIndicator, ExtensConstant.DELTA_CRL_INDICATOR);
		oidAndName.put(X509Extensions.IssuingDistributionPoint, ExtensConstant.ISSUING_DISTRIBUTION_POINT);
		oidAndName.put(X509Extensions.CertificateIssuer, ExtensConstant.CERTIFICATE_ISSUER);
		oidAndName.put(X509Extensions.NameConstraints, ExtensConstant.NAME_CONSTRAINTS);
		oidAndName.put(X509Extensions.CRLDistributionPoints, ExtensConstant.CRL_DISTRIBUTION_POINTS);
		oidAndName.put(X509Extensions.CertificatePolicies, ExtensConstant.CERTIFICATE_POLICIES);
		oidAndName.put(X509Extensions.PolicyMappings, ExtensConstant.POLICY_MAPPINGS);
		oidAndName.put(X509Extensions.AuthorityKeyIdentifier, ExtensConstant.AUTHORITY_KEY_IDENTIFIER);
		oidAndName.put(X509Extensions.PolicyConstraints, ExtensConstant.POLICY_CONSTRAINTS);
		oidAndName.put(X509Extensions.ExtendedKeyUsage, ExtensConstant.EXTENDED_KEY_USAGE);
		oidAndName.put(X509Extensions.InhibitAnyPolicy, ExtensConstant.INHIBIT_ANY_POLICY);
		oidAndName.put(X509Extensions.SubjectDirectoryAttributes, ExtensConstant.SUBJECT_DIRECTRY_ATTRIBUTES);
		oidAndName.put(X509Extensions.AuthorityInformationAccess, ExtensConstant.AUTHORITY_INFO_ACCESS);

		// Must list the same pairs as the block above to keep the two tables inverse; a pair added
		// in only one direction makes the round trip return null for that extension.
		nameAndOid.put(ExtensConstant.JIT_IDENTIFY_CODE, X509Extensions.JIT_IdentifyCode);
		nameAndOid.put(ExtensConstant.JIT_INSURANCE_NUMBER, X509Extensions.JIT_InsuranceNumber);
		nameAndOid.put(ExtensConstant.JIT_ICREGISTRATION_NUMBER, X509Extensions.JIT_ICRegistrationNumber);
		nameAndOid.put(ExtensConstant.JIT_ORGANIZATION_CODE, X509Extensions.JIT_OrganizationCode);
		nameAndOid.put(ExtensConstant.JIT_TAXATION_NUMBER, X509Extensions.JIT_TaxationNumber);
		nameAndOid.put(ExtensConstant.JIT_STATION_CODE, X509Extensions.JIT_StationCode);
		nameAndOid.put(ExtensConstant.JIT_CASTE_CODE, X509Extensions.JIT_CasteCode);
		nameAndOid.put(ExtensConstant.SUBJECT_KEY_IDENTIFIER, X509Extensions.SubjectKeyIdentifier);
		nameAndOid.put(ExtensConstant.KEY_USAGE, X509Extensions.KeyUsage);
		nameAndOid.put(ExtensConstant.PRIVATEKEY_USAGE_PERIOD, X509Extensions.PrivateKeyUsagePeriod);
		nameAndOid.put(ExtensConstant.SUBJECT_ALTERNATIVE_NAME, X509Extensions.SubjectAlternativeName);
		nameAndOid.put(ExtensConstant.ISSUER_ALTERNATIVE_NAME, X509Extensions.IssuerAlternativeName);
		nameAndOid.put(ExtensConstant.BASIC_CONSTRAINTS, X509Extensions.BasicConstraints);
		nameAndOid.put(ExtensConstant.CRL_NUMBER, X509Extensions.CRLNumber);
		nameAndOid.put(ExtensConstant.REASON_CODE, X509Extensions.ReasonCode);
		nameAndOid.put(ExtensConstant.INSTRUCTION_CODE, X509Extensions.InstructionCode);
		nameAndOid.put(ExtensConstant.INVALIDITY_DATE, X509Extensions.InvalidityDate);
		nameAndOid.put(ExtensConstant.DELTA_CRL_INDICATOR, X509Extensions.DeltaCRLIndicator);
		nameAndOid.put(ExtensConstant.ISSUING_DISTRIBUTION_POINT, X509Extensions.IssuingDistributionPoint);
		nameAndOid.put(ExtensConstant.CERTIFICATE_ISSUER, X509Extensions.CertificateIssuer);
		nameAndOid.put(ExtensConstant.NAME_CONSTRAINTS, X509Extensions.NameConstraints);
		nameAndOid.put(ExtensConstant.CRL_DISTRIBUTION_POINTS, X509Extensions.CRLDistributionPoints);
		nameAndOid.put(ExtensConstant.CERTIFICATE_POLICIES, X509Extensions.CertificatePolicies);
		nameAndOid.put(ExtensConstant.POLICY_MAPPINGS, X509Extensions.PolicyMappings);
		nameAndOid.put(ExtensConstant.AUTHORITY_KEY_IDENTIFIER, X509Extensions.AuthorityKeyIdentifier);
		nameAndOid.put(ExtensConstant.POLICY_CONSTRAINTS, X509Extensions.PolicyConstraints);
		nameAndOid.put(ExtensConstant.EXTENDED_KEY_USAGE, X509Extensions.ExtendedKeyUsage);
		nameAndOid.put(ExtensConstant.INHIBIT_ANY_POLICY, X509Extensions.InhibitAnyPolicy);
		nameAndOid.put(ExtensConstant.SUBJECT_DIRECTRY_ATTRIBUTES, X509Extensions.SubjectDirectoryAttributes);
		// Both tables hold 30 entries once this line runs, and nothing in this class adds to or
		// removes from them afterward.
		nameAndOid.put(ExtensConstant.AUTHORITY_INFO_ACCESS, X509Extensions.AuthorityInformationAccess);
	}

}
