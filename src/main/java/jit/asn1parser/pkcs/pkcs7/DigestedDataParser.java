/*
 * Builds and checks PKCS#7 DigestedData structures, computing every digest through the Session
 * given at construction. Generation maps the digest OID to a JMechanism, digests the content
 * bytes, and packs version 0, the algorithm identifier, a ContentInfo that carries or omits the
 * content, and the digest. Verification repeats the same OID mapping, digests the content again
 * and compares the bytes. Two small helpers wrap a DigestedData in a ContentInfo and unwrap it.
 */
package jit.asn1parser.pkcs.pkcs7;

import jit.asn1.ASN1OctetString;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.DigestedData;
import jit.asn1.pkcs.pkcs7.EncryptedData;
import jit.asn1.pkcs.pkcs7.EnvelopedData;
import jit.asn1.pkcs.pkcs7.SignedAndEnvelopedData;
import jit.asn1.pkcs.pkcs7.SignedData;
import jit.asn1.x509.AlgorithmIdentifier;
import jit.asn1parser.Parser;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;

public class DigestedDataParser {
	/**
	 * Shared by all methods; every digest is computed by this session.
	 */
	private Session session = null;

	public DigestedDataParser(Session session) {
		this.session = session;
	}

	public DigestedData generateDigestedData(boolean withContent, byte[] data,
			DERObjectIdentifier digestAlg) throws Exception {
		// Plain bytes are treated as the PKCS#7 data content type.
		return this
				.generateDigestedData(withContent,
						PKCSObjectIdentifiers.data, data,
						digestAlg);
	}

