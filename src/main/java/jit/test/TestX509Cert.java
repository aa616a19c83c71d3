/*
 * Builds and reads back one X.509 certificate with the JIT ASN.1 classes, filling the standard
 * extensions plus the JIT_ ones. generateTest fills the shared cert field with a serial number,
 * names, validity dates, the subject RSA public key, about twenty extensions gathered in a
 * Hashtable, and then signs it with the issuer RSA private key. parserTest loads a certificate
 * file into a separate local X509Cert and walks the same extensions through ExtensionsParser,
 * mostly reading values and discarding them. The extension layouts it expects, such as two CRL
 * distribution points and two policy qualifiers, match what generateTest writes. main runs only
 * generateTest.
 */
package jit.test;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import jit.asn1.ASN1Sequence;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERGeneralizedTime;
import jit.asn1.DERInteger;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERPrintableString;
import jit.asn1.DERSequence;
import jit.asn1.DERSet;
import jit.asn1.DERUTF8String;
import jit.asn1.pkcs.Attribute;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.AuthorityInformationAccess;
import jit.asn1.x509.AuthorityKeyIdentifier;
import jit.asn1.x509.BasicConstraints;
import jit.asn1.x509.CRLDistPoint;
import jit.asn1.x509.CertificatePolicies;
import jit.asn1.x509.DistributionPoint;
import jit.asn1.x509.ExtendedKeyUsage;
import jit.asn1.x509.GeneralName;
import jit.asn1.x509.GeneralNames;
import jit.asn1.x509.GeneralSubtree;
import jit.asn1.x509.JITCasteCode;
import jit.asn1.x509.JITICRegistrationNumber;
import jit.asn1.x509.JITIdentifyCode;
import jit.asn1.x509.JITInsuranceNumber;
import jit.asn1.x509.JITOrganizationCode;
import jit.asn1.x509.JITStationCode;
import jit.asn1.x509.JITTaxationNumeber;
import jit.asn1.x509.KeyPurposeId;
import jit.asn1.x509.KeyUsage;
import jit.asn1.x509.NameConstraints;
import jit.asn1.x509.PolicyConstraints;
import jit.asn1.x509.PolicyInformation;
import jit.asn1.x509.PolicyMappings;
import jit.asn1.x509.PolicyQualifierInfo;
import jit.asn1.x509.PrivateKeyUsagePeriod;
import jit.asn1.x509.ReasonFlags;
import jit.asn1.x509.SubjectDirectoryAttributes;
import jit.asn1.x509.SubjectKeyIdentifier;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x509.Time;
import jit.asn1.x509.X509Extension;
import jit.asn1.x509.X509Extensions;
import jit.asn1.x509.X509Name;
import jit.asn1parser.Parser;
import jit.asn1parser.x509.ExtensionsParser;
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509Cert;
import jit.crypto.params.RSAKeyParameters;
import jit.crypto.params.RSAPrivateCrtKeyParameters;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import java.math.BigInteger;

/**
 * Field initialisers run before the constructor body, so every BigInteger and key parameter object
 * below exists by the time either test method runs.
 */
public class TestX509Cert
{

