/*
 * Builds CRLs with CRLEntryGenerator and X509CRL, signs them under RSA and ECC keys, and checks
 * that entries, extensions, revocation lookup and signature verification survive a parse of the
 * signed bytes. The static crl builder returns an unsigned CRL that the tests pass through
 * generateCRL and reparse before reading. ExtensionsParserTest also uses this builder, so the
 * extension values set here are asserted there. Further tests cover a CRL without entries and the
 * messages for a mismatched key, a non-signature algorithm, an empty entry generator and a CRL
 * that was never generated.
 */
package jit.asn1parser.x509;

import java.math.BigInteger;
import java.util.Hashtable;

import jit.Fixtures;
import jit.asn1.*;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.x509.*;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

public class X509CRLTest extends TestCase {

    /**
     * The hold instruction code stored in entry 0; ExtensionsParserTest compares it with equals.
     */
    static final DERObjectIdentifier HOLD = new DERObjectIdentifier("1.2.840.10040.2.2");

    /** Unsigned CRL revoking serials 111111 (with entry extensions) and 22222. */
    static X509CRL crl(DERObjectIdentifier sigAlg) throws Exception {
        // One generator makes both entries. The first gets serial 111111, the revocation date and
        // four entry extensions; for the second only the serial and the extensions are changed.
        CRLEntryGenerator gen = new CRLEntryGenerator();
        gen.setUserCertificate(new DERInteger(111111));
        gen.setRevocationDate(new Time(X509CertTest.NOW));
        Hashtable t = new Hashtable();
        X509CertTest.put(t, X509Extensions.ReasonCode, false, new CRLReason(CRLReason.KEY_COMPROMISE));
        X509CertTest.put(t, X509Extensions.InstructionCode, false, HOLD);
        X509CertTest.put(t, X509Extensions.InvalidityDate, false, new DERGeneralizedTime(X509CertTest.NOW));
        // The certificate issuer is the one critical entry extension, which ExtensionsParserTest
        // expects as the only critical name.
        X509CertTest.put(t, X509Extensions.CertificateIssuer, true,
                X509CertTest.names(new GeneralName(new X509Name("CN=CA,C=cn"))));
        gen.setCrlEntryExtensions(new X509Extensions(t));
        CRLEntry first = gen.generateCRLEntry();
        gen.setUserCertificate(new DERInteger(22222));
        // The second entry must carry no extensions at all; the tests below expect
        // entries[1].getExtensions() to be null.
        gen.setCrlEntryExtensions(null);
        X509CRL crl = new X509CRL();
        crl.setCRLEntries(new CRLEntry[] { first, gen.generateCRLEntry() });
        crl.setSignatureAlg(new AlgorithmIdentifier(sigAlg));
        crl.setIssuer(new X509Name("C=CN,CN=TESTISSUER"));
        crl.setThisUpdate(X509CertTest.NOW);
        crl.setNextUpdate(X509CertTest.LATER);
        t = new Hashtable();
        X509CertTest.put(t, X509Extensions.CRLNumber, false, new CRLNumber(BigInteger.valueOf(5)));
        // The delta indicator and the issuing distribution point are critical and the CRL number
        // is not, which gives two critical names.
        X509CertTest.put(t, X509Extensions.DeltaCRLIndicator, true, new CRLNumber(BigInteger.valueOf(4)));
        // A sequence holding an implicitly tagged [1] boolean true, the onlyContainsUserCerts
        // field of an issuing distribution point.
        X509CertTest.put(t, X509Extensions.IssuingDistributionPoint, true,
                new DERSequence(new DERTaggedObject(false, 1, new DERBoolean(true))));
        crl.setExtensions(new X509Extensions(t));
        return crl;
    }

    /**
     * Wraps the shared fixture with a fixed subject; the revocation tests vary only the serial.
     */
    static X509Cert certificate(Session session, JKey[] keys, long serial) throws Exception {
        return Fixtures.certificate(session, keys, "CN=user,C=cn", serial);
    }

