/*
 * Keeps a signing key pair and an encryption key pair, each a private key plus certificate, in an
 * INI-style profile whose entries are encrypted under a key derived from a password. One of the
 * open methods must run first: it either creates a new profile with a random salt and an encrypted
 * check token, or loads an existing one and checks the password against that token. Either way it
 * leaves encryptKey set. Every getter and setter then encrypts or decrypts entries through
 * EncryptINI with that key. save writes the profile only when open created a new file.
 */
package jit.util.jitca;

import java.io.ByteArrayInputStream;
import java.io.File;

import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodableVector;
import jit.asn1.DERInteger;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.pkcs.RSAPrivateKeyStructure;
import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1.x509.X509CertificateStructure;
import jit.asn1.x9.X9ECParameters;
import jit.asn1.x9.X9PrivateKeyInfo;
import jit.asn1parser.Parser;
import jit.asn1parser.pkcs.PKCS12Parser;
import jit.asn1parser.x509.X509Cert;
import jit.crypto.CipherParameters;
import jit.crypto.params.ECDomainParameters;
import jit.crypto.params.ECPrivateKeyParameters;
import jit.crypto.params.KeyParameter;
import jit.crypto.params.ParametersWithIV;
import jit.crypto.params.RSAPrivateCrtKeyParameters;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import jit.util.encoders.Base64;
import jit.util.jitca.ini.EncryptINI;
import jit.util.jitca.ini.ProFile;

public class Jpf {
	private Session session = null;
	private String fileName;
	/**
	 * True only when open(String, char[]) found no file at that path; save writes nothing while it
	 * is false.
	 */
	private boolean isWrite;
	private ProFile proFile;
	/**
	 * Holds the password-derived symmetric key, set by initKey or checkPassword; each get and set
	 * method wraps it as a symmetric JKey, so it is still null until an open call runs.
	 */
	private CipherParameters encryptKey;
	final static String PASSWORD_TOKEN = "Password Token";
	final static String PRIVATE_KEYS = "Private Keys";
	final static String CERTIFICATE_HISTORY = "Certificate History";
	final static String USER_CERTIFICATE = "User Certificate";
	final static String DIGITAL_SIGNATURE = "Digital Signature";
	final static String CA_CERTIFICATES = "CA Certificates";
	final static String PASSWORDCHECKTOKEN = "PASSWORDCHECKTOKEN";
	/**
	 * Length of the random salt in bytes.
	 */
	final static int PARAM_LENGTH = 8;
	final static int ITERATIONS = 1000;
	/**
	 * The open password kept as bytes, reused by getSignPfx and getEncryptPfx when they are given
	 * a null password.
	 */
	private byte[] pwd = null;

	public Jpf(Session session) {
		this.session = session;
		fileName = null;
		isWrite = false;
		proFile = new ProFile();
		encryptKey = null;
	}

	public void open(String fileName, char[] password) throws Exception {
		this.fileName = fileName;
		pwd = new String(password).getBytes();
		File f = new File(this.fileName);
		// A missing path starts a new store: the key and check token exist only in memory until
		// save writes the file.
		if (!f.exists()) {
			initKey(new String(password).getBytes());
			isWrite = true;
		} else {
			proFile.load(this.fileName);
			if (!checkPassword(pwd))
				throw new Exception("the password is not right.");
		}
	}

	/**
	 * Loads a profile from memory; fileName is not set and isWrite stays false, so save will not
	 * write anything for a store opened this way.
	 */
	public void open(byte[] ini, char[] password) throws Exception {
		pwd = new String(password).getBytes();
		ByteArrayInputStream bis = new ByteArrayInputStream(ini);
		proFile.load(bis);
		if (!checkPassword(pwd)) {
			throw new Exception("the password is not right.");
		}
	}

