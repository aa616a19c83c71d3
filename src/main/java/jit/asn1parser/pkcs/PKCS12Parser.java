/*
 * Reads and writes PKCS#12 containers. A caller loads a Pfx from a DER file or an object, then
 * calls decrypt with the password, which checks the MAC, walks the authenticated safe's
 * ContentInfos, decrypts encrypted ones and fills priKey and certs for the getters. generatePfx
 * builds the reverse: a shrouded key bag and a certificate bag sharing one localKeyId, under a
 * fresh HMAC. Both MAC and cipher keys come from generator, and pbeEncode serves both directions.
 */
package jit.asn1parser.pkcs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1InputStream;
import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.DERNull;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERSequence;
import jit.asn1.DERSet;
import jit.asn1.pkcs.AuthenticatedSafe;
import jit.asn1.pkcs.CertBag;
import jit.asn1.pkcs.EncryptedData;
import jit.asn1.pkcs.MacData;
import jit.asn1.pkcs.PKCS12PBEParams;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.SafeBag;
import jit.asn1.pkcs.pkcs12.Pfx;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import jit.asn1.pkcs.pkcs8.PrivateKeyInfo;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.DigestInfo;
import jit.asn1.x9.X9PrivateKeyInfo;
import jit.asn1parser.Parser;
import jit.asn1parser.x509.X509Cert;
import jit.crypto.PBEParametersGenerator;
import jit.crypto.digests.SHA1Digest;
import jit.crypto.generators.PKCS12ParametersGenerator;
import jit.cryptolib.toolkit.Crypto;
import jit.jcrypto.JKey;

/**
 * PKCS#12 (PFX) files: reads the private key and certificates of a password-protected PFX and
 * writes one for a private key and its certificate.
 */
public class PKCS12Parser
{
	// pkcs-12PbeIds handled: .3 3-key 3DES (read and written), .6 40-bit RC2 (read), both CBC
	private static final String pkcs12PbeIds = PKCSObjectIdentifiers.pkcs_12 + ".1";

	/**
	 * Set only by load and cleared by reset; decrypt reads it without a null check, so load must
	 * come first.
	 */
	private Pfx pfx = null;
	/**
	 * Filled by decrypt; if the safe holds several shrouded key bags the last one read wins, and
	 * it stays null when there is none.
	 */
	private JKey priKey = null;
	/**
	 * Null until decrypt finishes; an empty array when no certificate bag was found.
	 */
	private X509Cert[] certs = null;
	private PKCS8Parser pkcs8Parser = new PKCS8Parser();

	/**
	 * The stream is closed in finally whether or not parsing succeeds; the file must hold a DER
	 * sequence, else the cast throws ClassCastException.
	 */
	public void load(String pfxFileName) throws Exception
	{
		FileInputStream fis = new FileInputStream(pfxFileName);
		try
		{
			load(new Pfx((ASN1Sequence) new ASN1InputStream(fis).readObject()));
		}
		finally
		{
			fis.close();
		}
	}

	public void load(Pfx pfx)
	{
		// Clearing first makes getPrivateKey and getCertificates return null until decrypt runs on
		// the new Pfx, instead of values from the previous one.
		reset();
		this.pfx = pfx;
	}

	public Pfx getPfx()
	{
		return pfx;
	}

	public void reset()
	{
		pfx = null;
		priKey = null;
		certs = null;
	}

