/*
 * Prepares the inputs TestSigAndEnvData reads: a PKCS#12 file holding an RSA key with its
 * certificate, the same certificate alone and a small data file. It then runs the program with
 * standard output captured and requires the printed text, trimmed, to be exactly "true".
 */
package jit.test;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import jit.Fixtures;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * TestSigAndEnvData runs as written on c:/user.pfx (password "1", RSA), c:/user.cer and
 * c:/1.txt; it prints "true" when the message it built decodes and verifies.
 */
public class SigAndEnvDataProgramTest extends TestCase {

    public void testRuns() throws Exception {
        Session s = Fixtures.session();
        JKey[] keys = Fixtures.rsaKeyPair(s);
        X509Cert cert = Fixtures.certificate(s, keys, "C=CN,O=Example,CN=User", 7);
        // The password "1" must match the one the program uses to open c:/user.pfx.
        new PKCS12Parser().generatePfxFile(keys[1], cert, "1".toCharArray(), "c:/user.pfx");
        FileOutputStream out = new FileOutputStream("c:/user.cer");
        // c:/user.cer holds plain DER, unlike the Base64 files other program tests write.
        out.write(Parser.writeDERObj2Bytes(cert.getCertStructure().getDERObject()));
        out.close();
        out = new FileOutputStream("c:/1.txt");
        out.write("signed and enveloped".getBytes());
        out.close();

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The stream flushes on each println, so everything printed is in the buffer when the
        // assertion reads it.
        System.setOut(new PrintStream(printed, true));
        try {
            TestSigAndEnvData.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // trim drops the line terminator, so the check does not depend on the platform's line
        // separator.
        assertEquals("true", printed.toString().trim());
    }
}
