/*
 * Builds PKCS#7 EnvelopedData for an RSA and an ECC recipient in two ways and decrypts each after
 * a ContentInfo round trip. The CBC path hands generateEnvelopedData only the recipient
 * certificate. The ECB path builds the RecipientInfo from issuer and serial number, the
 * recipient's public key and a generated content key. Its EncryptedContentInfo comes from
 * EncryptedDataParser under that key. Decryption is checked with a .pfx and password and with a
 * certificate plus private key. A wrong recipient must be refused.
 */
package jit.asn1parser.pkcs.pkcs7;

import java.util.Arrays;

import jit.Fixtures;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1.pkcs.pkcs7.EnvelopedData;
import jit.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1parser.x509.X509Cert;
import jit.crypto.InvalidCipherTextException;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import junit.framework.TestCase;

/**
 * EnvelopedData for RSA and ECC recipients, DES/3DES/RC2 in CBC (generateEnvelopedData for
 * a certificate) and ECB (RecipientInfo + EncryptedDataParser's EncryptedContentInfo).
 */
public class EnvelopedDataParserTest extends TestCase {

    static final byte[] DATA = SignedDataParserTest.DATA;
    static final char[] PWD = SignedDataParserTest.PWD;

    public void testEnvelopedData() throws Exception {
        Session s = Fixtures.session();
        EnvelopedDataParser p = new EnvelopedDataParser(s);
        EncryptedDataParser x = new EncryptedDataParser(s);
        JKey[][] keys = { Fixtures.rsaKeyPair(s), Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1) };
        // A second ECC pair on the same curve, used to decrypt with a private key that does not
        // belong to the certificate.
        JKey[] otherEcc = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        X509Cert[] certs = new X509Cert[2];
        Pfx[] pfx = new Pfx[2];
        for (int k = 0; k < 2; k++) {
            certs[k] = Fixtures.certificate(s, keys[k], "C=CN,O=Test,CN=Recipient", 20 + k);
            // Each .pfx holds keys[k][1] with certs[k] and is protected by
            // SignedDataParserTest.PWD.
            pfx[k] = SignedDataParserTest.pfx(keys[k], certs[k]);
        }
        DERObjectIdentifier[] cbc = { PKCSObjectIdentifiers.desCBCEncryption,
                PKCSObjectIdentifiers.des3CBCEncryption, PKCSObjectIdentifiers.rc2CBCEncryption };
        DERObjectIdentifier[] ecb = { PKCSObjectIdentifiers.desEncryption,
                PKCSObjectIdentifiers.des3Encryption, PKCSObjectIdentifiers.rc2Encryption };
        // Index i pairs cbc[i], ecb[i] and keyGen[i]: DES, triple DES and RC2.
        int[] keyGen = { Mechanism.JIT_CKM_DES_KEY_GEN, Mechanism.JIT_CKM_DES3_KEY_GEN, Mechanism.JIT_CKM_RC2_KEY_GEN };
        AlgorithmIdentifier[] keyAlg = { new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption),
                new AlgorithmIdentifier(PKCSObjectIdentifiers.ecEncryption) };
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < 3; i++) {
                // Only the ECB path uses this content key: its bytes are encrypted to keys[k][0]
                // in the RecipientInfo, and the key itself encrypts DATA.
                JKey cek = s.generateKey(new JMechanism(keyGen[i]), 0);
                EnvelopedData[] eds = {
                        p.generateEnvelopedData(PKCSObjectIdentifiers.data, DATA, cbc[i], certs[k]),
                        p.generateEnvelopedData(p.generateRecipientInfo(
                                new IssuerAndSerialNumber(certs[k].getIssuer(), certs[k].getSerialNumber()),
                                keyAlg[k], cek.getKey(), keys[k][0]),
                                x.generateEncryptedContentInfo(ecb[i], DATA, cek)) };
                for (int m = 0; m < 2; m++) {
                    EnvelopedData ed = p.getEnvelopedDataFromContentInfo(SignedDataParserTest.parse(
                            SignedDataParserTest.der(p.generateEnvelopedDataContent(eds[m]))));
                    assertTrue(Arrays.equals(DATA, p.decodeEnvelop(ed, pfx[k], PWD)));
                    assertTrue(Arrays.equals(DATA, p.decodeEnvelop(ed, certs[k], keys[k][1])));
                    try {
                        // pfx[1 - k] belongs to the other recipient, whose certificate does not
                        // match the RecipientInfo, so the exact refusal message is expected.
                        p.decodeEnvelop(ed, pfx[1 - k], PWD);
                        fail();
                    } catch (Exception e) {
                        assertEquals("the recipienter cert is not suitable.", e.getMessage());
                    }
                    // another ECC key under the recipient's certificate fails the ECIES MAC (another
                    // RSA key passes the PKCS#1 padding check about 1 time in 200, so it has no sure refusal)
                    if (k == 1) {
                        try {
                            p.decodeEnvelop(ed, certs[k], otherEcc[1]);
                            fail();
                        } catch (InvalidCipherTextException expected) {
                        }
                    }
                }
            }
        }
    }
}
