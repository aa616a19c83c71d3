/*
 * Checks that ExtensionsParser reads back every extension that X509CertTest and X509CRLTest put
 * into a certificate, a CRL and its entries, and that a single extension and an other-name
 * re-encode byte for byte. Each parser test signs a fixture with an RSA pair from Fixtures,
 * reparses the signed bytes into a fresh X509Cert or X509CRL, and hands that object to
 * ExtensionsParser. The values asserted are the ones those builders set, so changing a builder
 * means changing the matching assertion here. Lookups by OID constant and by name give the same
 * object, and absent extensions read as null.
 */
package jit.asn1parser.x509;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Vector;

import jit.Fixtures;
import jit.asn1.*;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.x509.*;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

public class ExtensionsParserTest extends TestCase {

    /** The first of the names, read as TestX509Cert reads it. */
    static String first(GeneralNames names) {
        return GeneralName.getInstance(((ASN1Sequence) names.getDERObject()).getObjectAt(0)).getStringName();
    }

    public void testCertificateExtensions() throws Exception {
        Session session = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(session);
        // The subject and issuer keys are the same RSA pair, so the authority key identifier built
        // from the issuer's SPKI equals the subject key identifier, as checked further down.
        X509Cert cert = new X509Cert(X509CertTest.certificate(rsa, rsa,
                PKCSObjectIdentifiers.sha1WithRSAEncryption).generateX509Cert(session, rsa[1]));
        ExtensionsParser p = new ExtensionsParser(cert);

        Vector names = p.listAllName();
        // X509CertTest.extensions files 22 distinct OIDs, one per extension, so a lost or
        // duplicated extension changes this count.
        assertEquals(22, names.size());
        assertTrue(names.contains("JIT_CasteCode") && names.contains("AuthorityInfoAccess")
                && names.contains("SubjectDirectoryAttributes") && !names.contains(null));
        // The name list and the OID list are expected in the same order, so KeyUsage's name sits
        // at the same index as its OID 2.5.29.15.
        assertEquals(names.indexOf("KeyUsage"), p.listAllOID().indexOf("2.5.29.15"));
        // BasicConstraints is the only extension X509CertTest.extensions marks critical, so each
        // critical list holds exactly one entry.
        assertEquals(Arrays.asList(new Object[] { "2.5.29.19" }), p.listCriticalOID());
        assertEquals(Arrays.asList(new Object[] { "BasicConstraints" }), p.listCriticalName());
        // Lookup by OID constant and lookup by name string must return the very same object, not
        // merely an equal one.
        assertSame(p.getExtension(X509Extensions.JIT_StationCode), p.getExtension("JIT_StationCode"));
        // A certificate carries no CRL number, and both the generic lookup and the typed getter
        // answer null rather than throwing.
        assertNull(p.getExtension(X509Extensions.CRLNumber));
        assertNull(p.getCRLNumber());

        assertEquals("1.2.840.2.1", p.getSubjectDirectoryAttributes().getAttributes()[0].getAttrType().getId());
        assertTrue(Arrays.equals(new SubjectKeyIdentifier(X509CertTest.spki(rsa[0])).getKeyIdentifier(),
                p.getSubjectKeyIdentifier().getKeyIdentifier()));
        // KeyUsage was built from 240, binary 11110000, so the first four of the nine usage flags
        // are set and the rest are clear.
        assertTrue(Arrays.equals(new boolean[] { true, true, true, true, false, false, false, false, false },
                p.getKeyUsage().getKeyUsage()));
        // NOW and LATER are cut to whole seconds, so the dates read back from the encoded times
        // compare equal.
        assertEquals(X509CertTest.NOW, p.getPriKeyUsagePeriod().getNotBefore().getDate());
        assertEquals(X509CertTest.LATER, p.getPriKeyUsagePeriod().getNotAfter().getDate());
        assertEquals("a@b.cn", first(p.getSubjectAltName()));
        assertEquals("CN=ExampleOrg,ST=JILIN,C=cn", first(p.getIssuerAltName()));
        assertTrue(p.getBasicConstraints().isCA());
        assertEquals(8, p.getBasicConstraints().getPathLenConstraint().intValue());

        NameConstraints nc = p.getNameConstraints();
        // Each subtree is element 0 of its list, rewrapped from its raw sequence.
        GeneralSubtree permitted = new GeneralSubtree((ASN1Sequence) nc.getPermittedSubtrees().getObjectAt(0));
        GeneralSubtree excluded = new GeneralSubtree((ASN1Sequence) nc.getExcludedSubtrees().getObjectAt(0));
        assertEquals("O=ExampleOrg,C=cn", X509Name.getInstance(permitted.getBase().getName()).toString());
        // The permitted subtree was built with a null minimum, yet it reads back as zero. The
        // excluded one was built with a null maximum, which stays null.
        assertEquals(BigInteger.ZERO, permitted.getMinimum());
        assertEquals(BigInteger.valueOf(3), permitted.getMaximum());
        assertEquals("O=Entrust,C=cn", excluded.getBase().getStringName());
        assertEquals(BigInteger.ONE, excluded.getMinimum());
        assertNull(excluded.getMaximum());

        DistributionPoint[] dp = p.getCRLDistPoint().getDistributionPoints();
        assertEquals("http://172.16.1.50/crl", first(dp[0].getFullName()));
        // The first distribution point carries a name, reasons and a CRL issuer. The second was
        // built with only a name, so its reasons and CRL issuer read back as null.
        assertEquals(new ReasonFlags(98), dp[0].getReasons());
        assertEquals("CN=crl,O=ExampleOrg,C=cn", dp[0].getCRLIssuer().getStringName());
        assertEquals("CN=crl,O=ExampleOrg,C=cn", first(dp[1].getFullName()));
        assertNull(dp[1].getReasons());
        assertNull(dp[1].getCRLIssuer());

        PolicyInformation[] policies = p.getCertificatePolicies().getPolicyInfomations();
        // Policy 0 has two qualifiers in build order: a CPS URI, which has no explicit text, and a
        // user notice, which has no CPS URI.
        assertEquals("2.16.840.1.113733.1.7.1.1", policies[0].getPolicyIdentifier().getId());
        PolicyQualifierInfo[] q = policies[0].getPolicyQualifiers();
        assertEquals("http://www.ca.example/cps", q[0].getCPSuri());
        assertNull(q[0].getExplicitText());
        assertEquals("ExampleOrg WPKI", q[1].getExplicitText());
        assertEquals("ExampleOrg", q[1].getOrganization());
        assertTrue(Arrays.equals(new BigInteger[] { BigInteger.ONE }, q[1].getNoticeNumbers()));
        assertNull(q[1].getCPSuri());

        // The mappings form a sequence of pairs. Element 1 of the first pair is the policy that
        // X509CertTest maps the issuer-side policy to.
        ASN1Sequence mapping = (ASN1Sequence) ((ASN1Sequence) p.getPolicyMappings().getDERObject()).getObjectAt(0);
        assertEquals("2.16.840.1.113733.1.7.1.2", ((DERObjectIdentifier) mapping.getObjectAt(1)).getId());

        AuthorityKeyIdentifier aki = p.getAuthorityKeyIdentifier();
        assertTrue(Arrays.equals(p.getSubjectKeyIdentifier().getKeyIdentifier(), aki.getKeyIdentifier()));
        assertEquals("CN=AKI,C=cn", first(aki.getCertIssuer()));
        assertEquals(667788, aki.getCertSerialNumber().getValue().intValue());
        assertEquals(BigInteger.ONE, p.getPolicyConstraints().getRequireExplicitPolicy());
        assertEquals(BigInteger.valueOf(3), p.getPolicyConstraints().getInhibitPolicyMapping());

        ExtendedKeyUsage eku = p.getExtendedKeyUsage();
        // Purposes come back in the order they were added to the Vector, so this list comparison
        // depends on order.
        assertEquals(Arrays.asList(new Object[] { KeyPurposeId.id_kp_clientAuth, KeyPurposeId.id_kp_codeSigning }),
                eku.getKeyUsage());
        assertTrue(eku.hasKeyPurposeId(KeyPurposeId.id_kp_codeSigning));
        assertFalse(eku.hasKeyPurposeId(KeyPurposeId.id_kp_serverAuth));
        assertEquals(AuthorityInformationAccess.ID_CA_ISSUERS, p.getAuthorityInfoAccess().getAccessMethod());
        assertEquals("CN=CA,C=cn", p.getAuthorityInfoAccess().getAccessLocation().getStringName());

        // The identity code mixes printable, UTF8 and printable strings, and each is read back
        // through getString.
        JITIdentifyCode id = p.getJITIdentifyCode();
        assertEquals("2224", id.getResidenterCardNumber().getString());
        assertEquals("jfj194981", id.getMilitaryOfficerCardNumber().getString());
        assertEquals("CN4548", id.getPassportNumber().getString());
        assertEquals("BX55667788", p.getJITInsuranceNumber().getInsuranceNumber());
        assertEquals("OC00512", p.getJITOrganizationCode().getOrganizationCode());
        assertEquals("ICRN658658", p.getJITICRegistrationNumber().getICRegistrationNumber());
        assertEquals("TN758758", p.getJITTaxationNumeber().getTaxationNumeber());
        assertEquals("GA1233455", p.getJITStationCode().getStationCode());
        assertEquals("GA458699439", p.getJITCasteCode().getCasteCode());
    }

