package jit.asn1.x509;

import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERIA5String;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERString;
import jit.asn1.DERTaggedObject;

/**
 * The GeneralName object.
 * <pre>
 * GeneralName ::= CHOICE {
 *      otherName                       [0]     OtherName,
 *      rfc822Name                      [1]     IA5String,
 *      dNSName                         [2]     IA5String,
 *      x400Address                     [3]     ORAddress,
 *      directoryName                   [4]     Name,
 *      ediPartyName                    [5]     EDIPartyName,
 *      uniformResourceIdentifier       [6]     IA5String,
 *      iPAddress                       [7]     OCTET STRING,
 *      registeredID                    [8]     OBJECT IDENTIFIER}
 * </pre>
 */
public class GeneralName
    implements DEREncodable
{
    DEREncodable    obj;
    int             tag;

    public GeneralName(
        X509Name  directoryName)
    {
        this.obj = directoryName;
        this.tag = 4;
    }

    /**
     * the name in the form its tag calls for; only a directoryName [4] is tagged explicitly.
     */
    public GeneralName(
        DERObject name, int tag)
    {
        this.obj = name;
        this.tag = tag;
    }

    public static GeneralName getInstance(
        Object obj)
    {
        if (obj == null || obj instanceof GeneralName)
        {
            return (GeneralName)obj;
        }

        if (obj instanceof ASN1TaggedObject)
        {
            ASN1TaggedObject    tagObj = (ASN1TaggedObject)obj;
            int                 tag = tagObj.getTagNo();

            switch (tag)
            {
            case 0:
            case 4:
            case 5:
                return new GeneralName(tagObj.getObject(), tag);
            case 1:
            case 2:
            case 6:
                return new GeneralName(DERIA5String.getInstance(tagObj, false), tag);
            case 3:
                throw new IllegalArgumentException("unknown tag: " + tag);
            case 7:
                return new GeneralName(ASN1OctetString.getInstance(tagObj, false), tag);
            case 8:
                return new GeneralName(DERObjectIdentifier.getInstance(tagObj, false), tag);
            }
        }

        throw new IllegalArgumentException("unknown object in getInstance");
    }

    public static GeneralName getInstance(
        ASN1TaggedObject tagObj,
        boolean          explicit)
    {
        return GeneralName.getInstance(ASN1TaggedObject.getInstance(tagObj, explicit));
    }

    public int getTagNo()
    {
        return tag;
    }

    public DEREncodable getName()
    {
        return obj;
    }

    /**
     * the name as text: a directoryName in X509Name's string form, a string name as it is, any
     * other name as its DER object's string.
     */
    public String getStringName()
    {
        if (tag == 4)
        {
            return X509Name.getInstance(obj).toString();
        }
        if (obj instanceof DERString)
        {
            return ((DERString)obj).getString();
        }
        return obj.getDERObject().toString();
    }

    public DERObject getDERObject()
    {
        if (tag == 4)       // directoryName is explicitly tagged as it is a CHOICE
        {
            return new DERTaggedObject(true, tag, obj);
        }
        else
        {
            return new DERTaggedObject(false, tag, obj);
        }
    }
}
