/*
 * Converts between DER bytes, ASN.1 objects and key parameter objects, and also holds small byte
 * helpers for Base64 text and fixed-width decimal length fields. All methods are static and share
 * no state. writeDERObj2Bytes and writeBytes2DERObj are the basic encode and decode steps that
 * most other methods build on. convert2JKey and conver2CipherParam are paired: for each of the
 * five key types, the bytes one writes are the layout the other reads back.
 */
package jit.asn1parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jit.asn1.ASN1InputStream;
import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DEROutputStream;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.RSAPrivateKeyStructure;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1.x509.RSAPublicKeyStructure;
import jit.asn1.x509.SubjectPublicKeyInfo;
import jit.asn1.x9.X9ECParameters;
import jit.asn1.x9.X9PrivateKeyInfo;
import jit.crypto.CipherParameters;
import jit.crypto.params.ECDomainParameters;
import jit.crypto.params.ECPrivateKeyParameters;
import jit.crypto.params.ECPublicKeyParameters;
import jit.crypto.params.KeyParameter;
import jit.crypto.params.RSAKeyParameters;
import jit.crypto.params.RSAPrivateCrtKeyParameters;
import jit.jcrypto.JKey;
import jit.math.ec.ECPoint;

public class Parser {

	/**
	 * Decodes the octet string's contents as one ASN.1 object. It fails with a ClassCastException
	 * if that object is not a sequence.
	 */
	public static ASN1Sequence oct2Seq(ASN1OctetString oct) throws Exception {
		byte[] b = oct.getOctets();
		ByteArrayInputStream bis = new ByteArrayInputStream(b);
		ASN1InputStream ais = new ASN1InputStream(bis);
		// Only the first object in the bytes is read, and anything after it is ignored here.
		return (ASN1Sequence) ais.readObject();
	}

