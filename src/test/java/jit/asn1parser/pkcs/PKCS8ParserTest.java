package jit.asn1parser.pkcs;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import jit.Fixtures;
import jit.asn1.ASN1Sequence;
import jit.asn1.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import jit.asn1parser.Parser;
import jit.crypto.params.RSAPrivateCrtKeyParameters;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * Job 15: private keys through PKCS8Parser's password-encrypted form and back.
 */
public class PKCS8ParserTest extends TestCase {

    public void testPrivateKeysThroughEpki() throws Exception {
        Session s = Fixtures.session();
        JKey[] keys = {Fixtures.rsaKeyPair(s)[1], Fixtures.eccKeyPair(s, JKey.ECC_CURVE_239_V1)[1]};
        int[] types = {1, 2};
        byte[] password = "key password".getBytes();
        PKCS8Parser p = new PKCS8Parser();
        for (int i = 0; i < keys.length; i++) {
            byte[] der = Parser.writeDERObj2Bytes(p.generateEPKI(password, keys[i]).getDERObject());
            EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(
                    (ASN1Sequence) Parser.writeBytes2DERObj(der));
            JKey back = p.getPriKeyFromEPKI(types[i], epki, password);
            assertEquals(keys[i].getKeyType(), back.getKeyType());
            assertTrue(Arrays.equals(keys[i].getKey(), back.getKey()));
            try {
                p.getPriKeyFromEPKI(types[i], epki, "wrong password".getBytes());
                fail("wrong password accepted");
            } catch (Exception expected) {
            }
        }
    }

    /** The RSA form is standard PKCS#8 with PKCS#5 pbeWithMD5AndDES-CBC: the JDK opens it. */
    public void testRsaEpkiIsStandard() throws Exception {
        JKey key = Fixtures.rsaKeyPair(Fixtures.session())[1];
        byte[] der = Parser.writeDERObj2Bytes(new PKCS8Parser().generateEPKI("pw".getBytes(), key).getDERObject());
        javax.crypto.EncryptedPrivateKeyInfo jdk = new javax.crypto.EncryptedPrivateKeyInfo(der);
        assertEquals("PBEWithMD5AndDES", jdk.getAlgName());
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(jdk.getKeySpec(
                SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("pw".toCharArray()))));
        RSAPrivateCrtKeyParameters ours = (RSAPrivateCrtKeyParameters) Parser.conver2CipherParam(key);
        assertEquals(ours.getModulus(), k.getModulus());
        assertEquals(ours.getExponent(), k.getPrivateExponent());
    }
}
