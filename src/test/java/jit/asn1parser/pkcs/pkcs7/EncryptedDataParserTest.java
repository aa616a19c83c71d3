/*
 * Encrypts content into PKCS#7 EncryptedData with EncryptedDataParser, passes it through
 * ContentInfo DER and back, and decrypts it. The roundTrip helper and the parser field are shared
 * by both tests, and each test sets the field before calling roundTrip. Symmetric keys come from
 * key generation. Asymmetric pairs encrypt with the public half and decrypt with the private half.
 * PBE keys are derived from a password.
 */
package jit.asn1parser.pkcs.pkcs7;

import java.util.Arrays;

import jit.Fixtures;
import jit.asn1.DEREncodable;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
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
 * EncryptedData with symmetric keys (ECB and CBC), RSA and ECC keys and the six PBE
 * algorithms, through its ContentInfo, and decrypted into the nested PKCS#7 object.
 */
public class EncryptedDataParserTest extends TestCase {

    static final byte[] DATA = SignedDataParserTest.DATA;

    private EncryptedDataParser p;

    /**
     * Builds the EncryptedContentInfo under alg and key, wraps it into EncryptedData and a
     * ContentInfo, encodes and parses back, so every check runs on the decoded form; p must be set
     * first or this throws NullPointerException.
     */
    private EncryptedData roundTrip(DERObjectIdentifier alg, DEREncodable content, JKey key) throws Exception {
        EncryptedData ed = p.generateEncryptedData(p.generateEncryptedContentInfo(alg, content, key));
        return p.getEncryptedDataFromContent(SignedDataParserTest.parse(
                SignedDataParserTest.der(p.generateEncryptedDataContent(ed))));
    }

    public void testEncryptedData() throws Exception {
        Session s = Fixtures.session();
        p = new EncryptedDataParser(s);
        // sym[i] pairs with keyGen[i]: two DES, two triple-DES and two RC2 identifiers, each
        // without and then with CBC.
        DERObjectIdentifier[] sym = { PKCSObjectIdentifiers.desEncryption, PKCSObjectIdentifiers.desCBCEncryption,
                PKCSObjectIdentifiers.des3Encryption, PKCSObjectIdentifiers.des3CBCEncryption,
                PKCSObjectIdentifiers.rc2Encryption, PKCSObjectIdentifiers.rc2CBCEncryption };
        int[] keyGen = { Mechanism.JIT_CKM_DES_KEY_GEN, Mechanism.JIT_CKM_DES_KEY_GEN, Mechanism.JIT_CKM_DES3_KEY_GEN,
                Mechanism.JIT_CKM_DES3_KEY_GEN, Mechanism.JIT_CKM_RC2_KEY_GEN, Mechanism.JIT_CKM_RC2_KEY_GEN };
        for (int i = 0; i < sym.length; i++) {
            JKey key = s.generateKey(new JMechanism(keyGen[i]), 0);
            EncryptedData ed = roundTrip(sym[i], new DEROctetString(DATA), key);
            assertTrue(Arrays.equals(DATA, p.decryptEncryptedData(ed, key)));
        }
        JKey[][] pairs = { Fixtures.rsaKeyPair(s), Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1) };
        DERObjectIdentifier[] asym = { PKCSObjectIdentifiers.rsaEncryption, PKCSObjectIdentifiers.ecEncryption };
        for (int k = 0; k < 2; k++) {
            // Encrypts with pairs[k][0], the public key, and decrypts with pairs[k][1], the
            // private key.
            EncryptedData ed = roundTrip(asym[k], new DEROctetString(DATA), pairs[k][0]);
            assertTrue(Arrays.equals(DATA, p.decryptEncryptedData(ed, pairs[k][1])));
        }
        DERObjectIdentifier[] pbe = { PKCSObjectIdentifiers.pbeWithMD2AndDES_CBC,
                PKCSObjectIdentifiers.pbeWithMD2AndRC2_CBC, PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC,
                PKCSObjectIdentifiers.pbeWithMD5AndRC2_CBC, PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC,
                PKCSObjectIdentifiers.pbeWithSHA1AndRC2_CBC };
        for (int i = 0; i < pbe.length; i++) {
            // One key is derived for encryption and another from the same password for decryption,
            // so the test passes only if the password alone yields a key that decrypts.
            EncryptedData ed = roundTrip(pbe[i], new DEROctetString(DATA),
                    s.generatePBEKey(new JMechanism(Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_SHA1), "secret".getBytes()));
            JKey again = s.generatePBEKey(new JMechanism(Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_SHA1), "secret".getBytes());
            assertTrue(Arrays.equals(DATA, p.decryptEncryptedData(ed, again)));
        }
    }

    /** Decrypting into the nested object gives the object's own class and encoding, or the data octets. */
    public void testNestedObject() throws Exception {
        Session s = Fixtures.session();
        p = new EncryptedDataParser(s);
        JKey key = s.generateKey(new JMechanism(Mechanism.JIT_CKM_DES3_KEY_GEN), 0);
        DigestedData dd = new DigestedDataParser(s).generateDigestedData(true, DATA, PKCSObjectIdentifiers.sha1);
        // The result is the decoded nested object itself, here a DigestedData whose DER must equal
        // the original's byte for byte.
        DEREncodable back = p.decryptObjectFromEncryptedED(
                roundTrip(PKCSObjectIdentifiers.des3CBCEncryption, dd, key), key);
        assertTrue(back instanceof DigestedData);
        assertTrue(Arrays.equals(Parser.writeDERObj2Bytes(dd.getDERObject()),
                Parser.writeDERObj2Bytes(back.getDERObject())));
        // Plain data comes back as a DEROctetString holding the original bytes.
        back = p.decryptObjectFromEncryptedED(roundTrip(PKCSObjectIdentifiers.des3CBCEncryption,
                new DEROctetString(DATA), key), key);
        assertTrue(Arrays.equals(DATA, ((DEROctetString) back).getOctets()));
    }
}
