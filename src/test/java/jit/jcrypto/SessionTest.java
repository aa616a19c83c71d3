/*
 * Runs each Session operation against its inverse and, where the JDK has the same algorithm,
 * against the JDK's own output. setUp gives each test a session from Fixtures. Every sign, MAC or
 * encrypt call is paired with the matching verify or decrypt on the same Mechanism. Tampered
 * inputs and refused mechanisms check the failure paths. testDeviceLifecycle checks the JCrypto
 * call order: a device must be initialized before openSession, and after finalize it refuses
 * sessions again.
 */
package jit.jcrypto;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jit.Fixtures;
import jit.crypto.InvalidCipherTextException;
import jit.jcrypto.param.CBCParam;
import jit.jcrypto.param.PBEParam;
import junit.framework.TestCase;

/**
 * The soft device session.
 */
public class SessionTest extends TestCase {

    /**
     * 43 bytes, not a multiple of 8 or 16, so the block modes must pad.
     */
    private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes();

    private Session s;

    protected void setUp() throws Exception {
        s = Fixtures.session();
    }

    private static byte[] tampered(byte[] b) {
        // Works on a clone, so the caller's array, often the shared DATA, stays intact. It flips
        // the lowest bit of the middle byte, which is index 21 of the 43-byte DATA.
        byte[] t = (byte[]) b.clone();
        t[t.length / 2] ^= 1;
        return t;
    }

    public void testDeviceLifecycle() throws Exception {
        JCrypto j = new JCrypto();
        // Device ids 0 and 2 are refused by initialize, which returns false rather than throwing.
        assertFalse(j.initialize(0, null));
        assertFalse(j.initialize(2, null));
        try {
            j.openSession(JCrypto.JSOFT_LIB);
            fail("session opened before initialize");
        } catch (Exception expected) {
        }
        // Only after this call can the soft device open sessions; device 2 stays uninitialized and
        // device 0 is never accepted.
        assertTrue(j.initialize(JCrypto.JSOFT_LIB, null));
        assertEquals(JCrypto.JSOFT_LIB, j.openSession(JCrypto.JSOFT_LIB).getDeviceID());
        try {
            j.openSession(2);
            fail("uninitialized device opened");
        } catch (Exception expected) {
        }
        try {
            j.openSession(0);
            fail("device id 0 opened");
        } catch (Exception expected) {
        }
        // After finalize the device is expected to refuse openSession, just as before initialize.
        assertTrue(j.finalize(JCrypto.JSOFT_LIB, null));
        try {
            j.openSession(JCrypto.JSOFT_LIB);
            fail("session opened after finalize");
        } catch (Exception expected) {
        }
    }

    public void testDigest() throws Exception {
        // Mechanism codes and JDK algorithm names are matched by index.
        int[] m = {Mechanism.JIT_CKM_MD2, Mechanism.JIT_CKM_MD5, Mechanism.JIT_CKM_SHA_1};
        String[] jdk = {"MD2", "MD5", "SHA-1"};
        for (int i = 0; i < m.length; i++)
            assertTrue(jdk[i], Arrays.equals(MessageDigest.getInstance(jdk[i]).digest(DATA),
                    s.digest(new Mechanism(m[i]), DATA)));
        try {
            // A cipher mechanism passed to digest must throw.
            s.digest(new Mechanism(Mechanism.JIT_CKM_DES_ECB), DATA);
            fail("unsupported digest");
        } catch (Exception expected) {
        }
    }

    public void testMac() throws Exception {
        // A triple-DES key generated with size 0 serves as the HMAC key for all three digests.
        JKey key = s.generateKey(new Mechanism(Mechanism.JIT_CKM_DES3_KEY_GEN), 0);
        int[] m = {Mechanism.JIT_CKM_MD2_HMAC, Mechanism.JIT_CKM_MD5_HMAC, Mechanism.JIT_CKM_SHA_1_HMAC};
        // The MD2 case has no JDK name here, so it is checked only against the session's own
        // verifyMac.
        String[] jdk = {null, "HmacMD5", "HmacSHA1"};
        for (int i = 0; i < m.length; i++) {
            Mechanism mech = new Mechanism(m[i]);
            byte[] mac = s.generateMac(mech, key, DATA);
            if (jdk[i] != null) {
                Mac jmac = Mac.getInstance(jdk[i]);
                jmac.init(new SecretKeySpec(key.getKey(), jdk[i]));
                assertTrue(jdk[i], Arrays.equals(jmac.doFinal(DATA), mac));
            }
            assertTrue(s.verifyMac(mech, key, DATA, mac));
            assertFalse(s.verifyMac(mech, key, tampered(DATA), mac));
            assertFalse(s.verifyMac(mech, key, DATA, tampered(mac)));
        }
        // A plain digest mechanism is not a MAC, and verifyMac is expected to answer false rather
        // than throw.
        assertFalse(s.verifyMac(new Mechanism(Mechanism.JIT_CKM_SHA_1), key, DATA, new byte[20]));
    }

