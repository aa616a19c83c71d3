/*
 * Round-trips the RFC 3161 time-stamp types through DER: requests, TSTInfo, signed tokens,
 * Accuracy and responses, comparing re-encoded bytes with the originals. setUp gives each test a
 * fresh session and the SHA-1 hash of a fixed text, which every MessageImprint here uses; tstInfo
 * and token build the shared content and sign it. The token tests show that a TimeStampToken
 * checks its signature while it is built from a sequence, using the embedded certificate or one
 * the caller supplies. They also show that a changed TSTInfo, a foreign key or a missing
 * certificate is refused.
 */
package jit.timestamp;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import jit.Fixtures;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.SignedData;
import jit.asn1.x509.X509Extension;
import jit.asn1.x509.X509Extensions;
import jit.asn1parser.Parser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.test.TestTimeStamp;
import junit.framework.TestCase;

/**
 * RFC 3161 requests, tokens and responses.
 */
public class TimeStampTest extends TestCase {

    private static final DERObjectIdentifier POLICY = new DERObjectIdentifier("1.2.3.4.5");

    private Session s;
    private byte[] hash;

    protected void setUp() throws Exception {
        s = Fixtures.session();
        // The hash is recomputed for each test; every request and TSTInfo below imprints this same
        // value.
        hash = s.digest(new Mechanism(Mechanism.JIT_CKM_SHA_1), "document".getBytes());
    }

    /**
     * One non-critical extension with a fixed two-byte value, so optional extensions are included
     * in every round trip.
     */
    private static X509Extensions extensions() {
        Hashtable ext = new Hashtable();
        ext.put(new DERObjectIdentifier("1.2.3.4.6"), new X509Extension(false, new DEROctetString(new byte[] {1, 2})));
        return new X509Extensions(ext);
    }

    private static byte[] der(jit.asn1.DEREncodable o) throws Exception {
        return Parser.writeDERObj2Bytes(o.getDERObject());
    }

    /**
     * Sets every optional field so the byte comparison covers the full request, then checks that
     * an absent policy reads back as null and that a version other than 1 is rejected.
     */
    public void testRequest() throws Exception {
        TimeStampReq req = new TimeStampReq();
        req.setVersion(1);
        req.setMessageImprint(new MessageImprint(PKCSObjectIdentifiers.sha1, hash));
        req.setReqPolicy(POLICY);
        req.setNonce(new byte[] {0x12, 0x34});
        req.setCertReq(true);
        req.setExtensions(extensions());
        byte[] encoded = req.getEncoded();
        TimeStampReq read = new TimeStampReq(encoded);
        assertTrue(Arrays.equals(encoded, read.getEncoded()));

        TimeStampReq plain = new TimeStampReq();
        plain.setVersion(1);
        plain.setMessageImprint(new MessageImprint(PKCSObjectIdentifiers.sha1, hash));
        assertNull(new TimeStampReq(plain.getEncoded()).getReqPolicy());
        try {
            new TimeStampReq(badVersion(encoded));
            fail("version 2 request accepted");
        } catch (Exception expected) {
        }
    }

    /** the request's encoding with its version integer set to 2 */
    private static byte[] badVersion(byte[] encoded) {
        // Scans the copy for the first 02 01 01, a DER INTEGER of length 1 and value 1. The
        // version is the first field inside the request sequence, so that is where the first match
        // falls. Writing 2 over the value keeps every length unchanged; the original array is not
        // touched.
        byte[] b = encoded.clone();
        for (int i = 0; i < b.length - 2; i++)
            if (b[i] == 2 && b[i + 1] == 1 && b[i + 2] == 1) {
                b[i + 2] = 2;
                break;
            }
        return b;
    }

    /**
     * Fills every optional field, including Accuracy of 1 s, 500 ms and 20 µs and a TSA name, so
     * the round trips cover the whole structure.
     */
    private TSTInfo tstInfo() throws Exception {
        TSTInfo info = new TSTInfo();
        info.setVersion(1);
        info.setPolicy(POLICY);
        info.setMessageImprint(new MessageImprint(PKCSObjectIdentifiers.sha1, hash));
        info.setSerialNumber(new byte[] {0x01, 0x02, 0x03});
        info.setGenTime(new Date(1700000000000L));
        Accuracy accuracy = new Accuracy();
        accuracy.setSeconds(1);
        accuracy.setMillis(500);
        accuracy.setMicros(20);
        info.setAccuracy(accuracy);
        info.setOrdering(true);
        info.setNonce(new byte[] {0x55});
        info.setTSAName("CN=TSA,O=JIT,C=CN");
        info.setExtensions(extensions());
        return info;
    }

