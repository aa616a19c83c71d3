/*
 * Builds PKCS#10 certification requests from freshly generated RSA and EC key pairs, then unpacks
 * them again. The happy path runs in a fixed order: generateSPKI, an attribute DERSet,
 * generateCertRequestInfo, DER-encoding of that info, generateSignature over those bytes, and
 * generateCertRequest. getCertRequestContent then returns a Vector whose positions 0, 1 and 2 hold
 * the subject name, the SubjectPublicKeyInfo and the attribute set. setUp opens a soft-library
 * session for every test, and the parser and key generation share it. The file tests instead
 * decode a Base64 request read from disk and unpack it the same way.
 */
package jit.testsuit;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Vector;

import jit.asn1.ASN1InputStream;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERObject;
import jit.asn1.DERSet;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs10.CertificationRequest;
import jit.asn1.pkcs.pkcs10.CertificationRequestInfo;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x509.X509Name;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS10Parser;
import jit.crypto.CipherParameters;
import jit.crypto.params.RSAKeyParameters;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.param.ECCParam;
import jit.jcrypto.param.RSAParam;
import jit.jcrypto.soft.JMechanism;
import java.math.BigInteger;
import jit.util.encoders.Base64;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Each test method runs against a fresh parser and session, because JUnit calls setUp before every
 * test.
 */
public class TestPKCS10Parser extends TestCase {
	/**
	 * Built in setUp on top of the session, so signing and key conversion go through the same
	 * library that generated the keys.
	 */
	private PKCS10Parser pKCS10Parser = null;
	/**
	 * Shared by key-pair generation in the tests and by the parser; tearDown leaves it set, but
	 * the next setUp replaces it.
	 */
	private Session session = null;
	
	public TestPKCS10Parser(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception 
	{
		super.setUp();
		
		JCrypto jcrypto = new JCrypto();
		// initialize has to come before openSession for the same library constant; openSession is
		// given that same constant.
		jcrypto.initialize(JCrypto.JSOFT_LIB, null);
		session = jcrypto.openSession(JCrypto.JSOFT_LIB);
		
		// The parser keeps the session it is given, so it has to be created after openSession has
		// succeeded.
		pKCS10Parser = new PKCS10Parser(session);
	}

	protected void tearDown() throws Exception 
	{
		pKCS10Parser = null;
		super.tearDown();
	}
	
	public void testGenerateCertRequest_RSA() throws Exception
	{
		//第一对密钥
		RSAParam rsaParam = new RSAParam(512, 3);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_RSA_PKCS_KEY_PAIR_GEN, rsaParam);
		// Index 0 is used as the public key and index 1 as the private key throughout these tests.
		JKey keys[] = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];
		
		//第二对密钥
		JKey tmpKeys[] = session.generateKeyPair(mechanism);
		JKey tmpPubKey = tmpKeys[0];
		
		//生成SubjectPublicKeyInfo
		SubjectPublicKeyInfo spki = pKCS10Parser.generateSPKI(pubKey);
		//生成X509Name
		X509Name subject = new X509Name("c=cn,o=example");
		//生成Attribute
		DERObject attr1 = pKCS10Parser.generateAttributes_pwd("1234");
		DERObject attr2 = pKCS10Parser.generateAttributes_2certs(tmpPubKey);
		DERObject attr3 = pKCS10Parser.generateAttributes_SN("1234567890");
		DEREncodableVector derV = new DEREncodableVector();
		derV.add(attr1);
		derV.add(attr2);
		derV.add(attr3);
		// The three attributes are wrapped in one set, which becomes the attributes field of the
		// request info.
		DERSet set = new DERSet(derV);
		
		//生成CertificationRequestedInfo
		CertificationRequestInfo cri = pKCS10Parser.generateCertRequestInfo(subject, spki, set);
		//对CertificationRequestedInfo进行DER编码，从而生成Signature
		byte[] data = Parser.writeDERObj2Bytes(cri.getDERObject());
		// The OID given here has to match the AlgorithmIdentifier stored in the request on the
		// next line, or the two would disagree about how the request was signed.
		DERBitString signature_sha1 = pKCS10Parser.generateSignature(data, prvKey, PKCSObjectIdentifiers.sha1WithRSAEncryption);
		
		//生成CertRequest
		AlgorithmIdentifier algID = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
		CertificationRequest certRequest = pKCS10Parser.generateCertRequest(cri, algID, signature_sha1);
		
		//CertRequest解包与验证签名
		Vector vector = pKCS10Parser.getCertRequestContent(certRequest);
		
		//ouput
		X509Name n = (X509Name)vector.get(0);
		SubjectPublicKeyInfo subPKI = (SubjectPublicKeyInfo)vector.get(1);
		JKey my_pubKey = pKCS10Parser.getPubKeyFromSPKI(subPKI);
		//解析Attribute
		ASN1Set a = (ASN1Set)vector.get(2);
		// Attributes are only counted and printed; their contents are never asserted.
		Vector attrs = pKCS10Parser.parserAttributes(a);
		
