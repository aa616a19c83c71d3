/*
 * Builds PKCS#10 certification requests with PKCS10Parser, signs the encoded request info, encodes
 * the whole request to DER and reads it back through the same parser. Each test gets a fresh
 * session and parser from setUp. The static request helper is the shared builder. Two assert
 * helpers are the shared readers: one checks subject, public key and the three attributes, the
 * other checks that a changed request is refused. RSA requests are covered under three digest
 * algorithms and ECC under SHA-1, followed by tampering, mismatched key and algorithm pairs, a
 * replaced algorithm identifier and attribute order.
 */
package jit.asn1parser.pkcs;

import java.util.Arrays;
import java.util.Vector;

import jit.Fixtures;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSet;
import jit.asn1.DEREncodableVector;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs10.CertificationRequest;
import jit.asn1.pkcs.pkcs10.CertificationRequestInfo;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x509.X509Name;
import jit.asn1parser.Parser;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * PKCS#10 requests built, signed and read back with PKCS10Parser.
 */
public class PKCS10ParserTest extends TestCase {

    /**
     * Compared as a string with the parser's toString of the subject, so it must stay in exactly
     * the form printed back; the tamper test also needs the word Requester to appear in the
     * encoded request.
     */
    private static final String SUBJECT = "C=CN,O=Example,CN=Requester";

    private Session s;
    private PKCS10Parser p;

    protected void setUp() throws Exception {
        s = Fixtures.session();
        p = new PKCS10Parser(s);
    }

    /** The DER request a caller builds: password, second-key and serial-number attributes. */
    public static byte[] request(PKCS10Parser p, JKey[] keys, JKey secondPub, DERObjectIdentifier sigId)
            throws Exception {
        // Attribute order is password, second public key, serial number; parserAttributes returns
        // them at indexes 0, 1 and 2 and refuses a set that starts with the serial number.
        DEREncodableVector v = new DEREncodableVector();
        v.add(p.generateAttributes_pwd("challenge"));
        v.add(p.generateAttributes_2certs(secondPub));
        v.add(p.generateAttributes_SN("0123456789"));
        // keys[0], the public half, goes into the SubjectPublicKeyInfo, while keys[1] signs below.
        CertificationRequestInfo cri = p.generateCertRequestInfo(new X509Name(SUBJECT),
                p.generateSPKI(keys[0]), new DERSet(v));
        // The signature is computed over exactly these DER bytes, and the same cri object is then
        // placed in the request, so the signed bytes and the embedded info match.
        byte[] tbs = Parser.writeDERObj2Bytes(cri.getDERObject());
        // The algorithm identifier is built from sigId alone, with no parameters, and names the
        // same algorithm that produced the signature.
        CertificationRequest req = p.generateCertRequest(cri, new AlgorithmIdentifier(sigId),
                p.generateSignature(tbs, keys[1], sigId));
        return Parser.writeDERObj2Bytes(req.getDERObject());
    }

    /**
     * Inverse of request: decodes the DER and casts the top-level object to a SEQUENCE before
     * wrapping it.
     */
    private static CertificationRequest parse(byte[] der) throws Exception {
        return new CertificationRequest((ASN1Sequence) Parser.writeBytes2DERObj(der));
    }

    private void assertReadBack(byte[] der, JKey pub, JKey secondPub) throws Exception {
        // The returned Vector holds the subject name, the SubjectPublicKeyInfo and the attribute
        // set, at indexes 0, 1 and 2.
        Vector content = p.getCertRequestContent(parse(der));
        assertEquals(SUBJECT, content.get(0).toString());
        JKey key = p.getPubKeyFromSPKI((SubjectPublicKeyInfo) content.get(1));
        assertEquals(pub.getKeyType(), key.getKeyType());
        // Key bytes are compared with Arrays.equals because assertEquals on arrays would compare
        // references.
        assertTrue(Arrays.equals(pub.getKey(), key.getKey()));
        Vector attrs = p.parserAttributes((ASN1Set) content.get(2));
        assertEquals(3, attrs.size());
        assertEquals("challenge", attrs.get(0));
        assertTrue(Arrays.equals(secondPub.getKey(), ((JKey) attrs.get(1)).getKey()));
        assertEquals("0123456789", attrs.get(2));
    }

