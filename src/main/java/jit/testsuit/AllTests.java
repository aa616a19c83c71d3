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
		Class theClass = TestSignedDataParser.class;
		// On the first call the field is null, so the class is looked up by name and cached. On
		// later calls the cached Class replaces the literal assigned just above.
		Class clazz = signedDataParserTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.TestSignedDataParser");
			}
			catch (ClassNotFoundException e) {
				// ClassNotFoundException is checked, so it is rethrown as an Error and suite()
				// needs no throws clause. The message keeps the missing class name.
				throw new NoClassDefFoundError(e.getMessage());
			}
			// Cached so that later calls to suite() skip the lookup by name.
			signedDataParserTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		// addTestSuite turns each public test* method of the class into its own test case.
		suite.addTestSuite(theClass);

		// convert test
		theClass = JKeyConvertTest.class;
		clazz = jKeyConvertTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.JKeyConvertTest");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			jKeyConvertTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		suite.addTestSuite(theClass);
		
		// jcrypto test
		theClass = TestJCrypto.class;
		clazz = jCryptoTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.TestJCrypto");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			jCryptoTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		suite.addTestSuite(theClass);
		
		// pkcs10 parser test
		theClass = TestPKCS10Parser.class;
		clazz = pkcs10ParserTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.TestPKCS10Parser");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			pkcs10ParserTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		suite.addTestSuite(theClass);
		
		// pkcs12 parser test
		theClass = TestPKCS12Parser.class;
		clazz = pkcs12ParserTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.TestPKCS12Parser");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			pkcs12ParserTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		suite.addTestSuite(theClass);
		
		// pkcs8 parser test
		theClass = TestPKCS8Parser.class;
		clazz = pkcs8ParserTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.TestPKCS8Parser");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			pkcs8ParserTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		suite.addTestSuite(theClass);
		
		// encrypteddata parser test
		theClass = TestEncryptedDataParser.class;
		clazz = encryptedDataParserTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.TestEncryptedDataParser");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			encryptedDataParserTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		suite.addTestSuite(theClass);
		
		// envelopeddata parser test
		theClass = TestEnvelopedDataParser.class;
		clazz = envelopedDataParserTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.TestEnvelopedDataParser");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			envelopedDataParserTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		suite.addTestSuite(theClass);
		
		// SignedAndEnvelopped parser test
		theClass = TestSigAndEnvelopParser.class;
		clazz = sigAndEnvelopParserTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.TestSigAndEnvelopParser");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			sigAndEnvelopParserTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		suite.addTestSuite(theClass);
		
		// jpf test
		theClass = TestJpf.class;
		clazz = jpfTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.TestJpf");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			jpfTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		suite.addTestSuite(theClass);
		
		// private key envelop test
		theClass = TestPrivateKeyEnvelop.class;
		clazz = privateKeyEnvelopTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.TestPrivateKeyEnvelop");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			privateKeyEnvelopTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		suite.addTestSuite(theClass);
		
		// p7b parser test
		theClass = TestP7BParser.class;
		clazz = p7bParserTestClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("jit.testsuit.TestP7BParser");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			p7bParserTestClass = clazz;
		}
		else
		{
			theClass = clazz;
		}
		suite.addTestSuite(theClass);
		// The suite holds the twelve test classes above and no other tests.
		return suite;
	}
	
	/**
	 * Class cache for suite(): each field stays null until the first call has looked its class up
	 * by name, then is reused by every later call in the same class loader.
	 */
	static Class signedDataParserTestClass;
	static Class jKeyConvertTestClass;
	static Class jCryptoTestClass;
	static Class pkcs10ParserTestClass;
	static Class pkcs12ParserTestClass;
	static Class pkcs8ParserTestClass;
	static Class encryptedDataParserTestClass;
	static Class envelopedDataParserTestClass;
	static Class sigAndEnvelopParserTestClass;
	static Class jpfTestClass;
	static Class privateKeyEnvelopTestClass;
	static Class p7bParserTestClass;
	
	/**
	 * Class.forName的包装
	 *
	 * @param className 类名称
	 * @return Class 由类名称已加载类的 <code>Class</code> 类型对象
	 */
	static Class  loadClass(String className)
	{
		Class clazz;

		try
		{
			// The one-argument Class.forName also initializes the class, so its static
			// initializers run here.
			clazz = Class.forName(className);
		}
		catch( ClassNotFoundException e )
		{
			// Converted to an unchecked Error so callers can use this helper without catching a
			// checked exception.
			throw new NoClassDefFoundError( e.getMessage() );
		}

		return clazz;
	}
}