	public DigestedData generateDigestedData(boolean withContent,
			DERObjectIdentifier contentType, byte[] data,
			DERObjectIdentifier digestAlg) throws Exception {
		DERInteger version = new DERInteger(0);
		// The algorithm identifier is written with no parameters.
		AlgorithmIdentifier alg = new AlgorithmIdentifier(digestAlg, null);

		DEROctetString oct = new DEROctetString(data);
		ContentInfo contentInfo = null;
		// When withContent is false, the ContentInfo keeps only its type, but the digest is still
		// taken over data, so a verifier must supply the content separately through the
		// two-argument verifyDigestedData.
		if (withContent) {
			// data travels as octets; a nested type is the object itself
			contentInfo = new ContentInfo(contentType, contentType.equals(PKCSObjectIdentifiers.data) ? oct
					: Parser.writeBytes2DERObj(data));
		} else {
			contentInfo = new ContentInfo(contentType, null);
		}
		JMechanism mechanism = null;
		// Only MD2, MD5 and SHA-1 are mapped; any other OID throws before any digest is taken. The
		// same chain appears in all four digesting methods, so a new algorithm must be added to
		// each of them.
		if (digestAlg.equals(PKCSObjectIdentifiers.md2)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD2);
		} else if (digestAlg.equals(PKCSObjectIdentifiers.md5)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD5);
		} else if (digestAlg.equals(PKCSObjectIdentifiers.sha1)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_SHA_1);
		} else {
			throw new Exception("not support digest algorithm:"
					+ digestAlg.getId());
		}

		// The digest covers the raw data bytes, not the DER encoding of the octet string wrapper.
		byte[] digest = session.digest(mechanism, data);
		DEROctetString digestOct = new DEROctetString(digest);

		return new DigestedData(version, alg, contentInfo, digestOct);
	}

	public DigestedData generateDigestedData(boolean withContent,
			DEREncodable contentObj,
			DERObjectIdentifier digestAlg) throws Exception {

		// The content type is chosen from the runtime class; any class not listed falls through to
		// data.
		DERObjectIdentifier contentType = null;
		if (contentObj instanceof SignedData) {
			contentType = PKCSObjectIdentifiers.signedData;
		} else if (contentObj instanceof EnvelopedData) {
			contentType = PKCSObjectIdentifiers.envelopedData;
		} else if (contentObj instanceof SignedAndEnvelopedData) {
			contentType = PKCSObjectIdentifiers.signedAndEnvelopedData;
		} else if (contentObj instanceof DigestedData) {
			contentType = PKCSObjectIdentifiers.digestedData;
		} else if (contentObj instanceof EncryptedData) {
			contentType = PKCSObjectIdentifiers.encryptedData;
		} else {
			contentType = PKCSObjectIdentifiers.data;
		}

		byte[] data = null;
		if (contentType.equals(PKCSObjectIdentifiers.data)) {
			// A data-typed object must be an ASN1OctetString, or this cast throws; its octets are
			// digested, as in the byte-array overload.
			data = ((ASN1OctetString) contentObj).getOctets();
		} else {
			// Nested PKCS#7 types are digested over their DER encoding.
			data = Parser.writeDERObj2Bytes(contentObj.getDERObject());
		}

		DERInteger version = new DERInteger(0);
		AlgorithmIdentifier alg = new AlgorithmIdentifier(digestAlg, null);

		ContentInfo contentInfo = null;
		if (withContent) {
			// The object itself is embedded, not its encoded bytes.
			contentInfo = new ContentInfo(contentType, contentObj);
		} else {
			contentInfo = new ContentInfo(contentType, null);
		}
		JMechanism mechanism = null;
		if (digestAlg.equals(PKCSObjectIdentifiers.md2)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD2);
		} else if (digestAlg.equals(PKCSObjectIdentifiers.md5)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD5);
		} else if (digestAlg.equals(PKCSObjectIdentifiers.sha1)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_SHA_1);
		} else {
			throw new Exception("not support digest algorithm:"
					+ digestAlg.getId());
		}

		byte[] digest = session.digest(mechanism, data);
		DEROctetString digestOct = new DEROctetString(digest);

		return new DigestedData(version, alg, contentInfo, digestOct);
	}

	public boolean verifyDigestedData(DigestedData data) throws Exception {
		data.getVersion().getValue().intValue();

		DERObjectIdentifier digestAlg = data.getDigestAlgorithm()
				.getObjectId();
		JMechanism mechanism = null;
		if (digestAlg.equals(PKCSObjectIdentifiers.md2)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD2);
		} else if (digestAlg.equals(PKCSObjectIdentifiers.md5)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD5);
		} else if (digestAlg.equals(PKCSObjectIdentifiers.sha1)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_SHA_1);
		} else {
			throw new Exception("not support digest algorithm:"
					+ digestAlg.getId());
		}

		byte[] digest = data.getDigest().getOctets();
		ContentInfo contentInfo = data.getContentInfo();
		byte[] d = null;
		// This mirrors generation: octets for data, the DER encoding otherwise, so a structure
		// generated here verifies against the same bytes. The content has to be embedded; for
		// detached structures, use the overload that takes the content.
		if (contentInfo.getContentType().equals(PKCSObjectIdentifiers.data))
			d = ((ASN1OctetString) contentInfo.getContent()).getOctets();
		else
			d = Parser.writeDERObj2Bytes(contentInfo.getContent()
					.getDERObject());

		byte[] myDigest = session.digest(mechanism, d);

		// A length mismatch, for example a 16-byte MD5 value against a 20-byte SHA-1 value, fails
		// before the byte loop runs.
		if (digest.length != myDigest.length)
			return false;
		for (int i = 0; i < digest.length; i++) {
			if (digest[i] != myDigest[i])
				return false;
		}
		return true;
	}

	public boolean verifyDigestedData(DigestedData data, byte[] content)
		throws Exception {
		data.getVersion().getValue().intValue();

		DERObjectIdentifier digestAlg = data.getDigestAlgorithm()
				.getObjectId();
		JMechanism mechanism = null;
		if (digestAlg.equals(PKCSObjectIdentifiers.md2)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD2);
		} else if (digestAlg.equals(PKCSObjectIdentifiers.md5)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_MD5);
		} else if (digestAlg.equals(PKCSObjectIdentifiers.sha1)) {
			mechanism = new JMechanism(Mechanism.JIT_CKM_SHA_1);
		} else {
			throw new Exception("not support digest algorithm:"
					+ digestAlg.getId());
		}

		byte[] digest = data.getDigest().getOctets();
		// The caller's bytes replace any embedded content. They must match what was digested, that
		// is, the octets for data or the DER encoding for nested types.
		byte[] myDigest = session.digest(mechanism, content);

		if (digest.length != myDigest.length)
			return false;
		for (int i = 0; i < digest.length; i++) {
			if (digest[i] != myDigest[i])
				return false;
		}
		return true;
	}

	public ContentInfo generateDigestedDataContent(DigestedData data) {
		// This is the outer wrapper that carries a DigestedData as PKCS#7 content.
		return new ContentInfo(PKCSObjectIdentifiers.digestedData, data);
	}

	public DigestedData getDigestedDataFromContent(ContentInfo contentInfo)
			throws Exception {
		// Rejects any other content type before parsing, so getInstance is given only content
		// labelled as digestedData.
		if (!(contentInfo.getContentType()
				.equals(PKCSObjectIdentifiers.digestedData))) {
			throw new Exception("the content type is not DigestedData.");
		}
		DigestedData digestedData = DigestedData.getInstance(contentInfo.getContent());
		return digestedData;
	}

}
