/*
 * Pairs a type integer with the encoded private key bytes as a two-element ASN.1 SEQUENCE. The
 * constructor that takes a sequence reads the elements in the same order that getDERObject writes
 * them.
 */
package jit.util.jitca;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

public class Key implements DEREncodable {
	private DERInteger keyType; // 2 = RSA private key, 512 = ECC private key
	private ASN1OctetString key;

	public static Key getInstance(Object obj) {
		// A null argument returns null, and an existing Key is returned as is.
		if (obj == null || obj instanceof Key) {
			return (Key) obj;
		}

		if (obj instanceof ASN1Sequence) {
			return new Key((ASN1Sequence) obj);
		}

		throw new IllegalArgumentException("unknown object in factory "
				+ obj.getClass().getName());
	}

	public Key(DERInteger type, ASN1OctetString value) {
		keyType = type;
		key = value;
	}

	public Key(ASN1Sequence seq) {
		// Element 0 must be an INTEGER and element 1 an OCTET STRING; the casts throw
		// ClassCastException otherwise.
		keyType = (DERInteger) seq.getObjectAt(0);
		key = (ASN1OctetString) seq.getObjectAt(1);
	}

	public DERInteger getKeyType() {
		return keyType;
	}

	public ASN1OctetString getKey() {
		return key;
	}

	public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(keyType);
		v.add(key);

		return new DERSequence(v);
	}

}
