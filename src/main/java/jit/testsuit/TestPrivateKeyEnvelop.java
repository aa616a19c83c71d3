/*
 * JUnit tests that seal one key pair's private key in a private-key envelope under a second pair's
 * public key, then open it with that second pair's private key. They also open envelopes read from
 * Base64 files, using a decryption key parsed from another Base64 file. setUp opens a
 * software-library session, and that one session serves key generation, the generating
 * PrivateKeyEnvelop and every parser a test creates. Before generatePrvKeyEnvelop, each generating
 * test sets a device id, crypto type, algorithm id, encrypting public key and private key. A
 * parser calls loadEnvelop before its header getters or getPrivateKey.
 */
package jit.testsuit;

import java.io.File;
import java.io.FileInputStream;

import jit.asn1.ASN1Sequence;
import jit.asn1.pkcs.RSAPrivateKeyStructure;
import jit.asn1.x9.X9PrivateKeyInfo;
import jit.asn1parser.Parser;
import jit.crypto.CipherParameters;
import jit.crypto.params.RSAPrivateCrtKeyParameters;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.ECCParam;
import jit.jcrypto.param.RSAParam;
import jit.jcrypto.soft.JMechanism;
import jit.util.encoders.Base64;
import jit.util.jitca.PrivateKeyEnvelop;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestPrivateKeyEnvelop extends TestCase
{
	/**
	 * Generating envelope, rebuilt by setUp for every test method, so setter values from one test
	 * never reach another.
	 */
	private PrivateKeyEnvelop privateKeyEnvelop = null;

	/**
	 * Session from the software library; the generating envelope, every parser and all key
	 * generation in a test share it.
	 */
	private Session session = null;

	public TestPrivateKeyEnvelop(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		JCrypto jcrypto = new JCrypto();
		// The library is initialized before openSession is asked for a session from it.
		jcrypto.initialize(JCrypto.JSOFT_LIB, null);
		session = jcrypto.openSession(JCrypto.JSOFT_LIB);
		privateKeyEnvelop = new PrivateKeyEnvelop(session);
	}

	/**
	 * Only the references are dropped here; the next setUp builds fresh ones.
	 */
	protected void tearDown() throws Exception
	{
		privateKeyEnvelop = null;
		session = null;
		super.tearDown();
	}

	/**
	 * 生成一个RSA私钥信封
	 */
	public void testGenerateEnvelop_RSA() throws Exception
	{
		RSAParam rsaParam = new RSAParam(512, 3);

		Mechanism genM = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN, rsaParam);

		// This first pair carries the envelope: index 0 is set as the encrypting public key, and
		// index 1 is later given to getPrivateKey to open it.
		JKey[] keyPair = session.generateKeyPair(genM);

		JKey usePubKey = keyPair[0];
		JKey usePrvKey = keyPair[1];
		// A second pair supplies the key being sealed, so the sealed private key is never the one
		// used to open the envelope.
		keyPair = session.generateKeyPair(genM);
		JKey prvKey = keyPair[1];

		// The envelope reads the whole header from these setters; DES_ALG picks the symmetric
		// algorithm.
		privateKeyEnvelop.setDeviceId(1);
		privateKeyEnvelop.setCryptoType(1);
		privateKeyEnvelop.setAlgId(PrivateKeyEnvelop.DES_ALG);
		privateKeyEnvelop.setEncryptPublicKey(usePubKey);
		privateKeyEnvelop.setPrivateKey(prvKey);

		byte[] result = privateKeyEnvelop.generatePrvKeyEnvelop();

		// A separate instance parses the result, so the round trip depends only on the returned
		// bytes and not on state left in the generator.
		PrivateKeyEnvelop parser = new PrivateKeyEnvelop(session);
		parser.loadEnvelop(result);
		JKey test = parser.getPrivateKey(usePrvKey);
		// Only a non-null key is checked; the recovered key is not compared with prvKey.
		Assert.assertNotNull(test);
	}
	/**
	 * 生成一个ECC私钥信封
	 */
	public void testGenerateEnvelop_ECC_DES() throws Exception
	{
		// Same round trip as the RSA test, with ECC key pairs on the ECC_CURVE_160_V1 curve; the
		// three ECC tests differ only in the algorithm id.
		ECCParam eccParam = new ECCParam(JKey.ECC_CURVE_160_V1);

		Mechanism genM = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN, eccParam);

		JKey[] keyPair = session.generateKeyPair(genM);

		JKey usePubKey = keyPair[0];
		JKey usePrvKey = keyPair[1];
		keyPair = session.generateKeyPair(genM);
		JKey prvKey = keyPair[1];

		privateKeyEnvelop.setDeviceId(1);
		privateKeyEnvelop.setCryptoType(1);
		privateKeyEnvelop.setAlgId(PrivateKeyEnvelop.DES_ALG);
		privateKeyEnvelop.setEncryptPublicKey(usePubKey);
		privateKeyEnvelop.setPrivateKey(prvKey);

		byte[] result = privateKeyEnvelop.generatePrvKeyEnvelop();
		PrivateKeyEnvelop parser = new PrivateKeyEnvelop(session);
		parser.loadEnvelop(result);
		JKey test = parser.getPrivateKey(usePrvKey);
		Assert.assertNotNull(test);
	}
	/**
	 * 生成一个ECC私钥信封
	 */
	public void testGenerateEnvelop_ECC_DES3() throws Exception
	{
		ECCParam eccParam = new ECCParam(JKey.ECC_CURVE_160_V1);

		Mechanism genM = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN, eccParam);

		JKey[] keyPair = session.generateKeyPair(genM);

		JKey usePubKey = keyPair[0];
		JKey usePrvKey = keyPair[1];
		keyPair = session.generateKeyPair(genM);
		JKey prvKey = keyPair[1];

		privateKeyEnvelop.setDeviceId(1);
		privateKeyEnvelop.setCryptoType(1);
		// DES3_ALG is the only change from the DES test.
		privateKeyEnvelop.setAlgId(PrivateKeyEnvelop.DES3_ALG);
		privateKeyEnvelop.setEncryptPublicKey(usePubKey);
		privateKeyEnvelop.setPrivateKey(prvKey);

		byte[] result = privateKeyEnvelop.generatePrvKeyEnvelop();
		PrivateKeyEnvelop parser = new PrivateKeyEnvelop(session);
		parser.loadEnvelop(result);
		JKey test = parser.getPrivateKey(usePrvKey);
		Assert.assertNotNull(test);
	}
	/**
	 * 生成一个ECC私钥信封
	 */
	public void testGenerateEnvelop_ECC_RC2() throws Exception
	{
		ECCParam eccParam = new ECCParam(JKey.ECC_CURVE_160_V1);

		Mechanism genM = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN, eccParam);

		JKey[] keyPair = session.generateKeyPair(genM);

		JKey usePubKey = keyPair[0];
		JKey usePrvKey = keyPair[1];
		keyPair = session.generateKeyPair(genM);
		JKey prvKey = keyPair[1];

		privateKeyEnvelop.setDeviceId(1);
		privateKeyEnvelop.setCryptoType(1);
		// RC2_ALG is the only change from the DES test.
		privateKeyEnvelop.setAlgId(PrivateKeyEnvelop.RC2_ALG);
		privateKeyEnvelop.setEncryptPublicKey(usePubKey);
		privateKeyEnvelop.setPrivateKey(prvKey);

		byte[] result = privateKeyEnvelop.generatePrvKeyEnvelop();
		PrivateKeyEnvelop parser = new PrivateKeyEnvelop(session);
		parser.loadEnvelop(result);
		JKey test = parser.getPrivateKey(usePrvKey);
		Assert.assertNotNull(test);
	}
	/**
	 * 解析CA产生的RSA密钥信封，使用RSA私钥对称密钥进行信封解密。
	 */
	public void testDecodeEnvelop_RSA_C() throws Exception
	{

		// The array is sized from file.length(), the file is read with a single read call, and the
		// Base64 text is then decoded to DER bytes.
		File file = new File("c:/testData/env.txt");
		FileInputStream fin = new FileInputStream(file);
		byte[] envelop = new byte[(int) file.length()];
		fin.read(envelop);
		fin.close();
		envelop = Base64.decode(envelop);

		file = new File("c:/testData/prvKey.txt");
		fin = new FileInputStream(file);
		byte[] data = new byte[(int) file.length()];
		fin.read(data);
		fin.close();
		data = Base64.decode(data);

		// The decoded key is a DER sequence parsed as an RSAPrivateKeyStructure. Its eight fields
		// feed the CRT parameters in order: modulus, public and private exponent, both primes,
		// both CRT exponents, and the coefficient.
		ASN1Sequence seq = (ASN1Sequence) Parser.writeBytes2DERObj(data);
		RSAPrivateKeyStructure stru = new RSAPrivateKeyStructure(seq);
		RSAPrivateCrtKeyParameters privKey = new RSAPrivateCrtKeyParameters(
				stru.getModulus(), stru.getPublicExponent(), stru
						.getPrivateExponent(), stru.getPrime1(), stru
						.getPrime2(), stru.getExponent1(), stru.getExponent2(),
				stru.getCoefficient());
		// The parameters are wrapped as an RSA private JKey, the form getPrivateKey takes as its
		// decrypting key.
		JKey decryptKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, privKey);

		PrivateKeyEnvelop pEnvelop = new PrivateKeyEnvelop(session);
		// loadEnvelop runs before the getters; the header values below are only printed, not
		// asserted.
		pEnvelop.loadEnvelop(envelop);

		int deviceId = pEnvelop.getDeviceID();
		System.out.println("device id:" + deviceId);
		int cryptoType = pEnvelop.getCryptoType();
		System.out.println("crypto type:" + cryptoType);
		int algId = pEnvelop.getAlgID();
		System.out.println("algId:" + algId);
		// The key read from the file opens the envelope; as in the generating tests, only non-null
		// is asserted.
		JKey myKey = pEnvelop.getPrivateKey(decryptKey);

		System.out.println("Test from CA file OK. (RSA)");

		Assert.assertNotNull(myKey);
	}

	/**
	 * 解析CA产生的ECC密钥信封，使用SCEC私钥对称密钥进行信封解密。
	 */
	public void testDecodeEnvelop_ECC_C() throws Exception
	{

		File file = new File("c:/testData/ECCPrivateKeyEnvelop.txt");
		FileInputStream fin = new FileInputStream(file);
		byte[] envelop = new byte[(int) file.length()];
		fin.read(envelop);
		fin.close();
		envelop = Base64.decode(envelop);

		file = new File("c:/testData/ECCPrivateKey.txt");
		fin = new FileInputStream(file);
		byte[] data = new byte[(int) file.length()];
		fin.read(data);
		fin.close();
		data = Base64.decode(data);

		// Here the key file holds an X9PrivateKeyInfo sequence, whose private key parameters
		// become an ECC private JKey.
		ASN1Sequence seq = (ASN1Sequence) Parser.writeBytes2DERObj(data);
		X9PrivateKeyInfo x9pki = new X9PrivateKeyInfo(seq);
		CipherParameters privKey = x9pki.getPrivateKey();
		JKey decryptKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_ECC_PRIVATEKEY, privKey);

		PrivateKeyEnvelop pEnvelop = new PrivateKeyEnvelop(session);
		pEnvelop.loadEnvelop(envelop);

		int deviceId = pEnvelop.getDeviceID();
		System.out.println("device id:" + deviceId);
		int cryptoType = pEnvelop.getCryptoType();
		System.out.println("crypto type:" + cryptoType);
		int algId = pEnvelop.getAlgID();
		System.out.println("algId:" + algId);
		JKey myKey = pEnvelop.getPrivateKey(decryptKey);

		System.out.println("Test from CA file OK. (ECC)");

		Assert.assertNotNull(myKey);
	}
}