	/**
	 * Builds the password state for a new store, so later checkPassword calls can re-derive the
	 * same key from the stored salt.
	 */
	private void initKey(byte[] password) throws Exception {
		// random salt, then a password-derived key that encrypts the check token
		Mechanism randomM = new JMechanism(Mechanism.JIT_CKM_GENERATE_RANDOM);
		byte[] salt = session.generateRandom(randomM, PARAM_LENGTH);

		// The salt is stored with no key; checkPassword later reads it back with a plain Base64
		// decode.
		EncryptINI.setValue(session, proFile, PASSWORD_TOKEN, "SaltValue", salt,
				null);

		// Same algorithm constant, salt and ITERATIONS as checkPassword; changing any of them here
		// or there alone makes every later password check fail.
		ParametersWithIV pbeParam = jit.cryptolib.toolkit.Crypto
				.generatePKCS5Parameters(17, password,
						salt, ITERATIONS);
		encryptKey = (KeyParameter) pbeParam.getParameters();

		JKey jencryptKey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY,
				encryptKey);
		// The fixed token encrypted under the new key is what checkPassword decrypts to test a
		// password.
		EncryptINI.setValue(session, proFile, PASSWORD_TOKEN, "!Token",
				PASSWORDCHECKTOKEN.getBytes(), jencryptKey);

	}

	/**
	 * Re-derives the key from the stored salt and the given password, then decrypts "!Token" and
	 * compares it with PASSWORDCHECKTOKEN. Returns true only on an exact match.
	 */
	private boolean checkPassword(byte[] password) {

		byte[] salt = Base64.decode(proFile.getValue(PASSWORD_TOKEN,
				"SaltValue"));
		try {
			ParametersWithIV pbeParam = jit.cryptolib.toolkit.Crypto
					.generatePKCS5Parameters(17,
							password, salt, ITERATIONS);
			// Assigned before the check, so a successful check leaves the key ready for the get
			// and set methods. A failed check also overwrites it, but open then throws.
			encryptKey = pbeParam.getParameters();

			JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY,
					encryptKey);
			byte[] de_data = EncryptINI.getValue(session, proFile, PASSWORD_TOKEN, "!Token", jkey);
			String de_s = new String(de_data);
			if (de_s.equals(PASSWORDCHECKTOKEN))
				return true;
			else
				return false;
		} catch (Exception ex) {
			// Any exception, such as a decryption that fails under a wrong key, is printed and
			// treated as a wrong password rather than passed to the caller.
			System.out.println("checkPassword error:" + ex.toString());
			return false;
		}

	}

	/**
	 * Fills in default entries: KeyCount "0", empty history and CA sections, and encrypted
	 * "!DevID" "1" and "!PrvKeyType" "0". Only then does it write the file. Setter changes on a
	 * store that already existed are not written by this method.
	 */
	public void save() throws Exception {
		if (isWrite) {
			proFile.storeValue(PRIVATE_KEYS, "KeyCount", "0");
			proFile.createSection(CERTIFICATE_HISTORY);
			proFile.createSection(CA_CERTIFICATES);

			JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY,
					encryptKey);
			EncryptINI.setValue(session, proFile, DIGITAL_SIGNATURE, "!DevID", "1".getBytes(), jkey);
			EncryptINI.setValue(session, proFile, DIGITAL_SIGNATURE, "!PrvKeyType", "0".getBytes(), jkey);
			
			proFile.writeToFile(fileName);
		}
	}

	/**
	 * Reverses setSignPrivKey and convertRSAPrivateKey/convertECCPrivateKey: decrypt,
	 * Base64-decode, parse the Key wrapper, then unpack the inner structure that its type names.
	 */
	public JKey getSignPrivKey() throws Exception {
		if (proFile == null) {
			throw new Exception("Jpf file has not been opened.");
		}
		JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, encryptKey);
		byte[] data = EncryptINI.getValue(session, proFile, DIGITAL_SIGNATURE, "!Key", jkey);
		// The decrypted value is Base64 text; after decoding it is the DER of a Key sequence.
		byte[] der_data = Base64.decode(Parser.convertBase64(data));
		Key key = Key.getInstance(Parser.writeBytes2DERObj(der_data));

		// RSA branch: the octet string holds a PKCS#1 RSAPrivateKey sequence, mapped field by
		// field into CRT parameters.
		if (key.getKeyType().equals(new DERInteger(CAObjectIdentifiers.CKC_KEYTYPE_RSA_PRIVATEKEY))) {
			ASN1Sequence seq = Parser.oct2Seq(key.getKey());
			RSAPrivateKeyStructure stru = new RSAPrivateKeyStructure(seq);

			RSAPrivateCrtKeyParameters privKey = new RSAPrivateCrtKeyParameters(
					stru.getModulus(), stru.getPublicExponent(),
					stru.getPrivateExponent(), stru.getPrime1(),
					stru.getPrime2(), stru.getExponent1(), stru.getExponent2(),
					stru.getCoefficient());

			return Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, privKey);
		} else if (key.getKeyType().equals(new DERInteger(CAObjectIdentifiers.CKC_KEYTYPE_ECC_PRIVATEKEY))) {
			// ECC branch: the octet string holds the X9PrivateKeyInfo built by
			// convertECCPrivateKey.
			ASN1Sequence seq = Parser.oct2Seq(key.getKey());
			X9PrivateKeyInfo x9 = new X9PrivateKeyInfo(seq);
			return Parser.convert2JKey(JKey.CKC_KEYTYPE_ECC_PRIVATEKEY, x9.getPrivateKey());
		} else {
			throw new Exception(
					"the EncryptionPrivateKey int JPF is neither RSA nor ECC.");
		}
	}

	/**
	 * Only RSA CRT and EC private keys are accepted; the encoded key replaces "!Key" in the
	 * Digital Signature section of the in-memory profile.
	 */
	public void setSignPrivKey(JKey signPriKey) throws Exception {
		CipherParameters privKey = Parser.conver2CipherParam(signPriKey);

		if (privKey instanceof RSAPrivateCrtKeyParameters) {
			RSAPrivateCrtKeyParameters privateKey = (RSAPrivateCrtKeyParameters) privKey;
			byte[] value = convertRSAPrivateKey(privateKey);

			JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY,
					encryptKey);
			EncryptINI.setValue(session, proFile, DIGITAL_SIGNATURE, "!Key",
					value, jkey);
		} else if (privKey instanceof ECPrivateKeyParameters) {
			ECPrivateKeyParameters privateKey = (ECPrivateKeyParameters) privKey;
			JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY,
					encryptKey);
			byte[] value = convertECCPrivateKey(privateKey);

			EncryptINI.setValue(session, proFile, DIGITAL_SIGNATURE, "!Key",
					value, jkey);
		} else {
			throw new Exception(
					"the SignaturePrivateKey parameter set to JPF is neither RSA nor ECC.");
		}

	}

	public X509Cert getSignCert() throws Exception {
		if (proFile == null) {
			throw new Exception("Jpf file has not been opened.");
		}

		JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, encryptKey);
		// Certificates are stored as encrypted Base64 of their DER, the form setSignCert writes.
		byte[] data = EncryptINI.getValue(session, proFile, DIGITAL_SIGNATURE, "!Certificate", jkey);
		byte[] der_data = Base64.decode(Parser.convertBase64(data));

		return new X509Cert(X509CertificateStructure.getInstance(Parser.writeBytes2DERObj(der_data)));
	}

	public void setSignCert(X509Cert cert) throws Exception {
		X509CertificateStructure signCert = cert.getCertStructure();
		byte[] der_data = Parser.writeDERObj2Bytes(signCert.getDERObject());
		byte[] base64_data = Base64.encode(der_data);

		JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, encryptKey);
		
		EncryptINI.setValue(session, proFile, DIGITAL_SIGNATURE, "!Certificate", base64_data, jkey);
	}

	/**
	 * Same decoding as getSignPrivKey, but it reads the key from the User Certificate section.
	 */
	public JKey getEncryptPrivKey() throws Exception {
		if (proFile == null) {
			throw new Exception("Jpf file has not been opened.");
		}

		JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, encryptKey);
		byte[] data = EncryptINI.getValue(session, proFile, USER_CERTIFICATE, "!Key", jkey);
		byte[] der_data = Base64.decode(Parser.convertBase64(data));
		Key key = Key.getInstance(Parser.writeBytes2DERObj(der_data));

		if (key.getKeyType().equals(new DERInteger(CAObjectIdentifiers.CKC_KEYTYPE_RSA_PRIVATEKEY))) {
			ASN1Sequence seq = Parser.oct2Seq(key.getKey());
			RSAPrivateKeyStructure stru = new RSAPrivateKeyStructure(seq);

			RSAPrivateCrtKeyParameters privKey = new RSAPrivateCrtKeyParameters(
					stru.getModulus(), stru.getPublicExponent(),
					stru.getPrivateExponent(), stru.getPrime1(),
					stru.getPrime2(), stru.getExponent1(), stru.getExponent2(),
					stru.getCoefficient());
			return Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, privKey);
		} else if (key.getKeyType().equals(new DERInteger(CAObjectIdentifiers.CKC_KEYTYPE_ECC_PRIVATEKEY))) {
			ASN1Sequence seq = Parser.oct2Seq(key.getKey());
			X9PrivateKeyInfo x9 = new X9PrivateKeyInfo(seq);

			return Parser.convert2JKey(JKey.CKC_KEYTYPE_ECC_PRIVATEKEY, x9.getPrivateKey());
		} else {
			throw new Exception(
					"the EncryptionPrivateKey int JPF is neither RSA nor ECC.");
		}

	}

	/**
	 * Same encoding as setSignPrivKey, but it stores the key in the User Certificate section.
	 */
	public void setEncryptPrivKey(JKey priKey) throws Exception {
		CipherParameters privKey = Parser.conver2CipherParam(priKey);

		if (privKey instanceof RSAPrivateCrtKeyParameters) {
			RSAPrivateCrtKeyParameters privateKey = (RSAPrivateCrtKeyParameters) privKey;
			byte[] value = convertRSAPrivateKey(privateKey);

			JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY,	encryptKey);
			EncryptINI.setValue(session, proFile, USER_CERTIFICATE, "!Key",
					value, jkey);
		} else if (privKey instanceof ECPrivateKeyParameters) {
			ECPrivateKeyParameters privateKey = (ECPrivateKeyParameters) privKey;
			byte[] value = convertECCPrivateKey(privateKey);

			JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY,
					encryptKey);
			EncryptINI.setValue(session, proFile, USER_CERTIFICATE, "!Key",
					value, jkey);
		} else {
			throw new Exception(
					"the EncryptionPrivateKey parameter set to JPF is neither RSA nor ECC.");
		}

	}

	public X509Cert getEncryptCert() throws Exception {
		if (proFile == null) {
			throw new Exception("Jpf file has not been opened.");
		}
		JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, encryptKey);
		byte[] data = EncryptINI.getValue(session, proFile, USER_CERTIFICATE, "!Certificate", jkey);
		byte[] der_data = Base64.decode(Parser.convertBase64(data));
		return new X509Cert(X509CertificateStructure.getInstance(Parser
				.writeBytes2DERObj(der_data)));
	}

	public void setEncryptCert(X509Cert cert) throws Exception {
		X509CertificateStructure encryptCert = cert.getCertStructure();
		byte[] der_data = Parser.writeDERObj2Bytes(encryptCert.getDERObject());
		byte[] base64_data = Base64.encode(der_data);

		JKey jkey = Parser.convert2JKey(JKey.CKC_KEYTYPE_SYMMETRY, encryptKey);
		
		EncryptINI.setValue(session, proFile, USER_CERTIFICATE, "!Certificate", base64_data, jkey);
	}

	/**
	 * Encodes the key as a PKCS#1 RSAPrivateKey sequence, wraps its DER in an octet string inside
	 * a Key tagged as RSA, and returns the Base64 of that Key's DER.
	 */
	private byte[] convertRSAPrivateKey(RSAPrivateCrtKeyParameters privateKey)
			throws Exception {

		DEREncodableVector derV = new DEREncodableVector();
		// PKCS#1 version 0, followed by n, e, d, p, q, dP, dQ and qInv in the order
		// RSAPrivateKeyStructure reads them back.
		derV.add(new DERInteger(0));
		derV.add(new DERInteger(privateKey.getModulus()));
		derV.add(new DERInteger(privateKey.getPublicExponent()));
		derV.add(new DERInteger(privateKey.getExponent()));
		derV.add(new DERInteger(privateKey.getP()));
		derV.add(new DERInteger(privateKey.getQ()));
		derV.add(new DERInteger(privateKey.getDP()));
		derV.add(new DERInteger(privateKey.getDQ()));
		derV.add(new DERInteger(privateKey.getQInv()));

		DERSequence seq = new DERSequence(derV);
		byte[] data = Parser.writeDERObj2Bytes(seq);
		DEROctetString oct = new DEROctetString(data);
		Key key = new Key(new DERInteger(CAObjectIdentifiers.CKC_KEYTYPE_RSA_PRIVATEKEY), oct);

		byte[] k = Parser.writeDERObj2Bytes(key.getDERObject());
		return Base64.encode(k);

	}

	private byte[] convertECCPrivateKey(ECPrivateKeyParameters privateKey)
			throws Exception {
		// BigInteger.toByteArray is signed big-endian, so a top bit set adds a leading zero byte:
		// for d = 0x80 the stored bytes are 00 80.
		DEROctetString d = new DEROctetString(privateKey.getD().toByteArray());
		ECDomainParameters ecdp = privateKey.getParameters();
		// The curve, generator, order and cofactor are stored with d, so the whole domain travels
		// with the key.
		X9ECParameters x9Params = new X9ECParameters(ecdp.getCurve(), ecdp
				.getG(), ecdp.getN(), ecdp.getH());

		X9PrivateKeyInfo x9 = new X9PrivateKeyInfo(d, x9Params);

		byte[] data = Parser.writeDERObj2Bytes(x9.getDERObject());
		DEROctetString oct = new DEROctetString(data);
		Key key = new Key(new DERInteger(CAObjectIdentifiers.CKC_KEYTYPE_ECC_PRIVATEKEY), oct);

		byte[] k = Parser.writeDERObj2Bytes(key.getDERObject());
		return Base64.encode(k);

	}

	/**
	 * Decrypts the signing key and certificate, then packs them into a PKCS#12 structure.
	 */
	public Pfx getSignPfx(char[] password) throws Exception {
		Pfx signPfx = null;

		if (proFile == null) {
			throw new Exception("Jpf file has not been opened.");
		}

		JKey signKey = getSignPrivKey();
		X509Cert signCert = getSignCert();

		PKCS12Parser p12 = new PKCS12Parser();
		// With no password given, the PKCS#12 structure is protected with the same password that
		// opened the store.
		if (password == null)
			password = new String(pwd).toCharArray();
		signPfx = p12.generatePfx(signKey, signCert, password);

		return signPfx;
	}

	public Pfx getEncryptPfx(char[] password) throws Exception {
		Pfx enPfx = null;

		if (proFile == null) {
			throw new Exception("Jpf file has not been opened.");
		}

		JKey enKey = getEncryptPrivKey();
		X509Cert enCert = getEncryptCert();

		PKCS12Parser p12 = new PKCS12Parser();
		if (password == null) {
			password = new String(pwd).toCharArray();
		}
		enPfx = p12.generatePfx(enKey, enCert, password);

		return enPfx;
	}

}