	/**
	 * checks the MAC with the password, then reads the key and certificate bags
	 */
	public void decrypt(char[] password) throws Exception
	{
		// The auth safe must be a plain data ContentInfo; its octets are both the MAC input and
		// the AuthenticatedSafe parsed below.
		byte[] authSafe = ((ASN1OctetString) pfx.getAuthSafe().getContent()).getOctets();
		MacData macData = pfx.getMacData();
		// With no MacData nothing is checked here and decryption proceeds straight away.
		if (macData != null)
		{
			byte[] mac = generateMac(password, macData.getSalt(),
					macData.getIterationCount().intValue(), authSafe);
			if (!Crypto.isEqualArray(mac, macData.getMac().getDigest()))
				throw new Exception("PFX MAC verify failed, the password is wrong.");
		}
		ContentInfo[] infos = new AuthenticatedSafe(
				(ASN1Sequence) Parser.writeBytes2DERObj(authSafe)).getContentInfo();
		Vector certList = new Vector();
		for (int i = 0; i < infos.length; i++)
		{
			byte[] safe;
			// Data content is read as is; any other content type is treated as EncryptedData and
			// decrypted with the same password.
			if (infos[i].getContentType().equals(PKCSObjectIdentifiers.data))
			{
				safe = ((ASN1OctetString) infos[i].getContent()).getOctets();
			}
			else
			{
				EncryptedData ed = EncryptedData.getInstance(infos[i].getContent());
				safe = pbeEncode(false, ed.getEncryptionAlgorithm(), password,
						ed.getContent().getOctets());
			}
			ASN1Sequence bags = (ASN1Sequence) Parser.writeBytes2DERObj(safe);
			for (int j = 0; j < bags.size(); j++)
			{
				SafeBag bag = new SafeBag((ASN1Sequence) bags.getObjectAt(j));
				DERObjectIdentifier bagId = bag.getBagId();
				if (bagId.equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag))
				{
					EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(
							(ASN1Sequence) bag.getBagValue());
					// The decrypted PKCS#8 bytes are parsed and handed to toJKey, which picks RSA
					// or ECC by the structure's shape.
					priKey = toJKey((ASN1Sequence) Parser.writeBytes2DERObj(pbeEncode(false,
							epki.getEncryptionAlgorithm(), password, epki.getEncryptedData())));
				}
				else if (bagId.equals(PKCSObjectIdentifiers.certBag))
				{
					CertBag certBag = new CertBag((ASN1Sequence) bag.getBagValue());
					X509Cert cert = new X509Cert(
							Parser.oct2Seq((ASN1OctetString) certBag.getCertValue()));
					// the key's own certificate carries the localKeyId attribute and goes first
					if (hasLocalKeyId(bag.getBagAttributes()))
						certList.insertElementAt(cert, 0);
					else
						certList.addElement(cert);
				}
			}
		}
		certs = new X509Cert[certList.size()];
		certList.copyInto(certs);
	}

	public JKey getPrivateKey()
	{
		return priKey;
	}

	public X509Cert[] getCertificates()
	{
		return certs;
	}

	/**
	 * writes the key (PBE-SHA1-3DES) and the certificate, joined by their localKeyId, under an
	 * HMAC-SHA1 MAC
	 */
	public Pfx generatePfx(JKey priKey, X509Cert cert, char[] password) throws Exception
	{
		byte[] certData = Parser.writeDERObj2Bytes(cert.getCertStructure().getDERObject());
		ASN1EncodableVector attr = new ASN1EncodableVector();
		attr.add(PKCSObjectIdentifiers.pkcs_9_at_localKeyId);
		attr.add(new DERSet(new DEROctetString(Crypto.messageDigest(1, certData))));
		// One attribute set shared by both bags, so decrypt's hasLocalKeyId puts this certificate
		// first when the file is read back.
		DERSet attrs = new DERSet(new DERSequence(attr));

		// Fresh salt and iteration count for the key encryption; the OID suffix .3 selects the
		// 192-bit branch in pbeEncode.
		AlgorithmIdentifier alg = new AlgorithmIdentifier(
				new DERObjectIdentifier(pkcs12PbeIds + ".3"),
				new PKCS12PBEParams(Crypto.generateSalt(), Crypto.generateIterations()));
		byte[] pki = Parser.writeDERObj2Bytes(pkcs8Parser.generatePriKeyInfo(priKey).getDERObject());
		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(alg,
				pbeEncode(true, alg, password, pki));
		SafeBag keyBag = new SafeBag(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag,
				epki.getDERObject(), attrs);
		SafeBag certBag = new SafeBag(PKCSObjectIdentifiers.certBag, new CertBag(
				PKCSObjectIdentifiers.x509certType, new DEROctetString(certData)).getDERObject(), attrs);

		// Both safes are plain data, so decrypt takes the unencrypted branch for each; only the
		// key inside its bag is encrypted.
		ContentInfo[] infos = {
				new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(
						Parser.writeDERObj2Bytes(new DERSequence(keyBag)))),
				new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(
						Parser.writeDERObj2Bytes(new DERSequence(certBag)))) };
		byte[] authSafe = Parser.writeDERObj2Bytes(new AuthenticatedSafe(infos).getDERObject());

		// The MAC gets its own salt and iteration count, independent of those used for the key.
		byte[] salt = Crypto.generateSalt();
		int iterations = Crypto.generateIterations();
		DigestInfo mac = new DigestInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1,
				new DERNull()), generateMac(password, salt, iterations, authSafe));
		return new Pfx(new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(authSafe)),
				new MacData(mac, salt, iterations));
	}

	public void generatePfxFile(JKey priKey, X509Cert cert, char[] password, String pfxFileName)
			throws Exception
	{
		// The whole Pfx is built in memory before the file is opened, so a failing build leaves no
		// file behind.
		byte[] data = Parser.writeDERObj2Bytes(generatePfx(priKey, cert, password).getDERObject());
		FileOutputStream fos = new FileOutputStream(pfxFileName);
		fos.write(data);
		fos.close();
	}

	/**
	 * The password goes through PKCS12PasswordToBytes before init, and SHA-1 drives every
	 * derivation, for cipher keys, IVs and MAC keys alike.
	 */
	static PKCS12ParametersGenerator generator(char[] password, byte[] salt,
			int iterations)
	{
		PKCS12ParametersGenerator gen = new PKCS12ParametersGenerator(new SHA1Digest());
		gen.init(PBEParametersGenerator.PKCS12PasswordToBytes(password), salt, iterations);
		return gen;
	}

	private static byte[] generateMac(char[] password, byte[] salt, int iterations, byte[] data)
			throws Exception
	{
		// A 160-bit MAC key is derived from password, salt and iterations, then
		// Crypto.generateHMAC computes the MAC over data.
		return Crypto.generateHMAC(4,
				generator(password, salt, iterations).generateDerivedMacParameters(160), data);
	}

	/**
	 * One routine for both directions: isEncrypt decides, and the same derived key and IV are used
	 * either way, so what generatePfx encrypts decrypt can reverse.
	 */
	private static byte[] pbeEncode(boolean isEncrypt, AlgorithmIdentifier alg, char[] password,
			byte[] data) throws Exception
	{
		String id = alg.getObjectId().getId();
		int eng, keySize;
		// Only the two PBE OIDs listed beside pkcs12PbeIds are mapped; any other throws before the
		// parameters are read.
		if (id.equals(pkcs12PbeIds + ".3"))
		{
			eng = 9;
			keySize = 192;
		}
		else if (id.equals(pkcs12PbeIds + ".6"))
		{
			eng = 11;
			keySize = 40;
		}
		else
			throw new Exception("not support PKCS#12 PBE algorithm:" + id);
		PKCS12PBEParams params = PKCS12PBEParams.getInstance(alg.getParameters());
		// Key size comes from the branch above and the IV is always 64 bits; the salt is the value
		// PKCS12PBEParams returns from getIV.
		return Crypto.cipherEncode(eng, isEncrypt,
				generator(password, params.getIV(), params.getIterations().intValue())
						.generateDerivedParameters(keySize, 64), data);
	}

	/**
	 * RSA keys come as PrivateKeyInfo, ECC keys as the library's X9PrivateKeyInfo
	 */
	private JKey toJKey(ASN1Sequence seq) throws Exception
	{
		// In a PrivateKeyInfo element 1 is the algorithm identifier sequence, so any such
		// structure goes the RSA way; anything else is read as X9PrivateKeyInfo.
		if (seq.getObjectAt(1) instanceof ASN1Sequence)
			return Parser.convert2JKey(JKey.CKC_KEYTYPE_RSA_PRIVATEKEY, pkcs8Parser.getRSAPriKey(new PrivateKeyInfo(seq)));
		return Parser.convert2JKey(JKey.CKC_KEYTYPE_ECC_PRIVATEKEY, new X9PrivateKeyInfo(seq).getPrivateKey());
	}

	private static boolean hasLocalKeyId(ASN1Set attrs)
	{
		// A null set yields false; each attribute's first element, its type OID, is compared.
		for (int i = 0; attrs != null && i < attrs.size(); i++)
		{
			ASN1Sequence attr = (ASN1Sequence) attrs.getObjectAt(i);
			if (attr.getObjectAt(0).equals(PKCSObjectIdentifiers.pkcs_9_at_localKeyId))
				return true;
		}
		return false;
	}
}
