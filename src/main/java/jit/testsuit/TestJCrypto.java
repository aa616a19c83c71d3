/*
 * Runs JUnit round-trip checks against the JCrypto software library. Each test builds a JMechanism
 * from a Mechanism constant, adding a CBCParam, RSAParam or ECCParam where needed. It gets a key
 * or key pair from the shared Session, then encrypts and decrypts SOURCE, signs and verifies it,
 * makes and checks a MAC over it, or digests it. Cipher results are compared byte by byte with
 * SOURCE through isEqualArray. Signature and MAC tests pass when the session's verify call returns
 * true, and digest tests only need a non-null result.
 */
package jit.testsuit;

import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.CBCParam;
import jit.jcrypto.param.ECCParam;
import jit.jcrypto.param.RSAParam;
import jit.jcrypto.soft.JMechanism;

import junit.framework.TestCase;

/**
 * 测试类，测试JCrypto类的基本功能
 */
public class TestJCrypto extends TestCase
{
	// 测试数据
	final static byte[] SOURCE = "中华人民共和国示例单位加密测试".getBytes();

	/**
	 * Set in setUp before every test method, so no test sees the JCrypto object of another.
	 */
	private JCrypto jcrypto = null;

	/**
	 * Every operation in the tests goes through this session, and setUp opens a new one before
	 * each test method.
	 */
	private Session session = null;

	/**
	 * Constructor for TestJCrypto.
	 * 
	 * @param name
	 */
	public TestJCrypto(String name)
	{
		// JUnit 3 uses this name to choose which test method the instance runs.
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		// A new JCrypto per test, so keys and sessions from one test never carry into the next.
		jcrypto = new JCrypto();
		// initialize is called before openSession, and both use the same JSOFT_LIB constant, so
		// the session comes from the library just set up.
		jcrypto.initialize(JCrypto.JSOFT_LIB, null);
		session = jcrypto.openSession(JCrypto.JSOFT_LIB);
	}

	protected void tearDown() throws Exception
	{
		// Only the jcrypto reference is cleared here; the next setUp reassigns both fields.
		jcrypto = null;
		super.tearDown();
	}

