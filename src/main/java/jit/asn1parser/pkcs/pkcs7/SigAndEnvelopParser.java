/*
 * Builds and opens PKCS#7 SignedAndEnvelopedData structures. Content is encrypted under a fresh
 * triple-DES key, that key is wrapped with one recipient's RSA or ECC public key, and one
 * SignerInfo carries an RSA or ECDSA signature. Generation encrypts the content, wraps the key and
 * signs, then assembles the structure; decoding unwraps the key with the recipient's private key,
 * decrypts the content and verifies against a given signer certificate. Instance fields carry
 * state between calls: cbcParam keeps the last content IV for the signature cipher, and the two
 * algorithm fields are set while hashing and copied into each SignerInfo. The _extendC variants
 * sign the ciphertext and leave the signature unencrypted.
 */
package jit.asn1parser.pkcs.pkcs7;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERInputStream;
import jit.asn1.DERInteger;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DEROutputStream;
import jit.asn1.DERSequence;
import jit.asn1.DERSet;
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
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.CBCParam;
import jit.jcrypto.soft.JMechanism;
import java.math.BigInteger;

/**
 * Holds per-instance state in cbcParam, digestAlg and digestEncryptionAlg, so the result of a call
 * depends on which of its methods ran last on the same instance; each generate or decode call
 * overwrites what an earlier call left there.
 */
public class SigAndEnvelopParser
{
    
    /**
     * Digest algorithm copied into every SignerInfo built here. generateHash sets it from the
     * signature OID (sha1WithRSAEncryption gives sha1), and it stays null until some signing has
     * run. generateSigAndEnvelop declares a local of the same name that shadows it.
     */
    AlgorithmIdentifier digestAlg = null ;
    
    /**
     * Set alongside digestAlg in generateHash: rsaEncryption for the three RSA signature OIDs and
     * ecEncryption for sha1WithECEncryption, then copied into SignerInfo.
     */
    AlgorithmIdentifier digestEncryptionAlg = null ;
    
    /**
     * Delegate that builds RecipientInfo and EncryptedContentInfo on the same session.
     */
    EnvelopedDataParser envelopedDataParser = null ;
    
    SignedDataParser signedDataParser = null ;
    
    /**
     * Used by the decode methods to decrypt the EncryptedContentInfo with the recovered content
     * key.
     */
    EncryptedDataParser encryptedDataParser = null ;
    
    /**
     * Session through which every key generation, digest, cipher, signature and verification here
     * is done; the delegate parsers are built on the same one.
     */
    private Session session = null ;
    
    /**
     * Holds the IV of the most recent content encryption or decoded package and is null until one
     * happens. generateSignerInfo and doublyDecryption read it, so the content must be encrypted,
     * or the package IV loaded, before the signature is encrypted or decrypted.
     */
    private CBCParam cbcParam = null ;
    
    
    /**
     * The session is stored before the delegates are built, because each delegate receives the
     * field value, which would still be null if the order were reversed.
     */
    public SigAndEnvelopParser(Session _session )
    {
        this.session = _session ;
        envelopedDataParser = new EnvelopedDataParser( session ) ;
        signedDataParser = new SignedDataParser( session ) ;
        encryptedDataParser = new EncryptedDataParser( session ) ;
    }
    
