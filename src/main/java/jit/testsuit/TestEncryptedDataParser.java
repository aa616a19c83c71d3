/*
 * JUnit 3 test case that checks EncryptedDataParser by encrypting a fixed byte payload and
 * decrypting it again, once for each supported algorithm, then comparing the result with the
 * payload byte by byte. setUp opens a fresh soft-library session before every test and binds a new
 * parser to it, so no key or parser state carries from one test to the next. Each test obtains a
 * key first: a symmetric key, a generated key pair, or a password-derived key. testGenerateFile
 * also wraps the result in EncryptedData and ContentInfo, DER- and Base64-encodes it, and writes
 * it to a file.
 */
package jit.testsuit;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.EncryptedContentInfo;
import jit.asn1.pkcs.pkcs7.EncryptedData;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.pkcs.pkcs7.EncryptedDataParser;
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.ECCParam;
import jit.jcrypto.param.RSAParam;
import jit.jcrypto.soft.JMechanism;
import jit.util.encoders.Base64;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestEncryptedDataParser extends TestCase{
	/**
	 * Rebuilt in setUp for each test around that test's session and set to null in tearDown.
	 */
	private EncryptedDataParser encryptedDataParser = null;
	/**
	 * All keys in the tests come from this session, and the same session object is given to the
	 * parser constructor.
	 */
	private Session session;
	/**
	 * getBytes() without a charset uses the platform default encoding, so the exact bytes vary by
	 * platform. Every test compares against this same array, so the round trip holds either way.
	 */
	final static byte[] SOURCE = "加密数据包测试文件".getBytes();
	
	public TestEncryptedDataParser(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
		JCrypto jcrypto = new JCrypto();
		// initialize must run before openSession, and both calls use the same library constant.
		jcrypto.initialize(JCrypto.JSOFT_LIB, null);
		session = jcrypto.openSession(JCrypto.JSOFT_LIB);
		
		encryptedDataParser = new EncryptedDataParser(session);
	}
	
	protected void tearDown() throws Exception {
		
		encryptedDataParser = null;
		session = null;
		super.tearDown();
	}
	
	/**
	 * 测试加密数据包内容对DES算法加密的解密结果
	 * @throws Exception
	 */
	public void testEncryptedContentInfo_DES() throws Exception{
		JKey key;
		byte[] decryptedData;
		EncryptedContentInfo encryptedContentInfo; 
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_DES_KEY_GEN);
		// The key is made once and reused for both identifiers below, so one key covers the CBC
		// and the plain variant of the cipher.
		key = session.generateKey(mechanism, 0);
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.desCBCEncryption, SOURCE, key);
		// The decrypt call receives only the content info and the key, so the algorithm identifier
		// stored in the content info is what separates the two cases checked here.
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
		// Builds a second, independent content info from the same source and key with the other
		// identifier. The first result is discarded after its assertion.
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.desEncryption, SOURCE, key);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
	}
	
	/**
	 * 测试加密数据包内容对RC2算法加密的解密结果
	 * @throws Exception
	 */
	public void testEncryptedContentInfo_RC2() throws Exception{
		JKey key;
		byte[] decryptedData;
		EncryptedContentInfo encryptedContentInfo; 
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_RC2_KEY_GEN);
		key = session.generateKey(mechanism, 0);
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.rc2CBCEncryption, SOURCE, key);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.rc2Encryption, SOURCE, key);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
	}
	
	/**
	 * 测试加密数据包内容对3DES算法加密的解密结果
	 * @throws Exception
	 */
	public void testEncryptedContentInfo_3DES() throws Exception{
		JKey key;
		byte[] decryptedData;
		EncryptedContentInfo encryptedContentInfo; 
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_DES3_KEY_GEN);
		key = session.generateKey(mechanism, 0);
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.des3CBCEncryption, SOURCE, key);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.des3Encryption, SOURCE, key);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
	}
	
	/**
	 * 测试加密数据包内容对RSA算法加密的解密结果
	 * @throws Exception
	 */
	public void testEncryptedContentInfo_RSA() throws Exception{
		JKey pubKey;
		JKey prvKey;
		byte[] decryptedData;
		EncryptedContentInfo encryptedContentInfo; 
		JKey[] keys;
		RSAParam rsaParam = new RSAParam(512, 3);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN, rsaParam);
		// The test treats element 0 as the public key and element 1 as the private key; swapping
		// them would encrypt with the private key.
		keys = session.generateKeyPair(mechanism);	
		pubKey = keys[0];
		prvKey = keys[1];
		
		// Encrypts with the public half and decrypts below with the private half, unlike the
		// symmetric tests, which reuse one key for both steps.
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.rsaEncryption, SOURCE, pubKey);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, prvKey);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
	}
	
	/**
	 * 测试加密数据包内容对ECC算法加密的解密结果
	 * @throws Exception
	 */
	public void testEncryptedContentInfo_ECC() throws Exception{
		JKey pubKey;
		JKey prvKey;
		byte[] decryptedData;
		EncryptedContentInfo encryptedContentInfo; 
		JKey[] keys;
		ECCParam eccParam = new ECCParam(JKey.ECC_CURVE_160_V1);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN, eccParam);
		// Same public/private ordering of the returned array as in the RSA test.
		keys = session.generateKeyPair(mechanism);	
		pubKey = keys[0];
		prvKey = keys[1];
		
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.ecEncryption, SOURCE, pubKey);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, prvKey);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
	}
	
	/**
	 * 测试加密数据包内容对PBE_MD2_DESCBC加密的解密结果
	 * @throws Exception
	 */
	public void testEncryptedContentInfo_PBE_MD2_DESCBC() throws Exception{
		JKey key;
		byte[] decryptedData;
		EncryptedContentInfo encryptedContentInfo; 
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_MD2);
		// The same derived key object serves both encryption and decryption. Password lengths
		// across the PBE tests range from 1 to 12 bytes.
		key = session.generatePBEKey(mechanism, "1234".getBytes());
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.pbeWithMD2AndDES_CBC, SOURCE, key);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
	}
	
	/**
	 * 测试加密数据包内容对PBE_MD5_DESCBC加密的解密结果
	 * @throws Exception
	 */
	public void testEncryptedContentInfo_PBE_MD5_DESCBC() throws Exception{
		JKey key;
		byte[] decryptedData;
		EncryptedContentInfo encryptedContentInfo; 
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_MD5);
		key = session.generatePBEKey(mechanism, "2224456".getBytes());
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC, SOURCE, key);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
	}
	
	/**
	 * 测试加密数据包内容对PBE_SHA1_DESCBC加密的解密结果
	 * @throws Exception
	 */
	public void testEncryptedContentInfo_PBE_SHA1_DESCBC() throws Exception{
		JKey key;
		byte[] decryptedData;
		EncryptedContentInfo encryptedContentInfo; 
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_SHA1);
		key = session.generatePBEKey(mechanism, "24456001".getBytes());
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC, SOURCE, key);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
		
	}
	
	/**
	 * 测试加密数据包内容对PBE_MD2_RC2CBC加密的解密结果
	 * @throws Exception
	 */
	public void testEncryptedContentInfo_PBE_MD2_RC2CBC() throws Exception{
		JKey key;
		byte[] decryptedData;
		EncryptedContentInfo encryptedContentInfo; 
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_MD2);
		key = session.generatePBEKey(mechanism, "222434343456".getBytes());
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo( 
				PKCSObjectIdentifiers.pbeWithMD2AndRC2_CBC, SOURCE, key);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
	}
	
	/**
	 * 测试加密数据包内容对PBE_MD5_RC2CBC加密的解密结果
	 * @throws Exception
	 */
	public void testEncryptedContentInfo_PBE_MD5_RC2CBC() throws Exception{
		JKey key;
		byte[] decryptedData;
		EncryptedContentInfo encryptedContentInfo; 
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_MD5);
		// A one-byte password is the shortest case among these tests.
		key = session.generatePBEKey(mechanism, "2".getBytes());
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.pbeWithMD5AndRC2_CBC, SOURCE, key);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
	}
	
	/**
	 * 测试加密数据包内容对PBE_SHA1_RC2CBC加密的解密结果
	 * @throws Exception
	 */
	public void testEncryptedContentInfo_PBE_SHA1_RC2CBC() throws Exception{
		JKey key;
		byte[] decryptedData;
		EncryptedContentInfo encryptedContentInfo; 
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_PKCS5_PBKDF1_KEY_SHA1);
		key = session.generatePBEKey(mechanism, "2000000001".getBytes());
		encryptedContentInfo = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.pbeWithSHA1AndRC2_CBC, SOURCE, key);
		decryptedData = encryptedDataParser.decryptEncryptedContentInfo(
				encryptedContentInfo, key);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
	}
	
	/**
	 * 测试生成文件
	 * @throws Exception
	 */
	public void testGenerateFile() throws Exception{
		PKCS12Parser p12 = new PKCS12Parser();
		// load must precede decrypt, and decrypt with the password characters must run before
		// getPrivateKey is called.
		p12.load("c:/testData/sampleuser.pfx");
		p12.decrypt("1".toCharArray());
		JKey prvKey = p12.getPrivateKey();
		// The public key comes from a separate certificate file. The round-trip assertion holds
		// only if that certificate belongs to the private key in the PKCS#12 file.
		X509Cert pubCert = new X509Cert("c:/testData/sampleuser.cer");
		SubjectPublicKeyInfo spki = pubCert.getSubjectPublicKeyInfo();
		SPKIParser spkiParser = new SPKIParser();
		JKey pubKey = spkiParser.getPublicKey(spki);
		EncryptedContentInfo eci = encryptedDataParser.generateEncryptedContentInfo(
				PKCSObjectIdentifiers.rsaEncryption, SOURCE, pubKey);
		// Wraps the content info into an EncryptedData structure. The next line decrypts the whole
		// structure rather than the bare content info, checking that path as well.
		EncryptedData encryptedData = encryptedDataParser.generateEncryptedData(eci);
		byte[] decryptedData = encryptedDataParser.decryptEncryptedData(encryptedData, prvKey);
		Assert.assertTrue(isEqualArray(SOURCE, decryptedData));
		// Adds the outer ContentInfo wrapper around the encrypted data. Its DER encoding is what
		// ends up in the output file.
		ContentInfo contentInfo = encryptedDataParser.generateEncryptedDataContent(encryptedData);
		byte[] data = Parser.writeDERObj2Bytes(contentInfo.getDERObject());
		data = Base64.encode(data);
		// Base64 output has no line breaks of its own here, so format64 inserts them.
		data = format64(data);
		// FileOutputStream without an append flag truncates any existing file, so each run
		// replaces the previous output.
		FileOutputStream fos = new FileOutputStream("c:/encryptedData_rsa.txt.jef");
		fos.write(data);
		fos.close();
	}
	
	/**
	 * 比较两个数组内容是否相同
	 * @param a
	 * @param b
	 * @return 相同返回true，否则返回false
	 */
	private boolean isEqualArray(byte[] a, byte[] b) {
		// Checking length first lets the loop index b with a's indices; arrays of different
		// lengths are unequal. A null argument throws NullPointerException at this line.
		if(a.length != b.length) return false;
		for(int i=0; i<a.length; i++){
			if(a[i] != b[i]) return false;
		}
		return true;
	}
	
	/**
	 * base64编码每64bytes换行
	 * @param base64Data
	 * @return 换行后的数据
	 * @throws Exception
	 */
	private byte[] format64(byte[] base64Data) throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for(int i=0; i<base64Data.length; i++){
			// The i != 0 guard avoids a leading newline, and a newline is written before bytes 64,
			// 128, and so on. Example: 130 bytes give lines of 64, 64 and 2 bytes; 128 bytes give
			// two full lines with a single newline and none at the end.
			if(i!=0 && i%64==0) bos.write("\n".getBytes());
			bos.write(base64Data[i]);
		}
		return bos.toByteArray();
	}
}
