/*
 * Builds a PKCS#7 signed-and-enveloped message from a file and then decodes it again, using one
 * software session throughout. generateSEEnvelop generates a symmetric content key and encrypts
 * the file with it. It then wraps that key for the recipient certificate's RSA public key, signs,
 * and packs everything into a ContentInfo. verifySEEnvelop pulls the structure back out and
 * decodes it with a PKCS#12 store, its password and the signer certificate. The isExtend flag
 * picks the _extendC signer in one method and the _extendC decoder in the other, and main passes
 * the same value to both.
 */
package jit.test;

import java.io.FileInputStream;

import jit.asn1.DERObjectIdentifier;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.EncryptedContentInfo;
import jit.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import jit.asn1.pkcs.pkcs7.RecipientInfo;
import jit.asn1.pkcs.pkcs7.SignedAndEnvelopedData;
import jit.asn1.pkcs.pkcs7.SignerInfo;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x509.X509Name;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.pkcs.pkcs7.SigAndEnvelopParser;
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import java.math.BigInteger;

public class TestSigAndEnvData {

    /**
     * Returns null when selection is not 1, 2 or 3, or when any step throws; in both cases a
     * message is printed first. The generated content key is used twice: as a JKey to encrypt the
     * content and as raw bytes for the recipient.
     */
    public ContentInfo generateSEEnvelop(Session session,
                                         int selection,
                                         String filePath,
                                         JKey sigPrvKey,
                                         X509Cert sigCert,
                                         String recipientCertPath,
                                         boolean isExtend){

        try{
            //init the signed and enveloped data parser
            SigAndEnvelopParser parser = new SigAndEnvelopParser(session);

            //read source data from disk
            FileInputStream fin = new FileInputStream(filePath);
            byte[] sourceData = new byte[fin.available()];
            fin.read(sourceData);
            fin.close();

            //get content encrypt alg info
            Mechanism keyGenM = null;
            DERObjectIdentifier contentEncryptAlg = null;
            // Selection picks a key-generation mechanism and the matching content-encryption OID
            // together: 1 gives DES, 2 RC2 and 3 triple DES. For example, selection 3 generates a
            // DES3 key and labels the content des3CBCEncryption.
            switch(selection){
            case 1:
                keyGenM = new JMechanism(Mechanism.JIT_CKM_DES_KEY_GEN);
                contentEncryptAlg = PKCSObjectIdentifiers.desCBCEncryption;
                break;
            case 2:
                keyGenM = new JMechanism(Mechanism.JIT_CKM_RC2_KEY_GEN);
                contentEncryptAlg = PKCSObjectIdentifiers.rc2CBCEncryption;
                break;
            case 3:
                keyGenM = new JMechanism(Mechanism.JIT_CKM_DES3_KEY_GEN);
                contentEncryptAlg = PKCSObjectIdentifiers.des3CBCEncryption;
                break;
            default:
                System.out.println("the selection: " + selection +
                                   " for generate SignedData is not suitable.");
                return null;
            }

            //generate Content Encrypt Key
            JKey contentEncryptionKey = session.generateKey(keyGenM, 0);
            // The raw bytes are kept because generateRecipientInfo takes the key as bytes, while
            // generateEncryptedContentInfo takes the JKey itself.
            byte[] bContentEncryptionKey = contentEncryptionKey.getKey();

            //generate Encrypted Content Info
            EncryptedContentInfo encryptedContentInfo =
                                  parser.generateEncryptedContentInfo(
                                          PKCSObjectIdentifiers.data,
                                          contentEncryptAlg,
                                          sourceData,
                                          contentEncryptionKey);
        
            //generate RecipientInfo
            X509Cert recipientCert = new X509Cert(recipientCertPath);
            SubjectPublicKeyInfo spki =
                    recipientCert.getSubjectPublicKeyInfo();
            SPKIParser spkiParser = new SPKIParser();
            JKey recipientPubKey = spkiParser.getPublicKey(spki);
            // getIASN returns null instead of throwing, so a certificate whose issuer or serial
            // cannot be read reaches generateRecipientInfo as a null identifier.
            IssuerAndSerialNumber recipientIssuerAndSN = getIASN(recipientCert);
            // The key is wrapped with the recipient certificate's own public key, taken from its
            // SubjectPublicKeyInfo, and the recipient info labels it rsaEncryption.
            AlgorithmIdentifier keyEncryptionAlg =
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
            RecipientInfo recipientInfo =
                    parser.generateRecipientInfo(
                            recipientIssuerAndSN,
                            keyEncryptionAlg,
                            bContentEncryptionKey,
                            recipientPubKey);
        
            //generate SignerInfo
            IssuerAndSerialNumber signerIssuerAndSN = getIASN(sigCert);
            DERObjectIdentifier signatureAlgOID =
                    PKCSObjectIdentifiers.sha1WithRSAEncryption;
            SignerInfo signerInfo = null;
            // In the extended form the signature input is the encrypted content octets, so
            // encryptedContentInfo must already exist. Otherwise the plain source bytes are signed
            // and the content key is handed over as well.
            if(isExtend){
                signerInfo = parser.generateSignerInfo_extendC(
                        encryptedContentInfo.getEncryptedContent().getOctets(),
                        signerIssuerAndSN,
                        signatureAlgOID,
                        sigPrvKey);
            }else{
                signerInfo = parser.generateSignerInfo(
                        sourceData,
                        signerIssuerAndSN,
                        signatureAlgOID,
                        PKCSObjectIdentifiers.desCBCEncryption,
                        sigPrvKey,
                        contentEncryptionKey);
            }        
            //generate SignedAndEnvelop Struct
            AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(
                    PKCSObjectIdentifiers.sha1);
        
            SignedAndEnvelopedData sigAndEnvData =
                    parser.generateSigAndEnvelop(recipientInfo,
                                                 digestAlg,
                                                 encryptedContentInfo,
                                                 null,
                                                 null,
                                                 signerInfo);
       
            //generate ContentInfo
            // The result can be passed straight to verifySEEnvelop.
            return parser.generateSigAndEnvelopContent(sigAndEnvData);
            
        }catch(Exception ex){ 
            System.out.println(ex.toString());
            return null;
        }
    }

