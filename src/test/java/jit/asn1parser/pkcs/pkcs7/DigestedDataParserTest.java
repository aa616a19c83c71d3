/*
 * Builds PKCS#7 DigestedData with DigestedDataParser, wraps it in a ContentInfo, encodes and
 * parses it with SignedDataParserTest's helpers, then checks the digest. Content is either held
 * inline or left out and supplied to the verifier. It may be plain bytes, a nested EncryptedData
 * object, or a nested SignedData given as DER bytes with its content type.
 */
package jit.asn1parser.pkcs.pkcs7;

import jit.Fixtures;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSet;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs7.DigestedData;
import jit.asn1.pkcs.pkcs7.EncryptedData;
import jit.asn1parser.Parser;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import junit.framework.TestCase;

/**
 * DigestedData with and without content, over bytes and over a nested PKCS#7 object.
 */
public class DigestedDataParserTest extends TestCase {

    static final byte[] DATA = SignedDataParserTest.DATA;

    public void testDigestedData() throws Exception {
        Session s = Fixtures.session();
        DigestedDataParser p = new DigestedDataParser(s);
        DERObjectIdentifier[] md = { PKCSObjectIdentifiers.md2, PKCSObjectIdentifiers.md5, PKCSObjectIdentifiers.sha1 };
        for (int i = 0; i < md.length; i++) {
            byte[] der = SignedDataParserTest.der(p.generateDigestedDataContent(p.generateDigestedData(true, DATA, md[i])));
            // A matching digest gives true; the tampered copy, with one content byte changed, must
            // give false rather than throw.
            assertTrue(p.verifyDigestedData(p.getDigestedDataFromContent(SignedDataParserTest.parse(der))));
            assertFalse(p.verifyDigestedData(p.getDigestedDataFromContent(
                    SignedDataParserTest.parse(SignedDataParserTest.tamper(der)))));
            // With false the content is left out, so the two-argument verifier needs the original
            // bytes passed separately.
            DigestedData detached = p.getDigestedDataFromContent(SignedDataParserTest.parse(SignedDataParserTest.der(
                    p.generateDigestedDataContent(p.generateDigestedData(false, DATA, md[i])))));
            assertNull(detached.getContentInfo().getContent());
            assertTrue(p.verifyDigestedData(detached, DATA));
            assertFalse(p.verifyDigestedData(detached, SignedDataParserTest.tamper(DATA)));
        }
        EncryptedDataParser x = new EncryptedDataParser(s);
        EncryptedData inner = x.generateEncryptedData(x.generateEncryptedContentInfo(
                PKCSObjectIdentifiers.desCBCEncryption, DATA, s.generateKey(new JMechanism(Mechanism.JIT_CKM_DES_KEY_GEN), 0)));
        // An EncryptedData object as content takes the encryptedData content type, not data.
        DigestedData dd = p.getDigestedDataFromContent(SignedDataParserTest.parse(SignedDataParserTest.der(
                p.generateDigestedDataContent(p.generateDigestedData(true, inner, PKCSObjectIdentifiers.sha1)))));
        assertEquals(PKCSObjectIdentifiers.encryptedData, dd.getContentInfo().getContentType());
        assertTrue(p.verifyDigestedData(dd));
        // For a detached nested object the verifier is given the DER encoding of inner, which is
        // what the digest covers.
        dd = p.generateDigestedData(false, inner, PKCSObjectIdentifiers.md5);
        assertTrue(p.verifyDigestedData(dd, Parser.writeDERObj2Bytes(inner.getDERObject())));
        // a nested type given as DER bytes
        JKey[] keys = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        byte[] sd = Parser.writeDERObj2Bytes(new SignedDataParser(s).generateSignedData(true, PKCSObjectIdentifiers.data,
                DATA, PKCSObjectIdentifiers.sha1, keys[1], new DERSet(Fixtures.certificate(s, keys, "CN=Signer", 1)
                        .getCertStructure()), null).getDERObject());
        // The SignedData is given as encoded bytes with an explicit signedData content type.
        assertTrue(p.verifyDigestedData(p.generateDigestedData(true, PKCSObjectIdentifiers.signedData, sd,
                PKCSObjectIdentifiers.sha1)));
    }
}