	// issuer (signing) key pair
	BigInteger mod = new BigInteger(
			"dba7ecd2cb0cd61e6dc9d6802deba2f2c7ff58db2e49864e86499999c829a890"
					+ "3d27b054e0a44b556a3e6b5fc3ba265d5328c9fc005ede177f897034176d2f08"
					+ "7f6cae54533889c6b65d1ef4d873340e1e54dcf6051d9bf2f52716d88798cb8e"
					+ "df66651eb7f0fb98048dddf110393105ca88e90760d9868bbd5e4502addbee4f",
			16);
	/**
	 * Both key pairs use public exponent 3; pubKey and spubKey each pair it with their own
	 * modulus.
	 */
	BigInteger pubExp = new BigInteger("3");
	BigInteger priExp = new BigInteger(
			"926ff33732088ebef3dbe45573f26ca1daaa3b3cc9865989aedbbbbbdac67060"
					+ "28c5203895c2dce39c299cea827c19938cc5dbfd5594940faa5ba022ba48ca04"
					+ "6e1923316268d24464c21cd1f7535b0b7d1301f388416bd53c74e4423c7c0c1a"
					+ "f3d4b4046f81ac16fc7ba5d43890896f9babe9269b7a2b0b98b822b724685a0b",
			16);
	BigInteger p = new BigInteger(
			"eb7705f0f858fe5a01a697659901aa5b2e2acff664715ab42ccd04fe4ce5b0b97f4c23bad235feb074536432e84264e1bd3cd1f45b8868eeceb059a3108ccc59", 16);
	BigInteger q = new BigInteger(
			"eecff399474250061d935c544c748121b48d8a12544a1f7eedaabb76dff908acf25b335d3e787ac5158100ffd31dfdfca3ca39591c19dd0b8999b74ce6b29ae7", 16);
	BigInteger dp = new BigInteger(
			"9cfa03f5fae5fee6abc464ee66011c3cc971dff9984b91cd733358a98899207baa32c27c8c23ff204d8ced77458198967e288bf83d059b49df203bc20b08883b", 16);
	BigInteger dq = new BigInteger(
			"9f354d10da2c3559690ce83832f85616785e5c0c38316a549e71d24f3ffb5b1df6e777937efafc8363ab55ffe213fea86d317b90bd66935d06667a33447711ef", 16);
	BigInteger coff = new BigInteger(
			"9f864f86695a64d08c04c2eb29d5e3996a463ef764c640cf5db748c2d0757561d3153f925cd5d69fd6a8040e27ee29bb0d60a30bf140a45b2555263a2cbc5969", 16);
	/**
	 * The issuer private key in CRT form. generateTest converts it to a JKey at the very end and
	 * uses it to sign the certificate, so it must belong to the same pair as pubKey or the
	 * AuthorityKeyIdentifier will not match the signer.
	 */
	RSAPrivateCrtKeyParameters priKey = new RSAPrivateCrtKeyParameters(mod,
			pubExp, priExp, p, q, dp, dq, coff);
	/**
	 * The issuer public key. In generateTest it only feeds the AuthorityKeyIdentifier extension,
	 * through its SubjectPublicKeyInfo.
	 */
	RSAKeyParameters pubKey = new RSAKeyParameters(false, mod, pubExp);
	// subject key pair
	BigInteger smod = new BigInteger(
			"9d021b39ec0fe2c910a408642547a1e58ca7b50908286de148e78841bc830337"
					+ "e982ed532ea2ab3427510a6af0b0178a3776772580b5303685ffce65566106c9",
			16);
	BigInteger spubExp = new BigInteger("3");
	BigInteger spriExp = new BigInteger(
			"68ac12269d5fec860b18059818da6bee5dc5235b5ac59e96309a5ad67dacacce"
					+ "e52143b9d9a87982d3a05bf3049b1cf87870d7a06ed6d5cf6bf47c4aef07d363",
			16);
	BigInteger sp = new BigInteger(
			"d5f293affef7802907b7b103d9503ac2034de9ea188740aec75f0640c6b9244f",
			16);
	BigInteger sq = new BigInteger(
			"bbde740c692e74c6e228cf7a907731537f7f49cac1ebaed09cb20db4291c2567",
			16);
	BigInteger sdp = new BigInteger(
			"8ea1b7caa9fa5570afcfcb57e6357c815789469c105a2b1f2f94aed5d9d0c2df",
			16);
	BigInteger sdq = new BigInteger(
			"7d3ef808461ef88496c5dfa70afa20e254ff86872bf2748b13215e781b6818ef",
			16);
	BigInteger scoff = new BigInteger(
			"54dfc3c314948066d7fa1d9de56d7228de0f8a2e73db6e51f29f576221311c3a",
			16);
	RSAPrivateCrtKeyParameters spriKey = new RSAPrivateCrtKeyParameters(smod,
			spubExp, spriExp, sp, sq, sdp, sdq, scoff);
	/**
	 * The subject public key. generateTest places it in the certificate's SubjectPublicKeyInfo and
	 * also derives the SubjectKeyIdentifier extension from it.
	 */
	RSAKeyParameters spubKey = new RSAKeyParameters(false, smod, spubExp);

	/**
	 * Shared target of generateTest's setters. parserTest never touches it because it declares its
	 * own local cert.
	 */
	X509Cert cert = null;

	public TestX509Cert()
	{
		cert = new X509Cert();
	}