		System.out.println("attrs.length:" + attrs.size());
		//打印生成的证书请求信息
		System.out.println(n.toString());
				
		//判断生成的证书请求信息不为空
		Assert.assertNotNull(n);
		//判断生成的公钥是否合法
		Assert.assertNotNull(my_pubKey);
		//判断是否与原JKey一致
		System.out.println(n.toString());
		Assert.assertNotNull(n);
		// The round trip passes only if the key rebuilt from the parsed SPKI has the same modulus
		// and exponent as the generated public key.
		Assert.assertTrue(isEqualRSAPubKey(pubKey, my_pubKey));
		
		
		
		//Pkcs10 MD2
		DERBitString signature_md2 = pKCS10Parser.generateSignature(data, prvKey, PKCSObjectIdentifiers.md2WithRSAEncryption);
		
		//生成CertRequest
		certRequest = pKCS10Parser.generateCertRequest(cri, new AlgorithmIdentifier(PKCSObjectIdentifiers.md2WithRSAEncryption), signature_md2);
		
		//CertRequest解包与验证签名
		vector = pKCS10Parser.getCertRequestContent(certRequest);
				
		//ouput
		n = (X509Name)vector.get(0);
		subPKI = (SubjectPublicKeyInfo)vector.get(1);
		my_pubKey = pKCS10Parser.getPubKeyFromSPKI(subPKI);
				
		//判断生成的证书请求信息不为空
		Assert.assertNotNull(n);
		//判断是否与原JKey一致
		Assert.assertTrue(isEqualRSAPubKey(pubKey, my_pubKey));
		
		

		//Pkcs10 MD5
		DERBitString signature_md5 = pKCS10Parser.generateSignature(data, prvKey, PKCSObjectIdentifiers.md5WithRSAEncryption);
		
		//生成CertRequest
		certRequest = pKCS10Parser.generateCertRequest(cri, new AlgorithmIdentifier(PKCSObjectIdentifiers.md5WithRSAEncryption), signature_md5);
		
		//CertRequest解包与验证签名
		vector = pKCS10Parser.getCertRequestContent(certRequest);
				
		//ouput
		n = (X509Name)vector.get(0);
		subPKI = (SubjectPublicKeyInfo)vector.get(1);
		my_pubKey = pKCS10Parser.getPubKeyFromSPKI(subPKI);
				
