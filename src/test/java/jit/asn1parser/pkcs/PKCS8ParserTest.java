/*
 * Wraps RSA and ECC private keys in password-encrypted PKCS#8 EncryptedPrivateKeyInfo structures
 * with PKCS8Parser, passes them through DER and unwraps them again. The second test checks that
 * the JDK can read what the parser writes. The JDK decrypts the RSA structure the parser produces.
 * The parser also decrypts one that the JDK builds under PBEWithMD5AndDES.
 */
package jit.asn1parser.pkcs;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import jit.Fixtures;
import jit.asn1.ASN1Sequence;
import jit.asn1.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import jit.asn1parser.Parser;
import jit.crypto.params.RSAPrivateCrtKeyParameters;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * Private keys through PKCS8Parser's password-encrypted form and back.
 */
public class PKCS8ParserTest extends TestCase {

    public void testPrivateKeysThroughEpki() throws Exception {
        Session s = Fixtures.session();
        JKey[] keys = {Fixtures.rsaKeyPair(s)[1], Fixtures.eccKeyPair(s, JKey.ECC_CURVE_239_V1)[1]};
        // types[i] is the key-kind argument that goes with keys[i]: 1 with the RSA key, 2 with the
        // ECC key.
        int[] types = {1, 2};
        byte[] password = "key password".getBytes();
        PKCS8Parser p = new PKCS8Parser();
        for (int i = 0; i < keys.length; i++) {
            // Encoding to DER and parsing back means decryption sees only what the encoding
            // carries, including the algorithm parameters.
            byte[] der = Parser.writeDERObj2Bytes(p.generateEPKI(password, keys[i]).getDERObject());
            EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(
                    (ASN1Sequence) Parser.writeBytes2DERObj(der));
            JKey back = p.getPriKeyFromEPKI(types[i], epki, password);
            assertEquals(keys[i].getKeyType(), back.getKeyType());
            assertTrue(Arrays.equals(keys[i].getKey(), back.getKey()));
            // A wrong password must end in an exception; a silently returned wrong key would fail
            // the test.
            try {
                p.getPriKeyFromEPKI(types[i], epki, "wrong password".getBytes());
                fail("wrong password accepted");
            } catch (Exception expected) {
            }
        }
    }

    /**
     * The RSA form is standard PKCS#8 under PKCS#12's PBE-SHA1-3DES: the JDK opens it; a key under
     * PKCS#5 pbeWithMD5AndDES-CBC, the form written before, still opens.
     */
    public void testRsaEpkiIsStandard() throws Exception {
        JKey key = Fixtures.rsaKeyPair(Fixtures.session())[1];
        PKCS8Parser p = new PKCS8Parser();
        byte[] der = Parser.writeDERObj2Bytes(p.generateEPKI("pw".getBytes(), key).getDERObject());
        javax.crypto.EncryptedPrivateKeyInfo jdk = new javax.crypto.EncryptedPrivateKeyInfo(der);
        assertEquals("PBEWithSHA1AndDESede", jdk.getAlgName());
        // getKeySpec decrypts with the password-derived key and yields a PKCS#8 spec, which
        // KeyFactory turns into a CRT private key whose modulus and private exponent are compared
        // with the library's own parameters.
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(jdk.getKeySpec(
                SecretKeyFactory.getInstance("PBEWithSHA1AndDESede").generateSecret(new PBEKeySpec("pw".toCharArray()))));
        RSAPrivateCrtKeyParameters ours = (RSAPrivateCrtKeyParameters) Parser.conver2CipherParam(key);
        assertEquals(ours.getModulus(), k.getModulus());
        assertEquals(ours.getExponent(), k.getPrivateExponent());

        // The JDK encrypts the DER PrivateKeyInfo under a fixed eight-byte salt and 1024
        // iterations, and c.getParameters() carries both into the structure, so the parser can
        // derive the key again from the password alone.
        Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(
                new PBEKeySpec("pw".toCharArray())), new PBEParameterSpec(new byte[8], 1024));
        byte[] old = new javax.crypto.EncryptedPrivateKeyInfo(c.getParameters(), c.doFinal(
                Parser.writeDERObj2Bytes(p.generatePriKeyInfo(key).getDERObject()))).getEncoded();
        // Type 1 selects RSA, as in the first test.
        JKey back = p.getPriKeyFromEPKI(1, new EncryptedPrivateKeyInfo(
                (ASN1Sequence) Parser.writeBytes2DERObj(old)), "pw".getBytes());
        assertTrue(Arrays.equals(key.getKey(), back.getKey()));
    }
}