	/**
	 * Every getter result is either discarded or held in a local, so the method only shows whether
	 * the parse and each accessor complete. Only the authority key identifier, subject key
	 * identifier, key usage, basic constraints and extended key usage are null-checked. Any other
	 * missing extension ends in an exception, which the catch block prints.
	 */
	public void parserTest()
	{
		try
		{
			// This local shadows the cert field, so parsing here leaves the certificate built by
			// generateTest untouched.
			X509Cert cert = new X509Cert("D:/hgl9.cer");
			cert.getVersion();
			AlgorithmIdentifier alg = cert.getSignatureAlg();
			String issuer = cert.getIssuer().toString();
			String sub = cert.getSubject().toString();
			BigInteger serial = cert.getSerialNumber();
			SubjectPublicKeyInfo spki = cert.getSubjectPublicKeyInfo();
			cert.getNotBefore().getTime();
			cert.getNotAfter().getTime();
			DERBitString issuerUID = cert.getIssuerUniqueId();
			DERBitString subjectUID = cert.getSubjectUniqueId();
			X509Extensions x509Extens = cert.getExtensions();
			// All the extension getters below decode from this one X509Extensions instance taken
			// from the loaded certificate.
			ExtensionsParser extenParser = new ExtensionsParser(x509Extens);
			extenParser.listAllName();
			extenParser.listCriticalName();
            SubjectDirectoryAttributes sda = extenParser.getSubjectDirectoryAttributes();
            Attribute[] sdAttritutes = sda.getAttributes();
            sdAttritutes[0].getAttrType().getId();
            sdAttritutes[0].getAttrValues().size();
			// The cast assumes the first value of the first attribute is a printable string, as
			// generateTest writes it. A value of another type throws ClassCastException.
			DERPrintableString printableString
					= (DERPrintableString)sdAttritutes[0].getAttrValues().getObjectAt(0);
            printableString.getString();
			AuthorityKeyIdentifier authKeyID = extenParser.getAuthorityKeyIdentifier();
			byte[] akeyID = null;
			DERInteger sn = null;
			GeneralNames certissuer = null;
			String sCertIssuer = null;
			// The authority key identifier fields stay null when the extension is absent. That in
			// turn keeps certissuer null and skips the name lookup below.
			if (authKeyID != null)
			{
				akeyID = authKeyID.getKeyIdentifier();
				sn = authKeyID.getCertSerialNumber();
				certissuer = authKeyID.getCertIssuer();
			}
			if (certissuer != null)
			{
				// GeneralNames is read as a sequence and only its first GeneralName is turned into
				// a string. Any further names are ignored.
				sCertIssuer
						= GeneralName.getInstance(
								((ASN1Sequence)certissuer.getDERObject())
								.getObjectAt(0)).getStringName();
			}
			SubjectKeyIdentifier subjectKeyID = extenParser.getSubjectKeyIdentifier();
			byte[] skeyID = null;
			if (subjectKeyID != null)
			{
				skeyID = subjectKeyID.getKeyIdentifier();
			}
			KeyUsage keyUsage = extenParser.getKeyUsage();
			boolean[] bKeyUsage = null;
			if (keyUsage != null)
			{
				bKeyUsage = keyUsage.getKeyUsage();
			}
			CertificatePolicies certPolicies = extenParser.getCertificatePolicies();
			// Assumes at least one policy and at least one qualifier on it. The first qualifier is
			// read as the CPS URI.
			PolicyInformation[] policyInfomations = certPolicies.getPolicyInfomations();
			PolicyQualifierInfo[] policyQualifierInfos
					= policyInfomations[0].getPolicyQualifiers();
			String cspString = policyQualifierInfos[0].getCPSuri();
			String organization = null;
			BigInteger[] noticeNumbers = null;
			String explicitText = null;
			// The second qualifier is read as a user notice only when present. generateTest writes
			// exactly two, a URI first and then organization, notice number 1 and explicit text.
			if (policyQualifierInfos.length>1)
			{
				explicitText = policyQualifierInfos[1].getExplicitText();
				organization = policyQualifierInfos[1].getOrganization();
				noticeNumbers = policyQualifierInfos[1].getNoticeNumbers();
			}
			BasicConstraints bc = extenParser.getBasicConstraints();
			boolean bcOfisCA = false;
			BigInteger pathLen = null;
			if (bc != null)
			{
				bcOfisCA = bc.isCA();
				pathLen = bc.getPathLenConstraint();
			}
			// Dereferenced without a null check, so a certificate lacking this extension stops the
			// walk here.
			PrivateKeyUsagePeriod priKeyUsagePeriod = extenParser.getPriKeyUsagePeriod();
			priKeyUsagePeriod.getNotBefore().getTime();
			priKeyUsagePeriod.getNotAfter().getTime();
			ExtendedKeyUsage extendedKeyUse = extenParser.getExtendedKeyUsage();
			Vector usage = null;
			boolean timeStamp = false;
			boolean serverAuth = false;
			boolean clientAuth = false;
			boolean emailProtection = false;
			// With no extended key usage extension, all four purpose flags keep their false
			// default.
			if (extendedKeyUse != null)
			{
				usage = extendedKeyUse.getKeyUsage();
				timeStamp
						= extendedKeyUse.hasKeyPurposeId(
								KeyPurposeId.id_kp_timeStamping);
				serverAuth
						= extendedKeyUse.hasKeyPurposeId(
							KeyPurposeId.id_kp_serverAuth);
				clientAuth
						= extendedKeyUse.hasKeyPurposeId(
							KeyPurposeId.id_kp_clientAuth);
				emailProtection
						= extendedKeyUse.hasKeyPurposeId(
								KeyPurposeId.id_kp_emailProtection);
			}
			CRLDistPoint crlDistPoint = extenParser.getCRLDistPoint();
			// This local array shadows the dp field, and entries 0 and 1 are both read. So the
			// certificate must carry at least two distribution points, as generateTest's p1 and p2
			// provide.
			DistributionPoint[] dp = crlDistPoint.getDistributionPoints();
			GeneralNames fullName = dp[0].getFullName();
			DEREncodable obj = ((ASN1Sequence)fullName
					.getDERObject()).getObjectAt(0);
			GeneralName dname = GeneralName.getInstance(obj);
			String gstring = dname.getStringName();
			dp[0].getReasons();
			// Only the first point is asked for a CRL issuer. In generateTest only p1 is given
			// one, while p2 gets null reasons and a null issuer.
			String crlIssuer = dp[0].getCRLIssuer().getStringName();

			GeneralNames fullName1 = dp[1].getFullName();
			DEREncodable obj1 = ((ASN1Sequence)fullName1
					.getDERObject()).getObjectAt(0);
			GeneralName dname1 = GeneralName.getInstance(obj1);
			String gstring1 = dname1.getStringName();
			dp[1].getReasons();

			// The access location and access method OID are read from the single entry that
			// generateTest builds with ID_CA_ISSUERS.
			AuthorityInformationAccess aia = extenParser.getAuthorityInfoAccess();
			aia.getAccessLocation();
			aia.getAccessMethod().getId();

			GeneralNames issuerAltName = extenParser.getIssuerAltName();
			GeneralName genName
					= GeneralName.getInstance(((ASN1Sequence)issuerAltName
							.getDERObject()).getObjectAt(0));
			String iAltName = genName.getStringName();

			PolicyMappings policyMappings = extenParser.getPolicyMappings();
			// The mappings encode as a sequence of pairs. The first pair's two OIDs are the
			// issuer-domain and subject-domain policies. generateTest maps one policy ID to
			// itself, so both come out equal.
			ASN1Sequence seqMappings
					= (ASN1Sequence)policyMappings.toASN1Object();
			ASN1Sequence seqID = (ASN1Sequence)seqMappings.getObjectAt(0);
			DERObjectIdentifier  idp = (DERObjectIdentifier)seqID.getObjectAt(0);
			// The local sdp shadows the BigInteger field of the same name.
			DERObjectIdentifier  sdp = (DERObjectIdentifier)seqID.getObjectAt(1);

			NameConstraints nameConstraints = extenParser.getNameConstraints();
			ASN1Sequence seqPermitteds = nameConstraints.getPermittedSubtrees();
			ASN1Sequence seqExcluded = nameConstraints.getExcludedSubtrees();

			// Only the first permitted subtree is decoded. Its base must be a directory name,
			// because X509Name.getInstance is applied to it. The excluded subtrees are fetched but
			// not examined.
			ASN1Sequence seqPermitted = (ASN1Sequence)seqPermitteds
					.getObjectAt(0);
			GeneralSubtree subPermitted = new GeneralSubtree(seqPermitted);

			GeneralName base = subPermitted.getBase();
			X509Name name = X509Name.getInstance(base.getName());
            String strName = name.toString();

            BigInteger minimum = subPermitted.getMinimum();
            BigInteger maximum = subPermitted.getMaximum();

			// generateTest stores requireExplicitPolicy 1 and inhibitPolicyMapping 3, which these
			// two getters return by name.
			PolicyConstraints policyConstraints
					= extenParser.getPolicyConstraints();
			BigInteger inhibitPolicyMapping
					= policyConstraints.getInhibitPolicyMapping();
			BigInteger requireExplicitPolicy
					= policyConstraints.getRequireExplicitPolicy();

            // Each of the three identity values is dereferenced through getString, so all three
            // must be present. generateTest supplies printable, UTF8 and printable strings.
            JITIdentifyCode jitIdentifyCode = extenParser.getJITIdentifyCode();
            jitIdentifyCode.getResidenterCardNumber().getString();
            jitIdentifyCode.getMilitaryOfficerCardNumber().getString();
            jitIdentifyCode.getPassportNumber().getString();

            JITInsuranceNumber jitInsuranceNumber = extenParser.getJITInsuranceNumber();
            jitInsuranceNumber.getInsuranceNumber();

            JITOrganizationCode jitOrganizationCode = extenParser.getJITOrganizationCode();
            jitOrganizationCode.getOrganizationCode();

            JITICRegistrationNumber jitICRegistrationNumber =
                extenParser.getJITICRegistrationNumber();
            jitICRegistrationNumber.getICRegistrationNumber();

            JITTaxationNumeber jitTaxationNumeber = extenParser.getJITTaxationNumeber();
            jitTaxationNumeber.getTaxationNumeber();

            JITStationCode jitStationCode = extenParser.getJITStationCode();
            jitStationCode.getStationCode();

            JITCasteCode jitCasteCode = extenParser.getJITCasteCode();
            jitCasteCode.getCasteCode();
            int i = 9;

		}
		catch (Exception e)
		{
			// The exception is printed and swallowed, so callers get a normal return even when
			// parsing fails partway.
			e.printStackTrace();
            System.out.println(e.toString());
		}
	}

