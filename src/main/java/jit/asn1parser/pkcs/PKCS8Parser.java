/*
 * Converts private keys between JKey form and PKCS#8 structures, and protects them with
 * password-based encryption. generatePriKeyInfo turns an RSA CRT key into a PrivateKeyInfo and an
 * EC key into an X9PrivateKeyInfo. generateEPKI DER-encodes that structure, encrypts it with a key
 * derived from the password, a fresh salt and an iteration count, and stores the salt and count in
 * the algorithm parameters. getPriKeyFromEPKI reads those parameters back, picks the derivation
 * and cipher from the algorithm OID, decrypts, and rebuilds the key as the type the caller names.
 */
package jit.asn1parser.pkcs;

import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERInteger;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.RSAPrivateKeyStructure;
import jit.asn1.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import jit.asn1.pkcs.pkcs8.PrivateKeyInfo;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x9.X9ECParameters;
import jit.asn1.x9.X9PrivateKeyInfo;
import jit.asn1parser.Parser;
import jit.crypto.CipherParameters;
import jit.crypto.params.ECDomainParameters;
import jit.crypto.params.ECKeyParameters;
import jit.crypto.params.ECPrivateKeyParameters;
import jit.crypto.params.RSAKeyParameters;
import jit.crypto.params.RSAPrivateCrtKeyParameters;
import jit.cryptolib.toolkit.Crypto;
import jit.jcrypto.JKey;

public class PKCS8Parser
{
	// PKCS#12 pbeWithSHAAnd3-KeyTripleDES-CBC, the form generateEPKI writes
	private static final DERObjectIdentifier pbeWithSHAAnd3KeyTripleDES_CBC = new DERObjectIdentifier(
			PKCSObjectIdentifiers.pkcs_12 + ".1.3");

	/**
	 * Chooses the structure from the class of the converted CipherParameters; any other class
	 * throws with its name in the message.
	 */
	public DEREncodable generatePriKeyInfo(JKey jPriKey) throws Exception
	{
		CipherParameters priKey = Parser.conver2CipherParam(jPriKey);
		if (priKey instanceof RSAKeyParameters)
			return generateRSAPriKeyInfo(priKey);
		else if (priKey instanceof ECKeyParameters)
			return generateECCPriKeyInfo(priKey);
		else
			throw new Exception("not support KeyType:"
					+ priKey.getClass().getName());
	}
	
	private DEREncodable generateRSAPriKeyInfo(CipherParameters priKey)
	{
		AlgorithmIdentifier algId = new AlgorithmIdentifier(
				PKCSObjectIdentifiers.rsaEncryption);
		// Requires the CRT form, because all eight CRT values go into the structure; a plain
		// RSAKeyParameters fails this cast with ClassCastException.
		RSAPrivateCrtKeyParameters param = (RSAPrivateCrtKeyParameters) priKey;
		RSAPrivateKeyStructure rsaPrvStru = new RSAPrivateKeyStructure(param
				.getModulus(), param.getPublicExponent(), param.getExponent(),
				param.getP(), param.getQ(), param.getDP(), param.getDQ(),
				param.getQInv());
		return new PrivateKeyInfo(algId, rsaPrvStru.getDERObject());
	}
	
	private DEREncodable generateECCPriKeyInfo(CipherParameters priKey)
	{
		ECPrivateKeyParameters ecPriKey = (ECPrivateKeyParameters) priKey;
		// toByteArray gives two's-complement bytes, so a d with its top bit set gains a leading
		// zero byte; for example, 0x80 encodes as 00 80. The curve is stored explicitly next to
		// it.
		DEROctetString d = new DEROctetString(ecPriKey.getD().toByteArray());
		ECDomainParameters ecdp = ecPriKey.getParameters();
		X9ECParameters x9Params = new X9ECParameters(ecdp.getCurve(), ecdp
				.getG(), ecdp.getN(), ecdp.getH());
		return new X9PrivateKeyInfo(d, x9Params);
	}
	
	public EncryptedPrivateKeyInfo generateEPKI(byte[] password,
			DEREncodable pki) throws Exception
	{
		// Salt and iteration count are new on each call, so encrypting the same key twice gives
		// different output. Both are written into the algorithm parameters so that decryption can
		// repeat the derivation.
		byte[] salt = Crypto.generateSalt();
		int iterations = Crypto.generateIterations();
		CipherParameters param = generatePKCS12Parameters(password, salt, iterations);
		byte[] data = Parser.writeDERObj2Bytes(pki.getDERObject());
		// Cipher selector 9 must match what getPriKeyFromEPKI picks for this OID, which is its
		// pbeEng 0 branch.
		byte[] en_data = Crypto.cipherEncode(9, true,
				param, data);
		// PBE parameters: SEQUENCE { salt, iterationCount }
		DEREncodableVector derV = new DEREncodableVector();
		DEROctetString derO = new DEROctetString(salt);
		DERInteger derI = new DERInteger(iterations);
		derV.add(derO);
		derV.add(derI);
		DERSequence derS = new DERSequence(derV);
		AlgorithmIdentifier algId = new AlgorithmIdentifier(
				pbeWithSHAAnd3KeyTripleDES_CBC, derS);
		return new EncryptedPrivateKeyInfo(algId, en_data);
	}
	
	/**
	 * Builds the key info first, so the key-type rules of generatePriKeyInfo apply here too.
	 */
	public EncryptedPrivateKeyInfo generateEPKI(byte[] password,JKey jPriKey)throws Exception
	{
		DEREncodable pki = generatePriKeyInfo(jPriKey);
		return generateEPKI(password, pki);
	}
	