    /**
     * Signs info with the private key keys[1] under SHA-1 and places cert in the token, so the
     * token can be verified without outside input.
     */
    private ContentInfo token(JKey[] keys, X509Cert cert, TSTInfo info) throws Exception {
        TimeStampToken token = new TimeStampToken();
        token.setTSACert(cert);
        token.setHashAlgOID(PKCSObjectIdentifiers.sha1);
        token.setTSTInfo(info);
        return token.generateTimeStampToken(s, keys[1]);
    }

    public void testToken() throws Exception {
        TSTInfo info = tstInfo();
        byte[] infoDer = der(info);
        TSTInfo readInfo = new TSTInfo(infoDer);
        assertTrue(Arrays.equals(infoDer, der(readInfo)));
        assertEquals(500, readInfo.getAccuracy().getMillis().getValue().intValue());
        assertTrue(readInfo.getOrdering().isTrue());
        // The generation time reads back as a yyyyMMddHHmmss string followed by the GMT offset,
        // rendered in UTC.
        assertEquals("20231114221320GMT+00:00", readInfo.getGenTime());

        // The signing and verifying path runs once with an RSA pair and once with an ECC pair on
        // the 192-bit curve, each with its own certificate serial, 7 and 8.
        JKey[][] keys = {Fixtures.rsaKeyPair(s), Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1)};
        for (int i = 0; i < keys.length; i++) {
            X509Cert cert = Fixtures.certificate(s, keys[i], "CN=TSA,O=JIT,C=CN", 7 + i);
            ContentInfo token = token(keys[i], cert, info);
            // The token goes through DER and back to a sequence because the TimeStampToken
            // constructor verifies the signature while it reads.
            ASN1Sequence seq = (ASN1Sequence) Parser.writeBytes2DERObj(der(token));
            assertTrue(Arrays.equals(infoDer, der(new TimeStampToken(seq).getTSTInfo())));

            // the same signature over another TSTInfo is refused
            SignedData sd = SignedData.getInstance(token.getContent());
            // The nonce changes from 0x55 to 0x56 only in the new content; the digest algorithms,
            // certificates and signer infos are copied from the signed token unchanged.
            info.setNonce(new byte[] {0x56});
            ContentInfo altered = new ContentInfo(PKCSObjectIdentifiers.signedData, new SignedData(
                    sd.getVersion(), sd.getDigestAlgorithms(),
                    new ContentInfo(PKCSObjectIdentifiers.id_ct_TSTInfo, new DEROctetString(der(info))),
                    sd.getCertificates(), sd.getCRLs(), sd.getSignerInfos()));
            // The nonce is restored because the next iteration signs the same info and compares
            // its encoding with infoDer.
            info.setNonce(new byte[] {0x55});
            try {
                new TimeStampToken((ASN1Sequence) Parser.writeBytes2DERObj(der(altered)));
                fail("altered TSTInfo accepted");
            } catch (Exception expected) {
                assertEquals("signature is not verified", expected.getMessage());
            }
        }
    }

    /** A token is verified with the TSA certificate the caller trusts, also when it carries no certificate. */
    public void testTokenVerifiedWithTSACertificate() throws Exception {
        JKey[] keys = Fixtures.rsaKeyPair(s);
        X509Cert cert = Fixtures.certificate(s, keys, "CN=TSA,O=JIT,C=CN", 7);
        // This certificate shares the subject and serial of cert but holds another key, so its
        // refusal shows the check depends on the key, not on names.
        X509Cert other = Fixtures.certificate(s, Fixtures.rsaKeyPair(s), "CN=TSA,O=JIT,C=CN", 7);
        TSTInfo info = tstInfo();
        ContentInfo token = token(keys, cert, info);
        SignedData sd = SignedData.getInstance(token.getContent());
        // The same signed data rebuilt without its certificates field, so only a certificate the
        // caller supplies can verify it.
        ContentInfo noCerts = new ContentInfo(PKCSObjectIdentifiers.signedData, new SignedData(sd.getVersion(),
                sd.getDigestAlgorithms(), sd.getContentInfo(), null, sd.getCRLs(), sd.getSignerInfos()));
        ASN1Sequence[] seqs = {(ASN1Sequence) Parser.writeBytes2DERObj(der(token)),
                (ASN1Sequence) Parser.writeBytes2DERObj(der(noCerts))};
        for (int i = 0; i < seqs.length; i++) {
            // With the caller's certificate, both the full token and the token without
            // certificates verify and yield the original TSTInfo.
            assertTrue(Arrays.equals(der(info), der(new TimeStampToken(seqs[i], cert).getTSTInfo())));
            try {
                new TimeStampToken(seqs[i], other);
                fail("token verified with another key's certificate");
            } catch (Exception expected) {
            }
        }
        try {
            // Without a supplied certificate, a token that embeds none cannot be verified and is
            // refused with its own message.
            new TimeStampToken(seqs[1]);
            fail("token without certificates verified");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().startsWith("the token carries no certificate"));
        }
        TimeStampResp resp = new TimeStampResp();
        PKIStatusInfo granted = new PKIStatusInfo();
        granted.setPKIStatus(PKIStatusInfo.status_GRANTED);
        resp.setPKIStatusInfo(granted);
        resp.setTimeStampToken(noCerts);
        // getTimeStampToken(cert) passes the trusted certificate on, so a response wrapping a
        // token without certificates still verifies.
        assertTrue(Arrays.equals(der(info), der(new TimeStampResp(resp.getEncoded()).getTimeStampToken(cert).getTSTInfo())));
    }

    /** millis and micros carry implicit tags; the explicit form written before still reads. */
    public void testAccuracyTags() throws Exception {
        Accuracy accuracy = new Accuracy();
        accuracy.setSeconds(1);
        accuracy.setMillis(500);
        accuracy.setMicros(20);
        // The expected implicit DER is a 10-byte sequence: 02 01 01 is seconds = 1, 80 02 01 f4 is
        // millis = 0x01f4 = 500 under primitive tag [0], and 81 01 14 is micros = 0x14 = 20 under
        // tag [1].
        byte[] implicit = {0x30, 0x0a, 0x02, 0x01, 0x01, (byte) 0x80, 0x02, 0x01, (byte) 0xf4, (byte) 0x81, 0x01, 0x14};
        // In the explicit form the same integers sit inside constructed tags a0 and a1, which
        // makes the sequence 14 bytes long.
        byte[] explicit = {0x30, 0x0e, 0x02, 0x01, 0x01, (byte) 0xa0, 0x04, 0x02, 0x02, 0x01, (byte) 0xf4,
                (byte) 0xa1, 0x03, 0x02, 0x01, 0x14};
        // The encoder writes only the implicit form, while the loop below shows that the reader
        // accepts both forms.
        assertTrue(Arrays.equals(implicit, der(accuracy)));
        byte[][] forms = {implicit, explicit};
        for (int i = 0; i < forms.length; i++) {
            Accuracy read = new Accuracy((ASN1Sequence) Parser.writeBytes2DERObj(forms[i]));
            assertEquals(500, read.getMillis().getValue().intValue());
            assertEquals(20, read.getMicros().getValue().intValue());
        }
    }

    public void testResponse() throws Exception {
        PKIStatusInfo rejection = new PKIStatusInfo();
        rejection.setPKIStatus(PKIStatusInfo.status_REJECTION);
        // The failure info combines two flags, so the decoded bit array must show both set and an
        // unrelated bit clear.
        rejection.setFailInfo(new PKIFailureInfo(PKIFailureInfo.failInfo_BAD_ALG | PKIFailureInfo.failInfo_TIME_NOTAVAILABLE));
        TimeStampResp resp = new TimeStampResp();
        resp.setPKIStatusInfo(rejection);
        byte[] encoded = resp.getEncoded();
        TimeStampResp read = new TimeStampResp(encoded);
        assertTrue(Arrays.equals(encoded, read.getEncoded()));
        assertEquals(PKIStatusInfo.status_REJECTION, read.getPKIStatusInfo().getPKIStatus());
        boolean[] bits = read.getPKIStatusInfo().getFailInfo().getFailInfo();
        // bits[0] and bits[14] are the two flags set above; bits[2] stays clear.
        assertTrue(bits[0] && bits[14] && !bits[2]);
        // A rejection carries no token, so the decoded response returns null for it.
        assertNull(read.getTimeStampToken());

        JKey[] keys = Fixtures.rsaKeyPair(s);
        X509Cert cert = Fixtures.certificate(s, keys, "CN=TSA,O=JIT,C=CN", 9);
        PKIStatusInfo granted = new PKIStatusInfo();
        granted.setPKIStatus(PKIStatusInfo.status_GRANTED);
        TimeStampResp withToken = new TimeStampResp();
        withToken.setPKIStatusInfo(granted);
        TSTInfo info = tstInfo();
        withToken.setTimeStampToken(token(keys, cert, info));
        TimeStampResp readToken = new TimeStampResp(withToken.getEncoded());
        assertEquals(PKIStatusInfo.status_GRANTED, readToken.getPKIStatusInfo().getPKIStatus());
        // A granted status written without failure info decodes with null failure info rather than
        // an empty bit string.
        assertNull(readToken.getPKIStatusInfo().getFailInfo());
        assertTrue(Arrays.equals(der(info), der(readToken.getTimeStampToken().getTSTInfo())));
    }

    /**
     * Runs the TestTimeStamp program and its request test with standard output captured; any
     * printed text fails the test.
     */
    public void testProgram() throws Exception {
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            TestTimeStamp.main(new String[0]);
            new TestTimeStamp().testReq();
        } finally {
            System.setOut(out);
        }
        assertEquals("", printed.toString());
    }
}