	public void testDES() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] enData;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_DES_KEY_GEN);
		// Every generateKey call in this class passes 0 as the second argument; the key is made
		// fresh in each test.
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_DES_ECB);
		// ECB mode takes no parameter object, so the JMechanism is built from the constant alone.
		enData = session.encrypt(mechanism, key, sourceData);

		// The same mechanism object and key decrypt, so both directions use identical settings.
		actualReturn = session.decrypt(mechanism, key, enData);
		// Passes only if the decrypted array has exactly SOURCE's length and bytes; any extra
		// trailing bytes fail the length check in isEqualArray.
		assertTrue(isEqualArray(SOURCE, actualReturn));
	}

	public void testDES_CBC() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] enData;
		byte[] iv;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_DES_KEY_GEN);
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_GENERATE_RANDOM);
		// 8 random bytes, one DES block, serve as the CBC initialization vector.
		iv = session.generateRandom(mechanism, 8);
		CBCParam cbcParam = new CBCParam(iv);
		// The IV travels inside the CBCParam attached to the mechanism, not as a separate argument
		// to encrypt.
		mechanism = new JMechanism(Mechanism.JIT_CKM_DES_CBC, cbcParam);
		enData = session.encrypt(mechanism, key, sourceData);

		// Reusing the mechanism reuses its IV. In CBC a different IV would change the first
		// decrypted block, and the comparison would fail.
		actualReturn = session.decrypt(mechanism, key, enData);
		assertTrue(isEqualArray(SOURCE, actualReturn));
	}

	/**
	 * Same steps as testDES with the RC2 mechanisms; RC2 keys also feed testMac_SHA1.
	 */
	public void testRC2() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] enData;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_RC2_KEY_GEN);
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_RC2_ECB);
		enData = session.encrypt(mechanism, key, sourceData);

		actualReturn = session.decrypt(mechanism, key, enData);
		assertTrue(isEqualArray(SOURCE, actualReturn));
	}

	/**
	 * CBC round trip on an RC2 key, with an 8-byte IV.
	 */
	public void testRC2_CBC() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] enData;
		byte[] iv;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_RC2_KEY_GEN);
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_GENERATE_RANDOM);
		// 8 bytes again, one block for this cipher, as in the DES case.
		iv = session.generateRandom(mechanism, 8);
		CBCParam cbcParam = new CBCParam(iv);
		mechanism = new JMechanism(Mechanism.JIT_CKM_RC2_CBC, cbcParam);
		enData = session.encrypt(mechanism, key, sourceData);

		// Decrypts with the same mechanism, and so the same IV, that encrypted.
		actualReturn = session.decrypt(mechanism, key, enData);
		assertTrue(isEqualArray(SOURCE, actualReturn));
	}

	/**
	 * Same steps as testDES with the DES3 mechanisms; DES3 keys also feed testMac_MD5.
	 */
	public void test3DES() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] enData;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_DES3_KEY_GEN);
		// A DES3 key from its own generator, independent of the DES tests.
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_DES3_ECB);
		enData = session.encrypt(mechanism, key, sourceData);

		actualReturn = session.decrypt(mechanism, key, enData);
		assertTrue(isEqualArray(SOURCE, actualReturn));
	}

	/**
	 * CBC round trip on a DES3 key, with an 8-byte IV.
	 */
	public void test3DES_CBC() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] enData;
		byte[] iv;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_DES3_KEY_GEN);
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_GENERATE_RANDOM);
		// An 8-byte IV here too; DES3 keeps DES's 8-byte block.
		iv = session.generateRandom(mechanism, 8);
		CBCParam cbcParam = new CBCParam(iv);
		mechanism = new JMechanism(Mechanism.JIT_CKM_DES3_CBC, cbcParam);
		enData = session.encrypt(mechanism, key, sourceData);

		// Same mechanism object, so the same IV, for the reverse step.
		actualReturn = session.decrypt(mechanism, key, enData);
		assertTrue(isEqualArray(SOURCE, actualReturn));
	}

	public void testAES() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] enData;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_AES_KEY_GEN);
		// The AES round trip follows the same steps as testDES.
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_AES_ECB);
		enData = session.encrypt(mechanism, key, sourceData);

		actualReturn = session.decrypt(mechanism, key, enData);
		assertTrue(isEqualArray(SOURCE, actualReturn));
	}

	public void testAES_CBC() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] enData;
		byte[] iv;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_AES_KEY_GEN);
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_GENERATE_RANDOM);
		// 16 bytes here, unlike the 8 in the other CBC tests, because one AES block is 16 bytes.
		iv = session.generateRandom(mechanism, 16);
		CBCParam cbcParam = new CBCParam(iv);
		mechanism = new JMechanism(Mechanism.JIT_CKM_AES_CBC, cbcParam);
		enData = session.encrypt(mechanism, key, sourceData);

		actualReturn = session.decrypt(mechanism, key, enData);
		// As in the other CBC tests, equality needs the same key and IV in both directions.
		assertTrue(isEqualArray(SOURCE, actualReturn));
	}

	public void testIDEA() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] enData;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_IDEA_KEY_GEN);
		// The IDEA round trip follows the same steps as testDES.
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_IDEA_ECB);
		enData = session.encrypt(mechanism, key, sourceData);

		actualReturn = session.decrypt(mechanism, key, enData);
		assertTrue(isEqualArray(SOURCE, actualReturn));
	}

	public void testIDEA_CBC() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] enData;
		byte[] iv;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_IDEA_KEY_GEN);
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_GENERATE_RANDOM);
		// 8 bytes, one IDEA block, for the IV.
		iv = session.generateRandom(mechanism, 8);
		CBCParam cbcParam = new CBCParam(iv);
		mechanism = new JMechanism(Mechanism.JIT_CKM_IDEA_CBC, cbcParam);
		enData = session.encrypt(mechanism, key, sourceData);

		actualReturn = session.decrypt(mechanism, key, enData);
		assertTrue(isEqualArray(SOURCE, actualReturn));
	}

	public void testRSA() throws Exception
	{
		Mechanism mechanism = null;
		byte[] sourceData = SOURCE;
		byte[] enData;
		byte[] actualReturn;

		// 生成 RSA 密钥对
		RSAParam rsaParam;
		// Every RSA test in this class uses the same RSAParam(512, 3).
		rsaParam = new RSAParam(512, 3);
		mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN, rsaParam);
		JKey[] keys = session.generateKeyPair(mechanism);
		// Index 0 of the generated pair is taken as the public key and index 1 as the private key;
		// every key-pair test here relies on that order.
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];

		mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS);
		// Here the private key encrypts and the public key decrypts, the reverse of the ECC tests,
		// which encrypt with pubKey.
		enData = session.encrypt(mechanism, prvKey, sourceData);

		actualReturn = session.decrypt(mechanism, pubKey, enData);
		// Passes only if decrypting with the other half of the pair gives back SOURCE's exact
		// bytes.
		assertTrue(isEqualArray(SOURCE, actualReturn));
	}

	public void testDigest_MD2() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_MD2);
		// The digest is never compared with an expected value; the test checks only that the call
		// returns without throwing and gives a non-null array.
		actualReturn = session.digest(mechanism, sourceData);
		assertNotNull(actualReturn);
	}

	public void testDigest_MD5() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_MD5);
		// Same check as the MD2 case: non-null output only.
		actualReturn = session.digest(mechanism, sourceData);
		assertNotNull(actualReturn);
	}

	public void testDigest_SHA1() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_SHA_1);
		// Same check again, for SHA-1.
		actualReturn = session.digest(mechanism, sourceData);
		assertNotNull(actualReturn);
	}

	public void testMac_MD2() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_DES_KEY_GEN);
		// The HMAC key comes from the DES key generator; no separate MAC key type is used.
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_MD2_HMAC);
		// The MAC is computed over SOURCE with this key.
		actualReturn = session.generateMac(mechanism, key, sourceData);

		// The same mechanism, key and data are handed to verifyMac together with the MAC just
		// produced; changing any of them should make it return false.
		assertTrue(session.verifyMac(mechanism, key, sourceData, actualReturn));
	}

	public void testMac_MD5() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_DES3_KEY_GEN);
		// A DES3 key is the MD5 HMAC key in this test.
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_MD5_HMAC);
		actualReturn = session.generateMac(mechanism, key, sourceData);

		// Checks the freshly made MAC against the same inputs.
		assertTrue(session.verifyMac(mechanism, key, sourceData, actualReturn));
	}

	public void testMac_SHA1() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] actualReturn;

		mechanism = new JMechanism(Mechanism.JIT_CKM_RC2_KEY_GEN);
		// The SHA-1 HMAC key comes from the RC2 generator.
		key = session.generateKey(mechanism, 0);

		mechanism = new JMechanism(Mechanism.JIT_CKM_SHA_1_HMAC);
		actualReturn = session.generateMac(mechanism, key, sourceData);

		// Verification uses the same mechanism object that generated the MAC.
		assertTrue(session.verifyMac(mechanism, key, sourceData, actualReturn));
	}

	/**
	 * Sign with the private key, verify with the public key under the same mechanism object; the
	 * three sign tests differ only in the MD2, MD5 or SHA1 RSA mechanism.
	 */
	public void testSign_MD2() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] actualReturn;

		// 生成 RSA 密钥对
		RSAParam rsaParam;
		// Same key-pair parameters as testRSA.
		rsaParam = new RSAParam(512, 3);
		mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN, rsaParam);
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];

		mechanism = new JMechanism(Mechanism.JIT_CKM_MD2_RSA_PKCS);
		// The private key, keys[1], signs.
		actualReturn = session.sign(mechanism, prvKey, sourceData);

		// The public key, keys[0], verifies the signature with the same mechanism.
		assertTrue(session.verifySign(mechanism, pubKey, sourceData,
				actualReturn));
	}

	public void testSign_MD5() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] actualReturn;

		// 生成 RSA 密钥对
		RSAParam rsaParam;
		rsaParam = new RSAParam(512, 3);
		mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN, rsaParam);
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];

		mechanism = new JMechanism(Mechanism.JIT_CKM_MD5_RSA_PKCS);
		// Only the mechanism differs from testSign_MD2.
		actualReturn = session.sign(mechanism, prvKey, sourceData);

		assertTrue(session.verifySign(mechanism, pubKey, sourceData,
				actualReturn));
	}

	public void testSign_SHA1() throws Exception
	{
		Mechanism mechanism = null;
		JKey key = null;
		byte[] sourceData = SOURCE;
		byte[] actualReturn;

		// 生成 RSA 密钥对
		RSAParam rsaParam;
		rsaParam = new RSAParam(512, 3);
		mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN, rsaParam);
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];

		mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_RSA_PKCS);
		// Only the mechanism differs from the other two sign tests.
		actualReturn = session.sign(mechanism, prvKey, sourceData);

		assertTrue(session.verifySign(mechanism, pubKey, sourceData,
				actualReturn));
	}

	/**
	 * Every curve uses JIT_CKM_EC_KEY_KEYPAIR_GEN; only the ECCParam value picks the curve. One pair is
	 * used for both the encrypt/decrypt and the sign/verify checks.
	 */
	public void testECC_160v1() throws Exception
	{
		// 生成参数
		ECCParam ecParam = new ECCParam(JKey.ECC_CURVE_160_V1);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN,
				ecParam);
		// keys[0] is used as the public key and keys[1] as the private key, as in the RSA tests.
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];

		// 加密解密
		mechanism = new JMechanism(Mechanism.JIT_CKM_EC_IES);
		// Unlike testRSA, the public key encrypts and the private key decrypts.
		byte[] encryptedData = session.encrypt(mechanism, pubKey, SOURCE);
		byte[] actualReturn = session.decrypt(mechanism, prvKey, encryptedData);

		// The arguments are in the opposite order from the other tests, but isEqualArray compares
		// length and each byte in both directions, so the result is the same.
		assertTrue(isEqualArray(actualReturn, SOURCE));

		// 签名验证
		mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
		// The same private key that decrypted above now signs, so one key pair covers both
		// operations.
		byte[] signature = session.sign(mechanism, prvKey, SOURCE);

		// The public key from the same pair verifies.
		assertTrue(session.verifySign(mechanism, pubKey, SOURCE, signature));
	}

	/**
	 * Same steps as testECC_160v1 with ECCParam(JKey.ECC_CURVE_192_V1).
	 */
	public void testECC_192v1() throws Exception
	{
		// 生成参数
		ECCParam ecParam = new ECCParam(JKey.ECC_CURVE_192_V1);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN,
				ecParam);
		// The pair is generated for the curve chosen by ecParam.
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];

		// 加密解密
		mechanism = new JMechanism(Mechanism.JIT_CKM_EC_IES);
		byte[] encryptedData = session.encrypt(mechanism, pubKey, SOURCE);
		byte[] actualReturn = session.decrypt(mechanism, prvKey, encryptedData);

		assertTrue(isEqualArray(actualReturn, SOURCE));

		// 签名验证
		mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
		// Signing again uses the private half of this curve's pair.
		byte[] signature = session.sign(mechanism, prvKey, SOURCE);

		assertTrue(session.verifySign(mechanism, pubKey, SOURCE, signature));
	}

	/**
	 * Same steps as testECC_160v1 with ECCParam(JKey.ECC_CURVE_192_V3).
	 */
	public void testECC_192v3() throws Exception
	{
		// 生成参数
		ECCParam ecParam = new ECCParam(JKey.ECC_CURVE_192_V3);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN,
				ecParam);
		// The pair is generated on the 192 v3 curve.
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];

		// 加密解密
		mechanism = new JMechanism(Mechanism.JIT_CKM_EC_IES);
		byte[] encryptedData = session.encrypt(mechanism, pubKey, SOURCE);
		byte[] actualReturn = session.decrypt(mechanism, prvKey, encryptedData);

		assertTrue(isEqualArray(actualReturn, SOURCE));

		// 签名验证
		mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
		byte[] signature = session.sign(mechanism, prvKey, SOURCE);

		// Verification must accept this curve's signature through the public key.
		assertTrue(session.verifySign(mechanism, pubKey, SOURCE, signature));
	}

	/**
	 * Same steps as testECC_160v1 with ECCParam(JKey.ECC_CURVE_239_V1).
	 */
	public void testECC_239v1() throws Exception
	{
		// 生成参数
		ECCParam ecParam = new ECCParam(JKey.ECC_CURVE_239_V1);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN,
				ecParam);
		// The pair is generated on the 239 v1 curve.
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];

		// 加密解密
		mechanism = new JMechanism(Mechanism.JIT_CKM_EC_IES);
		byte[] encryptedData = session.encrypt(mechanism, pubKey, SOURCE);
		byte[] actualReturn = session.decrypt(mechanism, prvKey, encryptedData);

		assertTrue(isEqualArray(actualReturn, SOURCE));

		// 签名验证
		mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
		byte[] signature = session.sign(mechanism, prvKey, SOURCE);

		// Verification must succeed with this curve's public key.
		assertTrue(session.verifySign(mechanism, pubKey, SOURCE, signature));
	}

	/**
	 * Same steps as testECC_160v1 with ECCParam(JKey.ECC_CURVE_239_V2).
	 */
	public void testECC_239v2() throws Exception
	{
		// 生成参数
		ECCParam ecParam = new ECCParam(JKey.ECC_CURVE_239_V2);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN,
				ecParam);
		// The pair is generated on the 239 v2 curve.
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];

		// 加密解密
		mechanism = new JMechanism(Mechanism.JIT_CKM_EC_IES);
		byte[] encryptedData = session.encrypt(mechanism, pubKey, SOURCE);
		byte[] actualReturn = session.decrypt(mechanism, prvKey, encryptedData);

		assertTrue(isEqualArray(actualReturn, SOURCE));

		// 签名验证
		mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
		byte[] signature = session.sign(mechanism, prvKey, SOURCE);

		// Verification must succeed with this curve's public key.
		assertTrue(session.verifySign(mechanism, pubKey, SOURCE, signature));
	}

	/**
	 * Same steps as testECC_160v1 with ECCParam(JKey.ECC_CURVE_239_V3).
	 */
	public void testECC_239v3() throws Exception
	{
		// 生成参数
		ECCParam ecParam = new ECCParam(JKey.ECC_CURVE_239_V3);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN,
				ecParam);
		// The pair is generated on the 239 v3 curve.
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];

		// 加密解密
		mechanism = new JMechanism(Mechanism.JIT_CKM_EC_IES);
		byte[] encryptedData = session.encrypt(mechanism, pubKey, SOURCE);
		byte[] actualReturn = session.decrypt(mechanism, prvKey, encryptedData);

		assertTrue(isEqualArray(actualReturn, SOURCE));

		// 签名验证
		mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
		byte[] signature = session.sign(mechanism, prvKey, SOURCE);

		// Verification must succeed with this curve's public key.
		assertTrue(session.verifySign(mechanism, pubKey, SOURCE, signature));
	}

	/**
	 * Same steps as testECC_160v1 with ECCParam(JKey.ECC_CURVE_256_V1).
	 */
	public void testECC_256v1() throws Exception
	{
		// 生成参数
		ECCParam ecParam = new ECCParam(JKey.ECC_CURVE_256_V1);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN,
				ecParam);
		// The pair is generated on the 256 v1 curve.
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];

		// 加密解密
		mechanism = new JMechanism(Mechanism.JIT_CKM_EC_IES);
		byte[] encryptedData = session.encrypt(mechanism, pubKey, SOURCE);
		byte[] actualReturn = session.decrypt(mechanism, prvKey, encryptedData);

		assertTrue(isEqualArray(actualReturn, SOURCE));

		// 签名验证
		mechanism = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
		byte[] signature = session.sign(mechanism, prvKey, SOURCE);

		// Verification must succeed with this curve's public key.
		assertTrue(session.verifySign(mechanism, pubKey, SOURCE, signature));
	}

	/**
	 * Returns true only when both arrays have the same length and equal bytes at every index; a
	 * null argument throws NullPointerException at the length read.
	 */
	private boolean isEqualArray(byte[] expected, byte[] actual)
	{
		// Checked first so the loop never reads past the shorter array. For example, lengths 30
		// and 32 return false here before any byte is compared.
		if (expected.length != actual.length)
		{
			return false;
		}

		// Two empty arrays skip the loop and count as equal.
		for (int i = 0; i < expected.length; i++)
		{
			if (expected[i] != actual[i])
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * One RSA pair signs with MD2, MD5 and SHA1 RSA in turn, and each signature must verify.
	 */
	public void testRSA_Sign_ex() throws Exception{
		//产生一个RSA密钥对
		RSAParam rsaParam = new RSAParam(512, 3);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN,
				rsaParam);
		// keys[0] is used as the public key and keys[1] as the private key.
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];
		
		//测试RSA MD2签名功能
		Mechanism s = new JMechanism(Mechanism.JIT_CKM_MD2_RSA_PKCS);
		// sign_ex is given the MD2 RSA mechanism, while the matching verify call below is given
		// null.
		byte[] sig = session.sign_ex(s,prvKey,SOURCE);
		//对MD2签名的结果进行验证
		assertTrue(session.verifySign_ex(null,pubKey,SOURCE,sig));
		
		//测试RSA　MD5签名功能
		s = new JMechanism(Mechanism.JIT_CKM_MD5_RSA_PKCS);
		// The same pair is reused; only the signing mechanism changes to MD5.
		sig = session.sign_ex(s,prvKey,SOURCE);
		//对MD5签名的结果进行验证
		assertTrue(session.verifySign_ex(null,pubKey,SOURCE,sig));
		
		//测试RSA SHA1签名功能
		s = new JMechanism(Mechanism.JIT_CKM_SHA1_RSA_PKCS);
		// The last of the three mechanisms on the same key pair.
		sig = session.sign_ex(s,prvKey,SOURCE);
		//对SHA1签名的结果进行验证
		assertTrue(session.verifySign_ex(null,pubKey,SOURCE,sig));
	}
	
	/**
	 * Same null-mechanism verification as testRSA_Sign_ex, for an ECC pair on ECC_CURVE_160_V1 and
	 * JIT_CKM_SHA1_EC_DSA.
	 */
	public void testECC_Sign_ex() throws Exception{
		//产生一个ECC密钥对
		ECCParam eccParam = new ECCParam(JKey.ECC_CURVE_160_V1);
		Mechanism mechanism = new JMechanism(
				Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN,
				eccParam);
		JKey[] keys = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];
		
		//测试ECC SHA1签名功能
		Mechanism s = new JMechanism(Mechanism.JIT_CKM_SHA1_EC_DSA);
		// The signing mechanism is given here; the verify call below again receives null.
		byte[] sig = session.sign_ex(s,prvKey,SOURCE);
		//对SHA1签名的结果进行验证
		assertTrue(session.verifySign_ex(null,pubKey,SOURCE,sig));
	}
}
