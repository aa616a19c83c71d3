package jit.testsuit;

import java.io.File;
import java.io.FileOutputStream;

import jit.Fixtures;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.pkcs.pkcs7.P7BParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestSuite;
import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Jobs 17-22, 29: the five PKCS#7 testsuit classes run as written on the files they name under
 * c:/testData (RSA: testuser, recipient, sampleuser, sample.cer; ECC: eccpfx/ecc.cer, my.cer).
 */
public class PKCS7SuitesTest extends TestCase {

    /** Writes cert to c:/testData/cerName and, when pfxName is given, a .pfx with key and cert. */
    static void write(X509Cert cert, JKey key, String pfxName, String password, String cerName)
            throws Exception {
        FileOutputStream out = new FileOutputStream("c:/testData/" + cerName);
        out.write(Parser.writeDERObj2Bytes(cert.getCertStructure().getDERObject()));
        out.close();
        if (pfxName != null) {
            new PKCS12Parser().generatePfxFile(key, cert, password.toCharArray(), "c:/testData/" + pfxName);
        }
    }

    public void testSuitesRun() throws Exception {
        Session s = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(s);
        JKey[] ecc = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        X509Cert rsaCert = Fixtures.certificate(s, rsa, "C=CN,O=Example,CN=User", 101);
        X509Cert eccCert = Fixtures.certificate(s, ecc, "C=CN,O=Example,CN=ECC User", 102);
        new File("c:/testData").mkdirs();
        write(rsaCert, rsa[1], "testuser.pfx", "1", "testuser.cer");
        write(rsaCert, rsa[1], "recipient.pfx", "1", "recipient.cer");
        write(rsaCert, rsa[1], "sampleuser.pfx", "1", "sampleuser.cer");
        write(eccCert, ecc[1], "eccpfx.pfx", "1111", "ecc.cer");
        write(rsaCert, null, null, null, "sample.cer");
        write(eccCert, null, null, null, "my.cer");
        new P7BParser().generateP7bFile(new X509Cert[] { rsaCert, eccCert }, "c:/testData/1.p7b");

        // the decode tests read the files the generate tests write
        String[] generate = { "testGenerateEnvelopedData_DES", "testGenerateEnvelopedData_3DES",
                "testGenerateEnvelopedData_RC2" };
        for (int i = 0; i < generate.length; i++) {
            assertTrue(TestRunner.run(new TestEnvelopedDataParser(generate[i])).wasSuccessful());
        }
        Class[] suites = { TestSignedDataParser.class, TestEnvelopedDataParser.class,
                TestSigAndEnvelopParser.class, TestEncryptedDataParser.class, TestP7BParser.class };
        for (int i = 0; i < suites.length; i++) {
            assertTrue(suites[i].getName(), TestRunner.run(new TestSuite(suites[i])).wasSuccessful());
        }
    }
}
