/*
 * Exercises the library's X.509 CRL support in both directions, with RSA key material held in
 * fields. generateTest builds two revoked-certificate entries with a CRLEntryGenerator, fills in
 * the issuer, update times and three CRL extensions on the shared X509CRL field, then signs it
 * with the private key and writes it to a file. parserTest reads that same file path back,
 * verifies the signature with the matching public key, and walks the entries and extensions,
 * checking one certificate file against the list. Because main only calls parserTest, the CRL file
 * must already exist, for example from an earlier generateTest run. Every exception is caught and
 * printed rather than thrown.
 */
package jit.test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import jit.asn1.ASN1InputStream;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERInteger;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.AuthorityKeyIdentifier;
import jit.asn1.x509.CRLEntry;
import jit.asn1.x509.CRLEntryGenerator;
import jit.asn1.x509.CRLNumber;
import jit.asn1.x509.CRLReason;
import jit.asn1.x509.GeneralName;
import jit.asn1.x509.GeneralNames;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x509.Time;
import jit.asn1.x509.X509Extension;
import jit.asn1.x509.X509Extensions;
import jit.asn1.x509.X509Name;
import jit.asn1parser.Parser;
import jit.asn1parser.x509.ExtensionsParser;
import jit.asn1parser.x509.SPKIParser;
import jit.asn1parser.x509.X509CRL;
import jit.asn1parser.x509.X509Cert;
import jit.crypto.params.ECPrivateKeyParameters;
import jit.crypto.params.ECPublicKeyParameters;
import jit.crypto.params.RSAKeyParameters;
import jit.crypto.params.RSAPrivateCrtKeyParameters;
import jit.jcrypto.JCrypto;
import jit.jcrypto.JKey;
import jit.jcrypto.Session;
import java.math.BigInteger;

/**
 * Implementing the identifier interface lets the signing code name sha1WithRSAEncryption without
 * qualifying it.
 */
