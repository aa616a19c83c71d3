/*
 * Writes every input file the AllTests suite reads under c:/testData, then runs the suite and
 * requires it to succeed with more than 80 tests. One RSA pair and one ECC pair with their
 * certificates supply most files: DER certificates, PKCS#12 files, a P7B chain and Base64
 * private-key envelopes next to the keys that open them. The PKCS#10 requests use a separate ECC
 * pair on the 160-bit curve, and sample.pfx is copied from a stored legacy file. The
 * enveloped-data generate tests run before the suite because its decode tests read what they
 * write.
 */
package jit.testsuit;

import java.io.File;
import java.io.FileOutputStream;

import jit.Fixtures;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS10Parser;
import jit.asn1parser.pkcs.PKCS10ParserTest;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.pkcs.PKCS12ParserTest;
import jit.asn1parser.pkcs.pkcs7.P7BParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import jit.test.PrvKeyEnvProgramTest;
import jit.util.encoders.Base64;
import jit.util.jitca.JpfTest;
import jit.util.jitca.PrivateKeyEnvelop;
import jit.util.jitca.PrivateKeyEnvelopTest;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.textui.TestRunner;

/**
 * The suite AllTests runs as written, on the files its classes name under
 * c:/testData: PKCS#7 (RSA testuser, recipient, sampleuser, sample.cer; ECC eccpfx.pfx/ecc.cer,
 * my.cer; 1.p7b), PKCS#10 requests (rsacertr.txt, ecccertr.txt), PKCS#12 (sample.pfx), private-key
 * envelopes with the keys that open them (env.txt/prvKey.txt RSA, ECCPrivateKeyEnvelop.txt/
 * ECCPrivateKey.txt ECC) and a JPF file (connector.jpf, password 11111111).
 */
public class AllTestsTest extends TestCase {

    /** Writes cert to c:/testData/cerName and, when pfxName is given, a .pfx with key and cert. */
    private static void write(X509Cert cert, JKey key, String pfxName, String password, String cerName)
            throws Exception {
        // The certificate is always written as plain DER, whether or not a PKCS#12 file is also
        // made.
        FileOutputStream out = new FileOutputStream("c:/testData/" + cerName);
        out.write(Parser.writeDERObj2Bytes(cert.getCertStructure().getDERObject()));
        out.close();
        // With pfxName null, key and password are never read, so callers may pass null for both.
        if (pfxName != null) {
            new PKCS12Parser().generatePfxFile(key, cert, password.toCharArray(), "c:/testData/" + pfxName);
        }
    }

    public void testAllTestsRun() throws Exception {
        Session s = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(s);
        JKey[] ecc = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        X509Cert rsaCert = Fixtures.certificate(s, rsa, "C=CN,O=Example,CN=User", 101);
        X509Cert eccCert = Fixtures.certificate(s, ecc, "C=CN,O=Example,CN=ECC User", 102);
        new File("c:/testData").mkdirs();
        write(rsaCert, rsa[1], "testuser.pfx", "1", "testuser.cer");
        write(rsaCert, rsa[1], "recipient.pfx", "1", "recipient.cer");
        write(rsaCert, rsa[1], "sampleuser.pfx", "1", "sampleuser.cer");
        // The ECC PKCS#12 file uses the password "1111"; the RSA ones use "1".
        write(eccCert, ecc[1], "eccpfx.pfx", "1111", "ecc.cer");
        write(rsaCert, null, null, null, "sample.cer");
        write(eccCert, null, null, null, "my.cer");
        // The P7B holds both certificates in the order RSA, then ECC.
        new P7BParser().generateP7bFile(new X509Cert[] { rsaCert, eccCert }, "c:/testData/1.p7b");

        PKCS10Parser p10 = new PKCS10Parser(s);
        // A separate pair on the 160-bit curve signs the ECC request, not the 192-bit pair used
        // for the certificates.
        JKey[] ecc160 = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_160_V1);
        // These requests are plain Base64 on one line, without the line splitting
        // CertReqProgramTest applies.
        PrvKeyEnvProgramTest.write("c:/testData/rsacertr.txt", Base64.encode(PKCS10ParserTest.request(p10,
                rsa, rsa[0], PKCSObjectIdentifiers.sha1WithRSAEncryption)));
        PrvKeyEnvProgramTest.write("c:/testData/ecccertr.txt", Base64.encode(PKCS10ParserTest.request(p10,
                ecc160, ecc160[0], PKCSObjectIdentifiers.sha1WithECEncryption)));

        // sample.pfx is copied from a stored file rather than generated, so the suite also reads a
        // PKCS#12 file this library did not write.
        PKCS12ParserTest.copy("legacy.pfx", "c:/testData/sample.pfx");

        // env.txt seals the private key of a throwaway pair with the rsa pair under RC2;
        // prvKey.txt holds rsa's private key, which opens it.
        PrvKeyEnvProgramTest.write("c:/testData/env.txt", Base64.encode(
                PrivateKeyEnvelopTest.seal(s, rsa, PrivateKeyEnvelop.RC2_ALG, Fixtures.rsaKeyPair(s)[1])));
        PrvKeyEnvProgramTest.write("c:/testData/prvKey.txt", Base64.encode(rsa[1].getKey()));
        // The ECC envelope seals ecc's own private key under DES with the same pair, and
        // ECCPrivateKey.txt holds that key.
        PrvKeyEnvProgramTest.write("c:/testData/ECCPrivateKeyEnvelop.txt", Base64.encode(
                PrivateKeyEnvelopTest.seal(s, ecc, PrivateKeyEnvelop.DES_ALG, ecc[1])));
        PrvKeyEnvProgramTest.write("c:/testData/ECCPrivateKey.txt", Base64.encode(ecc[1].getKey()));
        // The JPF file takes the RSA pair with a signing certificate and the ECC pair with an
        // encryption certificate, under the password 11111111.
        JpfTest.newJpf(s, "c:/testData/connector.jpf", "11111111", rsa,
                Fixtures.certificate(s, rsa, "CN=sign", 1), ecc, Fixtures.certificate(s, ecc, "CN=enc", 2));
        // Removed so that c:/myjpf.jpf does not exist when the suite starts.
        new File("c:/myjpf.jpf").delete();

        // the decode tests of TestEnvelopedDataParser read the files its generate tests write
        String[] generate = { "testGenerateEnvelopedData_DES", "testGenerateEnvelopedData_3DES",
                "testGenerateEnvelopedData_RC2" };
        for (int i = 0; i < generate.length; i++) {
            assertTrue(TestRunner.run(new TestEnvelopedDataParser(generate[i])).wasSuccessful());
        }
        TestResult result = TestRunner.run(AllTests.suite());
        assertTrue(result.wasSuccessful());
        // The minimum count makes the test fail if the suite runs far fewer tests than expected,
        // even though every test that did run passed.
        assertTrue(result.runCount() > 80);
    }
}