		//判断生成的证书请求信息不为空
		Assert.assertNotNull(n);
		//判断是否与原JKey一致
		Assert.assertTrue(isEqualRSAPubKey(pubKey, my_pubKey));
	}
	
	/**
	 * Runs the same build-and-unpack flow for an EC key, with a SHA-1 EC signature. It checks only
	 * for non-null results, because isEqualRSAPubKey returns false for keys that are not RSA.
	 */
	public void testGenerateCertRequest_ECC() throws Exception
	{
		//EC 测试
		ECCParam eccParam = new ECCParam(JKey.ECC_CURVE_160_V1);
		Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_EC_KEY_KEYPAIR_GEN, eccParam);
		JKey keys[] = session.generateKeyPair(mechanism);
		JKey pubKey = keys[0];
		JKey prvKey = keys[1];
		
		//第二对密钥
		JKey tmpKeys[] = session.generateKeyPair(mechanism);
		JKey tmpPubKey = tmpKeys[0];
		
		//生成SubjectPublicKeyInfo
		SubjectPublicKeyInfo spki = pKCS10Parser.generateSPKI(pubKey);
		//生成X509Name
		X509Name subject = new X509Name("c=cn,o=example");
		//生成Attribute
		DERObject attr1 = pKCS10Parser.generateAttributes_pwd("1234");
		DERObject attr2 = pKCS10Parser.generateAttributes_2certs(tmpPubKey);
		DERObject attr3 = pKCS10Parser.generateAttributes_SN("1234567890");
		DEREncodableVector derV = new DEREncodableVector();
		derV.add(attr1);
		derV.add(attr2);
		derV.add(attr3);
		DERSet set = new DERSet(derV);
		
		//生成CertificationRequestedInfo
		CertificationRequestInfo cri = pKCS10Parser.generateCertRequestInfo(subject, spki, set);
		//对CertificationRequestedInfo进行DER编码，从而生成Signature
		byte[] data = Parser.writeDERObj2Bytes(cri.getDERObject());
		DERBitString signature_sha1 = pKCS10Parser.generateSignature(data, prvKey, PKCSObjectIdentifiers.sha1WithECEncryption);
		
		//生成CertRequest
		AlgorithmIdentifier algID = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithECEncryption);
		// The algorithm identifier matches the sha1WithECEncryption OID used to produce the
		// signature.
		CertificationRequest certRequest = pKCS10Parser.generateCertRequest(cri, algID, signature_sha1);
		
		//CertRequest解包与验证签名
		Vector vector = pKCS10Parser.getCertRequestContent(certRequest);
		
		//ouput
		X509Name n = (X509Name)vector.get(0);
		SubjectPublicKeyInfo subPKI = (SubjectPublicKeyInfo)vector.get(1);
		JKey my_pubKey = pKCS10Parser.getPubKeyFromSPKI(subPKI);
		//解析Attribute
		ASN1Set a = (ASN1Set)vector.get(2);
		Vector attrs = pKCS10Parser.parserAttributes(a);
		
		System.out.println("attrs.length:" + attrs.size());
		//打印生成的证书请求信息
		System.out.println(n.toString());
				
		//判断生成的证书请求信息不为空
		Assert.assertNotNull(n);
		//判断生成的公钥是否合法
		Assert.assertNotNull(my_pubKey);
	}
	
	/**
	 * Reads a Base64-encoded request from a fixed path, so the test fails with an IOException when
	 * that file is absent.
	 */
	public void testFromCAFile_RSA() throws Exception
	{
		FileInputStream fin = new FileInputStream("c:/testData/rsacertr.txt");
		// The buffer is sized from available() and filled by a single read call; the whole text is
		// then Base64-decoded.
		byte[] data = new byte[fin.available()];
		fin.read(data);
		fin.close();
		
		data = Base64.decode(data);
		//Convert data to ASN1Sequence
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ASN1InputStream ais = new ASN1InputStream(bis);
		// The decoded bytes have to be a top-level ASN.1 sequence, or the cast throws before any
		// request is built.
		ASN1Sequence seq = (ASN1Sequence)ais.readObject();
		
		CertificationRequest certRequest = new CertificationRequest(seq);
		
		//CertRequest解包与验证签名
		Vector vector = pKCS10Parser.getCertRequestContent(certRequest);
		
		//ouput
		X509Name n = (X509Name)vector.get(0);
		SubjectPublicKeyInfo subPKI = (SubjectPublicKeyInfo)vector.get(1);
		JKey my_pubKey = pKCS10Parser.getPubKeyFromSPKI(subPKI);
		//取出Attribute
		ASN1Set a = (ASN1Set)vector.get(2);
				
		//打印生成的证书请求信息
		System.out.println(n);
				
		//判断生成的证书请求信息不为空
		Assert.assertNotNull(n);
		//判断生成的公钥是否合法
		Assert.assertNotNull(my_pubKey);
	}
	
	/**
	 * Same as testFromCAFile_RSA but for an EC request file; the parsing path does not depend on
	 * the key type.
	 */
	public void testFromCAFile_ECC() throws Exception
	{
		FileInputStream fin = new FileInputStream("c:/testData/ecccertr.txt");
		byte[] data = new byte[fin.available()];
		fin.read(data);
		fin.close();
		
		data = Base64.decode(data);
		//Convert data to ASN1Sequence
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ASN1InputStream ais = new ASN1InputStream(bis);
		ASN1Sequence seq = (ASN1Sequence)ais.readObject();
		
		CertificationRequest certRequest = new CertificationRequest(seq);
		
		//CertRequest解包与验证签名
		Vector vector = pKCS10Parser.getCertRequestContent(certRequest);
		
		//ouput
		X509Name n = (X509Name)vector.get(0);
		SubjectPublicKeyInfo subPKI = (SubjectPublicKeyInfo)vector.get(1);
		JKey my_pubKey = pKCS10Parser.getPubKeyFromSPKI(subPKI);
		//取出Attribute
		ASN1Set a = (ASN1Set)vector.get(2);
				
		//打印生成的证书请求信息
		System.out.println(n);
				
		//判断生成的证书请求信息不为空
		Assert.assertNotNull(n);
		//判断生成的公钥是否合法
		Assert.assertNotNull(my_pubKey);
	}
	
	/**
	 * Converts both JKeys to cipher parameters and treats them as equal only when both are RSA and
	 * their modulus and exponent match. For example, the same modulus with exponents 3 and 65537
	 * gives false.
	 */
	private boolean isEqualRSAPubKey(JKey jkey1, JKey jkey2) throws Exception
	{
		CipherParameters key1 = Parser.conver2CipherParam(jkey1);
		CipherParameters key2 = Parser.conver2CipherParam(jkey2);
		// If either key is not RSA, the method returns false without printing anything.
		if( key1 instanceof RSAKeyParameters && key2 instanceof RSAKeyParameters )
		{
			BigInteger m1 = ((RSAKeyParameters)key1).getModulus();
			BigInteger e1 = ((RSAKeyParameters)key1).getExponent();
			BigInteger m2 = ((RSAKeyParameters)key2).getModulus();
			BigInteger e2 = ((RSAKeyParameters)key2).getExponent();
			
			if( m1.equals(m2) && e1.equals(e2) )
				return true;
			else
			{
				System.out.println("RSA Public Key test failtrue.");
				return false;
			}
		}
		else
			return false;
	}
}
