package jit.asn1.x509;

import jit.asn1.DERBitString;

/**
 * The key usage extension (RFC 5280, 4.2.1.3), a BIT STRING of nine named bits:
 * digitalSignature (0), nonRepudiation (1), keyEncipherment (2), dataEncipherment (3),
 * keyAgreement (4), keyCertSign (5), cRLSign (6), encipherOnly (7), decipherOnly (8).
 */
public class KeyUsage
    extends DERBitString
{
	/**
	 * usage holds the bits as they stand in the encoding: bits 0 to 7 in its low byte, bit 0
	 * as 0x80 (so 240 is the first four bits), and decipherOnly, bit 8, as 0x8000.
	 */
	public KeyUsage( int usage ) {
	    super( octets(usage), unusedBits(usage) );
	}

	public KeyUsage( DERBitString bits ) {
	    super( bits.getBytes(), bits.getPadBits() );
	}

	// the second octet is written only when one of its bits is set
	private static byte[] octets( int usage ) {
	    if ( (usage & 0xff00)!=0 )
	        return new byte[] { (byte)usage, (byte)(usage >> 8) };
	    if ( (usage & 0xff)!=0 )
	        return new byte[] { (byte)usage };
	    return new byte[0];
	}

	// DER leaves the zero bits after the last named bit set out of the encoding
	private static int unusedBits( int usage ) {
	    int last = (usage & 0xff00)!=0 ? (usage >> 8) & 0xff : usage & 0xff;
	    if ( last==0 )
	        return 0;
	    return Integer.numberOfTrailingZeros( last );
	}

	/**
	 * The nine bits in the order above, true where set; bits past the encoding's end are false.
	 */
	public boolean[] getKeyUsage() {
	    byte[] octets = getBytes();
	    boolean[] set = new boolean[9];
	    for ( int bit=0; bit<set.length && bit/8<octets.length; bit++ )
	        set[bit] = ((octets[bit/8] << (bit%8)) & 0x80)!=0;
	    return set;
	}
}