    public void testGenerateReadBackRevokedAndVerify() throws Exception {
        Session session = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(session);
        JKey[] ecc = Fixtures.eccKeyPair(session, JKey.ECC_CURVE_256_V1);
        JKey[][] issuers = { rsa, ecc };
        DERObjectIdentifier[] algs = { PKCSObjectIdentifiers.sha1WithRSAEncryption,
                PKCSObjectIdentifiers.sha1WithECEncryption };
        for (int i = 0; i < issuers.length; i++) {
            // Each CRL is signed with the issuer's private key at index 1, reparsed, and then
            // verified with the public key at index 0.
            X509CRL crl = new X509CRL(crl(algs[i]).generateCRL(session, issuers[i][1]));
            CRLEntry[] entries = crl.getRevokedCertificates();
            assertEquals(4, new ExtensionsParser(entries[0]).listAllOID().size());
            assertNull(entries[1].getExtensions());
            assertEquals(3, new ExtensionsParser(crl).listAllOID().size());
            assertTrue(crl.getSignature().length > 0 && crl.getTBSCertList().length > 0);
            // Serial 22222 is the second entry, the one without extensions; 33333 is in neither
            // entry.
            assertTrue(crl.isRevoked(certificate(session, rsa, 22222)));
            assertFalse(crl.isRevoked(certificate(session, rsa, 33333)));
            assertTrue(crl.verifyCRLSign(session, issuers[i][0]));
        }
    }

    public void testEntriesThroughCertificateListAndCrlWithoutEntries() throws Exception {
        Session session = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(session);
        X509CRL crl = new X509CRL(crl(PKCSObjectIdentifiers.sha1WithRSAEncryption).generateCRL(session, rsa[1]));
        CRLEntry[] entries = crl.getCertificateList().getRevokedCertificates();
        assertEquals(22222, entries[1].getUserCertificate().getValue().intValue());
        // A CRL with no entries, no next update and no extensions must still sign, parse and
        // verify, and it must report a zero-length entry array rather than null.
        X509CRL empty = new X509CRL();
        empty.setSignatureAlg(new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption));
        empty.setIssuer(new X509Name("C=CN,CN=TESTISSUER"));
        empty.setThisUpdate(X509CertTest.NOW);
        empty = new X509CRL(empty.generateCRL(session, rsa[1]));
        assertEquals(0, empty.getRevokedCertificates().length);
        assertFalse(empty.isRevoked(certificate(session, rsa, 22222)));
        assertTrue(empty.verifyCRLSign(session, rsa[0]));
    }

    public void testDigestsKeyMismatchAndMissingFields() throws Exception {
        Session session = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(session);
        JKey[] ecc = Fixtures.eccKeyPair(session, JKey.ECC_CURVE_192_V1);
        assertTrue(new X509CRL(crl(PKCSObjectIdentifiers.md5WithRSAEncryption).generateCRL(session, rsa[1]))
                .verifyCRLSign(session, rsa[0]));
        assertTrue(new X509CRL(crl(PKCSObjectIdentifiers.md2WithRSAEncryption).generateCRL(session, rsa[1]))
                .verifyCRLSign(session, rsa[0]));
        // These substrings are matched against each case's message with indexOf. The message is
        // also the assertion text, so a mismatch shows what was thrown.
        String[] failing = { "not mactch up", "not mactch up", "unsupported type of signature algorithm",
                "must be set", "please call" };
        for (int i = 0; i < failing.length; i++) {
            try {
                switch (i) {
                // Cases 0 and 1 pair a signature algorithm with a key of the other family. Case 2
                // fails inside crl(), which sets rsaEncryption, an encryption OID rather than a
                // signature algorithm.
                case 0: crl(PKCSObjectIdentifiers.sha1WithECEncryption).generateCRL(session, rsa[1]); break;
                case 1: crl(PKCSObjectIdentifiers.sha1WithRSAEncryption).generateCRL(session, ecc[1]); break;
                case 2: crl(PKCSObjectIdentifiers.rsaEncryption); break;
                // Case 3 is an entry generator with nothing set; the default case reads entries
                // from a CRL that was never generated or parsed.
                case 3: new CRLEntryGenerator().generateCRLEntry(); break;
                default: new X509CRL().getRevokedCertificates();
                }
                // fail() throws AssertionFailedError, an Error, so the catch of Exception below
                // cannot hide a case that threw nothing.
                fail();
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().indexOf(failing[i]) >= 0);
            }
        }
    }
}
