/*
 * Checks PKCS#8 encrypted private keys by round trip. rsaTest and eccTest each generate a key pair
 * and wrap the private key with generateEPKI. They DER-encode the result, re-parse it and unwrap
 * it with getPriKeyFromEPKI. The recovered key then decrypts SOURCE after it is encrypted with the
 * original public key, so a test passes only if the unwrapped key really is the private key. setUp
 * opens a new soft-library session before each test.
 */
package jit.testsuit;

import jit.asn1.ASN1Sequence;
import jit.asn1.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS8Parser;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.ECCParam;
import jit.jcrypto.param.RSAParam;
import jit.jcrypto.soft.JMechanism;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestPKCS8Parser extends TestCase
{
	private PKCS8Parser pKCS8Parser = null;
	private Session session = null;
	
	/**
	 * The plaintext is encoded with the platform default charset; both sides of each comparison
	 * use these same bytes.
	 */
	static final byte[] SOURCE =
		("中华人民共和国某某单位加密测试")
			.getBytes();
	
	public TestPKCS8Parser(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		pKCS8Parser = new PKCS8Parser();
		
		JCrypto jcrypto = new JCrypto();
		jcrypto.initialize(JCrypto.JSOFT_LIB, null);
		session = jcrypto.openSession(JCrypto.JSOFT_LIB);
	}

	protected void tearDown() throws Exception
	{
		pKCS8Parser = null;
		session = null;
		super.tearDown();
	}
	
	public void testRSA_512_EPKI() throws Exception
	{
		// Each test covers one RSA key length or EC curve; they share one code path and differ
		// only in the parameter.
		Assert.assertTrue(rsaTest(512));
	}
	
	public void testRSA_1024_EPKI() throws Exception
	{
		Assert.assertTrue(rsaTest(1024));
	}
	
	public void testECC_160_EPKI() throws Exception
	{
		Assert.assertTrue(eccTest(JKey.ECC_CURVE_160_V1));
	}
	
	public void testECC_192_EPKI() throws Exception
	{
		Assert.assertTrue(eccTest(JKey.ECC_CURVE_192_V1));
	}
	
	public void testECC_239_EPKI() throws Exception
	{
		Assert.assertTrue(eccTest(JKey.ECC_CURVE_239_V1));
	}
	
	public void testECC_256_EPKI() throws Exception
	{
		Assert.assertTrue(eccTest(JKey.ECC_CURVE_256_V1));
	}
	
	private boolean rsaTest(int keyLen) throws Exception
	{
		byte[] password = "1234567".getBytes();
		
		// keyLen becomes the RSA key length, for example 512 or 1024 from the two tests above.
		RSAParam rsaParam = new RSAParam(keyLen, 3);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN, rsaParam);
		JKey keys[] = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];
		
		EncryptedPrivateKeyInfo epki = pKCS8Parser.generateEPKI(password, prvKey);
		byte[] epki_data = Parser.writeDERObj2Bytes(epki.getDERObject());
		// The encrypted key info is re-parsed from its DER bytes, so the test covers decoding as
		// well as generation.
		EncryptedPrivateKeyInfo my_epki = new EncryptedPrivateKeyInfo((ASN1Sequence)Parser.writeBytes2DERObj(epki_data));
		// The first argument is 1 on this RSA path and 2 on the EC path.
		JKey myPrvKey = pKCS8Parser.getPriKeyFromEPKI(1, my_epki, password);
		
		mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
		// Encryption uses the original public key and decryption the recovered private key; a
		// wrong unwrap makes decrypt fail or return bytes other than SOURCE.
		byte[] encryptedData = session.encrypt(mechanism, pubKey, SOURCE);
		byte[] decryptedData = session.decrypt(mechanism, myPrvKey, encryptedData);
		
		return isEqualArray(decryptedData, SOURCE);
	}
	
	private boolean eccTest(int curveID) throws Exception
	{
		byte[] password = "12345".getBytes();
		
		ECCParam eccParam = new ECCParam(curveID);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN, eccParam);
		JKey keys[] = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];
		
		EncryptedPrivateKeyInfo epki = pKCS8Parser.generateEPKI(password, prvKey);
		byte[] epki_data = Parser.writeDERObj2Bytes(epki.getDERObject());
		EncryptedPrivateKeyInfo my_epki = new EncryptedPrivateKeyInfo((ASN1Sequence)Parser.writeBytes2DERObj(epki_data));
		JKey myPrvKey = pKCS8Parser.getPriKeyFromEPKI(2, my_epki, password);
		
		mechanism = new JMechanism(Mechanism.JIT_CKM_EC_IES);
		byte[] encryptedData = session.encrypt(mechanism, pubKey, SOURCE);
		byte[] decryptedData = session.decrypt(mechanism, myPrvKey, encryptedData);
		
		return isEqualArray(decryptedData, SOURCE);
	}
	
	/**
	 * Returns false at the first length or byte mismatch. Two empty arrays count as equal.
	 */
	private boolean isEqualArray(byte[] a, byte[] b)
	{
		if( a.length != b.length )
			return false;
		
		for( int i=0; i<a.length; i++ )
		{
			if( a[i] != b[i] )
				return false;
		}
		
		return true;
	}
}
