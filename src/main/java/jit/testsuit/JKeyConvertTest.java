/*
 * Round-trips keys through Parser to check that converting a key to a JKey and back returns the
 * same key material. Each test builds or generates a CipherParameters key, passes it to
 * convert2JKey with a JKey type constant, converts the result back with conver2CipherParam, and
 * compares both keys with one of three private helpers. The RSA tests share the fixed modulus,
 * exponents and CRT values held in the fields. setUp gives each test its own Parser, so no
 * conversion state carries from one test to the next.
 */
package jit.testsuit;

import jit.asn1parser.Parser;
import jit.crypto.CipherParameters;
import jit.crypto.params.KeyParameter;
import jit.crypto.params.RSAKeyParameters;
import jit.crypto.params.RSAPrivateCrtKeyParameters;
import jit.cryptolib.toolkit.Crypto;
import jit.jcrypto.JKey;
import java.math.BigInteger;

import junit.framework.TestCase;

/**
 * 类JKeyConvert的单元测试类
 *
 */
public class JKeyConvertTest extends TestCase {
	
	/** ASN1Parser对象 */
	private Parser parser = null;
		
	/** RSA公钥模 */
	BigInteger mod = new BigInteger("dba7ecd2cb0cd61e6dc9d6802deba2f2c7ff58db2e49864e86499999c829a8903d27b054e0a44b556a3e6b5fc3ba265d5328c9fc005ede177f897034176d2f087f6cae54533889c6b65d1ef4d873340e1e54dcf6051d9bf2f52716d88798cb8edf66651eb7f0fb98048dddf110393105ca88e90760d9868bbd5e4502addbee4f", 16);
	/** RSA公钥指数 */
	BigInteger pubExp = new BigInteger("3");
	/** RSA私钥指数 */
	BigInteger priExp = new BigInteger("926ff33732088ebef3dbe45573f26ca1daaa3b3cc9865989aedbbbbbdac6706028c5203895c2dce39c299cea827c19938cc5dbfd5594940faa5ba022ba48ca046e1923316268d24464c21cd1f7535b0b7d1301f388416bd53c74e4423c7c0c1af3d4b4046f81ac16fc7ba5d43890896f9babe9269b7a2b0b98b822b724685a0b", 16);
	/** RSA私钥 p 值*/
	BigInteger p = new BigInteger("eb7705f0f858fe5a01a697659901aa5b2e2acff664715ab42ccd04fe4ce5b0b97f4c23bad235feb074536432e84264e1bd3cd1f45b8868eeceb059a3108ccc59", 16);
	/** RSA私钥 q 值*/
	BigInteger q = new BigInteger("eecff399474250061d935c544c748121b48d8a12544a1f7eedaabb76dff908acf25b335d3e787ac5158100ffd31dfdfca3ca39591c19dd0b8999b74ce6b29ae7", 16);
	/** RSA私钥 dP 值*/
	BigInteger dp = new BigInteger("9cfa03f5fae5fee6abc464ee66011c3cc971dff9984b91cd733358a98899207baa32c27c8c23ff204d8ced77458198967e288bf83d059b49df203bc20b08883b", 16);
	/** RSA私钥 dQ 值*/
	BigInteger dq = new BigInteger("9f354d10da2c3559690ce83832f85616785e5c0c38316a549e71d24f3ffb5b1df6e777937efafc8363ab55ffe213fea86d317b90bd66935d06667a33447711ef", 16);
	/** RSA私钥系数*/
	BigInteger coff = new BigInteger("9f864f86695a64d08c04c2eb29d5e3996a463ef764c640cf5db748c2d0757561d3153f925cd5d69fd6a8040e27ee29bb0d60a30bf140a45b2555263a2cbc5969", 16);
	
	
	/**
	 * 构建方法
	 * @param name  the name of the test case
	 */
	public JKeyConvertTest(String name) {
		super(name);
	}

