/*
 * Creates the three input files PrvKeyEnvTest reads, then runs it with standard output captured.
 * One RSA pair seals the private key of a second pair under triple DES, and a certificate for the
 * second pair is written Base64 encoded. The test passes only if the printed output ends with the
 * expected algorithm line followed by HELLO.
 */
package jit.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import jit.Fixtures;
import jit.asn1parser.Parser;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import jit.util.encoders.Base64;
import jit.util.jitca.PrivateKeyEnvelop;
import jit.util.jitca.PrivateKeyEnvelopTest;
import junit.framework.TestCase;

/**
 * PrvKeyEnvTest runs as written on c:/jin/TempPrivateKey.txt (the sealing RSA private
 * key), c:/jin/PrvKeyEnv.txt (an envelope of the encryption key) and c:/jin/encryptCertPem.cer
 * (Base64 certificate of the encryption key); it prints HELLO last.
 */
public class PrvKeyEnvProgramTest extends TestCase {

    public static void write(String path, byte[] data) throws Exception {
        // Missing parent directories are created first, so the fixed paths under c:/jin work on an
        // empty drive.
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(data);
        out.close();
    }

    public void testRuns() throws Exception {
        Session s = Fixtures.session();
        JKey[] tmp = Fixtures.rsaKeyPair(s);
        JKey[] enc = Fixtures.rsaKeyPair(s);
        // The sealing private key is written as the raw bytes getKey returns, not Base64 encoded,
        // unlike the certificate below.
        write("c:/jin/TempPrivateKey.txt", tmp[1].getKey());
        // The envelope holds enc[1], sealed with the tmp pair under triple DES, so only tmp's
        // private key written above can open it.
        write("c:/jin/PrvKeyEnv.txt", PrivateKeyEnvelopTest.seal(s, tmp, PrivateKeyEnvelop.DES3_ALG, enc[1]));
        byte[] cert = Parser.writeDERObj2Bytes(Fixtures.certificate(s, enc, "CN=enc", 5)
                .getCertStructure().getDERObject());
        write("c:/jin/encryptCertPem.cer", Parser.singleLine2MultiLine(Base64.encode(cert)));

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed));
        try {
            PrvKeyEnvTest.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // Only the last two lines are fixed, so earlier diagnostic output from the program does
        // not affect the result.
        assertTrue(printed.toString(), printed.toString().endsWith("[ALG ID]306\nHELLO\n"));
    }
}
