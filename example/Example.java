/*
 * Runs one signing round trip through the jit.jcrypto API: the soft library is initialized and a
 * session opened on it, an RSA key pair is generated, and a message is signed with SHA-1 and RSA.
 * The signature is verified twice, once against the signed message and once after one bit of it is
 * changed, and the library is then finalized.
 */
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.RSAParam;

/**
 * Opens a soft crypto session, makes an RSA key pair, signs a message and verifies the signature.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        JCrypto jcrypto = new JCrypto();
        // The library is initialized before any session is opened on it.
        jcrypto.initialize(JCrypto.JSOFT_LIB, null);
        Session session = jcrypto.openSession(JCrypto.JSOFT_LIB);

        JKey[] keys = session.generateKeyPair(
                new Mechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN, new RSAParam(1024, 65537)));
        byte[] message = "hello, security".getBytes("UTF-8");
        Mechanism sha1WithRSA = new Mechanism(Mechanism.JIT_CKM_SHA1_RSA_PKCS);
        // The message is signed with keys[1] and verified below with keys[0], so the code takes
        // keys[1] as the private half and keys[0] as the public half.
        byte[] signature = session.sign_ex(sha1WithRSA, keys[1], message);

        System.out.println("signature bytes: " + signature.length);
        System.out.println("signature verified: " + session.verifySign_ex(sha1WithRSA, keys[0], message, signature));
        // The XOR flips the lowest bit of the first byte, so the second check runs against a
        // message that differs in one bit from the signed one.
        message[0] ^= 1;
        System.out.println("altered message verified: " + session.verifySign_ex(sha1WithRSA, keys[0], message, signature));
        jcrypto.finalize(JCrypto.JSOFT_LIB, null);
    }
}
