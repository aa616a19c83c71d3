package jit.asn1.x509;

import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;

/**
 * <pre>
 * GeneralNames ::= SEQUENCE SIZE {1..MAX} OF GeneralName
 * </pre>
 */
public class GeneralNames
    implements DEREncodable
{
    ASN1Sequence            seq;

    public static GeneralNames getInstance(
        Object  obj)
    {
        if (obj == null || obj instanceof GeneralNames)
        {
            return (GeneralNames)obj;
        }

        if (obj instanceof ASN1Sequence)
        {
            return new GeneralNames((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public static GeneralNames getInstance(
        ASN1TaggedObject obj,
        boolean          explicit)
    {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public GeneralNames(
        ASN1Sequence  seq)
    {
        this.seq = seq;
    }

    /**
     * the string names of the names held, in order, separated by "; ".
     */
    public String getStringName()
    {
        StringBuffer    buf = new StringBuffer();

        for (int i = 0; i != seq.size(); i++)
        {
            if (i != 0)
            {
                buf.append("; ");
            }
            buf.append(GeneralName.getInstance(seq.getObjectAt(i)).getStringName());
        }

        return buf.toString();
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
