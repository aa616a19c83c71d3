/*
 * Tests a round trip through PKCS#7 enveloped data. Each generate test makes a DES, 3DES or RC2
 * content key in the session and wraps it under the public key from the recipient's certificate.
 * It encrypts SOURCE, decrypts the envelope with the recipient's PKCS#12 file and password, and
 * checks the result against SOURCE. It then wraps the envelope in a ContentInfo, DER encodes it,
 * Base64 encodes it in 64-character lines and writes it under c:/. Each decode test reads one of
 * those files back, reverses the encoding and decrypts again, so it needs the matching generate
 * test to have written that file first.
 */
package jit.testsuit;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jit.asn1.ASN1Sequence;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.EncryptedContentInfo;
import jit.asn1.pkcs.pkcs7.EnvelopedData;
import jit.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import jit.asn1.pkcs.pkcs7.RecipientInfo;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x509.X509Name;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.pkcs.pkcs7.EnvelopedDataParser;
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import java.math.BigInteger;
import jit.util.encoders.Base64;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestEnvelopedDataParser extends TestCase {

	/**
	 * Rebuilt in setUp on the current session; every test uses it both to build envelopes and to
	 * decode them.
	 */
	private EnvelopedDataParser envelopedDataParser = null;
	private Session session = null;
	/**
	 * getBytes() uses the platform default charset, so these bytes can vary by machine. A file
	 * written on a machine with another default charset would then fail the decode tests'
	 * comparison.
	 */
	private byte[] SOURCE = "示例机构数字信封测试程序TEST"
	        .getBytes();

	public TestEnvelopedDataParser(String name) {
		super(name);
	}

	/**
	 * Runs before each test, so every test gets a fresh soft-library session and a parser bound to
	 * it.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		JCrypto jcrypto = new JCrypto();
		jcrypto.initialize(JCrypto.JSOFT_LIB, null);
		session = jcrypto.openSession(JCrypto.JSOFT_LIB);
		envelopedDataParser = new EnvelopedDataParser(session);
	}

	/**
	 * Drops the references so the next setUp's objects are the only ones in use.
	 */
	protected void tearDown() throws Exception {
		envelopedDataParser = null;
		session = null;
		super.tearDown();
	}

	/**
	 * The three generate tests share this flow and differ only in key-generation mechanism,
	 * content-encryption OID and output file name.
	 */
	public void testGenerateEnvelopedData_3DES() throws Exception {
		// 将P12文件解析到内存
		PKCS12Parser p12 = new PKCS12Parser();
		// The private key held in this PFX, unlocked with password "1", is what decodeEnvelop uses
		// to recover the content key.
		p12.load("c:/testData/recipient.pfx");
		Pfx pfx = p12.getPfx();
		// 从C目录载入接收者的证书
		X509Cert cert = new X509Cert("c:/testData/recipient.cer");

		// 生成3DES内容加密密钥
		JMechanism mechanism = new JMechanism(Mechanism.JIT_CKM_DES3_KEY_GEN);
		// The raw bytes from getKey go into the RecipientInfo, while the JKey object itself
		// encrypts the content. Both come from this one key, so the key recovered on decryption
		// matches the one that encrypted SOURCE.
		JKey contentEncryptionKey = session.generateKey(mechanism, 0);
		byte[] bContentEncryptionKey = contentEncryptionKey.getKey();

		// 得到接收者证书中的公钥
		SubjectPublicKeyInfo spki = cert.getSubjectPublicKeyInfo();
		SPKIParser spkiParser = new SPKIParser();
		// The type of this key picks the key-encryption OID below.
		JKey recipientPubKey = spkiParser.getPublicKey(spki);

		// 提取证书中的证书序列号
		BigInteger sn = cert.getSerialNumber();
		// 提取并打印subjectDN
		X509Name dn = cert.getSubject();
		System.out.println(dn.toString());
		X509Name issuer = cert.getIssuer();

		// Issuer name plus serial number identifies the recipient certificate inside the
		// RecipientInfo.
		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(
		        issuer, sn);

		// Stays null when the key is neither RSA nor ECC, and is passed on unchanged in that case.
		AlgorithmIdentifier keyEncryptionAlg = null;
		
		//公钥模式：RSA
		if(recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY) 
			keyEncryptionAlg = new AlgorithmIdentifier(
				PKCSObjectIdentifiers.rsaEncryption);
		//公钥模式：ECC
		else if(recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY)
			keyEncryptionAlg = new AlgorithmIdentifier(
			PKCSObjectIdentifiers.ecEncryption);
		
		// Produces the RecipientInfo that carries the content key encrypted under the recipient's
		// public key.
		RecipientInfo recipientInfo = envelopedDataParser.generateRecipientInfo(
		        issuerAndSerialNumber, keyEncryptionAlg, bContentEncryptionKey,
		        recipientPubKey);
		// Marks the content as plain data and encrypts SOURCE with the 3DES key in CBC mode.
		EncryptedContentInfo encryptedContentInfo = envelopedDataParser
		        .generateEncryptedContentInfo(PKCSObjectIdentifiers.data,
		                PKCSObjectIdentifiers.des3CBCEncryption,
		                SOURCE, contentEncryptionKey);
		// Joins the single recipient entry and the encrypted content into one EnvelopedData.
		EnvelopedData envelopedData = envelopedDataParser
		        .generateEnvelopedData(recipientInfo, encryptedContentInfo);
		// 解密
		byte[] decode = envelopedDataParser.decodeEnvelop(envelopedData, pfx,
		        "1".toCharArray());
		// Confirms the in-memory round trip before anything is written to disk.
		Assert.assertTrue(isEqualArray(decode, SOURCE));

		// 转换成ContentInfo
		ContentInfo contentInfo = envelopedDataParser
		        .generateEnvelopedDataContent(envelopedData);
		// 把EnvelopedData写到文件（C目录下：envelopedData_3des.txt.jef）中
		byte[] data = Parser.writeDERObj2Bytes(contentInfo.getDERObject());
		// 采用base64编码
		data = Base64.encode(data);
		// Line breaks are added after Base64 encoding; the decode tests pass the file text through
		// Parser.convertBase64 before Base64.decode.
		data = format64(data);
		// Overwrites any earlier file; testDecodeFromC_3DES reads this path.
		FileOutputStream fos = new FileOutputStream(
		        "c:/envelopedData_3des.txt.jef");
		fos.write(data);
		fos.close();

	}

	/**
	 * Same flow as the 3DES test, with a single-DES key, desCBCEncryption and the file that
	 * testDecodeFromC_DES reads.
	 */
	public void testGenerateEnvelopedData_DES() throws Exception {
		// 将P12文件解析到内存
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/recipient.pfx");
		Pfx pfx = p12.getPfx();
		
		// 从C目录载入接收者的证书
		X509Cert cert = new X509Cert("c:/testData/recipient.cer");

		// 生成DES内容加密密钥
		JMechanism mechanism = new JMechanism(Mechanism.JIT_CKM_DES_KEY_GEN);
		JKey contentEncryptionKey = session.generateKey(mechanism, 0);
		byte[] bContentEncryptionKey = contentEncryptionKey.getKey();

		// 得到接收者证书中的公钥
		SubjectPublicKeyInfo spki = cert.getSubjectPublicKeyInfo();
		SPKIParser spkiParser = new SPKIParser();
		JKey recipientPubKey = spkiParser.getPublicKey(spki);

		// 提取证书中的证书序列号
		BigInteger sn = cert.getSerialNumber();

		X509Name issuer = cert.getIssuer();

		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(
		        issuer, sn);
		
		AlgorithmIdentifier keyEncryptionAlg = null;
		
		//公钥模式：RSA
		if(recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY) 
			keyEncryptionAlg = new AlgorithmIdentifier(
				PKCSObjectIdentifiers.rsaEncryption);
		//公钥模式：ECC
		else if(recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY)
			keyEncryptionAlg = new AlgorithmIdentifier(
			PKCSObjectIdentifiers.ecEncryption);
		
		RecipientInfo recipientInfo = envelopedDataParser.generateRecipientInfo(
		        issuerAndSerialNumber, keyEncryptionAlg, bContentEncryptionKey,
		        recipientPubKey);
		EncryptedContentInfo encryptedContentInfo = envelopedDataParser
		        .generateEncryptedContentInfo(PKCSObjectIdentifiers.data,
		                PKCSObjectIdentifiers.desCBCEncryption,
		                SOURCE, contentEncryptionKey);
		EnvelopedData envelopedData = envelopedDataParser
		        .generateEnvelopedData(recipientInfo, encryptedContentInfo);
		// 解密
		byte[] decode = envelopedDataParser.decodeEnvelop(envelopedData, pfx,
		        "1".toCharArray());
		Assert.assertTrue(isEqualArray(decode, SOURCE));

		// 转换成ContentInfo
		ContentInfo contentInfo = envelopedDataParser
		        .generateEnvelopedDataContent(envelopedData);
		// 把EnvelopedData写到文件（C目录下：envelopedData_des.txt.jef）中
		byte[] data = Parser.writeDERObj2Bytes(contentInfo.getDERObject());
		// 采用base64编码
		data = Base64.encode(data);
		data = format64(data);
		FileOutputStream fos = new FileOutputStream(
		        "c:/envelopedData_des.txt.jef");
		fos.write(data);
		fos.close();

	}

	/**
	 * Same flow again, with an RC2 key, rc2CBCEncryption and the file that testDecodeFromC_RC2
	 * reads.
	 */
	public void testGenerateEnvelopedData_RC2() throws Exception {
		// 将P12文件解析到内存
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/recipient.pfx");
		Pfx pfx = p12.getPfx();
		
		// 从C目录载入接收者的证书
		X509Cert cert = new X509Cert("c:/testData/recipient.cer");

		// 生成RC2内容加密密钥
		JMechanism mechanism = new JMechanism(Mechanism.JIT_CKM_RC2_KEY_GEN);
		JKey contentEncryptionKey = session.generateKey(mechanism, 0);
		byte[] bContentEncryptionKey = contentEncryptionKey.getKey();

		// 得到接收者证书中的公钥
		SubjectPublicKeyInfo spki = cert.getSubjectPublicKeyInfo();
		SPKIParser spkiParser = new SPKIParser();
		JKey recipientPubKey = spkiParser.getPublicKey(spki);

		// 提取证书中的证书序列号
		BigInteger sn = cert.getSerialNumber();

		X509Name issuer = cert.getIssuer();

		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(
		        issuer, sn);
		
		AlgorithmIdentifier keyEncryptionAlg = null;
		
		//公钥模式：RSA
		if(recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY) 
			keyEncryptionAlg = new AlgorithmIdentifier(
				PKCSObjectIdentifiers.rsaEncryption);
		//公钥模式：ECC
		else if(recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY)
			keyEncryptionAlg = new AlgorithmIdentifier(
			PKCSObjectIdentifiers.ecEncryption);
		
		RecipientInfo recipientInfo = envelopedDataParser.generateRecipientInfo(
		        issuerAndSerialNumber, keyEncryptionAlg, bContentEncryptionKey,
		        recipientPubKey);
		EncryptedContentInfo encryptedContentInfo = envelopedDataParser
		        .generateEncryptedContentInfo(PKCSObjectIdentifiers.data,
		                PKCSObjectIdentifiers.rc2CBCEncryption,
		                SOURCE, contentEncryptionKey);
		EnvelopedData envelopedData = envelopedDataParser
		        .generateEnvelopedData(recipientInfo, encryptedContentInfo);
		// 解密
		byte[] decode = envelopedDataParser.decodeEnvelop(envelopedData, pfx,
		        "1".toCharArray());
		Assert.assertTrue(isEqualArray(decode, SOURCE));

		// 转换成ContentInfo
		ContentInfo contentInfo = envelopedDataParser
		        .generateEnvelopedDataContent(envelopedData);
		// 把EnvelopedData写到文件（C目录下：envelopedData_rc2.txt.jef）中
		byte[] data = Parser.writeDERObj2Bytes(contentInfo.getDERObject());
		// 采用base64编码
		data = Base64.encode(data);
		data = format64(data);
		FileOutputStream fos = new FileOutputStream(
		        "c:/envelopedData_rc2.txt.jef");
		fos.write(data);
		fos.close();
	}

	/**
	 * Reads the file written by testGenerateEnvelopedData_DES; if it is absent, the
	 * FileInputStream constructor throws FileNotFoundException and the test errors.
	 */
	public void testDecodeFromC_DES() throws Exception {
		FileInputStream fin = new FileInputStream("c:/envelopedData_des.txt.jef");
		// The buffer is sized from available() and filled by one read call.
		byte[] data = new byte[fin.available()];
		fin.read(data);
		fin.close();
		data = Parser.convertBase64(data);
		data = Base64.decode(data);
		// The cast holds because a ContentInfo is encoded as an ASN.1 SEQUENCE; any other
		// top-level object throws ClassCastException here.
		ASN1Sequence seq = (ASN1Sequence) Parser.writeBytes2DERObj(data);
		ContentInfo contentInfo = ContentInfo.getInstance(seq);
		// The ContentInfo's content field holds the EnvelopedData that the generate test wrapped.
		EnvelopedData envelopedData = EnvelopedData.getInstance(contentInfo
		        .getContent());
		// 将P12文件解析到内存
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/recipient.pfx");
		Pfx pfx = p12.getPfx();
		// Decrypting needs the same PFX and password that the generate test used, since the
		// content key was wrapped for that certificate's key pair.
		byte[] decode = envelopedDataParser.decodeEnvelop(envelopedData, pfx,
		        "1".toCharArray());
		Assert.assertTrue(isEqualArray(decode, SOURCE));
	}

	/**
	 * Same decode path for the file from testGenerateEnvelopedData_3DES.
	 */
	public void testDecodeFromC_3DES() throws Exception {
		FileInputStream fin = new FileInputStream("c:/envelopedData_3des.txt.jef");
		byte[] data = new byte[fin.available()];
		fin.read(data);
		fin.close();
		data = Parser.convertBase64(data);
		data = Base64.decode(data);
		ASN1Sequence seq = (ASN1Sequence) Parser.writeBytes2DERObj(data);
		ContentInfo contentInfo = ContentInfo.getInstance(seq);
		EnvelopedData envelopedData = EnvelopedData.getInstance(contentInfo
		        .getContent());
		// 将P12文件解析到内存
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/recipient.pfx");
		Pfx pfx = p12.getPfx();
		byte[] decode = envelopedDataParser.decodeEnvelop(envelopedData, pfx,
		        "1".toCharArray());
		Assert.assertTrue(isEqualArray(decode, SOURCE));
	}

	/**
	 * Same decode path for the file from testGenerateEnvelopedData_RC2.
	 */
	public void testDecodeFromC_RC2() throws Exception {
		FileInputStream fin = new FileInputStream("c:/envelopedData_rc2.txt.jef");
		byte[] data = new byte[fin.available()];
		fin.read(data);
		fin.close();
		data = Parser.convertBase64(data);
		data = Base64.decode(data);
		ASN1Sequence seq = (ASN1Sequence) Parser.writeBytes2DERObj(data);
		ContentInfo contentInfo = ContentInfo.getInstance(seq);
		EnvelopedData envelopedData = EnvelopedData.getInstance(contentInfo
		        .getContent());
		// 将P12文件解析到内存
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/recipient.pfx");
		Pfx pfx = p12.getPfx();
		byte[] decode = envelopedDataParser.decodeEnvelop(envelopedData, pfx,
		        "1".toCharArray());
		Assert.assertTrue(isEqualArray(decode, SOURCE));
	}

	/**
	 * 将base64编码数据按每行64个字符格式化
	 */
	private byte[] format64(byte[] base64Data) throws Exception {
		// Puts a single "\n" before every byte whose index is a nonzero multiple of 64. For 130
		// input bytes, newlines go before indices 64 and 128, giving lines of 64, 64 and 2
		// characters with no trailing newline. Empty input yields an empty array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i < base64Data.length; i++) {
			if (i != 0 && i % 64 == 0) {
				bos.write("\n".getBytes());
			}
			bos.write(base64Data[i]);
		}
		return bos.toByteArray();
	}

	/**
	 * 比较字节数组是否相等
	 * 
	 * @param a
	 *            字节数组1
	 * @param b
	 *            字节数组2
	 * @return 相等返回true
	 */
	private boolean isEqualArray(byte[] a, byte[] b) {
		// Comparing lengths first keeps the loop's index within both arrays. A null argument
		// throws NullPointerException here.
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			// Stops at the first differing byte; for {1,2,3} against {1,2,4} it returns false at
			// index 2.
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

}