    public void testRSA() throws Exception {
        JKey[] keys = Fixtures.rsaKeyPair(s);
        assertEquals(JKey.CKC_KEYTYPE_RSA_PUBLICKEY, keys[0].getKeyType());
        assertEquals(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, keys[1].getKeyType());
        // keys[1] signs and keys[0] verifies. sign/verifySign and sign_ex/verifySign_ex are
        // separate pairs, and each pair is checked.
        int[] m = {Mechanism.JIT_CKM_MD2_RSA_PKCS, Mechanism.JIT_CKM_MD5_RSA_PKCS, Mechanism.JIT_CKM_SHA1_RSA_PKCS};
        String[] jdk = {"MD2withRSA", "MD5withRSA", "SHA1withRSA"};
        for (int i = 0; i < m.length; i++) {
            Mechanism mech = new Mechanism(m[i]);
            byte[] sig = s.sign(mech, keys[1], DATA);
            assertTrue(s.verifySign(mech, keys[0], DATA, sig));
            assertFalse(s.verifySign(mech, keys[0], tampered(DATA), sig));
            byte[] sigEx = s.sign_ex(mech, keys[1], DATA);
            assertTrue(s.verifySign_ex(mech, keys[0], DATA, sigEx));
            assertFalse(s.verifySign_ex(mech, keys[0], tampered(DATA), sigEx));
            assertFalse(s.verifySign_ex(mech, keys[0], DATA, tampered(sigEx)));
            // sign_ex writes a PKCS#1 signature any verifier reads
            Signature v = Signature.getInstance(jdk[i]);
            // keys[0].getKey() must hold an X.509 SubjectPublicKeyInfo encoding for KeyFactory to
            // accept it.
            v.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keys[0].getKey())));
            v.update(DATA);
            assertTrue(jdk[i], v.verify(sigEx));
        }
        Mechanism rsa = new Mechanism(Mechanism.JIT_CKM_RSA_PKCS);
        // Encrypts with the public key and decrypts with the private key.
        assertTrue(Arrays.equals(DATA, s.decrypt(rsa, keys[1], s.encrypt(rsa, keys[0], DATA))));
        try {
            // RSA key pair generation needs an RSAParam in the mechanism, so a bare mechanism must
            // be refused.
            s.generateKeyPair(new Mechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN));
            fail("RSA key pair without RSAParam");
        } catch (Exception expected) {
        }
        try {
            s.sign(new Mechanism(Mechanism.JIT_CKM_DSA_SHA1), keys[1], DATA);
            fail("unsupported signature mechanism");
        } catch (Exception expected) {
        }
    }

    public void testECC() throws Exception {
        // For each curve a fresh pair signs, and a second pair's public key must fail to verify
        // that signature.
        int[] curves = {JKey.ECC_CURVE_160_V1, JKey.ECC_CURVE_192_V1, JKey.ECC_CURVE_192_V3,
                JKey.ECC_CURVE_239_V1, JKey.ECC_CURVE_239_V2, JKey.ECC_CURVE_239_V3, JKey.ECC_CURVE_256_V1};
        Mechanism ecdsa = new Mechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
        Mechanism ies = new Mechanism(Mechanism.JIT_CKM_EC_IES);
        for (int i = 0; i < curves.length; i++) {
            String curve = "curve " + curves[i];
            JKey[] keys = Fixtures.eccKeyPair(s, curves[i]);
            JKey[] other = Fixtures.eccKeyPair(s, curves[i]);
            byte[] sig = s.sign(ecdsa, keys[1], DATA);
            assertTrue(curve, s.verifySign(ecdsa, keys[0], DATA, sig));
            assertFalse(curve, s.verifySign(ecdsa, other[0], DATA, sig));
            byte[] sigEx = s.sign_ex(ecdsa, keys[1], DATA);
            assertTrue(curve, s.verifySign_ex(ecdsa, keys[0], DATA, sigEx));
            assertFalse(curve, s.verifySign_ex(ecdsa, keys[0], tampered(DATA), sigEx));
            // ECIES encrypts to the public key; a tampered ciphertext must make decrypt throw
            // rather than return wrong bytes.
            byte[] enc = s.encrypt(ies, keys[0], DATA);
            assertTrue(curve, Arrays.equals(DATA, s.decrypt(ies, keys[1], enc)));
            try {
                s.decrypt(ies, keys[1], tampered(enc));
                fail(curve + ": tampered ECIES accepted");
            } catch (Exception expected) {
            }
        }
        try {
            // A curve id outside the known set must be refused.
            Fixtures.eccKeyPair(s, 12345);
            fail("unknown curve id");
        } catch (Exception expected) {
        }
    }

    public void testSymmetric() throws Exception {
        // key generation mechanism, ECB, CBC, block size
        int[][] algs = {
            {Mechanism.JIT_CKM_DES_KEY_GEN, Mechanism.JIT_CKM_DES_ECB, Mechanism.JIT_CKM_DES_CBC, 8},
            {Mechanism.JIT_CKM_DES3_KEY_GEN, Mechanism.JIT_CKM_DES3_ECB, Mechanism.JIT_CKM_DES3_CBC, 8},
            {Mechanism.JIT_CKM_RC2_KEY_GEN, Mechanism.JIT_CKM_RC2_ECB, Mechanism.JIT_CKM_RC2_CBC, 8},
            {Mechanism.JIT_CKM_CAST5_KEY_GEN, Mechanism.JIT_CKM_CAST5_ECB, Mechanism.JIT_CKM_CAST5_CBC, 8},
            {Mechanism.JIT_CKM_IDEA_KEY_GEN, Mechanism.JIT_CKM_IDEA_ECB, Mechanism.JIT_CKM_IDEA_CBC, 8},
            {Mechanism.JIT_CKM_AES_KEY_GEN, Mechanism.JIT_CKM_AES_ECB, Mechanism.JIT_CKM_AES_CBC, 16}};
        for (int i = 0; i < algs.length; i++) {
            JKey key = s.generateKey(new Mechanism(algs[i][0]), 0);
            Mechanism ecb = new Mechanism(algs[i][1]);
            assertTrue("ECB " + algs[i][1], Arrays.equals(DATA, s.decrypt(ecb, key, s.encrypt(ecb, key, DATA))));
            // Each IV is one block long, taken from the table's last column; iv2 differs from the
            // all-zero iv1 only in its first byte.
            byte[] iv1 = new byte[algs[i][3]];
            byte[] iv2 = new byte[algs[i][3]];
            iv2[0] = 1;
            Mechanism cbc1 = new Mechanism(algs[i][2], new CBCParam(iv1));
            byte[] enc = s.encrypt(cbc1, key, DATA);
            assertTrue("CBC " + algs[i][2], Arrays.equals(DATA, s.decrypt(cbc1, key, enc)));
            // the IV takes part in CBC
            assertFalse("IV ignored " + algs[i][2],
                    Arrays.equals(enc, s.encrypt(new Mechanism(algs[i][2], new CBCParam(iv2)), key, DATA)));
            try {
                // A CBC mechanism without a CBCParam must be refused.
                s.encrypt(new Mechanism(algs[i][2]), key, DATA);
                fail("CBC without CBCParam");
            } catch (Exception expected) {
            }
        }
        // IDEA's default key is the 128 bits that IDEA takes
        assertEquals(16, s.generateKey(new Mechanism(Mechanism.JIT_CKM_IDEA_KEY_GEN), 0).getKey().length);
        // AES-CBC as any other implementation writes it
        JKey aes = s.generateKey(new Mechanism(Mechanism.JIT_CKM_AES_KEY_GEN), 128);
        // 16 random bytes, one AES block, serve as the IV.
        byte[] iv = s.generateRandom(new Mechanism(Mechanism.JIT_CKM_GENERATE_RANDOM), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes.getKey(), "AES"), new IvParameterSpec(iv));
        // Matching the JDK's AES/CBC/PKCS5Padding output shows the session pads the same way and
        // uses the IV as given.
        assertTrue(Arrays.equals(c.doFinal(DATA),
                s.encrypt(new Mechanism(Mechanism.JIT_CKM_AES_CBC, new CBCParam(iv)), aes, DATA)));
        try {
            // RC4 key generation is not supported and must throw.
            s.generateKey(new Mechanism(Mechanism.JIT_CKM_RC4_KEY_GEN), 0);
            fail("unsupported key generation");
        } catch (Exception expected) {
        }
    }

    public void testPBE() throws Exception {
        // a fixed salt, so the wrong password's refusal below is the same on every run
        byte[] salt = "saltsalt".getBytes();
        // kdf[i % 3] gives each PBE mechanism the KDF of its own digest: i = 0..5 gives MD2, MD5,
        // SHA1, MD2, MD5, SHA1, so i = 4 pairs the MD5 KDF with MD5 RC2.
        int[] kdf = {Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_MD2, Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_MD5,
                Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_SHA1};
        int[] pbe = {Mechanism.JIT_CKM_PBE_MD2_DES_CBC, Mechanism.JIT_CKM_PBE_MD5_DES_CBC,
                Mechanism.JIT_CKM_PBE_SHA1_DES_CBC, Mechanism.JIT_CKM_PBE_MD2_RC2_CBC,
                Mechanism.JIT_CKM_PBE_MD5_RC2_CBC, Mechanism.JIT_CKM_PBE_SHA1_RC2_CBC};
        for (int i = 0; i < pbe.length; i++) {
            JKey key = s.generatePBEKey(new Mechanism(kdf[i % 3]), "secret".getBytes());
            // Uses 1024 iterations over the fixed salt.
            Mechanism m = new Mechanism(pbe[i], new PBEParam(1024, salt));
            byte[] enc = s.encrypt(m, key, DATA);
            assertTrue("PBE " + pbe[i], Arrays.equals(DATA, s.decrypt(m, key, enc)));
            // The wrong password differs only in the case of its first letter.
            JKey wrong = s.generatePBEKey(new Mechanism(kdf[i % 3]), "Secret".getBytes());
            try {
                s.decrypt(m, wrong, enc);
                fail("PBE " + pbe[i] + " wrong password accepted");
            } catch (InvalidCipherTextException refused) {
            }
        }
        // PBEWithMD5AndDES is PKCS#5 PBES1 as the JDK writes it
        javax.crypto.SecretKey jdkKey = javax.crypto.SecretKeyFactory.getInstance("PBEWithMD5AndDES")
                .generateSecret(new javax.crypto.spec.PBEKeySpec("secret".toCharArray()));
        Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
        c.init(Cipher.ENCRYPT_MODE, jdkKey, new javax.crypto.spec.PBEParameterSpec(salt, 1024));
        // The session key comes from the MD5 KDF, kdf[1], and must give the same ciphertext as the
        // JDK for the same password, salt and 1024 iterations.
        assertTrue(Arrays.equals(c.doFinal(DATA), s.encrypt(new Mechanism(Mechanism.JIT_CKM_PBE_MD5_DES_CBC,
                new PBEParam(1024, salt)), s.generatePBEKey(new Mechanism(kdf[1]), "secret".getBytes()), DATA)));
        try {
            // PBKDF2 key derivation is not supported and must throw.
            s.generatePBEKey(new Mechanism(Mechanism.JIT_CKM_PKCS5_PBKDF2_KEY), "secret".getBytes());
            fail("unsupported PBE key generation");
        } catch (Exception expected) {
        }
        try {
            // A PBE mechanism without a PBEParam must be refused.
            s.encrypt(new Mechanism(pbe[0]), s.generatePBEKey(new Mechanism(kdf[0]), "x".getBytes()), DATA);
            fail("PBE without PBEParam");
        } catch (Exception expected) {
        }
    }

    public void testRandom() throws Exception {
        Mechanism m = new Mechanism(Mechanism.JIT_CKM_GENERATE_RANDOM);
        byte[] a = s.generateRandom(m, 32);
        assertEquals(32, a.length);
        // Two 32-byte draws are expected to differ; an equal pair by chance is vanishingly
        // unlikely.
        assertFalse(Arrays.equals(a, s.generateRandom(m, 32)));
        try {
            // A digest mechanism cannot be used to generate random bytes.
            s.generateRandom(new Mechanism(Mechanism.JIT_CKM_SHA_1), 8);
            fail("random from a digest mechanism");
        } catch (Exception expected) {
        }
    }

    public void testKeyEncoding() throws Exception {
        JKey[] keys = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        JKey decoded = new JKey(0, 0);
        // Round-trips an ECC private key through encodeKey and decodeKey. The decoded key must
        // keep its type and bytes and must still sign.
        decoded.decodeKey(keys[1].encodeKey());
        assertEquals(JKey.CKC_KEYTYPE_ECC_PRIVATEKEY, decoded.getKeyType());
        assertTrue(Arrays.equals(keys[1].getKey(), decoded.getKey()));
        Mechanism ecdsa = new Mechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
        assertTrue(s.verifySign(ecdsa, keys[0], DATA, s.sign(ecdsa, decoded, DATA)));

        // A key that is only a reference, an RSA private key type with id 7 and no key bytes.
        // Encoding must keep the type and id, and decoding gives a null key.
        JKey byId = new JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEYID, 7);
        JKey idDecoded = new JKey(0, null);
        idDecoded.decodeKey(byId.encodeKey());
        assertEquals(JKey.CKC_KEYTYPE_RSA_PRIVATEKEYID, idDecoded.getKeyType());
        assertEquals(7, idDecoded.getKeyID());
        assertNull(idDecoded.getKey());
        try {
            // Base64 text whose bytes are not a key sequence must make decodeKey throw.
            new JKey(0, null).decodeKey(jit.util.encoders.Base64.encode(new byte[] {4, 1, 0}));
            fail("not a key sequence");
        } catch (Exception expected) {
        }
    }
}
