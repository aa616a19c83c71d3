/*
 * Checks that SPKIParser turns an RSA or ECC public key into a SubjectPublicKeyInfo and back into
 * an equal key, and that it refuses, with a fixed message, a type code that does not match the key
 * or is unknown.
 */
package jit.asn1parser.x509;

import java.util.Arrays;

import jit.Fixtures;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

public class SPKIParserTest extends TestCase {

    public void testRoundTripRsaAndEcc() throws Exception {
        Session session = Fixtures.session();
        JKey[][] pairs = { Fixtures.rsaKeyPair(session), Fixtures.eccKeyPair(session, JKey.ECC_CURVE_239_V1) };
        SPKIParser parser = new SPKIParser();
        for (int i = 0; i < pairs.length; i++) {
            // Type code i + 1 is 1 for the RSA pair and 2 for the ECC pair, the same codes
            // X509CertTest.spki uses.
            JKey key = parser.getPublicKey(parser.generateSPKI(i + 1, pairs[i][0]));
            assertEquals(pairs[i][0].getKeyType(), key.getKeyType());
            assertTrue(Arrays.equals(pairs[i][0].getKey(), key.getKey()));
        }
    }

    public void testKeyTypeMustMatchKey() throws Exception {
        Session session = Fixtures.session();
        JKey[] args = { Fixtures.rsaKeyPair(session)[0], Fixtures.eccKeyPair(session, JKey.ECC_CURVE_192_V1)[0],
                Fixtures.rsaKeyPair(session)[0] };
        String[] messages = { "wrong type of key", "wrong type of key", "unknown publicKey type" };
        for (int i = 0; i < args.length; i++) {
            try {
                // 2 - i gives 2 for the RSA key and 1 for the ECC key, each the wrong code. For i
                // = 2 the code passed is 3, which is expected as an unknown type.
                new SPKIParser().generateSPKI(i == 2 ? 3 : 2 - i, args[i]);
                fail();
            } catch (Exception e) {
                assertEquals(messages[i], e.getMessage());
            }
        }
    }
}