    /**
     * A null message accepts any exception; otherwise the exception's message must match exactly.
     */
    private void assertRefused(byte[] der, String message) {
        try {
            p.getCertRequestContent(parse(der));
            fail("tampered request accepted");
        } catch (Exception expected) {
            if (message != null)
                assertEquals(message, expected.getMessage());
        }
    }

    public void testRsaRequest() throws Exception {
        JKey[] keys = Fixtures.rsaKeyPair(s);
        JKey[] second = Fixtures.rsaKeyPair(s);
        DERObjectIdentifier[] sigIds = {PKCSObjectIdentifiers.sha1WithRSAEncryption,
                PKCSObjectIdentifiers.md5WithRSAEncryption, PKCSObjectIdentifiers.md2WithRSAEncryption};
        // The same key pairs are reused for every digest; only the signature algorithm changes
        // between iterations.
        for (int i = 0; i < sigIds.length; i++)
            assertReadBack(request(p, keys, second[0], sigIds[i]), keys[0], second[0]);
    }

    public void testEccRequest() throws Exception {
        JKey[] keys = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        JKey[] second = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        assertReadBack(request(p, keys, second[0], PKCSObjectIdentifiers.sha1WithECEncryption),
                keys[0], second[0]);
    }

    public void testTamperedRequestRefused() throws Exception {
        JKey[] rsa = Fixtures.rsaKeyPair(s);
        JKey[] ecc = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        byte[][] reqs = {request(p, rsa, rsa[0], PKCSObjectIdentifiers.sha1WithRSAEncryption),
                request(p, ecc, ecc[0], PKCSObjectIdentifiers.sha1WithECEncryption)};
        for (int i = 0; i < reqs.length; i++) {
            // Latin-1 maps each byte to one char, so the string index is also the byte index, and
            // the first occurrence of the name lies in the subject DN inside the signed info.
            // Replacing its first letter keeps the encoding valid but changes the signed bytes, so
            // the signature check must fail with that message.
            byte[] subject = (byte[]) reqs[i].clone();
            int at = new String(subject, "ISO-8859-1").indexOf("Requester");
            subject[at] = 'B';
            assertRefused(subject, "verify signatrue failture.");
            byte[] signature = (byte[]) reqs[i].clone();
            // Flipping the low bit of the second-to-last byte changes the signature BIT STRING,
            // the last field of the request; only some exception is required, not a given message.
            signature[signature.length - 2] ^= 1;
            assertRefused(signature, null);
        }
    }

    public void testAlgorithmsAndAttributeOrder() throws Exception {
        JKey[] rsa = Fixtures.rsaKeyPair(s);
        JKey[] ecc = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        byte[] data = "request".getBytes();
        try {
            // generateSignature must reject an algorithm identifier that does not fit the key
            // type, in both directions.
            p.generateSignature(data, rsa[1], PKCSObjectIdentifiers.sha1WithECEncryption);
            fail("ECDSA identifier used with an RSA key");
        } catch (Exception expected) {
        }
        try {
            p.generateSignature(data, ecc[1], PKCSObjectIdentifiers.md5WithRSAEncryption);
            fail("MD5 used for ECDSA");
        } catch (Exception expected) {
        }
        CertificationRequest req = parse(request(p, rsa, rsa[0], PKCSObjectIdentifiers.sha1WithRSAEncryption));
        // Keeps the original info and SHA-1 signature but labels them sha256WithRSAEncryption,
        // which getCertRequestContent must not accept.
        CertificationRequest other = new CertificationRequest(req.getCertificationRequestInfo(),
                new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption), req.getSignature());
        try {
            p.getCertRequestContent(other);
            fail("unknown signature algorithm accepted");
        } catch (Exception expected) {
        }
        // the password alone is a complete attribute set; it has to come first
        DEREncodableVector v = new DEREncodableVector();
        v.add(p.generateAttributes_pwd("only"));
        Vector attrs = p.parserAttributes(new DERSet(v));
        assertEquals(1, attrs.size());
        assertEquals("only", attrs.get(0));
        v = new DEREncodableVector();
        // With the serial number placed before the password, the set must be refused rather than
        // read in the wrong order.
        v.add(p.generateAttributes_SN("1"));
        v.add(p.generateAttributes_pwd("only"));
        try {
            p.parserAttributes(new DERSet(v));
            fail("serial number read as the password");
        } catch (Exception expected) {
        }
    }
}
