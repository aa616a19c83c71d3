package jit.testsuit;

import java.io.File;
import java.io.FileOutputStream;

import jit.Fixtures;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1parser.pkcs.PKCS10Parser;
import jit.asn1parser.pkcs.PKCS10ParserTest;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import jit.util.encoders.Base64;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Job 29: TestPKCS8Parser and TestPKCS10Parser run as written; the latter reads Base64 requests
 * at c:/testData/rsacertr.txt and c:/testData/ecccertr.txt.
 */
public class PKCSParserSuitesTest extends TestCase {

    private static void write(String path, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        out.write(data);
        out.close();
    }

    public void testSuitesRun() throws Exception {
        Session s = Fixtures.session();
        PKCS10Parser p = new PKCS10Parser(s);
        JKey[] rsa = Fixtures.rsaKeyPair(s);
        JKey[] ecc = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_160_V1);
        new File("c:/testData").mkdirs();
        write("c:/testData/rsacertr.txt", Base64.encode(PKCS10ParserTest.request(p, rsa, rsa[0],
                PKCSObjectIdentifiers.sha1WithRSAEncryption)));
        write("c:/testData/ecccertr.txt", Base64.encode(PKCS10ParserTest.request(p, ecc, ecc[0],
                PKCSObjectIdentifiers.sha1WithECEncryption)));

        assertTrue(TestRunner.run(new TestSuite(TestPKCS8Parser.class)).wasSuccessful());
        assertTrue(TestRunner.run(new TestSuite(TestPKCS10Parser.class)).wasSuccessful());
    }
}
