/*
 * Wraps an EC field element and encodes its value as a DER octet string. Decoding is supported
 * only for prime fields, where the octets are read as an unsigned integer modulo q.
 */
package jit.asn1.x9;

import jit.asn1.ASN1OctetString;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DEROctetString;
import java.math.BigInteger;
import jit.math.ec.ECFieldElement;

public class X9FieldElement
    implements DEREncodable
{
    private ECFieldElement f;

    public X9FieldElement(
        ECFieldElement f)
    {
        this.f = f;
    }

    public X9FieldElement(
        boolean fP,
        BigInteger q,
        ASN1OctetString s)
    {
        if (fP == true)
        {
            this.f = new ECFieldElement.Fp(q, new BigInteger(1, s.getOctets()));
        }
        else
        {
            throw new RuntimeException("not implemented");
        }
    }

    public ECFieldElement getValue()
    {
        return f;
    }

    /**
        ASN.1 class FieldElement ::= OCTET STRING
     */
    public DERObject getDERObject()
    {
        BigInteger tb = this.f.toBigInteger();
        byte[] tmp = tb.toByteArray();
        // drop the leading sign byte when the bit length is a whole number of bytes
        int l = 0;
        // Example: 0x80 has bit length 8, so toByteArray gives 00 80 and 80 is kept; 0x100 has bit
        // length 9 and stays 01 00; zero has bit length 0 and encodes as an empty string.
        if (tb.bitLength() == (tb.bitLength() / 8) * 8)
        {
        	l = 1;
        }
        byte[] data = new byte[tmp.length - l];
        System.arraycopy(tmp, l, data, 0, data.length);
        tb = null;
        return new DEROctetString(data);
    }
}
