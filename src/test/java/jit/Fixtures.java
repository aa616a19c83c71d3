package jit;

import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.ECCParam;
import jit.jcrypto.param.RSAParam;

/**
 * Sessions and keys made the way the library's callers make them.
 */
public class Fixtures {

    public static Session session() throws Exception {
        JCrypto jcrypto = new JCrypto();
        jcrypto.initialize(JCrypto.JSOFT_LIB, null);
        return jcrypto.openSession(JCrypto.JSOFT_LIB);
    }

    /** [0] public, [1] private */
    public static JKey[] rsaKeyPair(Session session) throws Exception {
        return session.generateKeyPair(new Mechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN,
                new RSAParam(1024, 65537)));
    }

    /** [0] public, [1] private */
    public static JKey[] eccKeyPair(Session session, int curveID) throws Exception {
        return session.generateKeyPair(new Mechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN,
                new ECCParam(curveID)));
    }
}