	/**
	 * Serializes through a DEROutputStream into memory, so the result is the DER encoding of the
	 * whole object.
	 */
	public static byte[] writeDERObj2Bytes(DERObject obj) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEROutputStream dos = new DEROutputStream(bos);
		dos.writeObject(obj);
		return bos.toByteArray();
	}

	/**
	 * Inverse of writeDERObj2Bytes. It parses the first ASN.1 object found in the bytes, and the
	 * caller casts it to the expected type.
	 */
	public static DERObject writeBytes2DERObj(byte[] data) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ASN1InputStream dis = new ASN1InputStream(bis);
		return dis.readObject();
	}

	/**
	 * 去掉Base64数据中的换行符(LF和CR)
	 */
	public static byte[] convertBase64(byte[] data) {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte tmp;
		// The loop keeps reading until read() returns the end-of-stream value -1.
		while ((tmp = (byte) bis.read()) != -1) {
			// Only LF and CR are dropped, so spaces, tabs and other characters pass through
			// unchanged.
			if (tmp != 0x0A && tmp != 0x0D) {
				bos.write(tmp);
			}
		}
		return bos.toByteArray();

	}

	/**
	 * 跳过开头的填充字节后，把剩余的十进制数字文本解析为整数
	 */
	public static int getLength(byte[] num, byte skipByte) throws Exception {
		int i = 0;
		int len = num.length;
		// Leading skip bytes are dropped but the last byte is kept, so "00042" with skip byte '0'
		// gives 42 and "000" gives 0 (what writeLength writes for 0). An empty input throws.
		for (i = 0; i < len - 1 && num[i] == skipByte; i++)
			;
		if (i == len)
			throw new Exception("Convert Number Failed");
		int length = 0;
		byte[] numLen = new byte[len - i];
		System.arraycopy(num, i, numLen, 0, len - i);
		try {
			// The digits are turned into a String with the platform charset. Non-digit text, or a
			// value outside the int range, makes parseInt fail, and that is rethrown under the
			// same message as the empty case.
			length = Integer.parseInt(new String(numLen));
		} catch (Exception e) {
			throw new Exception("Convert Number Failed");
		}
		return length;

	}

	/**
	 * 把数字写成十进制文本，并在左侧用填充字节补足到指定长度
	 */
	public static byte[] writeLength(int number, int byteslen, byte fill) {
		// Example: writeLength(42, 5, '0') fills the first three bytes with '0' and then copies
		// "42", giving "00042". A negative number keeps its '-' after the fill. If the number has
		// more digits than byteslen, the loop does nothing and arraycopy throws because res is too
		// short.
		byte[] res = new byte[byteslen];
		byte[] val = new Integer(number).toString().getBytes();
		int i;
		for (i = 0; i < byteslen - val.length; i++) {
			res[i] = fill;
		}
		System.arraycopy(val, 0, res, i, val.length);
		return res;
	}

	/**
	 * Wraps raw bytes in a DER OCTET STRING. DERDecode reverses it.
	 */
	public static byte[] DEREncode(byte[] data) throws Exception {
		DEROctetString derO = new DEROctetString(data);
		return writeDERObj2Bytes(derO);
	}

	public static byte[] DERDecode(byte[] data) throws Exception {
		// Fails with a ClassCastException unless the first decoded object is an octet string.
		ASN1OctetString octet = (ASN1OctetString) writeBytes2DERObj(data);
		return octet.getOctets();
	}

	/**
	 * 根据密钥类型把JKey转换成对应的CipherParameters
	 * 
	 * @param jKey
	 *            要转换的密钥
	 * @throws Exception
	 *             不支持的密钥类型
	 */
	public static CipherParameters conver2CipherParam(JKey jKey)
			throws Exception {
		int keyType = jKey.getKeyType();
		byte[] key = jKey.getKey();
		switch (keyType) {
		case JKey.CKC_KEYTYPE_RSA_PUBLICKEY: {
			// The RSA public key must be a DER SubjectPublicKeyInfo whose key bits hold the
			// modulus and exponent sequence, as convert2JKey writes it.
			ASN1Sequence pubKeySeq = (ASN1Sequence) writeBytes2DERObj(key);
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(pubKeySeq);
			ASN1Sequence seq = (ASN1Sequence) spki.getPublicKey();
			RSAPublicKeyStructure keyStruc = new RSAPublicKeyStructure(seq);
			// false marks these parameters as a public key.
			return new RSAKeyParameters(false, keyStruc.getModulus(),
					keyStruc.getPublicExponent());
		}
		case JKey.CKC_KEYTYPE_RSA_PRIVATEKEY: {
			ASN1Sequence prvKeySeq = (ASN1Sequence) writeBytes2DERObj(key);
			// The private key is the RSAPrivateKey sequence without any outer wrapper, and all
			// eight CRT values are carried over.
			RSAPrivateKeyStructure stru = new RSAPrivateKeyStructure(prvKeySeq);
			RSAPrivateCrtKeyParameters prvKey = new RSAPrivateCrtKeyParameters(
					stru.getModulus(), stru.getPublicExponent(), stru
							.getPrivateExponent(), stru.getPrime1(), stru
							.getPrime2(), stru.getExponent1(), stru
							.getExponent2(), stru.getCoefficient());
			return prvKey;
		}
		case JKey.CKC_KEYTYPE_SYMMETRY: {
			// Symmetric keys are stored as raw bytes with no ASN.1 wrapping.
			return new KeyParameter(key);
		}
		// The ECC public key is two nested SubjectPublicKeyInfo structures, matching what
		// convert2JKey writes. The outer key bits hold a complete inner
		// SubjectPublicKeyInfo. The curve parameters and the point come only from that inner one.
		case JKey.CKC_KEYTYPE_ECC_PUBLICKEY:{
			ASN1Sequence eccPubKeySeq = (ASN1Sequence)writeBytes2DERObj(key);
			SubjectPublicKeyInfo eccSpki = new SubjectPublicKeyInfo(eccPubKeySeq);
			SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(eccSpki.getPublicKey());
			eccPubKeySeq = (ASN1Sequence)spki.getAlgorithmId().getParameters();
			X9ECParameters x9params = new X9ECParameters(eccPubKeySeq);
			byte[] pointData = spki.getPublicKeyData().getBytes();
			ECPoint point = x9params.getCurve().decodePoint(pointData);
			ECDomainParameters ecdp = new ECDomainParameters(x9params.getCurve(),x9params.getG(),x9params.getN(),x9params.getH());
			return new ECPublicKeyParameters(point,ecdp);
		}
		case JKey.CKC_KEYTYPE_ECC_PRIVATEKEY:{
			ASN1Sequence eccPrvKeySeq = (ASN1Sequence)writeBytes2DERObj(key);
			// The private key bytes are an X9PrivateKeyInfo. It builds the private key parameters
			// itself from the stored value and curve.
			X9PrivateKeyInfo x9Pki = new X9PrivateKeyInfo(eccPrvKeySeq);
			return x9Pki.getPrivateKey();
		}
		default:
			throw new Exception("not support KeyType:" + keyType
					+ " int JSoftLib.");
		}
	}

	/**
	 * 把CipherParameters按指定的密钥类型编码成JKey
	 * 
	 * @param keyType
	 *            密钥类型
	 * @param cipherParam
	 *            要编码的密钥参数
	 * @throws Exception
	 *             参数类型与密钥类型不符，或不支持的密钥类型
	 */
	public static JKey convert2JKey(int keyType, CipherParameters cipherParam)
			throws Exception {
		byte[] data = null;
		switch (keyType) {
		case JKey.CKC_KEYTYPE_RSA_PUBLICKEY:
			if (!(cipherParam instanceof RSAKeyParameters)) {
				throw new Exception(
						"the CipherParameter can not be convered to CKC_KEYTYPE_RSA_PUBLICKEY type.");
			}
			RSAKeyParameters pubKey = (RSAKeyParameters) cipherParam;
			// The algorithm identifier carries rsaEncryption with null parameters.
			AlgorithmIdentifier rsaPubAlg = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.rsaEncryption, null);
			RSAPublicKeyStructure keyStruc = new RSAPublicKeyStructure(
					pubKey.getModulus(), pubKey.getExponent());
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(rsaPubAlg,
					keyStruc);
			// The result is the DER SubjectPublicKeyInfo that the RSA public case of
			// conver2CipherParam parses.
			data = writeDERObj2Bytes(spki.getDERObject());
			break;

		case JKey.CKC_KEYTYPE_RSA_PRIVATEKEY:
			if (!(cipherParam instanceof RSAPrivateCrtKeyParameters)) {
				throw new Exception(
						"the CipherParameter can not be convered to CKC_KEYTYPE_RSA_PRIVATEKEY type.");
			}
			RSAPrivateCrtKeyParameters prvKey = (RSAPrivateCrtKeyParameters) cipherParam;
			RSAPrivateKeyStructure stru = new RSAPrivateKeyStructure(prvKey
					.getModulus(), prvKey.getPublicExponent(), prvKey
					.getExponent(), prvKey.getP(), prvKey.getQ(), prvKey
					.getDP(), prvKey.getDQ(), prvKey.getQInv());
			// The DER RSAPrivateKey sequence is written without an outer wrapper, matching how the
			// RSA private case of conver2CipherParam reads it.
			data = writeDERObj2Bytes(stru.getDERObject());
			break;
		case JKey.CKC_KEYTYPE_SYMMETRY:
			if (cipherParam instanceof KeyParameter) {
				KeyParameter key = (KeyParameter) cipherParam;
				// The key bytes go into the JKey exactly as the KeyParameter returns them.
				data = key.getKey();
			} else {
				throw new Exception(
						"the CipherParameter can not be conveted to CKC_KEYTYPE_SYMMETRY type.");
			}
			break;
			
		case JKey.CKC_KEYTYPE_ECC_PUBLICKEY:{
			if (!(cipherParam instanceof ECPublicKeyParameters)) {
				throw new Exception(
						"the CipherParameter can not be convered to CKC_KEYTYPE_ECC_PUBLIC_KEY type.");
			}
			ECPublicKeyParameters ecPubKey = (ECPublicKeyParameters) cipherParam;

	        ECDomainParameters ecdp = ecPubKey.getParameters();
			// The curve, generator, order and cofactor are copied into X9 parameters. They are
			// placed only in the inner structure's algorithm identifier.
			X9ECParameters x9params = new X9ECParameters(ecdp.getCurve(),ecdp.getG(),ecdp.getN(),ecdp.getH());
			AlgorithmIdentifier eccAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.ecEncryption,x9params);
			// The inner key bits are the point's encoded form, which conver2CipherParam decodes
			// with the same curve.
			SubjectPublicKeyInfo eccSpki = new SubjectPublicKeyInfo(eccAlg,ecPubKey.getQ().getEncoded());
			AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.ecEncryption,null);
			// Outer structure: it carries no parameters and wraps the inner one as its key bits,
			// the layout the ECC public key case of conver2CipherParam expects.
			eccSpki = new SubjectPublicKeyInfo(alg,eccSpki);
			data = writeDERObj2Bytes(eccSpki.getDERObject());
			break;
		}

		case JKey.CKC_KEYTYPE_ECC_PRIVATEKEY:{
			if (!(cipherParam instanceof ECPrivateKeyParameters)) {
				throw new Exception(
						"the CipherParameter can not be convered to CKC_KEYTYPE_ECC_PRIVATE_KEY type.");
			}
			ECPrivateKeyParameters ecPriKey = (ECPrivateKeyParameters)cipherParam;
			// toByteArray gives the two's-complement form of the private value, so it may start
			// with a 0x00 byte when the top bit is set.
			DEROctetString d = new DEROctetString(ecPriKey.getD().toByteArray());
			ECDomainParameters prvEcdp = ecPriKey.getParameters();
			X9ECParameters x9Params = new X9ECParameters(prvEcdp.getCurve(),prvEcdp.getG(),prvEcdp.getN(),prvEcdp.getH());
			X9PrivateKeyInfo eccPrvKeyInfo = new X9PrivateKeyInfo(d,x9Params);
			data = writeDERObj2Bytes(eccPrvKeyInfo.getDERObject());
			break;
		}
		default:
			throw new Exception("not support KeyType:" + keyType + " in " + "JSoftLib.");

		}
		// Every supported type reaches this line with data set. Unsupported or mismatched input
		// has already thrown.
		return new JKey(keyType,data);
	}

	/**
	 * 从DER编码的ContentInfo中读取内容类型的OID
	 * 
	 * @param contentInfo
	 *            byte[] 表示ASN1的byte[]
	 * @throws Exception
	 */
	public static DERObjectIdentifier getOIDFromContentInfo(byte[] contentInfo)
			throws Exception {
		// getInstance is given the first decoded object. The content type OID is then read from
		// that ContentInfo.
		ContentInfo content = ContentInfo.getInstance(writeBytes2DERObj(contentInfo));
		return content.getContentType();
	}
	
	/**
	 * 将一行的Base64数据转换成 一段一段的数据，并且以换行符隔开来
	 */
	public static byte[] singleLine2MultiLine(byte[] base64Data)
			throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A CRLF is written before every 64th byte except the first, so no break is added at the
		// end. Example: 130 bytes become 64 bytes, CRLF, 64 bytes, CRLF, then 2 bytes.
		// convertBase64 removes these breaks again.
		for (int i = 0; i < base64Data.length; i++) {
			if (i != 0 && i % 64 == 0) {
				bos.write("\r\n".getBytes());
			}
			bos.write(base64Data[i]);
		}
		return bos.toByteArray();
	}

	/**
	 * 筛选掉Base64中的字符'>' 
	 */
	public static byte[] filter(byte[] data) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i++) {
			// Every '>' byte is dropped, wherever it appears, and all other bytes keep their
			// order.
			if (data[i] != '>') {
				bos.write(data[i]);
			}
		}
		return bos.toByteArray();
	}
	

	
}