public class TestX509CRL implements PKCSObjectIdentifiers
{
	/**
	 * The modulus, exponents, primes and CRT values below form the key pair that generateTest
	 * signs with and parserTest verifies with, so both must keep matching.
	 */
	BigInteger mod = new BigInteger("dba7ecd2cb0cd61e6dc9d6802deba2f2c7ff58db2e49864e86499999c829a8903d27b054e0a44b556a3e6b5fc3ba265d5328c9fc005ede177f897034176d2f087f6cae54533889c6b65d1ef4d873340e1e54dcf6051d9bf2f52716d88798cb8edf66651eb7f0fb98048dddf110393105ca88e90760d9868bbd5e4502addbee4f",16);	
	BigInteger pubExp = new BigInteger("3");
	BigInteger priExp = new BigInteger("926ff33732088ebef3dbe45573f26ca1daaa3b3cc9865989aedbbbbbdac6706028c5203895c2dce39c299cea827c19938cc5dbfd5594940faa5ba022ba48ca046e1923316268d24464c21cd1f7535b0b7d1301f388416bd53c74e4423c7c0c1af3d4b4046f81ac16fc7ba5d43890896f9babe9269b7a2b0b98b822b724685a0b",16);
	BigInteger p = new BigInteger("eb7705f0f858fe5a01a697659901aa5b2e2acff664715ab42ccd04fe4ce5b0b97f4c23bad235feb074536432e84264e1bd3cd1f45b8868eeceb059a3108ccc59",16);
    BigInteger q = new BigInteger("eecff399474250061d935c544c748121b48d8a12544a1f7eedaabb76dff908acf25b335d3e787ac5158100ffd31dfdfca3ca39591c19dd0b8999b74ce6b29ae7",16);
    BigInteger dp = new BigInteger("9cfa03f5fae5fee6abc464ee66011c3cc971dff9984b91cd733358a98899207baa32c27c8c23ff204d8ced77458198967e288bf83d059b49df203bc20b08883b",16);
    BigInteger dq = new BigInteger("9f354d10da2c3559690ce83832f85616785e5c0c38316a549e71d24f3ffb5b1df6e777937efafc8363ab55ffe213fea86d317b90bd66935d06667a33447711ef",16);
    BigInteger coff = new BigInteger("9f864f86695a64d08c04c2eb29d5e3996a463ef764c640cf5db748c2d0757561d3153f925cd5d69fd6a8040e27ee29bb0d60a30bf140a45b2555263a2cbc5969",16);
    RSAKeyParameters pubKey = new RSAKeyParameters(false, mod, pubExp);
    RSAPrivateCrtKeyParameters priKey = new RSAPrivateCrtKeyParameters(mod, pubExp, priExp, p, q, dp, dq, coff);
    //used for test the generator
	BigInteger smod = new BigInteger("9d021b39ec0fe2c910a408642547a1e58ca7b50908286de148e78841bc830337e982ed532ea2ab3427510a6af0b0178a3776772580b5303685ffce65566106c9",16);	
	BigInteger spubExp = new BigInteger("3");
	BigInteger spriExp = new BigInteger("68ac12269d5fec860b18059818da6bee5dc5235b5ac59e96309a5ad67dacaccee52143b9d9a87982d3a05bf3049b1cf87870d7a06ed6d5cf6bf47c4aef07d363",16);
	BigInteger sp = new BigInteger("d5f293affef7802907b7b103d9503ac2034de9ea188740aec75f0640c6b9244f",16);
    BigInteger sq = new BigInteger("bbde740c692e74c6e228cf7a907731537f7f49cac1ebaed09cb20db4291c2567",16);
    BigInteger sdp = new BigInteger("8ea1b7caa9fa5570afcfcb57e6357c815789469c105a2b1f2f94aed5d9d0c2df",16);
    BigInteger sdq = new BigInteger("7d3ef808461ef88496c5dfa70afa20e254ff86872bf2748b13215e781b6818ef",16);
    BigInteger scoff = new BigInteger("54dfc3c314948066d7fa1d9de56d7228de0f8a2e73db6e51f29f576221311c3a",16);
    RSAPrivateCrtKeyParameters spriKey = new RSAPrivateCrtKeyParameters(smod, spubExp, spriExp, sp, sq, sdp, sdq, scoff);
    RSAKeyParameters spubKey = new RSAKeyParameters(false, smod, spubExp);
    ECPublicKeyParameters ecPubKey = null;
    ECPrivateKeyParameters ecPriKey = null;
	/**
	 * Shared CRL that generateTest fills and signs; parserTest declares its own local of the same
	 * name, so it never reads this field.
	 */
	X509CRL crl = null;
	CRLEntryGenerator crlEntryGen = null; 
	public TestX509CRL()
	{
		crl = new X509CRL();
		crlEntryGen = new CRLEntryGenerator();
	}

