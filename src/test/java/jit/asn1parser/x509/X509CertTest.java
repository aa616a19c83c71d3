package jit.asn1parser.x509;

import jit.Fixtures;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import junit.framework.TestCase;

public class X509CertTest extends TestCase {

    public void testFixtureCertificatesVerify() throws Exception {
        Session session = Fixtures.session();
        JKey[] rsa = Fixtures.rsaKeyPair(session);
        JKey[] ecc = Fixtures.eccKeyPair(session, JKey.ECC_CURVE_192_V1);
        X509Cert rsaCert = Fixtures.certificate(session, rsa, "CN=rsa,C=cn", 7);
        X509Cert eccCert = Fixtures.certificate(session, ecc, "CN=ecc,C=cn", 8);
        assertEquals("CN=rsa,C=cn", rsaCert.getSubject().toString());
        assertEquals(8, eccCert.getSerialNumber().intValue());
        assertEquals(1, rsaCert.getPublicKeyType());
        assertEquals(2, eccCert.getPublicKeyType());
        assertTrue(rsaCert.verifyCertSign(session, rsa[0]));
        assertTrue(eccCert.verifyCertSign(session, ecc[0]));
        assertFalse(eccCert.verifyCertSign(session, Fixtures.eccKeyPair(session, JKey.ECC_CURVE_192_V1)[0]));
    }
}
