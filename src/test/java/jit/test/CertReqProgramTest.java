/*
 * Builds a PKCS#10 request signed with a fresh RSA key under SHA-1 with RSA, writes it Base64
 * encoded and split over lines to c:/a.txt, then runs CertReqTest.main with standard output
 * captured and requires it to print nothing.
 */
package jit.test;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import jit.Fixtures;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS10Parser;
import jit.asn1parser.pkcs.PKCS10ParserTest;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import jit.util.encoders.Base64;
import junit.framework.TestCase;

/**
 * CertReqTest runs as written on a Base64 request at c:/a.txt. It prints only failures.
 */
public class CertReqProgramTest extends TestCase {

    public void testRuns() throws Exception {
        Session s = Fixtures.session();
        JKey[] keys = Fixtures.rsaKeyPair(s);
        byte[] der = PKCS10ParserTest.request(new PKCS10Parser(s), keys, keys[0],
                PKCSObjectIdentifiers.sha1WithRSAEncryption);
        FileOutputStream out = new FileOutputStream("c:/a.txt");
        out.write(Parser.singleLine2MultiLine(Base64.encode(der)));
        out.close();

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Output is redirected so that any printed failure reaches the assertion, and it is
        // restored in finally so a throwing main does not leave later tests writing into this
        // buffer.
        System.setOut(new PrintStream(printed));
        try {
            CertReqTest.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("", printed.toString());
    }
}