    /** A non-critical extension and an other-name re-encode to the bytes they were read from. */
    public void testExtensionAndOtherNameEncoding() throws Exception {
        // These two hand-written encodings are the expected output of both a parse-then-encode
        // path and a build-from-parts path.
        byte[] ext = {0x30, 0x09, 0x06, 0x03, 0x55, 0x1d, 0x0e, 0x04, 0x02, 0x01, 0x02};
        byte[] other = {0x30, 0x0a, 0x06, 0x03, 0x2a, 0x03, 0x04, (byte) 0xa0, 0x03, 0x0c, 0x01, 0x61};
        // Each expected array is compared with a parsed copy and with an object built from its
        // parts, so decoding and construction must agree on the same bytes.
        assertTrue(Arrays.equals(ext, der(new Extension((ASN1Sequence) parse(ext)))));
        assertTrue(Arrays.equals(ext, der(new Extension(X509Extensions.SubjectKeyIdentifier,
                new DEROctetString(new byte[] { 1, 2 })))));
        assertTrue(Arrays.equals(other, der(new OtherName((ASN1Sequence) parse(other)))));
        assertTrue(Arrays.equals(other, der(new OtherName(new DERObjectIdentifier("1.2.3.4"), new DERUTF8String("a")))));
    }

    /**
     * Decodes DER bytes through the shared Parser.
     */
    private static DERObject parse(byte[] der) throws Exception {
        return jit.asn1parser.Parser.writeBytes2DERObj(der);
    }