	/**
	 * Setters can be called in any order, but setExtensions must come before generateX509Cert for
	 * the extensions to be included in the signed certificate. The signature algorithm,
	 * sha1WithRSAEncryption, and the issuer private key used at the end have to agree on RSA.
	 */
	public void generateTest()
	{
		try
		{
			cert.setSerialNumber(new DERInteger(11111111));
			AlgorithmIdentifier alg = new AlgorithmIdentifier(
                    PKCSObjectIdentifiers.sha1WithRSAEncryption);
			cert.setSignatureAlg(alg);
			X509Name issuer = new X509Name("CN=\u793a\u4f8b\u673a\u6784,O=ExampleOrg,ST=jilin,C=cn");
			cert.setIssuer(issuer);
			Time notBofore = new Time(new Date(System.currentTimeMillis()));
			cert.setNotBefore(notBofore);
			// 60*60*24000 = 86,400,000 ms, which is one day and fits in an int. The 100L makes the
			// product a long: 100 × 86,400,000 = 8,640,000,000 ms, or 100 days, which would
			// overflow an int.
			Time notAfter
					= new Time(new Date(System.currentTimeMillis() + 100L * (60 * 60 * 24000)));
			cert.setNotAfter(notAfter);
			// getBytes uses the platform default charset. For these ASCII digits that gives five
			// bytes under common charsets, and the same bytes are used for both unique IDs.
			DERBitString subjectKeyUID = new DERBitString("12345".getBytes());
			cert.setSubjectUniqueID(subjectKeyUID);
			DERBitString issuerKeyUID = new DERBitString("12345".getBytes());
			cert.setIssuerUniqueID(issuerKeyUID);
			X509Name subject = new X509Name("c=cn,O=ExampleOrg,CN=testuser");
			cert.setSubject(subject);
			SPKIParser spkiParser = new SPKIParser();
			// The raw RSAKeyParameters must be wrapped as a JKey of the matching public-key type
			// before SPKIParser can encode it.
			JKey jSPubKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PUBLICKEY,spubKey);
			SubjectPublicKeyInfo spki = spkiParser.generateSPKI(1, jSPubKey);
			cert.setSubjectPubKeyInfo(spki);
			Hashtable extensions = new Hashtable();
			// This is the only extension marked critical; every other X509Extension below is
			// created with false. Each value is the extension's DER form wrapped in an octet
			// string, keyed by its identifier. Reusing a key would replace the earlier entry, as
			// Hashtable.put does.
			BasicConstraints bc = new BasicConstraints(true, 8);
			DEROctetString octet = new DEROctetString(bc.getDERObject());
			extensions.put(X509Extensions.BasicConstraints, new X509Extension(true, octet));

			SPKIParser spkiParserex = new SPKIParser();
			// The issuer public key gets its own SubjectPublicKeyInfo so that the authority key
			// identifier describes the signing key, not the subject's.
			JKey jPubKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PUBLICKEY,pubKey);
			SubjectPublicKeyInfo spkiex =
					spkiParserex.generateSPKI(1, jPubKey);
			BigInteger certIssuerSN = new BigInteger("667788");
			X509Name certIssuer = new X509Name("CN=\u65e0\u7ebf\u5b89\u5168,C=cn");
			GeneralName genName = new GeneralName(certIssuer);
			GeneralNames genNames = new GeneralNames(new DERSequence(genName));
			// The identifier combines the issuer key info with an issuer name and the serial
			// 667788. parserTest reads these back as key identifier, certIssuer and serial number.
			AuthorityKeyIdentifier authorityKeyID
					= new AuthorityKeyIdentifier(spkiex, genNames, certIssuerSN);
			octet = new DEROctetString(authorityKeyID.getDERObject());
			extensions.put(X509Extensions.AuthorityKeyIdentifier,
					new X509Extension(false, octet));

