package jit.asn1parser.pkcs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import jit.Fixtures;
import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1parser.Parser;
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * .pfx files written and read by PKCS12Parser, and files made by another tool.
 */
public class PKCS12ParserTest extends TestCase {

    private static final byte[] DATA = "signed through a pfx".getBytes();

    private static byte[] der(X509Cert cert) throws Exception {
        return Parser.writeDERObj2Bytes(cert.getCertStructure().getDERObject());
    }

    private static void assertHolds(PKCS12Parser p, JKey key, X509Cert cert) throws Exception {
        assertEquals(key.getKeyType(), p.getPrivateKey().getKeyType());
        assertTrue(Arrays.equals(key.getKey(), p.getPrivateKey().getKey()));
        assertEquals(1, p.getCertificates().length);
        assertTrue(Arrays.equals(der(cert), der(p.getCertificates()[0])));
    }

    public void testWriteAndReadRsaAndEcc() throws Exception {
        Session s = Fixtures.session();
        JKey[][] pairs = {Fixtures.rsaKeyPair(s), Fixtures.eccKeyPair(s, JKey.ECC_CURVE_239_V1)};
        char[] pw = "pfx password".toCharArray();
        for (int i = 0; i < pairs.length; i++) {
            X509Cert cert = Fixtures.certificate(s, pairs[i], "C=CN,O=Example,CN=Holder", 16 + i);
            PKCS12Parser p = new PKCS12Parser();
            p.generatePfxFile(pairs[i][1], cert, pw, "holder.pfx");
            p.load("holder.pfx");
            Pfx fromFile = p.getPfx();
            p.decrypt(pw);
            assertHolds(p, pairs[i][1], cert);

            p.load(p.generatePfx(pairs[i][1], cert, pw));
            p.decrypt(pw);
            assertHolds(p, pairs[i][1], cert);

            p.load(fromFile);
            try {
                p.decrypt("pfx passwore".toCharArray());
                fail("wrong password accepted");
            } catch (Exception expected) {
            }
            assertNull(p.getPrivateKey());
        }
    }

    /** Copies a .pfx made by another tool to the working folder. */
    public static String copy(String name, String path) throws Exception {
        Files.copy(PKCS12ParserTest.class.getResourceAsStream(name), Paths.get(path),
                StandardCopyOption.REPLACE_EXISTING);
        return path;
    }

    /**
     * Made with OpenSSL 3.0, password 1, from one key and self-signed certificate:
     * openssl req -x509 -newkey rsa:1024 -nodes -keyout key.pem -out cert.pem -subj "/C=CN/O=Example/CN=Other Tool" -days 3650 -sha1
     * openssl pkcs12 -export -legacy -in cert.pem -inkey key.pem -passout pass:1 -out legacy.pfx
     * (key: 3-key 3DES, certificate: 40-bit RC2).
     */
    public void testFileOfAnotherTool() throws Exception {
        Session s = Fixtures.session();
        Mechanism sha1Rsa = new Mechanism(Mechanism.JIT_CKM_SHA1_RSA_PKCS);
        PKCS12Parser p = new PKCS12Parser();
        p.load(copy("legacy.pfx", "legacy.pfx"));
        p.decrypt("1".toCharArray());
        assertEquals(1, p.getCertificates().length);
        JKey pub = new SPKIParser().getPublicKey(p.getCertificates()[0].getSubjectPublicKeyInfo());
        byte[] sig = s.sign(sha1Rsa, p.getPrivateKey(), DATA);
        assertTrue(s.verifySign(sha1Rsa, pub, DATA, sig));
    }
}
