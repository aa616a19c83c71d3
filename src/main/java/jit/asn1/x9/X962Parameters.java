/*
 * Holds the parameters field of an X9.62 EC key as a single DER object. It is either a named-curve
 * object identifier or explicit curve parameters converted to DER when constructed.
 */
package jit.asn1.x9;

import jit.asn1.DEREncodable;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;

public class X962Parameters
    implements
    DEREncodable
{
    private DERObject    params = null;

    public X962Parameters(
        X9ECParameters ecParameters)
    {
        this.params = ecParameters.getDERObject();
    }

    public X962Parameters(
        DERObjectIdentifier namedCurve)
    {
        this.params = namedCurve;
    }

    public X962Parameters(
        DERObject obj)
    {
        this.params = obj;
    }

    public boolean isNamedCurve()
    {
        // True only when a curve identifier was stored; explicit parameters give false.
        return params instanceof DERObjectIdentifier;
    }

    public DERObject getParameters()
    {
        return params;
    }

    public DERObject getDERObject()
    {
        return params;
    }
}