			// spkiex is reused here for the subject key, so the subject key identifier is derived
			// from spubKey, matching the certificate's own SubjectPublicKeyInfo.
			spkiex= spkiParserex.generateSPKI(1, jSPubKey);
			SubjectKeyIdentifier subjectKeyID = new SubjectKeyIdentifier(spkiex);
			octet = new DEROctetString(subjectKeyID.getDERObject());
			extensions.put(X509Extensions.SubjectKeyIdentifier, new X509Extension(false, octet));

			KeyUsage keyUsage = new KeyUsage(240);
			octet = new DEROctetString(keyUsage.getDERObject());
			extensions.put(X509Extensions.KeyUsage, new X509Extension(false, octet));

			//-------CRLDistPoint
			byte[] crlUrl = "http://172.16.1.50/crl".getBytes();
			DEROctetString octetCRLUrl = new DEROctetString(crlUrl);
			// tag 6: uniform resource identifier
			GeneralName gname = new GeneralName(octetCRLUrl, 6);
			X509Name x509Name = new X509Name("CN=crl,O=ExampleOrg,C=cn");
			GeneralName genName2 = new GeneralName(x509Name);
			// p1 carries all three parts: a URI name, reason flags and a CRL issuer. parserTest
			// reads its CRL issuer and reasons.
			ReasonFlags rs = new ReasonFlags(98);
			DistributionPoint p1
					= DistributionPoint.generatDistributionPoint(gname, rs, genName2);
			// p2 names only a directory name and passes null for reasons and issuer. parserTest
			// accordingly never asks it for a CRL issuer.
			DistributionPoint p2
					= DistributionPoint.generatDistributionPoint(genName2,null, null);
			DistributionPoint[] ps = new DistributionPoint[2];
			ps[0] = p1;
			ps[1] = p2;
			CRLDistPoint CRLPoint = new CRLDistPoint(ps);
			// Unlike the other extensions, this value is first written to bytes with
			// Parser.writeDERObj2Bytes, and the octet string wraps those bytes.
			DEROctetString octStr
					= new DEROctetString(Parser.writeDERObj2Bytes(CRLPoint.getDERObject()));
			extensions.put(X509Extensions.CRLDistributionPoints,
					new X509Extension(false, octStr));

