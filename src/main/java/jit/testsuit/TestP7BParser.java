/*
 * Tests P7BParser on fixed paths. One test reads the certificates in a .p7b file and prints each
 * subject. The other combines two certificates loaded from .cer files with the first two
 * certificates of that .p7b into a new .p7b file.
 */
package jit.testsuit;

import jit.asn1parser.pkcs.pkcs7.P7BParser;
import jit.asn1parser.x509.X509Cert;

import junit.framework.TestCase;

/**
 * 测试类
 */
public class TestP7BParser extends TestCase
{

	private P7BParser p7BParser = null;

	/**
	 * Constructor for TestP7BParser.
	 * @param name
	 */
	public TestP7BParser(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		p7BParser = new P7BParser();
	}

	protected void tearDown() throws Exception
	{
		p7BParser = null;
		super.tearDown();
	}

	public void testParseP7b() throws Exception{
		X509Cert[] certs = p7BParser.parseP7b("c:/testData/1.p7b");
		
		System.out.println("certs number:"+certs.length);
		// A .p7b with no certificates gives zero loop passes and the test passes without asserting
		// anything.
		for(int i=0;i<certs.length;i++){
			System.out.println(certs[i].getSubject());
			assertNotNull(certs[i]);
		}
	}
	
	public void testGenerateP7b() throws Exception{
		X509Cert cert1 = new X509Cert("c:/testData/sample.cer");
		X509Cert cert2 = new X509Cert("c:/testData/my.cer");
		X509Cert[] certs = p7BParser.parseP7b("c:/testData/1.p7b");
		// The .p7b must hold at least two certificates; with fewer, reading certs[1] throws
		// ArrayIndexOutOfBoundsException.
		X509Cert cert3 = certs[0];
		X509Cert cert4 = certs[1];
		
		X509Cert[] myCerts = new X509Cert[]{cert1,cert2,cert3,cert4};
		
		p7BParser.generateP7bFile(myCerts, "c:/myp7b.p7b");
	}
}
