/*
 * Recovers an RSA private key from a private-key envelope and checks it against the public key in
 * a certificate with an encrypt-then-decrypt round trip. A temporary RSA private key, read raw
 * from a file, is passed to PrivateKeyEnvelop.getPrivateKey, which yields the enveloped key. The
 * envelope's device ID, crypto type and algorithm ID are printed first. The public key comes from
 * the certificate's SubjectPublicKeyInfo after Base64 unwrapping. Success shows as the original
 * text printed after decryption; any exception is printed instead.
 */
package jit.test;

import java.io.FileInputStream;

import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1parser.Parser;
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.util.encoders.Base64;
import jit.util.jitca.PrivateKeyEnvelop;

public class PrvKeyEnvTest {
    
    public static void main(String[] args){
        
        try{
            FileInputStream fin = new FileInputStream("c:/jin/TempPrivateKey.txt");
            byte[] tmpPrvKeyData = new byte[fin.available()];
            fin.read(tmpPrvKeyData);
            fin.close();
            JKey tmpPrvKey = new JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, tmpPrvKeyData);
            
            fin = new FileInputStream("c:/jin/PrvKeyEnv.txt");
            byte[] envData = new byte[fin.available()];
            fin.read(envData);
            fin.close();
            
            JCrypto jcrypto = new JCrypto();
            jcrypto.initialize(JCrypto.JSOFT_LIB, null);
            Session session = jcrypto.openSession(JCrypto.JSOFT_LIB);
            
            PrivateKeyEnvelop parser = new PrivateKeyEnvelop(session);
            // The getters and getPrivateKey below are all called on this instance only after
            // loadEnvelop has taken the envelope bytes.
            parser.loadEnvelop(envData);
            int deviceID = parser.getDeviceID();
            System.out.println("[DEVICE ID]" + deviceID);
            int cryptoType = parser.getCryptoType();
            System.out.println("[CRYPTO TYPE]" + cryptoType);
            int algID = parser.getAlgID();
            System.out.println("[ALG ID]" + algID);
            JKey prvKey = parser.getPrivateKey(tmpPrvKey);
            
            fin = new FileInputStream("c:/jin/encryptCertPem.cer");
            byte[] certData = new byte[fin.available()];
            fin.read(certData);
            fin.close();
            // The certificate file goes through the same two-step Base64 unwrapping as the request
            // in the other tests before X509Cert parses the DER.
            certData = Parser.convertBase64(certData);
            certData = Base64.decode(certData);
            
            X509Cert cert = new X509Cert(certData);
            SubjectPublicKeyInfo spki = cert.getSubjectPublicKeyInfo();
            SPKIParser spkiParser = new SPKIParser();
            JKey pubKey = spkiParser.getPublicKey(spki);
            
            Mechanism cryptoM = new Mechanism(Mechanism.JIT_CKM_RSA_PKCS);
            byte[] source = "HELLO".getBytes();
            // Encrypting with the certificate's public key and decrypting with the recovered
            // private key gives back "HELLO" only if the two keys form an RSA pair; otherwise
            // decrypt fails or yields other bytes.
            byte[] enData = session.encrypt(cryptoM, pubKey, source);
            byte[] deData = session.decrypt(cryptoM, prvKey, enData);
            System.out.println(new String(deData));
            
        }catch(Exception ex){
            System.out.println(ex.toString());
        }
        
    } 

}