			//-------------CertificatePolicies
			PolicyQualifierInfo policyQualifierInfo1
					= new PolicyQualifierInfo("http://www.ca.example/cps");
			Vector vNumbers = new Vector();
			vNumbers.add(new Integer(1));
			// The second qualifier bundles organization, notice numbers and explicit text.
			// parserTest expects this at index 1 and reads the URI-only qualifier at index 0.
			PolicyQualifierInfo policyQualifierInfo2
					= new PolicyQualifierInfo("ExampleOrg", vNumbers, "ExampleOrg WPKI");
			PolicyQualifierInfo[] policyQualifierInfos = new PolicyQualifierInfo[2];
			policyQualifierInfos[0] = policyQualifierInfo1;
			policyQualifierInfos[1] = policyQualifierInfo2;
			PolicyInformation policyInfomation = new PolicyInformation(policyQualifierInfos);
			CertificatePolicies certificatePolicies = new CertificatePolicies(policyInfomation);
			octet = new DEROctetString(certificatePolicies.getDERObject());
			extensions.put(X509Extensions.CertificatePolicies, new X509Extension(false, octet));

			//----------------PrivateKeyUsagePeriod
			DERGeneralizedTime priKeyNotBofore = new DERGeneralizedTime(new Date(System.currentTimeMillis()));
			// This is computed from a separate currentTimeMillis call, so the key usage period can
			// differ from the certificate validity by a few milliseconds while still spanning 100
			// days.
			DERGeneralizedTime priKeyNotAfter = new DERGeneralizedTime(new Date(System.currentTimeMillis() + 100L * (60 * 60 * 24000)));
			PrivateKeyUsagePeriod priKeyUsagePeriod = new PrivateKeyUsagePeriod(priKeyNotBofore, priKeyNotAfter);
			octet = new DEROctetString(priKeyUsagePeriod.getDERObject());
			extensions.put(X509Extensions.PrivateKeyUsagePeriod, new X509Extension(false, octet));