    /**
     * Signs the plaintext with the private key from signaturePfx and envelopes it for the holder
     * of recipientCert. One generated triple-DES key encrypts the content, is wrapped for the
     * recipient and then encrypts the signature. Content encryption runs first because it sets
     * cbcParam, which generateSignerInfo requires. No certificates or CRLs are attached to the
     * result.
     */
    public SignedAndEnvelopedData generateSigAndEnvelop( DERObjectIdentifier contentType, 
                                                    byte[] content, 
                                                    X509Cert recipientCert,                                                  
                                                    Pfx signaturePfx, 
                                                    char[] pfxPwd ) throws Exception
    {
        
        // 随机生成内容加密密钥
        JMechanism mechanism = new JMechanism( Mechanism.JIT_CKM_DES3_KEY_GEN );
        // The same key object encrypts the content here and the signature later, and its raw bytes
        // are what gets wrapped for the recipient.
        JKey contentEncryptionKey = session.generateKey( mechanism, 0 ) ;
        byte[] bContentEncryptionKey = contentEncryptionKey.getKey() ;
        
        // 使用内容加密密钥加密内容
        EncryptedContentInfo encryptedContentInfo = generateEncryptedContentInfo( contentType, 
                                                                                    PKCSObjectIdentifiers.des3CBCEncryption, 
                                                                                    content, 
                                                                                    contentEncryptionKey ) ;
        
        // 密钥加密接收者的公共密钥
        SubjectPublicKeyInfo spki = recipientCert.getSubjectPublicKeyInfo() ;
        SPKIParser spkiParser = new SPKIParser() ;
        // The type of the recipient key decides the key-encryption OID below.
        JKey recipientPubKey = spkiParser.getPublicKey( spki ) ;
        
        // 接收者证书的IssuerAndSerialNum
        BigInteger sn = recipientCert.getSerialNumber() ;
        X509Name issuer = recipientCert.getIssuer() ;
        // Identifies the recipient certificate inside RecipientInfo; the decode methods compare
        // this pair with the recipient's own certificate before unwrapping.
        IssuerAndSerialNumber recipientIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
        
        // 解析签名PFX文件
        PKCS12Parser p12Parser = new PKCS12Parser() ;
        p12Parser.load( signaturePfx ) ;
        p12Parser.decrypt(pfxPwd ) ;
        // The private key read from the PFX signs; its type decides the signature OID below.
        JKey singnatureKey = p12Parser.getPrivateKey() ;
        X509Cert[] sCert = p12Parser.getCertificates() ;
        // Only the first certificate in the PFX is treated as the signer's. sn and issuer are
        // reused from the recipient step and now hold the signer's values.
        sn = sCert[0].getSerialNumber() ;
        issuer = sCert[0].getIssuer() ;
        IssuerAndSerialNumber signerIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
        
        
        // 内容加密密钥、双重加密密钥部分
        
        AlgorithmIdentifier keyEncryptionAlg = null ;
        // The key-encryption OID follows the recipient key type. For any other key type it stays
        // null and is passed on unchanged.
        if( recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY )
        {
            keyEncryptionAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.rsaEncryption) ;
        }
        else if ( recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY )
        {
            keyEncryptionAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.ecEncryption) ;
        }
        
        // Wraps the raw content-key bytes under the recipient's public key through
        // EnvelopedDataParser.
        RecipientInfo recipientInfo = generateRecipientInfo(recipientIssuerAndSN, 
                                                    keyEncryptionAlg, 
                                                    bContentEncryptionKey, 
                                                    recipientPubKey ) ;
        
        
        DERObjectIdentifier signatureAlgOID = null ;
        // The signature OID follows the signing key type and always pairs it with SHA-1. For
        // another key type it stays null, and generateHash then throws NullPointerException when
        // it calls equals on it.
        if( singnatureKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY )
        {
            signatureAlgOID = PKCSObjectIdentifiers.sha1WithRSAEncryption ;
        }
        else if( singnatureKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY )
        {
            signatureAlgOID = PKCSObjectIdentifiers.sha1WithECEncryption ;
        }
        
        // 生成签名部分
        SignerInfo signerInfo = generateSignerInfo( content, 
                                                    signerIssuerAndSN, 
                                                    signatureAlgOID, 
                                                    PKCSObjectIdentifiers.des3CBCEncryption, 
                                                    singnatureKey, 
                                                    contentEncryptionKey ) ;
        // This local sha1 identifier fills the digestAlgorithms set and matches the SHA-1 fixed in
        // both signature OIDs above. It shadows the field, which generateHash already set during
        // signing.
        AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1) ;
        
      
        // Assembles the structure; the two nulls leave out certificates and CRLs.
        return generateSigAndEnvelop( recipientInfo, 
                                        digestAlg, 
                                        encryptedContentInfo, 
                                        null, 
                                        null, 
                                        signerInfo ) ;    
    }
    
    /**
     * Same flow as generateSigAndEnvelop except for the signature. The signed bytes are the
     * encrypted content octets rather than the plaintext, and generateSignerInfo_extendC stores
     * the signature without encrypting it under the content key. decodeSigAndEnvelop_extendC opens
     * packages built this way.
     */
    public SignedAndEnvelopedData generateSigAndEnvelop_extendC( DERObjectIdentifier contentType, 
            byte[] content, 
            X509Cert recipientCert,                                                  
            Pfx signaturePfx, 
            char[] pfxPwd ) throws Exception
    {
     
     // 随机生成内容加密密钥
     JMechanism mechanism = new JMechanism( Mechanism.JIT_CKM_DES3_KEY_GEN );
     JKey contentEncryptionKey = session.generateKey( mechanism, 0 ) ;
     byte[] bContentEncryptionKey = contentEncryptionKey.getKey() ;
     
     // 使用内容加密密钥加密内容
     EncryptedContentInfo encryptedContentInfo = generateEncryptedContentInfo( contentType, 
             PKCSObjectIdentifiers.des3CBCEncryption, 
             content, 
             contentEncryptionKey ) ;
     
     // 密钥加密接收者的公共密钥
     SubjectPublicKeyInfo spki = recipientCert.getSubjectPublicKeyInfo() ;
     SPKIParser spkiParser = new SPKIParser() ;
     JKey recipientPubKey = spkiParser.getPublicKey( spki ) ;
     
     // 接收者证书的IssuerAndSerialNum
     BigInteger sn = recipientCert.getSerialNumber() ;
     X509Name issuer = recipientCert.getIssuer() ;
     IssuerAndSerialNumber recipientIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
     
     // 解析签名PFX文件
     PKCS12Parser p12Parser = new PKCS12Parser() ;
     p12Parser.load( signaturePfx ) ;
     p12Parser.decrypt(pfxPwd ) ;
     JKey singnatureKey = p12Parser.getPrivateKey() ;
     X509Cert[] sCert = p12Parser.getCertificates() ;
     // As in generateSigAndEnvelop, the first PFX certificate supplies the signer identity.
     sn = sCert[0].getSerialNumber() ;
     issuer = sCert[0].getIssuer() ;
     IssuerAndSerialNumber signerIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
     
     
     // 内容加密密钥、双重加密密钥部分
     
     AlgorithmIdentifier keyEncryptionAlg = null ;
     if( recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY )
     {
         keyEncryptionAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.rsaEncryption) ;
     }
     else if ( recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY )
     {
         keyEncryptionAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.ecEncryption) ;
     }
     
     RecipientInfo recipientInfo = generateRecipientInfo(recipientIssuerAndSN, 
             keyEncryptionAlg, 
             bContentEncryptionKey, 
             recipientPubKey ) ;
     
     
     DERObjectIdentifier signatureAlgOID = null ;
     if( singnatureKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY )
     {
         signatureAlgOID = PKCSObjectIdentifiers.sha1WithRSAEncryption ;
     }
     else if( singnatureKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY )
     {
         signatureAlgOID = PKCSObjectIdentifiers.sha1WithECEncryption ;
     }
     
     // 生成签名部分
     byte[] signContent = encryptedContentInfo.getEncryptedContent().getOctets() ;
     // The signature covers ciphertext taken from encryptedContentInfo, so this call must follow
     // content encryption. cbcParam is still refreshed there but is not used for this signature.
     SignerInfo signerInfo = generateSignerInfo_extendC(   signContent, 
                                                                 signerIssuerAndSN, 
                                                                 signatureAlgOID, 
                                                     
                                                                 singnatureKey ) ;
     
     
     AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1) ;
     
   
     return generateSigAndEnvelop( recipientInfo, 
                                     digestAlg, 
                                     encryptedContentInfo, 
                                     null, 
                                     null, 
                                     signerInfo ) ;    
 }
    
    /**
     * Ciphertext-signing variant that takes the signer certificate and private key directly
     * instead of reading them from a PFX. The key type of singnatureKey picks the signature OID,
     * and the SignerInfo identity comes from signerCert alone.
     */
    public SignedAndEnvelopedData generateSigAndEnvelop_extendC( DERObjectIdentifier contentType, 
            byte[] content, 
            X509Cert recipientCert,                                                  
            X509Cert signerCert, 
            JKey singnatureKey ) throws Exception
    {
     
     
     // 随机生成内容加密密钥
     JMechanism mechanism = new JMechanism( Mechanism.JIT_CKM_DES3_KEY_GEN );
     // A new content key is generated on each call, so every package has its own key even when the
     // same signer key is reused.
     JKey contentEncryptionKey = session.generateKey( mechanism, 0 ) ;
     byte[] bContentEncryptionKey = contentEncryptionKey.getKey() ;
     
     // 使用内容加密密钥加密内容
     EncryptedContentInfo encryptedContentInfo = generateEncryptedContentInfo( contentType, 
             PKCSObjectIdentifiers.des3CBCEncryption, 
             content, 
             contentEncryptionKey ) ;
     
     // 密钥加密接收者的公共密钥
     SubjectPublicKeyInfo spki = recipientCert.getSubjectPublicKeyInfo() ;
     SPKIParser spkiParser = new SPKIParser() ;
     JKey recipientPubKey = spkiParser.getPublicKey( spki ) ;
     
     // 接收者证书的IssuerAndSerialNum
     BigInteger sn = recipientCert.getSerialNumber() ;
     X509Name issuer = recipientCert.getIssuer() ;
     IssuerAndSerialNumber recipientIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
     

     
     // sn and issuer are overwritten with the signer certificate's values after the recipient
     // identity has been built from them.
     sn = signerCert.getSerialNumber() ;
     issuer = signerCert.getIssuer() ;
     IssuerAndSerialNumber signerIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
     
     
     // 内容加密密钥、双重加密密钥部分
     
     AlgorithmIdentifier keyEncryptionAlg = null ;
     if( recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY )
     {
         keyEncryptionAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.rsaEncryption) ;
     }
     else if ( recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY )
     {
         keyEncryptionAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.ecEncryption) ;
     }
     
     RecipientInfo recipientInfo = generateRecipientInfo(recipientIssuerAndSN, 
             keyEncryptionAlg, 
             bContentEncryptionKey, 
             recipientPubKey ) ;
     

     DERObjectIdentifier signatureAlgOID = null ;
     if( singnatureKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY )
     {
         signatureAlgOID = PKCSObjectIdentifiers.sha1WithRSAEncryption ;
     }
     else if( singnatureKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY )
     {
         signatureAlgOID = PKCSObjectIdentifiers.sha1WithECEncryption ;
     }
     
     // 生成签名部分
     byte[] signContent = encryptedContentInfo.getEncryptedContent().getOctets() ;
     SignerInfo signerInfo = generateSignerInfo_extendC(   signContent, 
                                                                 signerIssuerAndSN, 
                                                                 signatureAlgOID, 
                                                     
                                                                 singnatureKey ) ;
     
     
     AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1) ;
     
  

     
 
     return generateSigAndEnvelop( recipientInfo, 
                                     digestAlg, 
                                     encryptedContentInfo, 
                                     null, 
                                     null, 
                                     signerInfo ) ;    
 }
    
    
    
    /**
     * Assembles version 1 with single-element sets for recipients, digest algorithms and signers.
     * The four required parts are checked for null before any structure is built; certificates and
     * crls may be null and are passed to SignedAndEnvelopedData as given.
     */
    public SignedAndEnvelopedData generateSigAndEnvelop( RecipientInfo recipientInfo, 
            AlgorithmIdentifier digestAlg, 
            EncryptedContentInfo encryptedContentInfo, 
            ASN1Set certificates, 
            ASN1Set crls, 
            SignerInfo signerInfo ) throws Exception
    {
        
        if( (recipientInfo == null)||(digestAlg == null)||(encryptedContentInfo == null)||(signerInfo == null) )
            throw new Exception( "elements of SignedAndEnvelopedData must not be null" ) ;
        
        DERInteger version = new DERInteger( 1 ) ;          // 版本
        // Each set holds exactly one element, so only one recipient and one signer can be
        // expressed; the decode methods likewise read element 0 only.
        DERSet recipientInfos = new DERSet( recipientInfo.getDERObject() ) ;
        DERSet digestAlgs = new DERSet( digestAlg.getDERObject() ) ;
        // certificates 和 crl 可选
        DERSet signerInfos = new DERSet( signerInfo.getDERObject() ) ;
        SignedAndEnvelopedData sigAndEnvelop = new SignedAndEnvelopedData( version, 
                                                                            recipientInfos, 
                                                                            digestAlgs, 
                                                                            encryptedContentInfo, 
                                                                            certificates, 
                                                                            crls, 
                                                                            signerInfos) ;
        
        return sigAndEnvelop ;
        
    }
    
    
    /**
     * Passes the call on to EnvelopedDataParser: the content key arrives as raw bytes and is
     * encrypted with jRecipientPubKey under keyEncryptionAlg.
     */
    public RecipientInfo generateRecipientInfo( IssuerAndSerialNumber issuerAndSN, 
                                                    AlgorithmIdentifier keyEncryptionAlg, 
                                                    byte[] contentEncryptKey, 
                                                    JKey jRecipientPubKey ) throws Exception
    {
       return envelopedDataParser.generateRecipientInfo(issuerAndSN, 
                                                    keyEncryptionAlg, 
                                                    contentEncryptKey, 
                                                    jRecipientPubKey) ;
    }
    
    /**
     * Encrypts through EnvelopedDataParser, then reloads cbcParam from the IV in the result's
     * algorithm parameters so generateSignerInfo can encrypt the signature with the same IV. Each
     * call replaces cbcParam, so a signature must be made before another content encryption on
     * this instance.
     */
    public EncryptedContentInfo generateEncryptedContentInfo( DERObjectIdentifier contentType, 
                                                                DERObjectIdentifier contentEncryptionOID, 
                                                                byte[] contentInfo, 
                                                                JKey jContentEncryptKey ) throws Exception
    {
        EncryptedContentInfo encryptedContentInfo = envelopedDataParser.generateEncryptedContentInfo(contentType, 
                                                                            contentEncryptionOID, 
                                                                            contentInfo, 
                                                                            jContentEncryptKey) ;
        
        // renew cbcParam
        AlgorithmIdentifier alg = encryptedContentInfo.getContentEncryptionAlgorithm() ;
        // The cast requires the algorithm parameters to be an OCTET STRING holding the IV;
        // parameters of any other type throw ClassCastException.
        DEROctetString doct = (DEROctetString)alg.getParameters() ;
        byte[] CBCParamIV = doct.getOctets() ;
        cbcParam = new CBCParam( CBCParamIV ) ;
        
        return encryptedContentInfo ;
    }
    
    /**
     * Digests contentInfo with the hash implied by the signature OID and also sets the digestAlg
     * and digestEncryptionAlg fields that SignerInfo construction copies. Four OIDs are accepted:
     * md2, md5 and sha1 with RSA, and sha1 with EC. For example, sha1WithECEncryption gives
     * digestAlg sha1, digestEncryptionAlg ecEncryption and a SHA-1 digest. Any other OID throws
     * before either field is touched.
     */
    private byte[] generateHash( byte[] contentInfo, DERObjectIdentifier singnatureAlg ) throws Exception
    {
        byte[] hashContentInfo = null ;
        
        JMechanism mechanism = null ;
        if( singnatureAlg.equals( PKCSObjectIdentifiers.md2WithRSAEncryption ) )
        {
            digestAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.md2, null ) ;
            digestEncryptionAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.rsaEncryption, null ) ;
            mechanism = new JMechanism( Mechanism.JIT_CKM_MD2 ) ;
        }
        else if( singnatureAlg.equals( PKCSObjectIdentifiers.md5WithRSAEncryption ) )
        {
            digestAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.md5, null ) ;
            digestEncryptionAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.rsaEncryption, null ) ;
            mechanism = new JMechanism( Mechanism.JIT_CKM_MD5 ) ;
        }
        else if( singnatureAlg.equals( PKCSObjectIdentifiers.sha1WithRSAEncryption ) )
        {
            digestEncryptionAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.rsaEncryption, null ) ;
            digestAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.sha1, null ) ;
            mechanism = new JMechanism( Mechanism.JIT_CKM_SHA_1 ) ;
        }
        else if( singnatureAlg.equals( PKCSObjectIdentifiers.sha1WithECEncryption ) )
        {
            digestAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.sha1, null ) ;
            digestEncryptionAlg = new AlgorithmIdentifier( PKCSObjectIdentifiers.ecEncryption, null ) ;
            mechanism = new JMechanism( Mechanism.JIT_CKM_SHA_1 ) ;
        }
        else
        {
            throw new Exception( "unsupported  signature algorithm identifier" ) ;
        }
        
        hashContentInfo = session.digest( mechanism, contentInfo ) ;
        return hashContentInfo ;
    }
    
    
    /**
     * Hashes first, then signs according to the key type. The key and OID must agree: an EC OID
     * with an RSA key, or any non-EC OID with an ECC key, throws. Because hashing runs first, the
     * algorithm fields are already updated when such a mismatch throws.
     */
    private byte[] generateSignature( byte[] contentInfo, DERObjectIdentifier singnatureAlgOID, JKey singnatureKey ) throws Exception
    {
        byte[] hash = generateHash( contentInfo, singnatureAlgOID ) ;
        byte[] encodedHash = null ;
        byte[] signature = null ;
        
        JMechanism mechanism = null ;
        DERObjectIdentifier mdID = null ;
        if( singnatureKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY )
        {
            if( singnatureAlgOID.equals( PKCSObjectIdentifiers.sha1WithECEncryption) )
                throw new Exception( "signature algorithm is not match up to the signature key" ) ;
            
            // 对摘要进行rsa加密
            if( singnatureAlgOID.equals( PKCSObjectIdentifiers.md2WithRSAEncryption ) )
                mdID = PKCSObjectIdentifiers.md2 ;
            else if( singnatureAlgOID.equals( PKCSObjectIdentifiers.md5WithRSAEncryption ) )
                mdID = PKCSObjectIdentifiers.md5 ;
            else
                mdID = PKCSObjectIdentifiers.sha1 ;          

            // 加密前摘要的组织
            encodedHash= encodeRSASignature( mdID, hash ) ;       
            
            // Any RSA OID other than md2 or md5 has fallen to sha1 above, and generateHash has
            // already rejected unsupported OIDs. The private-key operation processes the encoded
            // digest, not the bare hash, and verifySignatur rebuilds the same encoding to compare.
            mechanism = new JMechanism( Mechanism.JIT_CKM_RSA_PKCS ) ;
            signature = session.encrypt( mechanism, singnatureKey, encodedHash ) ;
            
        }
        else if( singnatureKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY )
        {
            if( !singnatureAlgOID.equals( PKCSObjectIdentifiers.sha1WithECEncryption) )
                throw new Exception( "signature algorithm is not match up to the signature key" ) ;

            // The session receives the precomputed hash. Its output must be a DER sequence,
            // because encodeECDSASignature parses it as one.
            mechanism = new JMechanism( Mechanism.JIT_CKM_SHA1_EC_DSA ) ;
            signature = session.sign( mechanism, singnatureKey, hash )  ;
            signature = encodeECDSASignature( signature ) ;
        }
        else
        {
            throw new Exception( "unsupported type of signature key" ) ;
        }
        
        return signature ;
    }
    
    
    
    /**
     * Encrypts the signature with the content key and the IV in cbcParam, choosing DES, triple-DES
     * or RC2 CBC by OID; any other OID throws with the OID text appended. Reusing the content key
     * and IV lets a recipient who has unwrapped the content key decrypt the signature in
     * doublyDecryption.
     */
    private byte[] doublyEncryption( byte[] signature, DERObjectIdentifier doublyEncryptionAlgOID, JKey doublyEncryptionKey ) throws Exception
    {
        
        byte[] doublyEncryptionDigest = null ;
        
        JMechanism mechanism = null ;
        if( doublyEncryptionAlgOID.equals( PKCSObjectIdentifiers.desCBCEncryption ) )
            mechanism = new JMechanism( Mechanism.JIT_CKM_DES_CBC, cbcParam ) ;
        else if( doublyEncryptionAlgOID.equals( PKCSObjectIdentifiers.des3CBCEncryption ) )
            mechanism = new JMechanism( Mechanism.JIT_CKM_DES3_CBC, cbcParam ) ;
        else if( doublyEncryptionAlgOID.equals( PKCSObjectIdentifiers.rc2CBCEncryption ) )
            mechanism = new JMechanism( Mechanism.JIT_CKM_RC2_CBC, cbcParam ) ;
        else
            throw new Exception( "unsupported symmetric algorithm identifier" + doublyEncryptionAlgOID.getId() ) ;
        
        doublyEncryptionDigest = session.encrypt( mechanism, doublyEncryptionKey, signature ) ;
        return doublyEncryptionDigest ;
    }
    
    
    /**
     * Signs contentInfo, encrypts the signature under jDoublyEncryptionKey and builds a version-1
     * SignerInfo without authenticated or unauthenticated attributes. The digest algorithms come
     * from the fields generateHash set during signing. The cbcParam check runs after signing, so a
     * missing IV is reported only after the signature has been computed.
     */
    public SignerInfo generateSignerInfo( byte[] contentInfo, 
                                            IssuerAndSerialNumber issuerAndSerialNumber, 
                                            DERObjectIdentifier singnatureAlgOID, 
                                            DERObjectIdentifier doublyEncryptionAlgOID, 
                                            JKey jSingnatureKey, 
                                            JKey jDoublyEncryptionKey ) throws Exception
    {
        byte[] signature = generateSignature( contentInfo, singnatureAlgOID, jSingnatureKey ) ;
        
        if( cbcParam == null )
            throw new Exception( "CBCParam is not exist,must call generateEncryptedContentInfo() firstly" ) ;

        byte[] doublyEncryptionDigest = doublyEncryption( signature, doublyEncryptionAlgOID, jDoublyEncryptionKey ) ;
        
        DERInteger version = new DERInteger( 1 ) ;
        DEROctetString octetDoublyEncryption = new DEROctetString( doublyEncryptionDigest ) ;

        // This null check also comes after all the cryptographic work, so a null identity is
        // rejected only after signing and encryption.
        if( issuerAndSerialNumber == null )
            throw new Exception( "the IssuerAndSerialNubmer in SignerInfo must not be null." ) ;
        
        SignerInfo signerInfo = new SignerInfo(
                                    version, 
                                    issuerAndSerialNumber, 
                                    digestAlg, 
                                    null, 
                                    digestEncryptionAlg, 
                                    octetDoublyEncryption, 
                                    null ) ;
        return signerInfo ;
    }
    
    
    /**
     * Same as generateSignerInfo except that the raw signature is stored as the encrypted digest,
     * so cbcParam is neither needed nor read. The generate methods shown pass the encrypted
     * content octets as contentInfo.
     */
    public SignerInfo generateSignerInfo_extendC(   byte[] contentInfo, 
            IssuerAndSerialNumber issuerAndSerialNumber, 
            DERObjectIdentifier singnatureAlgOID, 
            JKey jSingnatureKey ) throws Exception
    {
        byte[] signature = generateSignature( contentInfo, singnatureAlgOID, jSingnatureKey ) ;
        

        // The name is kept so the SignerInfo field still carries the signature octets;
        // decodeSigAndEnvelop_extendC reads them back without decryption.
        byte[] doublyEncryptionDigest = signature ;
        
        DERInteger version = new DERInteger( 1 ) ;
        DEROctetString octetDoublyEncryption = new DEROctetString( doublyEncryptionDigest ) ;
        
        if( issuerAndSerialNumber == null )
            throw new Exception( "the IssuerAndSerialNubmer in SignerInfo must not be null." ) ;
        
        SignerInfo signerInfo = new SignerInfo(
                version, 
                issuerAndSerialNumber, 
                digestAlg, 
                null, 
                digestEncryptionAlg, 
                octetDoublyEncryption, 
                null ) ;
        return signerInfo ;
    }
    
    /**
     * Decrypts a stored signature with the content key and cbcParam and picks the cipher from the
     * content-encryption OID. Anything that is not DES or triple-DES falls to RC2;
     * decodeSigAndEnvelop has already rejected OIDs outside those three. cbcParam must hold the
     * package IV, which decodeSigAndEnvelop loads first.
     */
    private byte[] doublyDecryption( byte[] encyrptedSignature, AlgorithmIdentifier contentEncryptionAlg, JKey doublyEncryptionKey ) throws Exception
    {
        byte[] signature = null ;
        DERObjectIdentifier doublyEncryptionAlgOID = contentEncryptionAlg.getObjectId() ;
        JMechanism mechanism = null ;
        if( doublyEncryptionAlgOID.equals( PKCSObjectIdentifiers.desCBCEncryption ) )
            mechanism = new JMechanism( Mechanism.JIT_CKM_DES_CBC, cbcParam ) ;
        else if( doublyEncryptionAlgOID.equals( PKCSObjectIdentifiers.des3CBCEncryption ) )
            mechanism = new JMechanism( Mechanism.JIT_CKM_DES3_CBC, cbcParam ) ;
        else
            mechanism = new JMechanism( Mechanism.JIT_CKM_RC2_CBC, cbcParam ) ;
        
        signature = session.decrypt( mechanism, doublyEncryptionKey, encyrptedSignature ) ;
        return signature ;
    }
    
    
    /**
     * Recomputes the digest named by digestAlg over content and checks it against the signature
     * with the signer's public key. The key type must agree with digestEncryptionAlg, either
     * rsaEncryption or ecEncryption. An unsupported digest, an OID that does not fit the key, or
     * any other key type throws instead of returning false.
     */
    private boolean verifySignatur( byte[] content, 
                                    byte[] signature,
                                    AlgorithmIdentifier digestAlg,
                                    AlgorithmIdentifier digestEncryptionAlg,
                                    JKey signerPubKey ) throws Exception
    {
        
        DERObjectIdentifier digesOID = digestAlg.getObjectId() ;
        DERObjectIdentifier digestEncryptionOID = digestEncryptionAlg.getObjectId() ;
        
        byte[] hash = null ;
        JMechanism mechanism = null ;
        
        // 对contentInf 进行摘要
        if( digesOID.equals( PKCSObjectIdentifiers.md2 ) )
        {
            mechanism = new JMechanism( Mechanism.JIT_CKM_MD2 ) ;
        }
        else if( digesOID.equals( PKCSObjectIdentifiers.md5 ) )
        {
            mechanism = new JMechanism( Mechanism.JIT_CKM_MD5 ) ;
        }
        else if( digesOID.equals( PKCSObjectIdentifiers.sha1 ) )
        {
            mechanism = new JMechanism( Mechanism.JIT_CKM_SHA_1 ) ;
        }
        else
        {
            throw new Exception( "not support DigestMessage algorithm:" + digesOID.getId() ) ;
        }
        
        hash = session.digest( mechanism, content ) ;
        
        if( signerPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY )
        {
            if( !digestEncryptionOID.equals( PKCSObjectIdentifiers.rsaEncryption ) )
                throw new Exception( "unsupported digest encryption algrithm" ) ;
            
            mechanism = new JMechanism( Mechanism.JIT_CKM_RSA_PKCS ) ;
            // The rebuilt encoding must match encodeRSASignature's output byte for byte, including
            // the algorithm identifier, or the comparison returns false.
            byte[] encodedHash = encodeRSASignature( digesOID, hash ) ;
            byte[] decryptEncodedHash = session.decrypt( mechanism, signerPubKey, signature ) ;
            return isEqualArray( encodedHash, decryptEncodedHash) ;
        }
        else if( signerPubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY )
        {
            if( !digestEncryptionOID.equals( PKCSObjectIdentifiers.ecEncryption ) )
                throw new Exception( "unsupported digest encryption algrithm" ) ;

            mechanism = new JMechanism( Mechanism.JIT_CKM_SHA1_EC_DSA ) ;
            // Undoes encodeECDSASignature and returns the bare DER sequence the session produced
            // when signing.
            byte[] decodedSignature = decodeECCSignature( signature ) ;
            return session.verifySign( mechanism, signerPubKey, hash, decodedSignature )  ;
        }
        else
        {
            throw new Exception( "unsupported type of signer publicKey " ) ;
        }
    }
    
    /**
     * Opens a package from generateSigAndEnvelop. It checks that the first RecipientInfo names the
     * PFX's first certificate, unwraps the content key with the PFX private key and decrypts the
     * content. It then checks that the first SignerInfo names signerCert, decrypts the signature
     * with the content key and IV, and verifies it over the plaintext. Every mismatch or failed
     * verification throws, so the content is returned only after all these checks pass.
     */
    public byte[] decodeSigAndEnvelop( SignedAndEnvelopedData sigAndEnvelop, Pfx recipientPfx, char[] pfxPwd, X509Cert signerCert ) throws Exception
    {
        // signer公钥
        SubjectPublicKeyInfo spki = signerCert.getSubjectPublicKeyInfo() ;
        SPKIParser spkiParser = new SPKIParser() ;
        JKey signerPubKey = spkiParser.getPublicKey( spki ) ;   
        
        // 比较实际签名者证书IssuerAndSerial 和 SigAndEnvelop包解析得到的IssuerAndSerial是否一致
        BigInteger sn = signerCert.getSerialNumber() ;
        X509Name issuer = signerCert.getIssuer() ;
        IssuerAndSerialNumber acturalSignerIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
        
        PKCS12Parser p12Parser = new PKCS12Parser() ;
        p12Parser.load( recipientPfx ) ;
        p12Parser.decrypt(pfxPwd ) ;
        JKey recipientPriKey = p12Parser.getPrivateKey() ;
        X509Cert[] sCert = p12Parser.getCertificates() ;
        sn = sCert[0].getSerialNumber() ;
        issuer = sCert[0].getIssuer() ;
        IssuerAndSerialNumber acturalRecipientIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
        
        ASN1Set recipientInfos = sigAndEnvelop.getRecipientInfos() ;
        // Only the first RecipientInfo is examined; any further recipients are ignored.
        RecipientInfo recipientInfo = new RecipientInfo( (ASN1Sequence)recipientInfos.getObjectAt(0) ) ;
        IssuerAndSerialNumber issuerAndSN = recipientInfo.getIssuerAndSerialNumber() ;
        // Identities are compared before any decryption, so a PFX for a different recipient is
        // rejected early.
        if( !(acturalRecipientIssuerAndSN.equals( issuerAndSN )) )
        {
            throw new Exception( "the IssuerAndSerialNumber of recipientor's Pfx is not suitable." ) ;
        }
        
        
        // 利用接收者私钥得到内容加密密钥
        // 密文
        byte[] bEncryptedKey = recipientInfo.getEncryptedKey().getOctets() ;
       
        AlgorithmIdentifier keyEncryptionAlg = recipientInfo.getKeyEncryptionAlgorithm() ;

        // 明文
        byte[] contentEncryptKey = null ;
        
        JMechanism mechanism = null ;
        // The key type picks the unwrap mechanism and must agree with the stored key-encryption
        // OID: RSA with rsaEncryption, ECC with ecEncryption and EC IES. For any other key type no
        // mechanism is chosen, and null is passed to session.decrypt.
        if( recipientPriKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY )
        {
            
            if( ! (keyEncryptionAlg.getObjectId()).equals( PKCSObjectIdentifiers.rsaEncryption) )
                throw new Exception( "wrong type of  keyEncryptKey" ) ;
            mechanism = new JMechanism( Mechanism.JIT_CKM_RSA_PKCS ) ;
        }
        else if( recipientPriKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY )
        {
            if( ! (keyEncryptionAlg.getObjectId()).equals( PKCSObjectIdentifiers.ecEncryption) )
                throw new Exception( "wrong type of  keyEncryptKey" ) ;
            mechanism = new JMechanism( Mechanism.JIT_CKM_EC_IES ) ;
        }

        contentEncryptKey = session.decrypt( mechanism, recipientPriKey, bEncryptedKey ) ;
        // The unwrapped bytes become a symmetric JKey that decrypts both the content and the
        // signature.
        JKey contentEncryptionKey = new JKey( JKey.CKC_KEYTYPE_SYMMETRY, contentEncryptKey ) ;
        
        
        // 利用内容密钥解密编码信息
        EncryptedContentInfo encryptedContentInfo = sigAndEnvelop.getEncryptedContentInfo() ;
        AlgorithmIdentifier contentEncryptionAlg = encryptedContentInfo.getContentEncryptionAlgorithm() ;
        DERObjectIdentifier algOID = contentEncryptionAlg.getObjectId() ;
        // Rejecting other ciphers here also keeps doublyDecryption, which falls back to RC2, from
        // ever seeing an unknown OID.
        if( algOID.equals( PKCSObjectIdentifiers.desCBCEncryption ) ||
             algOID.equals( PKCSObjectIdentifiers.rc2CBCEncryption ) ||
             algOID.equals( PKCSObjectIdentifiers.des3CBCEncryption ) )
        {

        }
        else
        {
            throw new Exception( "not support the contentEncryptionOID:" + algOID.getId() ) ;
        }
        
        // renew cbcParam
        DEROctetString doct = (DEROctetString)contentEncryptionAlg.getParameters() ;
        byte[] CBCParamIV = doct.getOctets() ;
        // cbcParam is replaced with this package's IV before doublyDecryption, which depends on
        // it. The content itself is decrypted by EncryptedDataParser from the
        // EncryptedContentInfo.
        this.cbcParam = new CBCParam( CBCParamIV ) ;        
        

        byte[] contentInfo = encryptedDataParser.decryptEncryptedContentInfo(encryptedContentInfo, contentEncryptionKey) ;        
        
        ASN1Set signerInfos = sigAndEnvelop.getSignerInfos() ;
        // As with recipients, only the first SignerInfo is converted and checked.
        SignerInfo signerInfo = SignerInfo.getInstance( signerInfos.getObjectAt(0)) ;
        
        issuerAndSN = signerInfo.getIssuerAndSerialNumber() ;
        // The signer check runs after decryption, so a wrong signerCert is reported only after the
        // content key has been recovered.
        if( !acturalSignerIssuerAndSN.equals( issuerAndSN ) )
        {
            throw new Exception( "the IssuerAndSerialNumber of Signer Cert is not suitable." ) ;
        }
        
        
        byte[] encyrptedSignature = signerInfo.getEncryptedDigest().getOctets() ;
        // Reuses the content key and the IV just stored in cbcParam, which mirrors
        // doublyEncryption on the generating side.
        byte[] signatue = doublyDecryption( encyrptedSignature, contentEncryptionAlg, contentEncryptionKey ) ;
        
        AlgorithmIdentifier digestAlg = signerInfo.getDigestAlgorithm() ;
        AlgorithmIdentifier digestEncryptionAlg = signerInfo.getDigestEncryptionAlgorithm() ;
        // Verification runs over the decrypted plaintext, the same bytes the signer hashed in
        // generateSigAndEnvelop.
        boolean verify = verifySignatur( contentInfo, signatue, digestAlg, digestEncryptionAlg, signerPubKey ) ;
        if( !verify )
            throw new Exception( "signature is not verified" ) ;
        
        
        
        return contentInfo ;
    }
    
    /**
     * Opens packages from the _extendC generators. The identity checks, key unwrap and content
     * decryption follow decodeSigAndEnvelop, but the SignerInfo octets are used directly as the
     * signature and verified over the encrypted content octets rather than the plaintext. This
     * method neither reads nor updates cbcParam.
     */
    public byte[] decodeSigAndEnvelop_extendC( SignedAndEnvelopedData sigAndEnvelop, Pfx recipientPfx, char[] pfxPwd, X509Cert signerCert ) throws Exception
    {
        // signer公钥
        SubjectPublicKeyInfo spki = signerCert.getSubjectPublicKeyInfo() ;
        SPKIParser spkiParser = new SPKIParser() ;
        JKey signerPubKey = spkiParser.getPublicKey( spki ) ;   
        
        // 比较实际签名者证书IssuerAndSerial 和 SigAndEnvelop包解析得到的IssuerAndSerial是否一致
        BigInteger sn = signerCert.getSerialNumber() ;
        X509Name issuer = signerCert.getIssuer() ;
        IssuerAndSerialNumber acturalSignerIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
        
        PKCS12Parser p12Parser = new PKCS12Parser() ;
        p12Parser.load( recipientPfx ) ;
        p12Parser.decrypt(pfxPwd ) ;
        JKey recipientPriKey = p12Parser.getPrivateKey() ;
        X509Cert[] sCert = p12Parser.getCertificates() ;
        sn = sCert[0].getSerialNumber() ;
        issuer = sCert[0].getIssuer() ;
        IssuerAndSerialNumber acturalRecipientIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
        
        ASN1Set recipientInfos = sigAndEnvelop.getRecipientInfos() ;
        RecipientInfo recipientInfo = new RecipientInfo( (ASN1Sequence)recipientInfos.getObjectAt(0) ) ;
        IssuerAndSerialNumber issuerAndSN = recipientInfo.getIssuerAndSerialNumber() ;
        if( !(acturalRecipientIssuerAndSN.equals( issuerAndSN )) )
        {
            throw new Exception( "the IssuerAndSerialNumber of recipientor's Pfx is not suitable." ) ;
        }
        
        
        // 利用接收者私钥得到内容加密密钥
        // 密文
        byte[] bEncryptedKey = recipientInfo.getEncryptedKey().getOctets() ;
       
        AlgorithmIdentifier keyEncryptionAlg = recipientInfo.getKeyEncryptionAlgorithm() ;

        // 明文
        byte[] contentEncryptKey = null ;
        
        JMechanism mechanism = null ;
        if( recipientPriKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY )
        {
            
            if( ! (keyEncryptionAlg.getObjectId()).equals( PKCSObjectIdentifiers.rsaEncryption) )
                throw new Exception( "wrong type of  keyEncryptKey" ) ;
            mechanism = new JMechanism( Mechanism.JIT_CKM_RSA_PKCS ) ;
        }
        else if( recipientPriKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY )
        {
            if( ! (keyEncryptionAlg.getObjectId()).equals( PKCSObjectIdentifiers.ecEncryption) )
                throw new Exception( "wrong type of  keyEncryptKey" ) ;
            mechanism = new JMechanism( Mechanism.JIT_CKM_EC_IES ) ;
        }

        contentEncryptKey = session.decrypt( mechanism, recipientPriKey, bEncryptedKey ) ;
        JKey contentEncryptionKey = new JKey( JKey.CKC_KEYTYPE_SYMMETRY, contentEncryptKey ) ;
        
        
        // 利用内容密钥解密编码信息
        EncryptedContentInfo encryptedContentInfo = sigAndEnvelop.getEncryptedContentInfo() ;
        AlgorithmIdentifier contentEncryptionAlg = encryptedContentInfo.getContentEncryptionAlgorithm() ;
        DERObjectIdentifier algOID = contentEncryptionAlg.getObjectId() ;
        if( algOID.equals( PKCSObjectIdentifiers.desCBCEncryption ) ||
             algOID.equals( PKCSObjectIdentifiers.rc2CBCEncryption ) ||
             algOID.equals( PKCSObjectIdentifiers.des3CBCEncryption ) )
        {

        }
        else
        {
            throw new Exception( "not support the contentEncryptionOID:" + algOID.getId() ) ;
        }

        byte[] contentInfo = encryptedDataParser.decryptEncryptedContentInfo(encryptedContentInfo, contentEncryptionKey) ;        
        
        ASN1Set signerInfos = sigAndEnvelop.getSignerInfos() ;
        SignerInfo signerInfo = SignerInfo.getInstance( signerInfos.getObjectAt(0)) ;
        
        issuerAndSN = signerInfo.getIssuerAndSerialNumber() ;
        if( !acturalSignerIssuerAndSN.equals( issuerAndSN ) )
        {
            throw new Exception( "the IssuerAndSerialNumber of Signer Cert is not suitable." ) ;
        }
        
        byte[] encyrptedSignature = signerInfo.getEncryptedDigest().getOctets() ;
        // There is no decryption step, because the _extendC generators store the signature
        // unencrypted.
        byte[] signatue = encyrptedSignature ;
        
        AlgorithmIdentifier digestAlg = signerInfo.getDigestAlgorithm() ;
        AlgorithmIdentifier digestEncryptionAlg = signerInfo.getDigestEncryptionAlgorithm() ;
        // Verifies over the ciphertext octets, which is what generateSigAndEnvelop_extendC signed;
        // the plaintext is returned only after this check succeeds.
        boolean verify = verifySignatur( encryptedContentInfo.getEncryptedContent().getOctets(), 
                                            signatue, 
                                            digestAlg, 
                                            digestEncryptionAlg, 
                                            signerPubKey ) ;
        if( !verify )
            throw new Exception( "signature is not verified" ) ;
        
        return contentInfo ;
    }
    
    /**
     * Same as the PFX-based decodeSigAndEnvelop_extendC, except that the recipient certificate and
     * private key are passed in directly.
     */
    public byte[] decodeSigAndEnvelop_extendC( SignedAndEnvelopedData sigAndEnvelop, 
            X509Cert recipientCert, 
            JKey recipientPriKey, 
            X509Cert signerCert ) throws Exception
    {
        // signer公钥
        SubjectPublicKeyInfo spki = signerCert.getSubjectPublicKeyInfo() ;
        SPKIParser spkiParser = new SPKIParser() ;
        JKey signerPubKey = spkiParser.getPublicKey( spki ) ;   
        
        // 比较实际签名者证书IssuerAndSerial 和 SigAndEnvelop包解析得到的IssuerAndSerial是否一致
        BigInteger sn = signerCert.getSerialNumber() ;
        X509Name issuer = signerCert.getIssuer() ;
        IssuerAndSerialNumber acturalSignerIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
        
        // The recipient identity comes from recipientCert and is compared with the first
        // RecipientInfo; recipientPriKey is then used as given for the unwrap.
        sn = recipientCert.getSerialNumber() ;
        issuer = recipientCert.getIssuer() ;
        IssuerAndSerialNumber acturalRecipientIssuerAndSN = new IssuerAndSerialNumber( issuer, sn ) ;
        
        ASN1Set recipientInfos = sigAndEnvelop.getRecipientInfos() ;
        RecipientInfo recipientInfo = new RecipientInfo( (ASN1Sequence)recipientInfos.getObjectAt(0) ) ;
        IssuerAndSerialNumber issuerAndSN = recipientInfo.getIssuerAndSerialNumber() ;
        if( !(acturalRecipientIssuerAndSN.equals( issuerAndSN )) )
        {
            throw new Exception( "the IssuerAndSerialNumber of recipientor's Pfx is not suitable." ) ;
        }
        
        
        // 利用接收者私钥得到内容加密密钥
        // 密文
        byte[] bEncryptedKey = recipientInfo.getEncryptedKey().getOctets() ;
       
        AlgorithmIdentifier keyEncryptionAlg = recipientInfo.getKeyEncryptionAlgorithm() ;

        // 明文
        byte[] contentEncryptKey = null ;
        
        JMechanism mechanism = null ;
        if( recipientPriKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PRIVATEKEY )
        {
            
            if( ! (keyEncryptionAlg.getObjectId()).equals( PKCSObjectIdentifiers.rsaEncryption) )
                throw new Exception( "wrong type of  keyEncryptKey" ) ;
            mechanism = new JMechanism( Mechanism.JIT_CKM_RSA_PKCS ) ;
        }
        else if( recipientPriKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY )
        {
            if( ! (keyEncryptionAlg.getObjectId()).equals( PKCSObjectIdentifiers.ecEncryption) )
                throw new Exception( "wrong type of  keyEncryptKey" ) ;
            mechanism = new JMechanism( Mechanism.JIT_CKM_EC_IES ) ;
        }

        contentEncryptKey = session.decrypt( mechanism, recipientPriKey, bEncryptedKey ) ;
        JKey contentEncryptionKey = new JKey( JKey.CKC_KEYTYPE_SYMMETRY, contentEncryptKey ) ;
        
        
        // 利用内容密钥解密编码信息
        EncryptedContentInfo encryptedContentInfo = sigAndEnvelop.getEncryptedContentInfo() ;
        AlgorithmIdentifier contentEncryptionAlg = encryptedContentInfo.getContentEncryptionAlgorithm() ;
        DERObjectIdentifier algOID = contentEncryptionAlg.getObjectId() ;
        if( algOID.equals( PKCSObjectIdentifiers.desCBCEncryption ) ||
             algOID.equals( PKCSObjectIdentifiers.rc2CBCEncryption ) ||
             algOID.equals( PKCSObjectIdentifiers.des3CBCEncryption ) )
        {

        }
        else
        {
            throw new Exception( "not support the contentEncryptionOID:" + algOID.getId() ) ;
        }

        byte[] contentInfo = encryptedDataParser.decryptEncryptedContentInfo(encryptedContentInfo, contentEncryptionKey) ;        
        
        ASN1Set signerInfos = sigAndEnvelop.getSignerInfos() ;
        SignerInfo signerInfo = SignerInfo.getInstance( signerInfos.getObjectAt(0)) ;
        
        issuerAndSN = signerInfo.getIssuerAndSerialNumber() ;
        if( !acturalSignerIssuerAndSN.equals( issuerAndSN ) )
        {
            throw new Exception( "the IssuerAndSerialNumber of Signer Cert is not suitable." ) ;
        }
        
        byte[] encyrptedSignature = signerInfo.getEncryptedDigest().getOctets() ;
        byte[] signatue = encyrptedSignature ;
        
        AlgorithmIdentifier digestAlg = signerInfo.getDigestAlgorithm() ;
        AlgorithmIdentifier digestEncryptionAlg = signerInfo.getDigestEncryptionAlgorithm() ;
        boolean verify = verifySignatur( encryptedContentInfo.getEncryptedContent().getOctets(), 
                                            signatue, 
                                            digestAlg, 
                                            digestEncryptionAlg, 
                                            signerPubKey ) ;
        if( !verify )
            throw new Exception( "signature is not verified" ) ;
        
        return contentInfo ;
    }
    
    
    /**
     * Wraps the structure in a ContentInfo tagged signedAndEnvelopedData, the form
     * getSigAndEnvelopFromContentInfo accepts back.
     */
    public ContentInfo generateSigAndEnvelopContent( SignedAndEnvelopedData sigAndEnvelopData )
    {
        return new ContentInfo(
                PKCSObjectIdentifiers.signedAndEnvelopedData , sigAndEnvelopData) ;
    }
    
    /**
     * Unwraps a ContentInfo only when its type OID is signedAndEnvelopedData; any other type
     * throws instead of returning null.
     */
    public SignedAndEnvelopedData getSigAndEnvelopFromContentInfo( ContentInfo contentInfo ) throws Exception
    {
        if( contentInfo.getContentType().equals( PKCSObjectIdentifiers.signedAndEnvelopedData) )
        {
            return SignedAndEnvelopedData.getInstance( contentInfo.getContent() ) ;
        }
        else
        {
            throw new Exception( "content type is not SignedAndEnvelopedData" ) ;
        }
    }

    /**
     * DER-encodes SEQUENCE { AlgorithmIdentifier(mdId), OCTET STRING digest }, the DigestInfo form
     * used with RSA. For a 20-byte SHA-1 hash the OCTET STRING starts 04 14, followed by the 20
     * bytes. Signing and verification both call this method, so the encoding stays identical on
     * both sides.
     */
    private byte[] encodeRSASignature(DERObjectIdentifier mdId, byte[] digest) throws Exception
    {
        DEROctetString derOct = new DEROctetString( digest ) ;
        AlgorithmIdentifier algSign = new AlgorithmIdentifier( mdId, null ) ;
        DEREncodableVector tempv = new DEREncodableVector() ;
        tempv.add( algSign ) ;
        tempv.add( derOct ) ;
        DERSequence seqv = new DERSequence( tempv ) ;
        ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
        DEROutputStream dos = new DEROutputStream( bos ) ;
        dos.writeObject( seqv.getDERObject() ) ;
        return bos.toByteArray() ;
    }
    
    /**
     * Parses the session's EC signature as a DER sequence, wraps it as SEQUENCE {
     * AlgorithmIdentifier sha1WithECEncryption, that sequence }, and re-encodes the result. Output
     * that does not read back as a sequence fails the cast.
     */
    private byte[] encodeECDSASignature( byte[] signedData ) throws Exception
    {
        ByteArrayInputStream bis = new ByteArrayInputStream( signedData ) ;
        DERInputStream dis = new DERInputStream( bis ) ;
        ASN1Sequence seq = (ASN1Sequence) dis.readObject() ;
        
        AlgorithmIdentifier algSign = new AlgorithmIdentifier( PKCSObjectIdentifiers.sha1WithECEncryption, null) ;
        DEREncodableVector tempv = new DEREncodableVector() ;
        tempv.add( algSign ) ;
        tempv.add( seq ) ;
        DERSequence seqv = new DERSequence( tempv ) ;
        ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
        DEROutputStream dos = new DEROutputStream( bos ) ;
        dos.writeObject( seqv.getDERObject() ) ;
        return bos.toByteArray() ;
    }
    
    /**
     * Inverse of encodeECDSASignature. It reads the outer sequence, requires its first element to
     * be the sha1WithECEncryption identifier (otherwise it throws), and re-encodes the second
     * element as the DER bytes session.verifySign expects.
     */
    private byte[] decodeECCSignature( byte[] signature) throws Exception
    {
        ByteArrayInputStream bis = new ByteArrayInputStream( signature ) ;
        DERInputStream dis = new DERInputStream( bis ) ;

        ASN1Sequence asnSeq = (ASN1Sequence)dis.readObject() ;
        AlgorithmIdentifier algSign = new AlgorithmIdentifier( (ASN1Sequence)asnSeq.getObjectAt(0) ) ;
        if( !algSign.getObjectId().equals( PKCSObjectIdentifiers.sha1WithECEncryption ) )
        {
            throw new Exception("Algorithm Not Math\uff0cAlgorithm must be PKCSObjectIdentifiers.sha1WithECEncryption");
        }
        
        asnSeq = (ASN1Sequence)asnSeq.getObjectAt(1) ;
        ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
        DEROutputStream dos = new DEROutputStream( bos ) ;
        dos.writeObject( asnSeq.getDERObject() ) ;
        return bos.toByteArray() ;
    }
    
    /**
     * Compares byte by byte and returns false at the first difference; arrays of different length,
     * such as 3 and 4 bytes, return false at once. A null argument throws NullPointerException
     * when its length is read.
     */
    private boolean isEqualArray( byte[] first, byte[] second )
    {
        if( first.length != second.length )
        {
            return false ;
        }
        
        for( int i = 0 ; i < first.length ; i ++ )
        {
            if( first[ i ] != second[ i ] )
                return false ;
        }
        
        return true ;
    }

}
