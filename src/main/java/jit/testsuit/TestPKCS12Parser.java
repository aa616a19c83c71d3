/*
 * Round-trips a PKCS#12 file through PKCS12Parser. It loads the file, decrypts it with a password,
 * and takes the first certificate and the private key. The second test writes these to a new file
 * under a new password and reads that file back, calling reset between steps so one parser
 * instance can be reused.
 */
package jit.testsuit;

import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JKey;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestPKCS12Parser extends TestCase {
	private PKCS12Parser pKCS12Parser = null;
	
	public TestPKCS12Parser(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
		pKCS12Parser = new PKCS12Parser();
	}

	protected void tearDown() throws Exception {
		pKCS12Parser = null;
		super.tearDown();
	}
	
	public void testDecodePfxFile() throws Exception
	{
		pKCS12Parser.load("c:/testData/sample.pfx");
		// decrypt comes after load and before the getters, which read from the decrypted contents.
		pKCS12Parser.decrypt("1".toCharArray());
		X509Cert[] certs = pKCS12Parser.getCertificates();
		X509Cert myCert = certs[0];
		JKey myPrvKey = pKCS12Parser.getPrivateKey();
		
		Assert.assertNotNull(myCert);
		Assert.assertNotNull(myPrvKey);
	}

	public void testGeneratePfxFile() throws Exception
	{
		pKCS12Parser.load("c:/testData/sample.pfx");
		pKCS12Parser.decrypt("1".toCharArray());
		X509Cert[] certs = pKCS12Parser.getCertificates();
		X509Cert myCert = certs[0];
		JKey myPrvKey = pKCS12Parser.getPrivateKey();
		
		// reset clears the loaded state before generating, so the output file is built only from
		// the key and certificate passed in.
		pKCS12Parser.reset();
		pKCS12Parser.generatePfxFile(myPrvKey, myCert, "2222".toCharArray(), "c:/test.pfx");
		
		pKCS12Parser.reset();
		pKCS12Parser.load("c:/test.pfx");
		pKCS12Parser.decrypt("2222".toCharArray());
		certs = pKCS12Parser.getCertificates();
		myCert = certs[0];
		myPrvKey = pKCS12Parser.getPrivateKey();
		
		Assert.assertNotNull(myCert);
		Assert.assertNotNull(myPrvKey);
	}
}
