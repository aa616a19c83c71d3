package jit.asn1.x509;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERSequence;

/**
 * The extendedKeyUsage object.
 * <pre>
 *      extendedKeyUsage ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId
 * </pre>
 */
public class ExtendedKeyUsage
    implements DEREncodable
{
    Hashtable     usageTable = new Hashtable();
    ASN1Sequence  seq;

    public ExtendedKeyUsage(
        ASN1Sequence  seq)
    {
        this.seq = seq;

        Enumeration e = seq.getObjects();

        while (e.hasMoreElements())
        {
            Object  o = e.nextElement();

            this.usageTable.put(o, o);
        }
    }

    /**
     * usages holds the KeyPurposeIds, in the order they are written.
     */
    public ExtendedKeyUsage(
        Vector  usages)
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        Enumeration         e = usages.elements();

        while (e.hasMoreElements())
        {
            DERObject  o = (DERObject)e.nextElement();

            v.add(o);
            this.usageTable.put(o, o);
        }

        this.seq = new DERSequence(v);
    }

    public boolean hasKeyPurposeId(
        KeyPurposeId keyPurposeId)
    {
        return (usageTable.get(keyPurposeId) != null);
    }

    /**
     * the purpose identifiers, in the order they are written.
     */
    public Vector getKeyUsage()
    {
        Vector      usages = new Vector();
        Enumeration e = seq.getObjects();

        while (e.hasMoreElements())
        {
            usages.addElement(e.nextElement());
        }

        return usages;
    }

    public DERObject getDERObject()
    {
        return seq;
    }
}