	public void parserTest()
	{
		try{
			// Opens the path that generateTest writes, so the two methods must agree on it.
			X509CRL crl = new X509CRL("D:/SampleCrl.crl");
			//verify signature
			JCrypto jCrypto = new JCrypto();
			// The session opened on the software library performs the signature check that
			// follows.
			jCrypto.initialize(JCrypto.JSOFT_LIB, null);
			Session session = jCrypto.openSession(JCrypto.JSOFT_LIB);

			JKey jPubKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PUBLICKEY, pubKey);
			crl.verifyCRLSign(session,jPubKey);
			crl.getSignatureAlgorithm();
			crl.getThisUpdate();
			crl.getNextUpdate();
			//tbsCertlist version
			crl.getVersion();
	        //tbsCertlist's issuer
			X509Name crlName = crl.getIssuer();
	        String issuerName = crlName.toString();   
	        System.out.println("issuer DN :" + issuerName);
            //tbsCertList's revokedCertificates
	        CRLEntry[] crlEntry = crl.getRevokedCertificates();
            // Indexing entry 0 assumes at least one revoked certificate; an empty list lands in
            // the catch block and only prints.
            X509Extensions x509Extens = crlEntry[0].getExtensions();
	        ExtensionsParser extenParser = new ExtensionsParser(x509Extens);
	        Vector extenVector = extenParser.listAllName();
	        crlEntry[0].getRevocationDate(); 
	        // The reason code is read from the extensions of the first entry only.
	        CRLReason crlReason = extenParser.getReasonCode();
	        crlReason.getValue().intValue();
	        DERInteger derInt = null;
	        BigInteger bigInt = null;
	        // Prints every revoked serial in hex, for example 111111 from generateTest prints as
	        // 1b207.
	        for(int i=0;i<crlEntry.length;i++){
	        	derInt = crlEntry[i].getUserCertificate();
	        	bigInt = derInt.getValue();
	        	bigInt.bitLength();
	        	System.out.println("sn["+i+"] :" + bigInt.toString(16));
	        }
	        InputStream cerFis1 = new FileInputStream("D:/testuser.cer");
            ASN1InputStream cerAsnIn1 = new ASN1InputStream(cerFis1);
            ASN1Sequence cerAsnSeq1 = (ASN1Sequence) cerAsnIn1.readObject();
            cerAsnIn1.close();
		    X509Cert x509cert = new X509Cert(cerAsnSeq1);
            // Checks whether the certificate parsed from the file is one of the listed revoked
            // entries.
            boolean isRevoked = crl.isRevoked(x509cert);
            if(isRevoked)
            	System.out.println("is revoked ");
	        //tbsCertList's extensions
            x509Extens = crl.getExtensions();
	        extenParser = new ExtensionsParser(x509Extens);
	        extenVector = extenParser.listAllName();
	        CRLNumber CRL_Number = extenParser.getCRLNumber();
	        CRL_Number.getCRLNumber().intValue();
	        //tbsCertList's issuerAltname
	        GeneralNames issuerAltName = extenParser.getIssuerAltName();
	        // Only the first name in the issuer alternative name sequence is read, and
	        // X509Name.getInstance expects it to hold a directory name like the one generateTest
	        // stores.
	        GeneralName genName = GeneralName.getInstance(((ASN1Sequence)issuerAltName.getDERObject())
						 .getObjectAt(0));
	        X509Name.getInstance(genName.getName()).toString();
	        //tbsCertList's authorityKeyIdentifier
	        AuthorityKeyIdentifier authKeyID = extenParser.getAuthorityKeyIdentifier();
	        byte[] akeyID = null;
	        DERInteger sn = null;
	        int isn = 0;
	        GeneralNames certissuer = null;
	        String sCertIssuer = null;
	        if(null!=authKeyID){
	        	akeyID = authKeyID.getKeyIdentifier();
	        	sn = authKeyID.getCertSerialNumber();
	        	// intValue keeps only the low 32 bits of the serial, which is enough for 678 but
	        	// would wrap a longer serial.
	        	isn = sn.getValue().intValue();
	        	certissuer = authKeyID.getCertIssuer();
	        }
	        // The issuer is printed as a string only when the key identifier carried one.
	        if(null != certissuer)
	        	sCertIssuer = GeneralName.getInstance(((ASN1Sequence)certissuer.getDERObject())
						 .getObjectAt(0)).getStringName();
	        int t = 9;
		}
		catch(Exception e){System.out.println(e.toString());}
	}
	public void generateTest()
	{
		//certListEntry
		CRLEntry[] crlEntries = null;
		// The generator is reused for both entries, so each setter call replaces the value for the
		// next generateCRLEntry call.
		DERInteger certSN = new DERInteger(111111);
		crlEntryGen.setUserCertificate(certSN);
		Date date = new Date(System.currentTimeMillis());
		Time revocationDate = new Time(date);
		crlEntryGen.setRevocationDate(revocationDate);
		Hashtable extension = new Hashtable();
		CRLReason reason = new CRLReason(CRLReason.AA_COMPROMISE);
		// An extension value is the DER encoding of the reason wrapped in an octet string, the
		// same wrapping used for every CRL extension below.
		DEROctetString deroctet = new DEROctetString(reason.getDERObject());
		extension.put(X509Extensions.ReasonCode,new X509Extension(false, deroctet));
		X509Extensions x509Extension = new X509Extensions(extension);
		crlEntryGen.setCrlEntryExtensions(x509Extension);
		//create crlEntry
		crlEntries = new CRLEntry[2];
		try
		{
			crlEntries[0] = crlEntryGen.generateCRLEntry();
		}
		catch(Exception e){System.out.println(e.toString());}
		// Only the serial and revocation date are set again for the second entry; the extensions
		// are not reset here, so it takes whatever the generator still holds from the first setup.
		certSN = new DERInteger(22222);
		crlEntryGen.setUserCertificate(certSN);
		date = new Date(System.currentTimeMillis());
		revocationDate = new Time(date);
		crlEntryGen.setRevocationDate(revocationDate);
		try
		{
			crlEntries[1] = crlEntryGen.generateCRLEntry();
		}
		catch(Exception e){System.out.println(e.toString());}
		// Entries whose generation failed stay null in the array passed here.
		crl.setCRLEntries(crlEntries);
		//signature algorithm
        try
        {
        	AlgorithmIdentifier alg = new AlgorithmIdentifier(sha1WithRSAEncryption);
        	crl.setSignatureAlg(alg);
        	X509Name issuer = new X509Name("C=CN,CN=TESTISSUER");  
        	crl.setIssuer(issuer);
        	//create this update
    		Date thisUpdate = new Date(System.currentTimeMillis());
    		crl.setThisUpdate(thisUpdate);
	        //create next update, 100 days ahead
    		Date nextUpdate = new Date(System.currentTimeMillis()+100L*24*60*60*1000);
    		crl.setNextUpdate(nextUpdate);
    		//crl extenstions
    		Hashtable extensions = new Hashtable();
    		//1 issuer altern name
	        X509Name certIssuer = new X509Name("CN=ExampleCA,C=cn");
    		GeneralName genName = new GeneralName(certIssuer);
			// GeneralNames wraps a sequence, so even a single name goes into a DERSequence.
			GeneralNames genNames = new GeneralNames(new DERSequence(genName));
			DEROctetString octet = new DEROctetString(genNames.getDERObject());
			extensions.put(X509Extensions.IssuerAlternativeName,new X509Extension(false, octet));
			//2 AuthorityKeyIdentifier
			SPKIParser spkiParser = new SPKIParser();
			JKey jSPubKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PUBLICKEY,spubKey);
			// The identifier is built from the second key pair's public key rather than the
			// signing key, together with issuer name and serial 678.
			SubjectPublicKeyInfo spki = spkiParser.generateSPKI(1,jSPubKey);
			BigInteger certIssuerSN = new BigInteger("678");
	        X509Name acertIssuer = new X509Name("CN=ExampleCA,C=cn");
    		GeneralName agenName = new GeneralName(acertIssuer);
			GeneralNames agenNames = new GeneralNames(new DERSequence(agenName));
            AuthorityKeyIdentifier authorityKeyID = new AuthorityKeyIdentifier(spki,agenNames,certIssuerSN);
            octet = new DEROctetString(authorityKeyID.getDERObject());
            extensions.put(X509Extensions.AuthorityKeyIdentifier,new X509Extension(false, octet));
			//3 CRL Number
			CRLNumber CRL_Number = new CRLNumber(new BigInteger("5"));
			octet = new DEROctetString(CRL_Number.getDERObject());
			extensions.put(X509Extensions.CRLNumber,new X509Extension(false, octet));
            // The three extensions go into a Hashtable, so this code does not fix their encoded
            // order.
            X509Extensions x509Extensions = new X509Extensions(extensions);
            crl.setExtensions(x509Extensions);
            
            //generate the signed crl
			JKey jPriKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, priKey);
            JCrypto jCrypto = new JCrypto();
			jCrypto.initialize(JCrypto.JSOFT_LIB, null);
			Session session = jCrypto.openSession(JCrypto.JSOFT_LIB);
            // Signs the assembled CRL with the first private key through the session and writes it
            // to the path that parserTest reads.
            crl.generateCRL(session, jPriKey, "D:/SampleCrl.crl");	        	
        }
        catch(Exception e){System.out.println(e.toString());}		
	}
	
	public static void main(String[] args)
	{
		TestX509CRL crlTest = new TestX509CRL();
		// Only parsing runs; the file it reads must already exist from an earlier generateTest
		// call.
		crlTest.parserTest();
	}
}
