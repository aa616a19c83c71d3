/*
 * Tests that build a PKCS#7 SignedAndEnvelopedData from a PFX key and a certificate, decode it
 * back, assert that the decoded bytes equal SOURCE, and write the result to disk. Each test
 * encodes its structure as a ContentInfo, DER, Base64 and 64-column lines before writing it. The
 * simple test uses the parser's one-call generateSigAndEnvelop_extendC. The RSA tests instead call
 * genSigAndEnv, which assembles the parts itself: a DES3 content key and encrypted content, a
 * RecipientInfo from the certificate, a SignerInfo from the PFX key, and a digest algorithm
 * matched to the signature OID.
 */
package jit.testsuit;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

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
import jit.asn1parser.Parser;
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
import jit.util.encoders.Base64;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestSigAndEnvelopParser extends TestCase
{
	private SigAndEnvelopParser sigAndEnvelopParser = null;

	private Session session = null;

	/**
	 * getBytes() uses the platform default charset; decoded output is compared byte for byte with
	 * these same bytes, so both sides share one encoding within a run.
	 */
	static final byte[] SOURCE = "示例公司签名数字信封测试程序test2".getBytes();

	public TestSigAndEnvelopParser(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		JCrypto jcrypto = new JCrypto();
		jcrypto.initialize(JCrypto.JSOFT_LIB, null);
		session = jcrypto.openSession(JCrypto.JSOFT_LIB);
		// The parser is bound to the software session for content-key generation and all
		// encryption and signing.
		sigAndEnvelopParser = new SigAndEnvelopParser(session);
	}

	protected void tearDown() throws Exception
	{
		sigAndEnvelopParser = null;
		session = null;
		super.tearDown();
	}

	/**
	 * 生成数字信封，互操作测试扩充大C签名和信封格式
	 * 
	 * @throws Exception
	 */
	public void testGenerateSigAndEnvelop_extendC_simple() throws Exception
	{
		// The PFX and certificate come from fixed paths, and password "1" opens the PFX for both
		// generate and decode.
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/sampleuser.pfx");
		Pfx pfx = p12.getPfx();
		X509Cert cert = new X509Cert("c:/testData/sampleuser.cer");

		// 生成数字信封
		SignedAndEnvelopedData sigAndEnvelop = sigAndEnvelopParser
				.generateSigAndEnvelop_extendC(PKCSObjectIdentifiers.data,
						SOURCE, cert, pfx, "1".toCharArray());
		// test1.解数字信封结果和原文相同。
		byte[] decode = sigAndEnvelopParser.decodeSigAndEnvelop_extendC(
				sigAndEnvelop, pfx, "1".toCharArray(), cert);
		// The assertion holds only if decoding with the same PFX, password and certificate yields
		// exactly SOURCE.
		Assert.assertTrue(isEqualArray(decode, SOURCE));// 解结果和原文相同
		// 生成ContentInfo数据
		ContentInfo contentInfo = sigAndEnvelopParser
				.generateSigAndEnvelopContent(sigAndEnvelop);
		// ContentInfo is DER-encoded, Base64-encoded and wrapped by format64 before being written
		// to the output file.
		byte[] data = Parser.writeDERObj2Bytes(contentInfo.getDERObject());
		data = Base64.encode(data);
		data = format64(data);
		FileOutputStream fos = new FileOutputStream(
				"c:/sigAndEnvelop_simple.txt.jwf");
		fos.write(data);
		fos.close();
	}

	/**
	 * 生成数字信封，互操作测试扩充大C签名(RSA_MD2)
	 * 
	 * @throws Exception
	 */
	public void testGenerateSigAndEnvelop_extendC_RSA_MD2() throws Exception
	{
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/sampleuser.pfx");
		Pfx pfx = p12.getPfx();
		// The PFX and certificate loaded here are used only for decoding; genSigAndEnv loads its
		// own copies from the same paths.
		X509Cert cert = new X509Cert("c:/testData/sampleuser.cer");

		// 生成数字信封
		SignedAndEnvelopedData signedAndEnvelopedData = genSigAndEnv(PKCSObjectIdentifiers.md2WithRSAEncryption);
		// test1.解数字信封结果和原文相同。
		byte[] decode = sigAndEnvelopParser.decodeSigAndEnvelop_extendC(
				signedAndEnvelopedData, pfx, "1".toCharArray(), cert);
		// This passes only if the parts assembled in genSigAndEnv decode through
		// decodeSigAndEnvelop_extendC back to SOURCE.
		Assert.assertTrue(isEqualArray(decode, SOURCE));// 解结果和原文相同
		// 生成ContentInfo数据
		ContentInfo contentInfo = sigAndEnvelopParser
				.generateSigAndEnvelopContent(signedAndEnvelopedData);
		byte[] data = Parser.writeDERObj2Bytes(contentInfo.getDERObject());
		data = Base64.encode(data);
		data = format64(data);
		FileOutputStream fos = new FileOutputStream(
				"c:/sigAndEnvelop_RSA_MD2.txt.jwf");
		fos.write(data);
		fos.close();
	}

	/**
	 * 生成数字信封，互操作测试扩充大C签名(RSA_MD5)
	 * 
	 * @throws Exception
	 */
	public void testGenerateSigAndEnvelop_extendC_RSA_MD5() throws Exception
	{
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/sampleuser.pfx");
		Pfx pfx = p12.getPfx();
		X509Cert cert = new X509Cert("c:/testData/sampleuser.cer");

		// 生成数字信封
		SignedAndEnvelopedData signedAndEnvelopedData = genSigAndEnv(PKCSObjectIdentifiers.md5WithRSAEncryption);
		// test1.解数字信封结果和原文相同。
		byte[] decode = sigAndEnvelopParser.decodeSigAndEnvelop_extendC(
				signedAndEnvelopedData, pfx, "1".toCharArray(), cert);
		// Same check as the MD2 test; only the signature OID passed to genSigAndEnv differs.
		Assert.assertTrue(isEqualArray(decode, SOURCE));// 解结果和原文相同
		// 生成ContentInfo数据
		ContentInfo contentInfo = sigAndEnvelopParser
				.generateSigAndEnvelopContent(signedAndEnvelopedData);
		byte[] data = Parser.writeDERObj2Bytes(contentInfo.getDERObject());
		data = Base64.encode(data);
		data = format64(data);
		FileOutputStream fos = new FileOutputStream(
				"c:/sigAndEnvelop_RSA_MD5.txt.jwf");
		fos.write(data);
		fos.close();
	}

	/**
	 * 生成数字信封，互操作测试扩充大C签名(RSA_SHA1)
	 * 
	 * @throws Exception
	 */
	public void testGenerateSigAndEnvelop_extendC_RSA_SHA1() throws Exception
	{
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/sampleuser.pfx");
		Pfx pfx = p12.getPfx();
		X509Cert cert = new X509Cert("c:/testData/sampleuser.cer");

		// 生成数字信封
		SignedAndEnvelopedData signedAndEnvelopedData = genSigAndEnv(PKCSObjectIdentifiers.sha1WithRSAEncryption);
		// test1.解数字信封结果和原文相同。
		byte[] decode = sigAndEnvelopParser.decodeSigAndEnvelop_extendC(
				signedAndEnvelopedData, pfx, "1".toCharArray(), cert);
		// Same check with sha1WithRSAEncryption, which maps to a SHA-1 digest algorithm in
		// genSigAndEnv.
		Assert.assertTrue(isEqualArray(decode, SOURCE));// 解结果和原文相同
		// 生成ContentInfo数据
		ContentInfo contentInfo = sigAndEnvelopParser
				.generateSigAndEnvelopContent(signedAndEnvelopedData);
		byte[] data = Parser.writeDERObj2Bytes(contentInfo.getDERObject());
		data = Base64.encode(data);
		data = format64(data);
		FileOutputStream fos = new FileOutputStream(
				"c:/sigAndEnvelop_RSA_SHA1.txt.jwf");
		fos.write(data);
		fos.close();
	}

	/**
	 * 生成的数字信封
	 * 
	 * @param signatureAlgOID 签名算法
	 * @return 数字信封
	 * @throws Exception
	 */
	private SignedAndEnvelopedData genSigAndEnv(
			DERObjectIdentifier signatureAlgOID)
			throws Exception
	{
		// 从pfx中提取私钥和公钥证书
		PKCS12Parser p12 = new PKCS12Parser();
		// The pfx loaded here is handed to a second PKCS12Parser below for key and certificate
		// extraction; the cert is the recipient's.
		p12.load("c:/testData/sampleuser.pfx");
		Pfx pfx = p12.getPfx();
		X509Cert cert = new X509Cert("c:/testData/sampleuser.cer");

		// 加密部分
		// 实现对称加密
		JMechanism mechanism = new JMechanism(Mechanism.JIT_CKM_DES3_KEY_GEN);
		// A fresh DES3 content key per call encrypts SOURCE; its raw bytes from getKey are what
		// RecipientInfo wraps for the recipient.
		JKey contentEncryptionKey = session.generateKey(mechanism, 0);
		byte[] bContentEncryptionKey = contentEncryptionKey.getKey();
		// 生成加密的ContentInfo：ContentType、ContentEncryptionAlg 、EncryptedContent
		EncryptedContentInfo encryptedContentInfo = sigAndEnvelopParser
				.generateEncryptedContentInfo(PKCSObjectIdentifiers.data,// 加密信息类型
						PKCSObjectIdentifiers.des3CBCEncryption,// DES3加密
						SOURCE, contentEncryptionKey);

		// subjectPublicKeyInfo存放“接收方”的公钥，公钥证书
		SubjectPublicKeyInfo spki = cert.getSubjectPublicKeyInfo();// 公钥证书中取出PublicKeyInfo（证书中有）
		// The recipient's public key comes from the certificate's SubjectPublicKeyInfo, and its
		// key type selects the key-encryption algorithm below.
		SPKIParser spkiParser = new SPKIParser();
		JKey recipientPubKey = spkiParser.getPublicKey(spki);// 公钥信息转成PublicKey（证书中取）

		// 生成接收部分
		BigInteger sn = cert.getSerialNumber();
		X509Name issuer = cert.getIssuer();// 存放“接收方”证书SN和IssuerName（证书中有）
		// The issuer name and serial number identify the recipient certificate inside
		// RecipientInfo.
		IssuerAndSerialNumber recipientIssuerAndSN = new IssuerAndSerialNumber(
				issuer, sn);

		// 生成签名部分
		// 取出pfx中的“签名方”私钥PrivateKey（PFX中有）
		PKCS12Parser p12Parser = new PKCS12Parser();
		// decrypt with the password runs before getPrivateKey and getCertificates read from the
		// PFX.
		p12Parser.load(pfx); // 加载PFX
		p12Parser.decrypt("1".toCharArray()); // 解PFX
		JKey singnatureKey = p12Parser.getPrivateKey();

		// 取出pfx中的“签名方”证书SN和IssuerName（PFX中有）
		X509Cert[] sCert = p12Parser.getCertificates();// 签名方的公钥证书链
		sn = sCert[0].getSerialNumber();// 本级公钥证书
		issuer = sCert[0].getIssuer();// 本级公钥证书
		IssuerAndSerialNumber signerIssuerAndSN = new IssuerAndSerialNumber(
				issuer, sn);

		// 根据证书判断keyEncryptionAlgorithm类型
		AlgorithmIdentifier keyEncryptionAlg = null;
		// An RSA key selects rsaEncryption and an ECC key ecEncryption. Any other type leaves
		// keyEncryptionAlg null, and that null is passed to generateRecipientInfo.
		if (recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_RSA_PUBLICKEY)
		{
			keyEncryptionAlg = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.rsaEncryption);
		} else if (recipientPubKey.getKeyType() == JKey.CKC_KEYTYPE_ECC_PUBLICKEY)
		{
			keyEncryptionAlg = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.ecEncryption);
		}
		// 生成RecipientInfo
		RecipientInfo recipientInfo = sigAndEnvelopParser
				.generateRecipientInfo(recipientIssuerAndSN, keyEncryptionAlg,
						bContentEncryptionKey, recipientPubKey);

		// 生成SignerInfo
		SignerInfo signerInfo = sigAndEnvelopParser.generateSignerInfo_extendC(
				encryptedContentInfo.getEncryptedContent().getOctets(),
				signerIssuerAndSN,
				signatureAlgOID,
				singnatureKey);

		// The digest algorithm follows the signature OID: md2WithRSA to md2, md5WithRSA to md5,
		// and sha1WithRSA or sha1WithEC to sha1. Any other OID leaves digestAlg null. The
		// SignerInfo above signs the encrypted content octets, not SOURCE.
		AlgorithmIdentifier digestAlg = null;
		if (signatureAlgOID.equals(PKCSObjectIdentifiers.md2WithRSAEncryption))
		{
			System.out.println("sigAndEnv: RSA_MD2");
			digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.md2);
		} else if (signatureAlgOID
				.equals(PKCSObjectIdentifiers.md5WithRSAEncryption))
		{
			System.out.println("sigAndEnv: RSA_MD5");
			digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5);
		} else if (signatureAlgOID
				.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)
				|| signatureAlgOID
						.equals(PKCSObjectIdentifiers.sha1WithECEncryption))
		{
			System.out.println("sigAndEnv: RSA_SHA1/ECC_SHA1");
			digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1);
		}

		// The recipient info, digest algorithm, encrypted content and signer info are combined
		// into one structure; the two nulls are passed through as given.
		return sigAndEnvelopParser.generateSigAndEnvelop(
				recipientInfo, digestAlg, encryptedContentInfo, null, null,
				signerInfo);
	}

	/**
	 * 每64个字符加一个换行
	 * 
	 * @param base64Data Base64编码数据
	 * @return 分行后的数据
	 */
	private byte[] format64(byte[] base64Data) throws Exception
	{
		// A newline goes before every index that is a positive multiple of 64, so there is none at
		// the start or end. For example, 130 Base64 bytes become lines of 64, 64 and 2, giving 132
		// bytes; 128 bytes give two lines with no trailing newline.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		for (int i = 0; i < base64Data.length; i++)
		{
			if (i != 0)
			{
				if (i % 64 == 0)
				{
					bos.write("\n".getBytes());
				}
			}
			bos.write(base64Data[i]);
		}

		return bos.toByteArray();
	}

	private boolean isEqualArray(byte[] a, byte[] b)
	{
		// Lengths are compared first, so the loop never indexes past the shorter array; a null
		// argument throws at a.length.
		if (a.length != b.length)
		{
			return false;
		}
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] != b[i])
			{
				return false;
			}
		}
		return true;
	}
}
