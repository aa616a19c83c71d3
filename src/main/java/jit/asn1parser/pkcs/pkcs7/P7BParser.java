/*
 * Reads and writes certificate bundles in a PKCS #7 SignedData that carries only certificates.
 * Parsing accepts a ContentInfo, a file name or a stream, reduces the latter two to a ContentInfo,
 * and turns each entry of the SignedData certificate set into an X509Cert. Generation places the
 * given certificates in a SignedData with no signers, and generateP7bFile writes the result
 * DER-encoded to a file.
 */
package jit.asn1parser.pkcs.pkcs7;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1InputStream;
import jit.asn1.ASN1Set;
import jit.asn1.DERInteger;
import jit.asn1.DEROutputStream;
import jit.asn1.DERSet;
import jit.asn1.pkcs.PKCSObjectIdentifiers;
import jit.asn1.pkcs.pkcs7.ContentInfo;
import jit.asn1.pkcs.pkcs7.SignedData;
import jit.asn1.x509.X509CertificateStructure;
import jit.asn1parser.x509.X509Cert;

public class P7BParser {

	/**
	 * data of p7b maybe:DER
	 * @param contentInfo
	 */
	public X509Cert[] parseP7b(ContentInfo contentInfo) throws Exception {
		// Only signedData content is accepted; any other type throws with its OID in the message.
		if (!contentInfo.getContentType().equals(PKCSObjectIdentifiers.signedData)) {
			throw new Exception("not support p7b file typ, contentType:"
					+ contentInfo.getContentType().getId());
		}

		SignedData signedData = SignedData.getInstance(contentInfo.getContent());

		// ----get content of P7B file：X509Cert[]
		ASN1Set certSet = signedData.getCertificates();
		Enumeration objects = certSet.getObjects();
		Vector v = new Vector();
		X509Cert cert = null;
		// Keeps the certificates in the order they appear in the set.
		while (objects.hasMoreElements()) {
			X509CertificateStructure certStruc = X509CertificateStructure.getInstance(objects
					.nextElement());
			cert = new X509Cert(certStruc);
			v.add(cert);
		}

		X509Cert[] certs = new X509Cert[v.size()];
		v.toArray(certs);
		return certs;
	}

	public X509Cert[] parseP7b(String fileName) throws Exception {

		// ---- init ASN1
		FileInputStream fin = new FileInputStream(fileName);
		ContentInfo contentInfo;
		try {
			ASN1InputStream ais = new ASN1InputStream(fin);

			// Only the first ASN.1 object in the file is read.
			contentInfo = ContentInfo.getInstance(ais.readObject());

			ais.close();
		} finally {
			fin.close();
		}

		return parseP7b(contentInfo);
	}

	public X509Cert[] parseP7b(InputStream ins) throws Exception {

		ASN1InputStream ais = new ASN1InputStream(ins);

		ContentInfo contentInfo = ContentInfo.getInstance(ais.readObject());

		// Closes the caller's stream as well as the ASN.1 wrapper, so the stream cannot be reused
		// after parsing.
		ins.close();
		ais.close();
		return parseP7b(contentInfo);
	}

	public ContentInfo generateP7b(X509Cert[] certs) throws Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();

		for (int i = 0; i < certs.length; i++) {
			X509CertificateStructure certStruc = certs[i].getCertStructure();
			v.add(certStruc);
		}

		DERSet certSet = new DERSet(v);
		DERSet algs = new DERSet();
		DERSet signerInfos = new DERSet();
		// The inner content is of type data with no content, and the SignedData has version 1,
		// empty digest algorithm and signer sets, and no CRLs.
		ContentInfo ci = new ContentInfo(PKCSObjectIdentifiers.data, null);
		SignedData signedData = new SignedData(new DERInteger(1), algs, ci, certSet, null,
				signerInfos);
		ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, signedData);

		return contentInfo;
	}

	public void generateP7bFile(X509Cert[] certs, String fileName) throws Exception {

		ContentInfo contentInfo = generateP7b(certs);

		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			DEROutputStream dos = new DEROutputStream(fos);
			// The message is written in DER encoding.
			dos.writeObject(contentInfo.getDERObject());
			dos.close();
		} finally {
			fos.close();
		}
	}
}
