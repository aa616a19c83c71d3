package jit.asn1.x509;

import jit.asn1.DERObjectIdentifier;

/**
 * The CertPolicyId object.
 * <pre>
 * CertPolicyId ::= OBJECT IDENTIFIER
 * </pre>
 */
public class CertPolicyId
    extends DERObjectIdentifier
{
    /**
     * The identifier is passed on unchanged in dotted form.
     */
    public CertPolicyId(
         String     id)
    {
        super(id);
    }
}
