/*
 * Tests a key file that holds a signing and an encryption private key, each with its certificate,
 * under one password. newJpf writes such a file, and testSavedAndReopened checks it several ways:
 * it reopens the file by path and from raw bytes and compares the keys and certificates, signs and
 * verifies with the stored pair, exports each half as PKCS#12 and reads it back, and expects wrong
 * passwords to be refused. assertReadBack decrypts a loaded PKCS12Parser before it calls any
 * getter.
 */
package jit.util.jitca;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jit.Fixtures;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * The JPF key file.
 */
public class JpfTest extends TestCase {

    /**
     * Certificates count as equal when their DER structures are equal, so two separately parsed
     * copies of one certificate pass.
     */
    static void assertSameCert(X509Cert expected, X509Cert actual) throws Exception {
        assertEquals(expected.getCertStructure().getDERObject(), actual.getCertStructure().getDERObject());
    }

    static void assertReadBack(PKCS12Parser p12, char[] password, JKey key, X509Cert cert) throws Exception {
        p12.decrypt(password);
        // Index 0 of the certificate array is expected to be the certificate that belongs to this
        // private key.
        PrivateKeyEnvelopTest.assertSameKey(key, p12.getPrivateKey());
        assertSameCert(cert, p12.getCertificates()[0]);
    }

    /** A new file holding the two pairs of the given keys; returns its path. */
    public static String newJpf(Session s, String path, String password, JKey[] sign, X509Cert signCert,
            JKey[] enc, X509Cert encCert) throws Exception {
        // Deleting first keeps a file left by an earlier run from reaching open; the boolean
        // result, false when there is no file, is ignored.
        new File(path).delete();
        Jpf jpf = new Jpf(s);
        jpf.open(path, password.toCharArray());
        // Index 1 of each pair is stored, the same entry the test later compares against.
        jpf.setSignPrivKey(sign[1]);
        jpf.setSignCert(signCert);
        jpf.setEncryptPrivKey(enc[1]);
        jpf.setEncryptCert(encCert);
        jpf.save();
        return path;
    }

    public void testSavedAndReopened() throws Exception {
        Session s = Fixtures.session();
        JKey[] sign = Fixtures.rsaKeyPair(s);
        // RSA signs and 192-bit ECC encrypts, so the one file carries two key types.
        JKey[] enc = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        X509Cert signCert = Fixtures.certificate(s, sign, "CN=sign", 1);
        X509Cert encCert = Fixtures.certificate(s, enc, "CN=enc", 2);
        String path = newJpf(s, "jpf-test.jpf", "1234", sign, signCert, enc, encCert);

        Jpf jpf = new Jpf(s);
        jpf.open(path, "1234".toCharArray());
        PrivateKeyEnvelopTest.assertSameKey(sign[1], jpf.getSignPrivKey());
        PrivateKeyEnvelopTest.assertSameKey(enc[1], jpf.getEncryptPrivKey());
        assertSameCert(signCert, jpf.getSignCert());
        assertSameCert(encCert, jpf.getEncryptCert());
        Mechanism m = new Mechanism(Mechanism.JIT_CKM_SHA1_RSA_PKCS);
        byte[] data = "signed".getBytes();
        // The verifying key comes from the certificate read back, not from the fixture pair, so
        // this passes only if the stored certificate matches the stored private key.
        JKey certKey = new SPKIParser().getPublicKey(jpf.getSignCert().getSubjectPublicKeyInfo());
        assertTrue(s.verifySign(m, certKey, data, s.sign(m, jpf.getSignPrivKey(), data)));

        FileOutputStream out = new FileOutputStream("jpf-test-sign.pfx");
        // The export is passed null, yet it is read back below with "1234", so null yields a PFX
        // under the file's own password.
        out.write(Parser.writeDERObj2Bytes(jpf.getSignPfx(null).getDERObject()));
        out.close();
        PKCS12Parser p12 = new PKCS12Parser();
        p12.load("jpf-test-sign.pfx");
        assertReadBack(p12, "1234".toCharArray(), sign[1], signCert);
        // This export stays in memory and is sealed under a different password, "other", which the
        // read-back must then use.
        p12.load(jpf.getEncryptPfx("other".toCharArray()));
        assertReadBack(p12, "other".toCharArray(), enc[1], encCert);

        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        in.read(bytes);
        in.close();
        jpf = new Jpf(s);
        // Opening from the bytes of the saved file must give the same sign key as opening by path.
        jpf.open(bytes, "1234".toCharArray());
        PrivateKeyEnvelopTest.assertSameKey(sign[1], jpf.getSignPrivKey());
        try {
            new Jpf(s).open(path, "4321".toCharArray());
            fail("wrong password");
        } catch (Exception expected) {
        }
        try {
            new Jpf(s).open(bytes, "12345".toCharArray());
            fail("wrong password");
        } catch (Exception expected) {
        }
    }
}
