/*
 * Builds PKCS#7 SignedAndEnvelopedData with SigAndEnvelopParser, where one party signs and the
 * other receives, and decodes it after a ContentInfo round trip. The plain form is made from the
 * signer's .pfx. The _extendC form is made from either a .pfx or a certificate plus private key,
 * and either can decode it. The second test shows that its signature covers the encrypted content.
 */
package jit.asn1parser.pkcs.pkcs7;

import java.util.Arrays;

import jit.Fixtures;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1.pkcs.pkcs7.SignedAndEnvelopedData;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * SignedAndEnvelopedData, plain and _extendC, RSA signer to ECC recipient and back.
 */
public class SigAndEnvelopParserTest extends TestCase {

    static final byte[] DATA = SignedDataParserTest.DATA;
    static final char[] PWD = SignedDataParserTest.PWD;

    private SigAndEnvelopParser p;

    /** Encodes se as a ContentInfo and reads it back, with one byte of the encoded form flipped at index flip (-1: none). */
    private SignedAndEnvelopedData roundTrip(SignedAndEnvelopedData se, int flip) throws Exception {
        // flip is a byte index into the encoding; the bit is flipped before parsing, so the
        // decoded object carries the change.
        byte[] der = SignedDataParserTest.der(p.generateSigAndEnvelopContent(se));
        if (flip >= 0) {
            der[flip] ^= 1;
        }
        return p.getSigAndEnvelopFromContentInfo(SignedDataParserTest.parse(der));
    }

    public void testSigAndEnvelop() throws Exception {
        Session s = Fixtures.session();
        p = new SigAndEnvelopParser(s);
        JKey[][] keys = { Fixtures.rsaKeyPair(s), Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1) };
        X509Cert[] certs = new X509Cert[2];
        Pfx[] pfx = new Pfx[2];
        for (int k = 0; k < 2; k++) {
            certs[k] = Fixtures.certificate(s, keys[k], "C=CN,O=Test,CN=Party " + k, 30 + k);
            pfx[k] = SignedDataParserTest.pfx(keys[k], certs[k]);
        }
        // sg selects the signer and rc = 1 - sg the recipient: first the RSA party signs for the
        // ECC party, then the reverse.
        for (int sg = 0; sg < 2; sg++) {
            int rc = 1 - sg;
            SignedAndEnvelopedData plain = roundTrip(p.generateSigAndEnvelop(PKCSObjectIdentifiers.data, DATA,
                    certs[rc], pfx[sg], PWD), -1);
            // Decoding needs the recipient's .pfx and password to decrypt and the signer's
            // certificate to verify.
            assertTrue(Arrays.equals(DATA, p.decodeSigAndEnvelop(plain, pfx[rc], PWD, certs[sg])));
            SignedAndEnvelopedData[] extC = {
                    p.generateSigAndEnvelop_extendC(PKCSObjectIdentifiers.data, DATA, certs[rc], pfx[sg], PWD),
                    p.generateSigAndEnvelop_extendC(PKCSObjectIdentifiers.data, DATA, certs[rc], certs[sg],
                            keys[sg][1]) };
            for (int i = 0; i < 2; i++) {
                SignedAndEnvelopedData se = roundTrip(extC[i], -1);
                assertTrue(Arrays.equals(DATA, p.decodeSigAndEnvelop_extendC(se, pfx[rc], PWD, certs[sg])));
                // The same decoded object also opens with the recipient's certificate and private
                // key instead of the .pfx.
                assertTrue(Arrays.equals(DATA, p.decodeSigAndEnvelop_extendC(se, certs[rc], keys[rc][1], certs[sg])));
            }
            // the signer is checked by issuer and serial number
            try {
                // certs[rc] is the recipient's certificate, whose serial number differs from the
                // signer's, so the exact refusal message is expected.
                p.decodeSigAndEnvelop(plain, pfx[rc], PWD, certs[rc]);
                fail();
            } catch (Exception e) {
                assertEquals("the IssuerAndSerialNumber of Signer Cert is not suitable.", e.getMessage());
            }
        }
    }

    /** A changed byte of the encrypted content fails the signature (_extendC signs the ciphertext). */
    public void testTamperedContentRefused() throws Exception {
        Session s = Fixtures.session();
        p = new SigAndEnvelopParser(s);
        JKey[] keys = Fixtures.rsaKeyPair(s);
        X509Cert cert = Fixtures.certificate(s, keys, "C=CN,O=Test,CN=Party", 1);
        SignedAndEnvelopedData se = p.generateSigAndEnvelop_extendC(PKCSObjectIdentifiers.data, DATA, cert, cert,
                keys[1]);
        byte[] content = se.getEncryptedContentInfo().getEncryptedContent().getOctets();
        // Latin-1 maps bytes to chars one to one, so indexOf gives the byte offset of the
        // ciphertext in the encoding, and roundTrip flips a bit of its first byte.
        int at = new String(SignedDataParserTest.der(p.generateSigAndEnvelopContent(se)), "ISO-8859-1")
                .indexOf(new String(content, "ISO-8859-1"));
        try {
            p.decodeSigAndEnvelop_extendC(roundTrip(se, at), cert, keys[1], cert);
            fail();
        } catch (Exception e) {
            assertEquals("signature is not verified", e.getMessage());
        }
    }
}
