package jit.testsuit;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * ASN1.jcrypto 的全部测试套件<br>
 *
 */
public class AllTests extends TestCase {

	/**
	 * 根据名称构造测试套件
	 * @param name
	 */
	public AllTests(String name) {
		super(name);
	}

	/**
	 * 套件所需要的缺省工厂方法
	 * @return
	 */
	public static Test suite() {
		// Suites are added in the order of the addTestSuite calls below, which is also the order
		// the test classes run in.
		TestSuite suite = new TestSuite();
		
		// signeddata parser test
		suite.addTestSuite(TestSignedDataParser.class);

		// convert test
		suite.addTestSuite(JKeyConvertTest.class);
		
		// jcrypto test
		suite.addTestSuite(TestJCrypto.class);
		
		// pkcs10 parser test
		suite.addTestSuite(TestPKCS10Parser.class);
		
		// pkcs12 parser test
		suite.addTestSuite(TestPKCS12Parser.class);
		
		// pkcs8 parser test
		suite.addTestSuite(TestPKCS8Parser.class);
		
		// encrypteddata parser test
		suite.addTestSuite(TestEncryptedDataParser.class);
		
		// envelopeddata parser test
		suite.addTestSuite(TestEnvelopedDataParser.class);
		
		// SignedAndEnvelopped parser test
		suite.addTestSuite(TestSigAndEnvelopParser.class);
		
		// jpf test
		suite.addTestSuite(TestJpf.class);
		
		// private key envelop test
		suite.addTestSuite(TestPrivateKeyEnvelop.class);
		
		// p7b parser test
		suite.addTestSuite(TestP7BParser.class);
		// The suite holds the twelve test classes above and no other tests.
		return suite;
	}
}
