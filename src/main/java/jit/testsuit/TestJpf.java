/*
 * Exercises Jpf, a container opened from a path with a password that returns encryption and
 * signing certificates and private keys, using a session from the JCrypto software library. One
 * test reads all four items from a fixed test file. The other writes the signing and encryption
 * parts out as DER-encoded Pfx files, then copies the four items into a second Jpf and saves it.
 */
package jit.testsuit;

import java.io.FileOutputStream;

import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1parser.Parser;
import jit.asn1parser.x509.X509Cert;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import jit.util.jitca.Jpf;

import junit.framework.TestCase;

/**
 * 测试类
 */
public class TestJpf extends TestCase
{

	private Jpf jpf = null;

	private Session session = null;

	/**
	 * Constructor for TestJpf.
	 * 
	 * @param name
	 */
	public TestJpf(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		JCrypto jcrypto = new JCrypto();
		jcrypto.initialize(JCrypto.JSOFT_LIB, null);
		session = jcrypto.openSession(JCrypto.JSOFT_LIB);
		// The session is opened before Jpf is built, since the Jpf constructor takes it as its
		// argument.
		jpf = new Jpf(session);
	}

	protected void tearDown() throws Exception
	{
		jpf = null;
		session = null;
		super.tearDown();
	}

	public void testDecodeFromC() throws Exception{
		// The password is passed as a char array.
		jpf.open("c:/testData/connector.jpf", "11111111".toCharArray());
		
		X509Cert encryptCert = jpf.getEncryptCert();
		JKey encryptKey = jpf.getEncryptPrivKey();
		
		X509Cert signCert = jpf.getSignCert();
		JKey signKey = jpf.getSignPrivKey();
		
		assertNotNull(encryptCert);
		assertNotNull(encryptKey);
		assertNotNull(signCert);
		assertNotNull(signKey);
	}
	
	public void testGenerateForC() throws Exception{
		jpf.open("c:/testData/connector.jpf","11111111".toCharArray());

		Pfx signPfx = jpf.getSignPfx(null);
		// The Pfx is turned into DER bytes through its DER object, and those bytes are written
		// unchanged to the file.
		byte[] data = Parser.writeDERObj2Bytes(signPfx.getDERObject());
		FileOutputStream fos = new FileOutputStream("c:/signPfx.pfx");
		fos.write(data);
		fos.close();
		
		Pfx enPfx = jpf.getEncryptPfx(null);
		data = Parser.writeDERObj2Bytes(enPfx.getDERObject());
		fos = new FileOutputStream("c:/encryptPfx.pfx");
		fos.write(data);
		fos.close();
		
		X509Cert encryptCert = jpf.getEncryptCert();
		JKey encryptKey = jpf.getEncryptPrivKey();
		
		X509Cert signCert = jpf.getSignCert();
		JKey signKey = jpf.getSignPrivKey();
		
		// A second Jpf is built on the same session, with its own path and password.
		Jpf gen = new Jpf(session);
		gen.open("c:/myjpf.jpf","2222".toCharArray());
		
		gen.setEncryptCert(encryptCert);
		gen.setEncryptPrivKey(encryptKey);
		gen.setSignCert(signCert);
		gen.setSignPrivKey(signKey);
		
		// save is called after all four setters, so the cert and key pair from connector.jpf are
		// in place first.
		gen.save();
	}

	
}
