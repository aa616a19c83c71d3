/*
 * Test helpers that open a software-library session, make RSA or ECC key pairs in it and issue
 * X.509 certificates signed by a given private key; both certificate methods share one path, the
 * self-signed one passing the same keys and name as subject and issuer.
 */
package jit;

import java.util.Date;

import jit.asn1.DERInteger;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.Time;
import jit.asn1.x509.X509Name;
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.ECCParam;
import jit.jcrypto.param.RSAParam;

/**
 * Sessions, keys and certificates made the way the library's callers make them.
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

    /** Self-signed certificate for keys ([0] public, [1] private; RSA or ECC), valid one year from now. */
    public static X509Cert certificate(Session session, JKey[] keys, String dn, long serial)
            throws Exception {
        Date now = new Date();
        // The 365L literal keeps the product in long: 365*24*3600*1000 is 31,536,000,000, beyond
        // int's 2,147,483,647.
        return certificate(session, keys, dn, keys, dn, serial, now,
                new Date(now.getTime() + 365L * 24 * 3600 * 1000));
    }

    /** Certificate for subjectKeys[0] issued under issuerDN and signed with issuerKeys[1] (RSA: SHA-1 with RSA, ECC: SHA-1 with ECDSA). */
    public static X509Cert certificate(Session session, JKey[] subjectKeys, String subjectDN,
            JKey[] issuerKeys, String issuerDN, long serial, Date notBefore, Date notAfter)
            throws Exception {
        // The signature algorithm follows the issuer's private key, so an RSA issuer may sign an
        // ECC subject key and the reverse.
        boolean ecc = issuerKeys[1].getKeyType() == JKey.CKC_KEYTYPE_ECC_PRIVATEKEY;
        X509Cert cert = new X509Cert();
        cert.setSerialNumber(new DERInteger(java.math.BigInteger.valueOf(serial)));
        cert.setSignatureAlg(new AlgorithmIdentifier(ecc ? PKCSObjectIdentifiers.sha1WithECEncryption
                : PKCSObjectIdentifiers.sha1WithRSAEncryption));
        cert.setIssuer(new X509Name(issuerDN));
        cert.setSubject(new X509Name(subjectDN));
        cert.setNotBefore(new Time(notBefore));
        cert.setNotAfter(new Time(notAfter));
        // Any subject key other than an ECC public key is passed to generateSPKI as type 1.
        int keyType = subjectKeys[0].getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY ? 2 : 1;
        cert.setSubjectPubKeyInfo(new SPKIParser().generateSPKI(keyType, subjectKeys[0]));
        // The result is a new X509Cert built from what generateX509Cert returns, not the object
        // filled in above.
        return new X509Cert(cert.generateX509Cert(session, issuerKeys[1]));
    }
}