    /**
     * Encodes any DER-encodable object to bytes by way of its DER form.
     */
    private static byte[] der(DEREncodable o) throws Exception {
        return jit.asn1parser.Parser.writeDERObj2Bytes(o.getDERObject());
    }

    public void testCrlAndEntryExtensions() throws Exception {
        Session session = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(session);
        X509CRL crl = new X509CRL(X509CRLTest.crl(PKCSObjectIdentifiers.sha1WithRSAEncryption)
                .generateCRL(session, rsa[1]));
        ExtensionsParser p = new ExtensionsParser(crl);
        // These are the values set in X509CRLTest.crl: CRL number 5 and delta indicator 4, the
        // indicator read back as a plain BigInteger.
        assertEquals(5, p.getCRLNumber().getCRLNumber().intValue());
        assertEquals(BigInteger.valueOf(4), p.getDeltaCRLIndicator());
        assertTrue(p.getIssuingDistributionPoint().onlyContainsUserCerts());
        // Of the three CRL extensions, the delta indicator and the issuing distribution point are
        // marked critical.
        assertEquals(2, p.listCriticalName().size());
        // The reason code lives in entry 0's extensions, not in the CRL's own, so the CRL-level
        // parser finds none.
        assertNull(p.getReasonCode());

        // Entry 0 carries four extensions, of which only the certificate issuer is critical.
        ExtensionsParser entry = new ExtensionsParser(crl.getRevokedCertificates()[0]);
        assertEquals(CRLReason.KEY_COMPROMISE, entry.getReasonCode().getValue().intValue());
        assertEquals(X509CRLTest.HOLD, entry.getHoldInstructionCode());
        assertEquals(X509CertTest.NOW, entry.getInvalidityDate().getDate());
        assertEquals("CN=CA,C=cn", first(entry.getCertificateIssuer()));
        assertEquals(Arrays.asList(new Object[] { "CertificateIssuer" }), entry.listCriticalName());
        assertNull(entry.getCRLNumber());

        // Entry 1 has no extensions at all, so the parser must give empty lists and null getters
        // rather than fail.
        ExtensionsParser none = new ExtensionsParser(crl.getRevokedCertificates()[1]);
        assertEquals(0, none.listAllName().size() + none.listCriticalOID().size());
        assertNull(none.getReasonCode());
    }
}
