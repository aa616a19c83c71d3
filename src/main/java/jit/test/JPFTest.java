/*
 * Generates an RSA key pair through a software session and checks that a signature made with the
 * private key verifies under the public key. It then stores the private key as the signing key of
 * a Jpf file. A second Jpf reopens that file, and the check is repeated with the key read back.
 * Both checks print true or false, so the second one shows whether the save and reload kept the
 * key.
 */
package jit.test;

import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.RSAParam;
import jit.util.jitca.Jpf;

public class JPFTest {
    
    byte[] source = "HELLO SPKM".getBytes();
    
    public static void main(String[] args){
        JPFTest test = new JPFTest();
        JCrypto jcrypto = new JCrypto();
        jcrypto.initialize(JCrypto.JSOFT_LIB, null);
        try{
            
            Session session = jcrypto.openSession(JCrypto.JSOFT_LIB);
            RSAParam rsaParam = new RSAParam(512, 3);
            Mechanism genM = new Mechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN, rsaParam);
            
            // keys[0] is used as the public key and keys[1] as the private key, the order keyTest
            // expects.
            JKey[] keys =  session.generateKeyPair(genM);
            JKey pubKey = keys[0];
            JKey prvKey = keys[1];
            
            test.keyTest(session, pubKey, prvKey);

            Jpf jpf = new Jpf(session);

            jpf.open("c:/test.jpf", "1111".toCharArray());
            jpf.setSignPrivKey(prvKey);

            jpf.save();
        
            // A fresh Jpf instance means the key comes from the saved file rather than from state
            // held by the first instance.
            Jpf jpf2 = new Jpf(session);
            jpf2.open("c:/test.jpf", "1111".toCharArray());
        
            JKey testKey = jpf2.getSignPrivKey();
            test.keyTest(session, pubKey, testKey);
        }catch(Exception ex){
            System.out.println(ex.toString());
        }
        
    }

    
    /**
     * Signs the shared source bytes with prvKey under the MD5-with-RSA mechanism and prints
     * whether pubKey verifies that signature; exceptions go to the caller.
     */
    public void keyTest(Session session, JKey pubKey, JKey prvKey)
    throws Exception{
        Mechanism signM = new Mechanism(Mechanism.JIT_CKM_MD5_RSA_PKCS);
        byte[] sign = session.sign(signM, prvKey, source);
        
        boolean f = session.verifySign(signM, pubKey, source, sign);
        System.out.println(f);
    }

    

}
