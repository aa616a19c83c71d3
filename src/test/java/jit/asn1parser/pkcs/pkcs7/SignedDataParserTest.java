/*
 * Builds PKCS#7 SignedData with SignedDataParser, wraps it in a ContentInfo and verifies it after
 * a DER round trip, for RSA and ECC signers. Each signature is made from a private key with a
 * certificate set and from a .pfx, attached and detached. A copy with one content byte changed
 * must fail. DATA, PWD and the der, parse, tamper and pfx helpers are shared by the other PKCS#7
 * tests in this package, so changing them changes those tests too.
 */
package jit.asn1parser.pkcs.pkcs7;

import jit.Fixtures;
import jit.asn1.ASN1Set;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSet;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.SignedData;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * SignedData, attached and detached, from a key + certificates and from a .pfx.
 */
public class SignedDataParserTest extends TestCase {

    /**
     * tamper searches encodings for these exact bytes, so DATA must appear unchanged in each
     * attached encoding and be at least four bytes long.
     */
    static final byte[] DATA = "PKCS#7 content 0123456789".getBytes();
    /**
     * Password of every .pfx made by pfx below, reused by the other PKCS#7 tests.
     */
    static final char[] PWD = "1".toCharArray();

    /** DER of the ContentInfo. */
    static byte[] der(ContentInfo ci) throws Exception {
        return Parser.writeDERObj2Bytes(ci.getDERObject());
    }

    /**
     * Inverse of der: decodes the bytes and turns the result into a ContentInfo.
     */
    static ContentInfo parse(byte[] der) throws Exception {
        return ContentInfo.getInstance(Parser.writeBytes2DERObj(der));
    }

    /** A copy of der with one byte of DATA (which it holds) changed. */
    static byte[] tamper(byte[] der) {
        // Works on a copy so the caller's array stays usable for the untampered checks. The loop
        // finds the first run of bytes equal to DATA, compared through the platform charset, and
        // flips the low bit of its fourth byte, turning S into R for the current DATA. On DATA
        // itself it matches at offset 0. If DATA never appears, the String constructor throws once
        // i + DATA.length passes the end.
        byte[] t = (byte[]) der.clone();
        for (int i = 0; ; i++) {
            if (new String(t, i, DATA.length).equals(new String(DATA))) {
                t[i + 3] ^= 1;
                return t;
            }
        }
    }

    static Pfx pfx(JKey[] keys, X509Cert cert) throws Exception {
        // keys[1], the private half, goes into the .pfx with cert under PWD.
        return new PKCS12Parser().generatePfx(keys[1], cert, PWD);
    }

    public void testSignedData() throws Exception {
        Session s = Fixtures.session();
        SignedDataParser p = new SignedDataParser(s);
        JKey[][] keys = { Fixtures.rsaKeyPair(s), Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1) };
        // RSA is signed under MD2, MD5 and SHA-1 and ECC only under SHA-1; testRefused shows MD5
        // is refused for the ECC .pfx.
        DERObjectIdentifier[][] digests = {
                { PKCSObjectIdentifiers.md2, PKCSObjectIdentifiers.md5, PKCSObjectIdentifiers.sha1 },
                { PKCSObjectIdentifiers.sha1 } };
        for (int k = 0; k < 2; k++) {
            X509Cert cert = Fixtures.certificate(s, keys[k], "C=CN,O=Test,CN=Signer", 10 + k);
            ASN1Set certs = new DERSet(cert.getCertStructure());
            Pfx pfx = pfx(keys[k], cert);
            for (int d = 0; d < digests[k].length; d++) {
                DERObjectIdentifier md = digests[k][d];
                // Index 0 signs with the private key and certificate set, index 1 takes both from
                // the .pfx; in the detached pair the .pfx overload also receives the certificate
                // set.
                SignedData[] attached = {
                        p.generateSignedData(true, PKCSObjectIdentifiers.data, DATA, md, keys[k][1], certs, null),
                        p.generateSignedData(true, DATA, md, pfx, PWD) };
                SignedData[] detached = {
                        p.generateSignedData(false, PKCSObjectIdentifiers.data, DATA, md, keys[k][1], certs, null),
                        p.generateSignedData(false, DATA, md, pfx, PWD, certs, null) };
                for (int i = 0; i < 2; i++) {
                    byte[] der = der(p.generateSignedDataContent(attached[i]));
                    assertTrue(p.verifySignedData(p.getSignedDataFromContentInfo(parse(der)), cert));
                    // verifySignedData reports a mismatch as false rather than an exception.
                    assertFalse(p.verifySignedData(p.getSignedDataFromContentInfo(parse(tamper(der))), cert));
                    SignedData sd = p.getSignedDataFromContentInfo(parse(der(p.generateSignedDataContent(detached[i]))));
                    assertNull(sd.getContentInfo().getContent());
                    assertTrue(p.verifySignedData(sd, DATA, cert));
                    assertFalse(p.verifySignedData(sd, tamper(DATA), cert));
                }
            }
            // over a nested PKCS#7 object: the outer signature covers the inner one's DER
            SignedData inner = p.generateSignedData(true, DATA, PKCSObjectIdentifiers.sha1, pfx, PWD);
            SignedData outer = p.getSignedDataFromContentInfo(parse(der(p.generateSignedDataContent(
                    p.generateSignedData(true, inner, PKCSObjectIdentifiers.sha1, pfx, PWD, certs, null)))));
            assertEquals(PKCSObjectIdentifiers.signedData, outer.getContentInfo().getContentType());
            assertTrue(p.verifySignedData(outer, cert));
            assertTrue(p.verifySignedData(SignedData.getInstance(outer.getContentInfo().getContent()), cert));
        }
    }

    /** The signer is found by issuer and serial number; digests outside the key's list are refused. */
    public void testRefused() throws Exception {
        Session s = Fixtures.session();
        SignedDataParser p = new SignedDataParser(s);
        JKey[] keys = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        X509Cert cert = Fixtures.certificate(s, keys, "C=CN,O=Test,CN=Signer", 1);
        // Same key and subject with serial 2 instead of 1, so only the serial differs from the
        // signer's identifier.
        X509Cert sameKeyOtherSerial = Fixtures.certificate(s, keys, "C=CN,O=Test,CN=Signer", 2);
        SignedData sd = p.generateSignedData(true, PKCSObjectIdentifiers.data, DATA, PKCSObjectIdentifiers.sha1,
                keys[1], new DERSet(cert.getCertStructure()), null);
        try {
            p.verifySignedData(sd, sameKeyOtherSerial);
            fail();
        } catch (Exception e) {
            // indexOf > 0 also requires that the phrase does not start the message.
            assertTrue(e.getMessage().indexOf("not suitable") > 0);
        }
        try {
            p.generateSignedData(true, DATA, PKCSObjectIdentifiers.md5, pfx(keys, cert), PWD);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().indexOf("not support digest algorithm") > 0);
        }
    }
}
