/*
 * Writes two certificates, one RSA and one ECC, into a P7B in memory and as a file in the working
 * directory. It then parses them back from the ContentInfo, the file name and an open stream. Each
 * path must return both certificates in their original order with identical DER.
 */
package jit.asn1parser.pkcs.pkcs7;

import java.io.FileInputStream;
import java.util.Arrays;

import jit.Fixtures;
import jit.asn1parser.Parser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * A P7B with two certificates, written to a file and parsed back from the ContentInfo, the
 * file and a stream.
 */
public class P7BParserTest extends TestCase {

    private static byte[] der(X509Cert cert) throws Exception {
        return Parser.writeDERObj2Bytes(cert.getCertStructure().getDERObject());
    }

    public void testP7b() throws Exception {
        Session s = Fixtures.session();
        X509Cert[] certs = { Fixtures.certificate(s, Fixtures.rsaKeyPair(s), "C=CN,O=Test,CN=One", 1),
                Fixtures.certificate(s, Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1), "C=CN,O=Test,CN=Two", 2) };
        P7BParser p = new P7BParser();
        p.generateP7bFile(certs, "two.p7b");
        X509Cert[][] read = { p.parseP7b(p.generateP7b(certs)), p.parseP7b("two.p7b"),
                p.parseP7b(new FileInputStream("two.p7b")) };
        for (int i = 0; i < read.length; i++) {
            assertEquals(2, read[i].length);
            for (int c = 0; c < 2; c++) {
                assertTrue(Arrays.equals(der(certs[c]), der(read[i][c])));
            }
        }
    }
}