			//----------------ExtenedtKeyUsage
			Vector keyPurposeID = new Vector();
			keyPurposeID.add(KeyPurposeId.id_kp_clientAuth);
			keyPurposeID.add(KeyPurposeId.id_kp_codeSigning);
			keyPurposeID.add(KeyPurposeId.id_kp_serverAuth);
			// parserTest checks time stamping, server auth, client auth and email protection. Of
			// those, only server and client auth are set here, alongside code signing.
			ExtendedKeyUsage extendedKeyUsage = new ExtendedKeyUsage(keyPurposeID);
			octet = new DEROctetString(extendedKeyUsage.getDERObject());
			extensions.put(X509Extensions.ExtendedKeyUsage, new X509Extension(false, octet));
			//---------------AuthorityInfoAccess
			X509Name accessLocationName = new X509Name("CN=CA,O=ExampleOrg,C=cn");
			GeneralName location = new GeneralName(accessLocationName);
			// The location is a directory name rather than a URI. This is the single entry
			// parserTest reads back.
			AuthorityInformationAccess aia = new AuthorityInformationAccess(
					AuthorityInformationAccess.ID_CA_ISSUERS, location);
			octet = new DEROctetString(aia.getDERObject());
			extensions.put(X509Extensions.AuthorityInformationAccess, new X509Extension(false, octet));

			X509Name xissuerAltName = new X509Name("CN=ExampleOrg,ST=JILIN,C=cn");
			GeneralName gissuerAltName = new GeneralName(xissuerAltName);
			GeneralNames issuerAltName = new GeneralNames(new DERSequence(gissuerAltName));
			octet = new DEROctetString(issuerAltName.getDERObject());
			extensions.put(X509Extensions.IssuerAlternativeName, new X509Extension(false, octet));

			X509Name xsubjecAltName = new X509Name("CN=testuser01,C=cn");
			GeneralName gsubjecAltName = new GeneralName(xsubjecAltName);
			GeneralNames subjectAltName = new GeneralNames(new DERSequence(gsubjecAltName));
			octet = new DEROctetString(subjectAltName.getDERObject());
			extensions.put(X509Extensions.SubjectAlternativeName, new X509Extension(false, octet));

			String policyID = "2.16.840.1.113733.1.7.1.1";
			Hashtable table = new Hashtable() ;
			table.put(policyID,policyID) ;
			// The Hashtable maps issuer-domain policy to subject-domain policy. Its one entry maps
			// an ID to itself, which yields a single pair.
			PolicyMappings policyMappings = new PolicyMappings(table);
			octet = new DEROctetString(policyMappings.getDERObject());
			extensions.put(X509Extensions.PolicyMappings, new X509Extension(false, octet));
			//-------------NameContstraints
			X509Name x509NameConstraints = new X509Name("CN=NameContstraints,O=ExampleOrg,C=cn");
			GeneralName genNameConstraints = new GeneralName(x509NameConstraints);
			BigInteger maximum = new BigInteger("3");
			// Both subtrees pass null as the minimum and 3 as the maximum. parserTest reads
			// minimum and maximum only from the permitted one.
			GeneralSubtree permittedSubtree = new GeneralSubtree(genNameConstraints,null,maximum);
			x509NameConstraints = new X509Name("O=Entrust,C=cn");
			genNameConstraints = new GeneralName(x509NameConstraints);
			GeneralSubtree excludedSubtree = new GeneralSubtree(genNameConstraints,null,maximum);
			NameConstraints nameConstraints
					= new NameConstraints(permittedSubtree, excludedSubtree);
			octet = new DEROctetString(nameConstraints.getDERObject());
			extensions.put(X509Extensions.NameConstraints, new X509Extension(false, octet));
			//--------------PolicyConstraints
			DERInteger requireEP = new DERInteger(new BigInteger("1"));
			DERInteger inhibitPM = new DERInteger(new BigInteger("3"));
			// Argument order is requireExplicitPolicy first and then inhibitPolicyMapping, giving
			// 1 and 3.
			PolicyConstraints policyConstraints = new PolicyConstraints(requireEP, inhibitPM);
			octet = new DEROctetString(policyConstraints.getDERObject());
			extensions.put(X509Extensions.PolicyConstraints, new X509Extension(false, octet));