    /**
     * Returns true when extraction, loading of the PKCS#12 file and decoding all finish without an
     * exception, and false otherwise. The content of the decoded bytes does not affect the result.
     */
    public boolean verifySEEnvelop(Session session,
                                   ContentInfo contentInfo,
                                   String signCertPath,
                                   String pfxPath,
                                   char[] password,
                                   boolean isExtend){

        try{
            //init the signed and enveloped data parser
            SigAndEnvelopParser parser = new SigAndEnvelopParser(session);
        
            SignedAndEnvelopedData sigAndEnvelop = parser.getSigAndEnvelopFromContentInfo(contentInfo);

            X509Cert signCert = new X509Cert(signCertPath);
            // The store is only loaded here, not decrypted; the password goes to the decode call
            // together with the Pfx.
            PKCS12Parser p12 = new PKCS12Parser();
            p12.load(pfxPath);
            Pfx pfx = p12.getPfx();
        
            byte[] sourceData = null;
            if(isExtend){
                sourceData = parser.decodeSigAndEnvelop_extendC(sigAndEnvelop,
                                                         pfx,
                                                         password,
                                                         signCert);
            }else{
                sourceData = parser.decodeSigAndEnvelop(sigAndEnvelop,
                                                        pfx,
                                                        password,
                                                        signCert);
            }
            return true;
       
        }catch(Exception ex){
            System.out.println(ex.toString());
            return false;
        }
    }    

    /**
     * Builds the issuer-plus-serial-number pair that PKCS#7 uses to identify a certificate. On any
     * exception it prints the message and returns null.
     */
    private IssuerAndSerialNumber getIASN(X509Cert cert){
        try{
            BigInteger sn = cert.getSerialNumber();
            X509Name issuer = cert.getIssuer();
            return new IssuerAndSerialNumber(issuer, sn);
        }catch(Exception ex){
            System.out.println(ex.toString());
            return null;
        }
    }

    public static void main(String args[]){
        try{
            JCrypto jcrypto = new JCrypto();
            jcrypto.initialize(JCrypto.JSOFT_LIB, null);
            Session session = jcrypto.openSession(JCrypto.JSOFT_LIB);
  
            TestSigAndEnvData test = new TestSigAndEnvData();
            // The store is decrypted before the private key and certificates are read, and the
            // first certificate is used as the signer's.
            PKCS12Parser p12 = new PKCS12Parser();
            p12.load("c:/user.pfx");
            p12.decrypt("1".toCharArray());
            JKey sigKey = p12.getPrivateKey();
            X509Cert[] certs = p12.getCertificates();
            X509Cert sigCert = certs[0];
          
            // Selection 1 picks DES. The same certificate serves as both recipient and signer, so
            // the same PKCS#12 store can unwrap the content key and supply the signing key.
            ContentInfo contentInfo = test.generateSEEnvelop(
                    session,
                    1,
                    "c:/1.txt",
                    sigKey,
                    sigCert,
                    "c:/user.cer",
                    false);

            boolean f = test.verifySEEnvelop(
                    session,
                    contentInfo,
                    "c:/user.cer",
                    "c:/user.pfx",
                    "1".toCharArray(),
                    false);
            System.out.println(f);
          
        }catch(Exception ex){
            System.out.println(ex.toString());
        }
      
    }
  
}
