package jit.asn1.x509;

import java.util.Enumeration;

import jit.asn1.ASN1Encodable;
import jit.asn1.ASN1EncodableVector;
import jit.asn1.ASN1Sequence;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DERSequence;

/**
 * The AuthorityInformationAccess object, holding one access description.
 * <pre>
 * id-pe-authorityInfoAccess OBJECT IDENTIFIER ::= { id-pe 1 }
 *
 * AuthorityInfoAccessSyntax  ::=
 *      SEQUENCE SIZE (1..MAX) OF AccessDescription
 * AccessDescription  ::=  SEQUENCE {
 *       accessMethod          OBJECT IDENTIFIER,
 *       accessLocation        GeneralName  }
 *
 * id-ad OBJECT IDENTIFIER ::= { id-pkix 48 }
 * id-ad-caIssuers OBJECT IDENTIFIER ::= { id-ad 2 }
 * id-ad-ocsp OBJECT IDENTIFIER ::= { id-ad 1 }
 * </pre>
 */
public class AuthorityInformationAccess
    extends ASN1Encodable
{
    public static final DERObjectIdentifier ID_CA_ISSUERS = new DERObjectIdentifier("1.3.6.1.5.5.7.48.2");

    DERObjectIdentifier accessMethod = null;
    GeneralName         accessLocation = null;

    /**
     * of several access descriptions the last one is kept.
     */
    public AuthorityInformationAccess(
        ASN1Sequence   seq)
    {
        Enumeration     e = seq.getObjects();

        while (e.hasMoreElements())
        {
            ASN1Sequence    vec = (ASN1Sequence)e.nextElement();

            if (vec.size() != 2)
            {
                throw new IllegalArgumentException("wrong number of elements in inner sequence");
            }

            accessMethod = (DERObjectIdentifier)vec.getObjectAt(0);
            accessLocation = GeneralName.getInstance(vec.getObjectAt(1));
        }
    }

    /**
     * create an AuthorityInformationAccess with the oid and location provided.
     */
    public AuthorityInformationAccess(
        DERObjectIdentifier oid,
        GeneralName location)
    {
        accessMethod = oid;
        accessLocation = location;
    }

    public DERObjectIdentifier getAccessMethod()
    {
        return accessMethod;
    }

    public GeneralName getAccessLocation()
    {
        return accessLocation;
    }

    public DERObject toASN1Object()
    {
        ASN1EncodableVector accessDescription  = new ASN1EncodableVector();

        accessDescription.add(accessMethod);
        accessDescription.add(accessLocation);

        return new DERSequence(new DERSequence(accessDescription));
    }
}