	/**
	 * Set up all fixtures
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();

		// A new Parser is built before every test method, so every test starts from a fresh
		// instance.
		parser = new Parser();
	}

	/**
	 * Clean up all fixtures
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		
		// Dropping the reference lets the Parser be collected between tests; setUp builds the next
		// one.
		parser = null;
		
		super.tearDown();
	}
	
	/**
	 * The symmetric tests differ only in the integer code passed to generateSymmetricKey. Each
	 * then converts with CKC_KEYTYPE_SYMMETRY and expects the same raw key bytes back.
	 */
	public void testConver_DES() throws Exception{
		JKey jKey = null;
		
		CipherParameters desKey = Crypto.generateSymmetricKey(6, 0, false);
		jKey = parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, desKey);
		CipherParameters actualReturn = parser.conver2CipherParam(jKey);
		assertTrue(isEqualSymmetricKey(desKey, actualReturn));
	}
	
	public void testConver_3DES() throws Exception{
		JKey jKey = null;

		CipherParameters des3Key = Crypto.generateSymmetricKey(8, 0, false);
		jKey = parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, des3Key);
		CipherParameters actualReturn = parser.conver2CipherParam(jKey);
		assertTrue(isEqualSymmetricKey(des3Key, actualReturn));
	}
	
	public void testConver_RC2() throws Exception{
		JKey jKey = null;

		CipherParameters rc2Key = Crypto.generateSymmetricKey(10, 0, false);
		jKey = parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, rc2Key);
		CipherParameters actualReturn = parser.conver2CipherParam(jKey);
		assertTrue(isEqualSymmetricKey(rc2Key, actualReturn));
	}
	
	public void testConver_AES() throws Exception{
		JKey jKey = null;

		CipherParameters aesKey = Crypto.generateSymmetricKey(22, 0, false);
		jKey = parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, aesKey);
		CipherParameters actualReturn = parser.conver2CipherParam(jKey);
		assertTrue(isEqualSymmetricKey(aesKey, actualReturn));
	}
	
	public void testConver_CAST5() throws Exception{
		JKey jKey = null;

		CipherParameters cast5Key = Crypto.generateSymmetricKey(28, 0, false);
		jKey = parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, cast5Key);
		CipherParameters actualReturn = parser.conver2CipherParam(jKey);
		assertTrue(isEqualSymmetricKey(cast5Key, actualReturn));
	}
	
	public void testConver_IDEA() throws Exception{
		JKey jKey = null;

		CipherParameters ideaKey = Crypto.generateSymmetricKey(30, 0, false);
		jKey = parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, ideaKey);
		CipherParameters actualReturn = parser.conver2CipherParam(jKey);
		assertTrue(isEqualSymmetricKey(ideaKey, actualReturn));
	}
	
	public void testConver_PBE() throws Exception{
		
		int iterations = 1000;
		byte[] salt = {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
		byte[] password = "test".getBytes();
		// The value returned here is not kept. The round-trip below uses the plain password bytes
		// wrapped in a KeyParameter, so this test checks that the password survives conversion as
		// a symmetric key.
		Crypto.generatePKCS5Parameters(16, password, salt, iterations);
		KeyParameter pwd = new KeyParameter(password);
		JKey jKey =	parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, pwd);
		CipherParameters actualReturn = parser.conver2CipherParam(jKey);
		assertTrue(isEqualSymmetricKey(pwd, actualReturn));
	}

	public void testConver_RSAPublicKey() throws Exception{
		JKey jKey = null;
		
		// The first constructor argument false builds a public key, so only the modulus and the
		// exponent 3 are carried through the conversion.
		RSAKeyParameters pubKey = new RSAKeyParameters(false, mod, pubExp);
		jKey = parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PUBLICKEY, pubKey);
		CipherParameters actualReturn = parser.conver2CipherParam(jKey);
		assertTrue(isEqualRSAPubKey(pubKey, actualReturn));
	}

	public void testConver_RSAPrivateKey() throws Exception{
		JKey jKey = null;

		// The constructor takes the values in the same order that getRSAPrvKeyParam later reads
		// them back: modulus, public exponent, private exponent, p, q, dP, dQ and the coefficient.
		RSAPrivateCrtKeyParameters priKey = 
			new RSAPrivateCrtKeyParameters(mod,pubExp,priExp,p,q,dp,dq,coff);
		jKey = parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, priKey);
		CipherParameters actualReturn = parser.conver2CipherParam(jKey);
		assertTrue(isEqualRSAPrvKey(priKey, actualReturn));
	}
	
	/**
	 * Returns true only when both keys are KeyParameter instances holding byte-for-byte equal
	 * keys. Any other type, on either side, gives false.
	 */
	private boolean isEqualSymmetricKey(CipherParameters key1, CipherParameters key2){
		
		byte[] b1 = null;
		byte[] b2 = null;
		
		if(key1 instanceof KeyParameter && key2 instanceof KeyParameter){
			b1 = ((KeyParameter)key1).getKey();
			b2 = ((KeyParameter)key2).getKey();
			// A length mismatch returns false before any byte is read, and unlike a content
			// mismatch it prints nothing. For example, an 8-byte key against a 16-byte key fails
			// here.
			if(b1.length != b2.length){
				return false;
			}
			for(int i = 0; i < b1.length; i++){
				if((b1[i]) != b2[i]){
					System.out.println("Symmetric Key test failtrue.");
					return false;
				}
			}
		} else {
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Equality uses BigInteger.equals, so two keys with the same numeric modulus and exponent
	 * match even if they are different objects.
	 */
	private boolean isEqualRSAPubKey(CipherParameters key1, CipherParameters key2){
		
		if(key1 instanceof RSAKeyParameters && key2 instanceof RSAKeyParameters){
			
			BigInteger m1 = ((RSAKeyParameters)key1).getModulus();
			BigInteger e1 = ((RSAKeyParameters)key1).getExponent();
			BigInteger m2 = ((RSAKeyParameters)key2).getModulus();
			BigInteger e2 = ((RSAKeyParameters)key2).getExponent();
			
			if(m1.equals(m2) && e1.equals(e2)){
				return true;
			}
			else {
				System.out.println("RSA Public Key test failtrue.");
			    return false;
			}
		}
		
		// Reached when either argument is not an RSAKeyParameters, for example when conversion
		// returned some other parameter type.
		return false;
		
	}
	
	/**
	 * Both keys are flattened into arrays in the same fixed order and compared index by index.
	 * Each value taken from key1 must be non-null, since equals is called on it.
	 */
	private boolean isEqualRSAPrvKey(CipherParameters key1, CipherParameters key2){
		if(key1 instanceof RSAPrivateCrtKeyParameters && key2 instanceof RSAPrivateCrtKeyParameters){
			int i ;
			RSAPrivateCrtKeyParameters prvk1 = (RSAPrivateCrtKeyParameters)key1;
			RSAPrivateCrtKeyParameters prvk2 = (RSAPrivateCrtKeyParameters)key2;
			BigInteger[] k1params = getRSAPrvKeyParam(prvk1);
			BigInteger[] k2params = getRSAPrvKeyParam(prvk2);
			// Both arrays come from getRSAPrvKeyParam and so always have length 8. The first
			// unequal value stops the loop and prints a message. For example, a differing dQ fails
			// at index 6 after indexes 0 to 5 match.
			for(i = 0; i < k1params.length; i++){ //i length is 8.
				if(!k1params[i].equals(k2params[i])){
					System.out.println("RSA Private Key test failtrue.");
					return false;
				}
			}
		}
		else {
			// A non-CRT private key, or any other type on either side, is reported as unequal
			// without printing.
			return false;
		}
		
		return true;
	}
	
	/**
	 * The fixed index order matters, because isEqualRSAPrvKey pairs values by position. Reordering
	 * here changes only which value is checked first, as long as both keys use the same method.
	 */
	private BigInteger[] getRSAPrvKeyParam(RSAPrivateCrtKeyParameters key){
		BigInteger[] params = new BigInteger[8];
		params[0] = key.getModulus();
		params[1] = key.getPublicExponent();
		params[2] = key.getExponent();
		params[3] = key.getP();
		params[4] = key.getQ();
		params[5] = key.getDP();
		params[6] = key.getDQ();
		// Index 7 holds the value from getQInv, which the test supplies from the coff field.
		params[7] = key.getQInv();
		
		return params;
	}
}
