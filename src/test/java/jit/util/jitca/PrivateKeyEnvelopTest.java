/*
 * Tests envelopes that wrap a private key. seal sets device id 7, crypto type 1, an algorithm id
 * and the sealer's public key (index 0), then generates the bytes. Loading those bytes into a
 * fresh envelope and opening it with the sealer's private key (index 1) must return the wrapped
 * key. assertSameKey compares the key type and the raw key bytes. The second test covers envelopes
 * of crypto type 0, which open with null, and four refusals: an algorithm id set without
 * encryption, no key given to open a sealed envelope, a truncated envelope and an unknown
 * algorithm id.
 */
package jit.util.jitca;

import java.util.Arrays;

import jit.Fixtures;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

/**
 * Private-key envelopes sealed for an RSA and an ECC public key.
 */
public class PrivateKeyEnvelopTest extends TestCase {

    public static byte[] seal(Session s, JKey[] sealer, int algId, JKey prvKey) throws Exception {
        PrivateKeyEnvelop env = new PrivateKeyEnvelop(s);
        env.setDeviceId(7);
        // The crypto type must be set before setAlgId, because the second test shows setAlgId
        // failing while the type is still 0.
        env.setCryptoType(1);
        env.setAlgId(algId);
        env.setEncryptPublicKey(sealer[0]);
        env.setPrivateKey(prvKey);
        return env.generatePrvKeyEnvelop();
    }

    static void assertSameKey(JKey expected, JKey actual) {
        assertEquals(expected.getKeyType(), actual.getKeyType());
        assertTrue(Arrays.equals(expected.getKey(), actual.getKey()));
    }

    public void testSealedForRsaAndEcc() throws Exception {
        Session s = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(s);
        JKey[] ecc = Fixtures.eccKeyPair(s, JKey.ECC_CURVE_192_V1);
        JKey[][] sealers = { rsa, ecc };
        int[] algs = { PrivateKeyEnvelop.RC2_ALG, PrivateKeyEnvelop.DES_ALG, PrivateKeyEnvelop.DES3_ALG };
        // The wrapped keys come from pairs other than the sealers, one on a different curve, so a
        // match cannot come from reusing a sealer's own key.
        JKey[] keys = { Fixtures.rsaKeyPair(s)[1], Fixtures.eccKeyPair(s, JKey.ECC_CURVE_256_V1)[1] };
        // 2 sealers × 3 algorithms × 2 keys gives 12 envelopes, each loaded and opened twice.
        for (int i = 0; i < sealers.length; i++)
            for (int j = 0; j < algs.length; j++)
                for (int k = 0; k < keys.length; k++) {
                    PrivateKeyEnvelop env = new PrivateKeyEnvelop(s);
                    env.loadEnvelop(seal(s, sealers[i], algs[j], keys[k]));
                    assertSameKey(keys[k], env.getPrivateKey(sealers[i][1]));
                    // a loaded envelope opens again
                    assertSameKey(keys[k], env.getPrivateKey(sealers[i][1]));
                }
    }

    public void testUnsealedAndRefused() throws Exception {
        Session s = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(s);
        PrivateKeyEnvelop env = new PrivateKeyEnvelop(s);
        env.setDeviceId(1);
        env.setCryptoType(0);
        env.setPrivateKey(rsa[1]);
        // Crypto type 0 needs no public key or algorithm, and the result opens with a null key.
        byte[] plain = env.generatePrvKeyEnvelop();
        env = new PrivateKeyEnvelop(s);
        env.loadEnvelop(plain);
        assertEquals(0, env.getCryptoType());
        assertSameKey(rsa[1], env.getPrivateKey(null));
        assertSameKey(rsa[1], env.getPrivateKey(null));
        // device ID and crypto type left at their default 0
        env = new PrivateKeyEnvelop(s);
        env.setPrivateKey(rsa[1]);
        // The envelope loads the bytes it just generated, with device id and crypto type never
        // set.
        env.loadEnvelop(env.generatePrvKeyEnvelop());
        assertEquals(0, env.getDeviceID());
        assertSameKey(rsa[1], env.getPrivateKey(null));
        try {
            env.setAlgId(PrivateKeyEnvelop.DES_ALG);
            fail("algId without encryption");
        } catch (Exception expected) {
        }

        byte[] sealed = seal(s, rsa, PrivateKeyEnvelop.DES_ALG, rsa[1]);
        env = new PrivateKeyEnvelop(s);
        env.loadEnvelop(sealed);
        try {
            // A DES-sealed envelope given null instead of the RSA private key must throw.
            env.getPrivateKey(null);
            fail("no key to open it");
        } catch (Exception expected) {
        }
        try {
            // Dropping the last byte must make the load itself fail.
            new PrivateKeyEnvelop(s).loadEnvelop(Arrays.copyOf(sealed, sealed.length - 1));
            fail("truncated");
        } catch (Exception expected) {
        }
        try {
            // seal must throw for this id, at setAlgId or at generation.
            seal(s, rsa, 0x102, rsa[1]);
            fail("unknown algorithm");
        } catch (Exception expected) {
        }
    }
}
