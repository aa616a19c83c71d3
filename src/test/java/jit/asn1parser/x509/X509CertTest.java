/*
 * Builds a fully populated X509 certificate, signs it under RSA or ECC keys, and checks that
 * parsing the signed bytes restores the public key, every extension and the exact encoding, and
 * that the signature verifies. The static helpers put, names, extensions, spki and certificate,
 * together with NOW and LATER, are shared with ExtensionsParserTest and X509CRLTest, whose
 * assertions depend on the values set here. certificate returns an unsigned X509Cert;
 * generateX509Cert signs it with the issuer's private key, and the tests reparse the result before
 * reading it. Further tests cover failure messages and check that reading a certificate file, good
 * or bad, leaves no file descriptors open.
 */
package jit.asn1parser.x509;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.management.UnixOperatingSystemMXBean;

import jit.Fixtures;
import jit.asn1.*;
import jit.asn1.pkcs.Attribute;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.x509.*;
import jit.asn1parser.Parser;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

public class X509CertTest extends TestCase {

    /**
     * Cut to whole seconds, so that 12345 ms becomes 12000. Times written into certificates and
     * CRLs then read back as equal Dates.
     */
    static final Date NOW = new Date(System.currentTimeMillis() / 1000 * 1000);
    /**
     * 100 days is 8,640,000,000 ms, beyond the int range, so the 100L keeps the product in long
     * arithmetic.
     */
    static final Date LATER = new Date(NOW.getTime() + 100L * 24 * 3600 * 1000);

    static void put(Hashtable t, DERObjectIdentifier oid, boolean critical, DEREncodable value) {
        // Wraps the value's DER in an octet string and files it under its OID; a second put of the
        // same OID replaces the first.
        t.put(oid, new X509Extension(critical, new DEROctetString(value)));
    }

    static GeneralNames names(GeneralName name) {
        // A GeneralNames holding just this one name.
        return new GeneralNames(new DERSequence(name));
    }