			//---------------SubjectDirectoryAttributes
			DERPrintableString printableString1
					= new DERPrintableString("test1 for Subject Directory Atrributes");
			DERPrintableString printableString2
					= new DERPrintableString("test2 for Subject Directory Atrributes");
			DEREncodableVector v = new DEREncodableVector();
			v.add(printableString1);
			v.add(printableString2);

			DERObjectIdentifier derSDAID1 = new DERObjectIdentifier("1.2.840.2.1");
			DERObjectIdentifier derSDAID2 = new DERObjectIdentifier("1.2.840.2.2");
			Attribute[] attributes = new Attribute[2];
			// Both attributes share the same two-string vector, each wrapped in its own DERSet, so
			// each attribute holds both printable strings.
			attributes[0] = new Attribute(derSDAID1, new DERSet(v));
			attributes[1] = new Attribute(derSDAID2, new DERSet(v));
			SubjectDirectoryAttributes sda = new SubjectDirectoryAttributes(attributes);
			octet = new DEROctetString(sda.getDERObject());
			extensions.put(X509Extensions.SubjectDirectoryAttributes, new X509Extension(false, octet));

			DERPrintableString rCardNumber = new DERPrintableString("22240519800104");
			DERUTF8String mCardNumber = new DERUTF8String("jfj194981");
			DERPrintableString passportNumber = new DERPrintableString("CN454861278233");
			// These three values must all be present, because parserTest calls getString on each
			// getter without a null check.
			JITIdentifyCode jitIdentifyCode
					= new JITIdentifyCode(rCardNumber, mCardNumber, passportNumber);
			octet = new DEROctetString(jitIdentifyCode.getDERObject());
			extensions.put(X509Extensions.JIT_IdentifyCode, new X509Extension(false, octet));

			JITInsuranceNumber jitInsuranceNumber = new JITInsuranceNumber("BX55667788");
			octet = new DEROctetString(jitInsuranceNumber.getDERObject());
			extensions.put(X509Extensions.JIT_InsuranceNumber, new X509Extension(false, octet));

			JITOrganizationCode jitOrganizationCode = new JITOrganizationCode("OC00512");
			octet = new DEROctetString(jitOrganizationCode.getDERObject());
			extensions.put(X509Extensions.JIT_OrganizationCode, new X509Extension(false, octet));

			JITICRegistrationNumber jitICRegistrationNumber
					= new JITICRegistrationNumber("ICRN658658");
			octet = new DEROctetString(jitICRegistrationNumber.getDERObject());
			extensions.put(X509Extensions.JIT_ICRegistrationNumber, new X509Extension(false, octet));

			JITTaxationNumeber jitTaxationNumeber = new JITTaxationNumeber("TN758758");
			octet = new DEROctetString(jitTaxationNumeber.getDERObject());
			extensions.put(X509Extensions.JIT_TaxationNumber, new X509Extension(false, octet));

			JITStationCode jitStationCode = new JITStationCode("GA1233455");
			octet = new DEROctetString(jitStationCode.getDERObject());
			extensions.put(X509Extensions.JIT_StationCode, new X509Extension(false, octet));

			JITCasteCode jitCasteCode = new JITCasteCode("GA458699439");
			octet = new DEROctetString(jitCasteCode.getDERObject());
			extensions.put(X509Extensions.JIT_CasteCode, new X509Extension(false, octet));
			// The Hashtable is converted once, after every entry is in place. Entries added to it
			// later would not reach the certificate.
			X509Extensions x509Extensions = new X509Extensions(extensions);

			cert.setExtensions(x509Extensions);
			JKey jPriKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, priKey);
			JCrypto jCrypto = new JCrypto();
			// initialize has to run before openSession on the same library constant. The session
			// it yields then performs the signature.
			jCrypto.initialize(JCrypto.JSOFT_LIB, null);
			Session session = jCrypto.openSession(JCrypto.JSOFT_LIB);
			// The shared cert is signed with the issuer private key through the session and
			// written to the given path. Any failure, such as an unwritable path, ends in the
			// catch block.
			cert.generateX509Cert(session, jPriKey, "D:/CFCATest.cer");
			int i = 9;
		}
		catch (Exception e)
		{
			// As in parserTest, the exception is only printed, so main finishes normally even when
			// generation fails.
			e.printStackTrace();
           System.out.println(e.toString());
		}
	}

	/**
	 * Only generation runs; parserTest has to be called separately to read a certificate back.
	 */
	public static void main(String[] args)
	{
		TestX509Cert testX509Cert = new TestX509Cert();
		testX509Cert.generateTest();
	}
}
