package jit.testsuit;

import java.io.File;

import jit.Fixtures;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import jit.test.PrvKeyEnvProgramTest;
import jit.util.encoders.Base64;
import jit.util.jitca.JpfTest;
import jit.util.jitca.PrivateKeyEnvelop;
import jit.util.jitca.PrivateKeyEnvelopTest;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Job 29: TestPrivateKeyEnvelop runs as written on Base64 envelopes and the Base64 DER private
 * keys that open them at c:/testData/env.txt, prvKey.txt (RSA) and ECCPrivateKeyEnvelop.txt,
 * ECCPrivateKey.txt (ECC), and TestJpf on c:/testData/connector.jpf (password 11111111) holding
 * both pairs.
 */
public class JitcaSuitesTest extends TestCase {

    public void testSuitesRun() throws Exception {
        Session s = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(s);
        JKey[] ecc = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        PrvKeyEnvProgramTest.write("c:/testData/env.txt", Base64.encode(
                PrivateKeyEnvelopTest.seal(s, rsa, PrivateKeyEnvelop.RC2_ALG, Fixtures.rsaKeyPair(s)[1])));
        PrvKeyEnvProgramTest.write("c:/testData/prvKey.txt", Base64.encode(rsa[1].getKey()));
        PrvKeyEnvProgramTest.write("c:/testData/ECCPrivateKeyEnvelop.txt", Base64.encode(
                PrivateKeyEnvelopTest.seal(s, ecc, PrivateKeyEnvelop.DES_ALG, ecc[1])));
        PrvKeyEnvProgramTest.write("c:/testData/ECCPrivateKey.txt", Base64.encode(ecc[1].getKey()));

        JpfTest.newJpf(s, "c:/testData/connector.jpf", "11111111", rsa,
                Fixtures.certificate(s, rsa, "CN=sign", 1), ecc, Fixtures.certificate(s, ecc, "CN=enc", 2));
        new File("c:/myjpf.jpf").delete();

        assertTrue(TestRunner.run(new TestSuite(TestPrivateKeyEnvelop.class)).wasSuccessful());
        assertTrue(TestRunner.run(new TestSuite(TestJpf.class)).wasSuccessful());
    }
}