    /** Every extension TestX509Cert.generateTest builds, made the same way. */
    static X509Extensions extensions(SubjectPublicKeyInfo issuerSpki, SubjectPublicKeyInfo spki) {
        Hashtable t = new Hashtable();
        put(t, X509Extensions.BasicConstraints, true, new BasicConstraints(true, 8));
        put(t, X509Extensions.AuthorityKeyIdentifier, false, new AuthorityKeyIdentifier(issuerSpki,
                names(new GeneralName(new X509Name("CN=AKI,C=cn"))), new BigInteger("667788")));
        put(t, X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifier(spki));
        put(t, X509Extensions.KeyUsage, false, new KeyUsage(240));
        // Choice 6 is the URI form of GeneralName; here it holds the CRL URL as raw bytes.
        GeneralName url = new GeneralName(new DEROctetString("http://172.16.1.50/crl".getBytes()), 6);
        GeneralName crlName = new GeneralName(new X509Name("CN=crl,O=ExampleOrg,C=cn"));
        // The first point has a name, reasons and a CRL issuer. The second has only a name, which
        // ExtensionsParserTest expects to read back with null reasons and issuer.
        put(t, X509Extensions.CRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                DistributionPoint.generatDistributionPoint(url, new ReasonFlags(98), crlName),
                DistributionPoint.generatDistributionPoint(crlName, null, null) }));
        Vector numbers = new Vector();
        // Notice number 1, used by the user-notice qualifier below.
        numbers.add(new Integer(1));
        put(t, X509Extensions.CertificatePolicies, false, new CertificatePolicies(new PolicyInformation(
                new PolicyQualifierInfo[] { new PolicyQualifierInfo("http://www.ca.example/cps"),
                        new PolicyQualifierInfo("ExampleOrg", numbers, "ExampleOrg WPKI") })));
        put(t, X509Extensions.PrivateKeyUsagePeriod, false, new PrivateKeyUsagePeriod(
                new DERGeneralizedTime(NOW), new DERGeneralizedTime(LATER)));
        Vector purposes = new Vector();
        purposes.add(KeyPurposeId.id_kp_clientAuth);
        purposes.add(KeyPurposeId.id_kp_codeSigning);
        put(t, X509Extensions.ExtendedKeyUsage, false, new ExtendedKeyUsage(purposes));
        put(t, X509Extensions.AuthorityInformationAccess, false, new AuthorityInformationAccess(
                AuthorityInformationAccess.ID_CA_ISSUERS, new GeneralName(new X509Name("CN=CA,C=cn"))));
        put(t, X509Extensions.IssuerAlternativeName, false,
                names(new GeneralName(new X509Name("CN=ExampleOrg,ST=JILIN,C=cn"))));
        // Choice 1 is the email form of GeneralName.
        put(t, X509Extensions.SubjectAlternativeName, false,
                names(new GeneralName(new DERIA5String("a@b.cn"), 1)));
        Hashtable mappings = new Hashtable();
        // Maps the issuer-side policy, the key, to the subject-side policy, the value.
        mappings.put("2.16.840.1.113733.1.7.1.1", "2.16.840.1.113733.1.7.1.2");
        put(t, X509Extensions.PolicyMappings, false, new PolicyMappings(mappings));
        // The permitted subtree leaves its minimum unset and caps the maximum at 3. The excluded
        // one has minimum 1 and no maximum.
        put(t, X509Extensions.NameConstraints, false, new NameConstraints(
                new GeneralSubtree(new GeneralName(new X509Name("O=ExampleOrg,C=cn")), null, BigInteger.valueOf(3)),
                new GeneralSubtree(new GeneralName(new X509Name("O=Entrust,C=cn")), BigInteger.ONE, null)));
        put(t, X509Extensions.PolicyConstraints, false,
                new PolicyConstraints(new DERInteger(1), new DERInteger(3)));
        DEREncodableVector v = new DEREncodableVector();
        v.add(new DERPrintableString("sda"));
        put(t, X509Extensions.SubjectDirectoryAttributes, false, new SubjectDirectoryAttributes(
                new Attribute[] { new Attribute(new DERObjectIdentifier("1.2.840.2.1"), new DERSet(v)) }));
        // The resident card and passport numbers are printable strings and the officer card number
        // is UTF8.
        put(t, X509Extensions.JIT_IdentifyCode, false, new JITIdentifyCode(new DERPrintableString("2224"),
                new DERUTF8String("jfj194981"), new DERPrintableString("CN4548")));
        put(t, X509Extensions.JIT_InsuranceNumber, false, new JITInsuranceNumber("BX55667788"));
        put(t, X509Extensions.JIT_OrganizationCode, false, new JITOrganizationCode("OC00512"));
        put(t, X509Extensions.JIT_ICRegistrationNumber, false, new JITICRegistrationNumber("ICRN658658"));
        put(t, X509Extensions.JIT_TaxationNumber, false, new JITTaxationNumeber("TN758758"));
        put(t, X509Extensions.JIT_StationCode, false, new JITStationCode("GA1233455"));
        put(t, X509Extensions.JIT_CasteCode, false, new JITCasteCode("GA458699439"));
        return new X509Extensions(t);
    }

    static SubjectPublicKeyInfo spki(JKey publicKey) throws Exception {
        // Code 2 for an ECC public key and 1 for any other key, the codes that
        // SPKIParser.generateSPKI takes.
        return new SPKIParser().generateSPKI(
                publicKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY ? 2 : 1, publicKey);
    }

    /** Unsigned certificate of subject for keys[0] under the issuer, all fields and extensions set. */
    static X509Cert certificate(JKey[] keys, JKey[] issuer, DERObjectIdentifier sigAlg) throws Exception {
        // keys[0] becomes the subject key and feeds the subject key identifier. issuer[0] only
        // feeds the authority key identifier, since the issuer name is fixed text.
        X509Cert cert = new X509Cert();
        cert.setSerialNumber(new DERInteger(11111111));
        cert.setSignatureAlg(new AlgorithmIdentifier(sigAlg));
        cert.setIssuer(new X509Name("CN=Issuer,O=ExampleOrg,ST=jilin,C=cn"));
        cert.setNotBefore(new Time(NOW));
        cert.setNotAfter(new Time(LATER));
        cert.setSubject(new X509Name("C=cn,O=ExampleOrg,CN=testuser"));
        cert.setIssuerUniqueID(new DERBitString("issuer".getBytes()));
        cert.setSubjectUniqueID(new DERBitString("12345".getBytes()));
        cert.setSubjectPubKeyInfo(spki(keys[0]));
        cert.setExtensions(extensions(spki(issuer[0]), spki(keys[0])));
        return cert;
    }

    public void testGenerateReadBackAndVerify() throws Exception {
        Session session = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(session);
        JKey[] ecc = Fixtures.eccKeyPair(session, JKey.ECC_CURVE_192_V1);
        Object[][] cases = { { rsa, PKCSObjectIdentifiers.sha1WithRSAEncryption },
                { ecc, PKCSObjectIdentifiers.sha1WithECEncryption } };
        for (int i = 0; i < cases.length; i++) {
            JKey[] issuer = (JKey[]) cases[i][0];
            DERObjectIdentifier alg = (DERObjectIdentifier) cases[i][1];
            // The certificate is self-issued: the issuer pair is also the subject pair, and
            // issuer[1] signs.
            byte[] bytes = certificate(issuer, issuer, alg).generateX509Cert(session, issuer[1]);
            X509Cert cert = new X509Cert(bytes);
            assertTrue(Arrays.equals(Parser.writeDERObj2Bytes(spki(issuer[0]).getDERObject()),
                    Parser.writeDERObj2Bytes(cert.getSubjectPublicKeyInfo().getDERObject())));
            // getPublicKeyType gives 1 for RSA and 2 for ECC, which matches the order of the
            // cases.
            assertEquals(i + 1, cert.getPublicKeyType());
            assertEquals(22, new ExtensionsParser(cert).listAllOID().size());
            // Re-encoding the parsed structure must reproduce the signed bytes exactly.
            assertTrue(Arrays.equals(bytes, Parser.writeDERObj2Bytes(cert.getCertStructure().getDERObject())));
            assertTrue(cert.getSignature().length > 0 && cert.getTBSCertificate().length > 0);
            assertTrue(cert.verifyCertSign(session, issuer[0]));
        }
    }

    public void testRsaDigestsKeyMismatchAndUnparsedCertificate() throws Exception {
        Session session = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(session);
        JKey[] ecc = Fixtures.eccKeyPair(session, JKey.ECC_CURVE_192_V1);
        DERObjectIdentifier[] algs = { PKCSObjectIdentifiers.md2WithRSAEncryption,
                PKCSObjectIdentifiers.md5WithRSAEncryption };
        for (int i = 0; i < algs.length; i++) {
            X509Cert cert = new X509Cert(certificate(rsa, rsa, algs[i]).generateX509Cert(session, rsa[1]));
            assertTrue(cert.verifyCertSign(session, rsa[0]));
        }
        String[] failing = { "unsupported type of signature algorithm", "not mactch up", "not mactch up" };
        for (int i = 0; i < failing.length; i++) {
            try {
                if (i == 0) {
                    // rsaEncryption is refused as soon as it is set, before any signing.
                    new X509Cert().setSignatureAlg(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption));
                } else {
                    // Case 1 signs with an ECC algorithm using RSA keys, and case 2 does the
                    // reverse.
                    JKey[] keys = i == 1 ? rsa : ecc;
                    certificate(keys, keys, i == 1 ? PKCSObjectIdentifiers.sha1WithECEncryption
                            : PKCSObjectIdentifiers.sha1WithRSAEncryption).generateX509Cert(session, keys[1]);
                }
                fail();
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().indexOf(failing[i]) >= 0);
            }
        }
        try {
            // Reads a field of a certificate that was never generated or parsed.
            new X509Cert().getSerialNumber();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("please call"));
        }
        try {
            // These three bytes are not a certificate; the constructor must report the failure
            // under its own message.
            new X509Cert(new byte[] { 0x02, 0x01, 0x01 });
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Construct x509cert Failed"));
        }
    }

    /** Reading a certificate file, well-formed or not, leaves no file open. */
    public void testFileReadLeavesNoFileOpen() throws Exception {
        Session session = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(session);
        File good = File.createTempFile("cert", ".cer");
        File bad = File.createTempFile("cert", ".cer");
        good.deleteOnExit();
        bad.deleteOnExit();
        certificate(rsa, rsa, PKCSObjectIdentifiers.sha1WithRSAEncryption).generateX509Cert(session, rsa[1],
                good.getPath());
        // The cast needs a JVM whose operating system bean is the Unix one; on any other JVM it
        // throws ClassCastException.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long before = os.getOpenFileDescriptorCount();
        // Twenty rounds of one good and one failing read. A leak of one descriptor per read would
        // add about 40, well past the limit of 10 below.
        for (int i = 0; i < 20; i++) {
            assertEquals(BigInteger.valueOf(11111111), new X509Cert(good.getPath()).getSerialNumber());
            try {
                // The bad file was created empty and never written, so parsing it fails.
                new X509Cert(bad.getPath());
                fail();
            } catch (Exception e) {
                assertTrue(e.getMessage().startsWith("Construct x509cert Failed"));
            }
        }
        // The check allows a change of under 10, so it fails only when open descriptors grow with
        // the number of reads.
        assertTrue(os.getOpenFileDescriptorCount() - before < 10);
    }
}