	public JKey getPriKeyFromEPKI(int keyType,EncryptedPrivateKeyInfo epki, byte[] password)
			throws Exception
	{
		AlgorithmIdentifier algId = epki.getEncryptionAlgorithm();
		// Expects the parameters as SEQUENCE { OCTET STRING salt, INTEGER iterations }, the layout
		// generateEPKI writes; any other layout fails on the casts.
		ASN1Sequence derS = (ASN1Sequence) algId.getParameters();
		byte[] salt = ((DEROctetString) derS.getObjectAt(0)).getOctets();
		int iterations = ((DERInteger) derS.getObjectAt(1)).getValue()
				.intValue();
		DERObjectIdentifier oid = algId.getObjectId();
		int pbeEng,cipherEng;
		// pbeEng 0 is a local marker for the PKCS#12 derivation below. The other values are
		// selectors passed to Crypto.generatePKCS5Parameters, each paired with a cipher selector
		// for Crypto.cipherEncode.
		if (oid.equals(pbeWithSHAAnd3KeyTripleDES_CBC))
		{
			pbeEng = 0;
			cipherEng = 9;
		}
		else if (oid.equals(PKCSObjectIdentifiers.pbeWithMD2AndDES_CBC))
		{
			pbeEng = 16;
			cipherEng = 7;
		}
		else if (oid.equals(PKCSObjectIdentifiers.pbeWithMD2AndRC2_CBC))
		{
			pbeEng = 16;
			cipherEng = 11;
		}
		else if (oid.equals(PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC))
		{
			pbeEng = 15;
			cipherEng = 7;
		}
		else if (oid.equals(PKCSObjectIdentifiers.pbeWithMD5AndRC2_CBC))
		{
			pbeEng = 15;
			cipherEng = 11;
		}
		else if (oid.equals(PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC))
		{
			pbeEng = 17;
			cipherEng = 7;
		}
		else if (oid.equals(PKCSObjectIdentifiers.pbeWithSHA1AndRC2_CBC))
		{
			pbeEng = 17;
			cipherEng = 11;
		}
		else
			throw new Exception("not support EncryptedPrivateKeyInfo algorithm:"+oid.getId());
		CipherParameters param = pbeEng == 0 ? generatePKCS12Parameters(password, salt, iterations)
				: Crypto.generatePKCS5Parameters(pbeEng, password, salt, iterations);
		byte[]data = epki.getEncryptedData();
		byte[]de_data = Crypto.cipherEncode(cipherEng, false, param, data);
		ASN1Sequence sequence = (ASN1Sequence)Parser.writeBytes2DERObj(de_data);
		CipherParameters priKey = null;
		// keyType is not read from the decrypted data, so it must match what was encrypted: 1
		// parses the data as a PrivateKeyInfo for RSA, 2 as an X9PrivateKeyInfo for EC.
		if(keyType == 1)
		{
			PrivateKeyInfo priKeyInfo = new PrivateKeyInfo(sequence);
			priKey = getRSAPriKey(priKeyInfo);
			return Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, priKey);
		}
		else if(keyType == 2)
		{
		  X9PrivateKeyInfo priKeyInfo = new X9PrivateKeyInfo(sequence);
			priKey = getECCPriKey(priKeyInfo);
			return Parser.convert2JKey(JKey.CKC_KEYTYPE_ECC_PRIVATEKEY, priKey);
		}
		else
			throw new Exception("not support keyType:"+keyType);
	}
	
	/** 3-key 3DES key and IV from the password (each byte one character), as PKCS#12 derives them */
	private static CipherParameters generatePKCS12Parameters(byte[] password, byte[] salt,
			int iterations) throws Exception
	{
		// 192 and 64 are lengths in bits: a 24-byte key and an 8-byte IV.
		return PKCS12Parser.generator(new String(password, "ISO-8859-1").toCharArray(), salt,
				iterations).generateDerivedParameters(192, 64);
	}
	
	/**
	 * Rejects any PrivateKeyInfo whose algorithm is not rsaEncryption, then expects a full
	 * RSAPrivateKey sequence with every CRT field.
	 */
	CipherParameters getRSAPriKey(DEREncodable priKeyInfo) throws Exception
	{
		PrivateKeyInfo pki = (PrivateKeyInfo) priKeyInfo;
		if(!pki.getAlgorithmId().getObjectId().equals(PKCSObjectIdentifiers.rsaEncryption))
			throw new Exception("RSAPrivateKeyInfo algId not rigth.");
		ASN1Sequence sequence = (ASN1Sequence) pki.getPrivateKey();
		RSAPrivateKeyStructure stru = new RSAPrivateKeyStructure(sequence);
		return new RSAPrivateCrtKeyParameters(stru.getModulus(), stru
				.getPublicExponent(), stru.getPrivateExponent(), stru
				.getPrime1(), stru.getPrime2(), stru.getExponent1(), stru
				.getExponent2(), stru.getCoefficient());
	}
	
	/**
	 * The X9PrivateKeyInfo already yields the parameters object, so no conversion happens here.
	 */
	private CipherParameters getECCPriKey(DEREncodable priKeyInfo)
	{
		X9PrivateKeyInfo pki = (X9PrivateKeyInfo) priKeyInfo;
		return pki.getPrivateKey();
	}
	
}
