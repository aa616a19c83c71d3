/*
 * Runs JUnit tests that sign a fixed byte string with RSA and EC keys from PKCS#12 files and check
 * that SignedDataParser accepts its own output. setUp opens a new software-library session before
 * each test and builds the parser on it, and tearDown drops both. The SignerInfo tests decrypt the
 * PFX themselves and pass the private key together with the issuer and serial number. The
 * SignedData tests pass the still-encrypted Pfx with its password and verify against a separately
 * loaded certificate. The MD2 and MD5 RSA results are also DER-encoded, Base64-encoded, wrapped at
 * 64 characters and written to files.
 */
package jit.testsuit;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import jit.asn1.pkcs.pkcs7.SignedData;
import jit.asn1.pkcs.pkcs7.SignerInfo;
import jit.asn1.x509.X509Name;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.pkcs.pkcs7.SignedDataParser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import java.math.BigInteger;
import jit.util.encoders.Base64;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestSignedDataParser extends TestCase
{
	/**
	 * Rebuilt in setUp for every test, so no state carries over between test methods.
	 */
	private SignedDataParser signedDataParser = null;
	private Session session;
	//被签名信息
	final static byte[] SOURCE = "示例单位SignedDataParser测试".getBytes();

    public TestSignedDataParser(String name)
    {
        super(name);
    }

	//setUp

    protected void setUp() throws Exception
    {
        super.setUp();

        //初始化测试参数
        JCrypto jcrypto = new JCrypto();
        // The library has to be initialized before openSession below can ask it for a session.
        jcrypto.initialize(JCrypto.JSOFT_LIB, null);
        this.session = jcrypto.openSession(JCrypto.JSOFT_LIB);
        
        // The parser keeps this session and uses it for every generate and verify call in the
        // tests.
        this.signedDataParser = new SignedDataParser(this.session);
    }

	//tearDown
    protected void tearDown() throws Exception
    {
    	// Drops the references so that each test works only with the instances the next setUp
    	// creates.
    	this.signedDataParser = null;
    	this.session = null;
        super.tearDown();
    }

    //测试generateSignerInfo
	public void testGenerateSignerInfo_RSA() throws Exception
	{
		// 读取测试数据
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/testuser.pfx");
		// Decryption with the file's password comes before the private key and certificates are
		// read out below.
		p12.decrypt("1".toCharArray());
		//取出签名私钥
		JKey prvKey = p12.getPrivateKey();
		//取出证书链,并取出用户证书
		X509Cert[] certs = p12.getCertificates();
		// The first certificate is taken as the signer's, so verification only passes if it holds
		// the public key that matches prvKey.
		X509Cert cert = certs[0];
		//取出颁发者和证书序列号初始化IssuerAndSerialNumber
		X509Name name = cert.getIssuer();
		BigInteger sn = cert.getSerialNumber();
		// Issuer name plus serial number is how the SignerInfo points back to the signer's
		// certificate.
		IssuerAndSerialNumber is = new IssuerAndSerialNumber(name,sn);

		/*-------------------------------------------------------*/
		// 产生签名算法为MD2withRSA的signerInfo
		SignerInfo signerInfo = this.signedDataParser.generateSignerInfo(
			SOURCE, is, prvKey,
			PKCSObjectIdentifiers.md2WithRSAEncryption);
		//验证signerInfo
		boolean f = this.signedDataParser.verifySignerInfo(SOURCE, signerInfo, cert);
		// Each digest algorithm is round-tripped: signed with the private key, then checked with
		// the certificate over the same SOURCE bytes.
		Assert.assertTrue(f);

		System.out.println("RSA_MD2 test OK");
		
		// 产生签名算法为MD5withRSA的signerInfo
		signerInfo = this.signedDataParser.generateSignerInfo(SOURCE, is, prvKey,
			PKCSObjectIdentifiers.md5WithRSAEncryption);
		//验证signerInfo
		f = this.signedDataParser.verifySignerInfo(SOURCE, signerInfo, cert);
		Assert.assertTrue(f);
		
		System.out.println("RSA_MD5 test OK");

		
		// 产生签名算法为SHA1withRSA的signerInfo
		signerInfo = this.signedDataParser.generateSignerInfo(SOURCE, is, prvKey,
			PKCSObjectIdentifiers.sha1WithRSAEncryption);
		//验证signerInfo
		f = this.signedDataParser.verifySignerInfo(SOURCE, signerInfo, cert);
		Assert.assertTrue(f);
		
		System.out.println("RSA_SHA1 test OK");
	}
	
	public void testGenerateSignerInfo_ECC() throws Exception
	{
		// 读取测试数据
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/eccpfx.pfx");
		p12.decrypt("1111".toCharArray());
		//取出签名私钥
		JKey prvKey = p12.getPrivateKey();
		//取出证书链,并取出用户证书
		X509Cert[] certs = p12.getCertificates();
		X509Cert cert = certs[0];
		//取出颁发者和证书序列号初始化IssuerAndSerialNumber
		X509Name name = cert.getIssuer();
		BigInteger sn = cert.getSerialNumber();
		IssuerAndSerialNumber is = new IssuerAndSerialNumber(name,sn);

		
		// 产生签名算法为SHA1withECC的signerInfo
		SignerInfo signerInfo = this.signedDataParser.generateSignerInfo(SOURCE, is, prvKey,
			PKCSObjectIdentifiers.sha1WithECEncryption);
		//验证signerInfo
		boolean f = this.signedDataParser.verifySignerInfo(SOURCE, signerInfo, cert);
		Assert.assertTrue(f);
		
		System.out.println("ECC_SHA1 test OK");
	}
	
	public void testGenerateSignerData_RSA() throws Exception
	{
		//读取测试数据
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/testuser.pfx");
		// The Pfx is passed without being decrypted, because generateSignedData receives the
		// password and does the unlocking itself.
		Pfx pfx = p12.getPfx();
		// Verification uses this separate certificate file, so it has to carry the public key of
		// the key inside the PFX.
		X509Cert pubCert = new X509Cert("c:/testData/testuser.cer");

		SignedData signedData;
		ContentInfo contentInfo;
		byte[] data;
		FileOutputStream fos;
		boolean f;
		/*-------------------------------------------------------*/
		// 产生containsContent=true,摘要算法为MD2的signedData
		signedData = this.signedDataParser.generateSignedData(true,
			SOURCE, PKCSObjectIdentifiers.md2, pfx, "1".toCharArray());
		// 验证signedData
		f = this.signedDataParser.verifySignedData(signedData, pubCert);
		// With containsContent true, SOURCE is embedded, which is why verifySignedData is given
		// only the structure and the certificate.
		Assert.assertTrue(f);
		//编码并输出到文件
		contentInfo = this.signedDataParser.generateSignedDataContent(signedData);
		// The SignedData is wrapped in a ContentInfo and DER-encoded before the text encoding is
		// applied.
		data = Parser.writeDERObj2Bytes(contentInfo.getDERObject());
		data = Base64.encode(data);
		// Breaks the Base64 text into 64-character lines.
		data = format64(data);
		fos = new FileOutputStream("c:/signedData_md2.txt.jsf");
		fos.write(data);
		fos.close();

        /*-------------------------------------------------------*/
		// 产生containsContent=true,摘要算法为MD5的signedData
		signedData = this.signedDataParser.generateSignedData(true,
			SOURCE, PKCSObjectIdentifiers.md5, pfx, "1".toCharArray());
		// 验证signedData
		f = this.signedDataParser.verifySignedData(signedData, pubCert);
		Assert.assertTrue(f);
		//编码并输出到文件
		contentInfo = this.signedDataParser.generateSignedDataContent(signedData);
		data = Parser.writeDERObj2Bytes(contentInfo.getDERObject());
		data = Base64.encode(data);
		data = format64(data);
		fos = new FileOutputStream("c:/signedData_md5.txt.jsf");
		fos.write(data);
		fos.close();

		
        /*-------------------------------------------------------*/
		// 产生containsContent=true,摘要算法为SHA-1的signedData
		signedData = this.signedDataParser.generateSignedData(true,
			SOURCE, PKCSObjectIdentifiers.sha1, pfx, "1".toCharArray());
		// 验证signedData
		f = this.signedDataParser.verifySignedData(signedData, pubCert);
		// The SHA-1 result is only verified and is not written to a file.
		Assert.assertTrue(f);
	}
	
	public void testGenerateSignedData_ECC() throws Exception
	{
		//读取测试数据
		PKCS12Parser p12 = new PKCS12Parser();
		p12.load("c:/testData/eccpfx.pfx");
		Pfx pfx = p12.getPfx();
		X509Cert pubCert = new X509Cert("c:/testData/ecc.cer");

		SignedData signedData;
		boolean f;
        /*-------------------------------------------------------*/
		// 产生containsContent=true,摘要算法为SHA-1的signedData
		signedData = this.signedDataParser.generateSignedData(true,
			SOURCE, PKCSObjectIdentifiers.sha1, pfx, "1111".toCharArray());
		// 验证signedData
		f = this.signedDataParser.verifySignedData(signedData, pubCert);
		// Only SHA-1 is exercised for the EC key.
		Assert.assertTrue(f);
	}
	
	/**
	 * 每隔64个字符插入一个换行符
	 */
	private byte[] format64(byte[] base64Data) throws Exception
	{
		// Collects the Base64 bytes with line breaks inserted.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		for(int i = 0; i < base64Data.length; i++)
		{
			// The i != 0 test keeps a newline from going before the first byte. For 130 input
			// bytes, newlines go before indexes 64 and 128, giving 132 output bytes with no
			// trailing newline.
			if(i != 0 && i % 64 == 0)
				bos.write("\n".getBytes());
			bos.write(base64Data[i]);
		}
			
		return bos.toByteArray();
	}
	
}
