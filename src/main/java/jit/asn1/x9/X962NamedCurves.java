/*
 * Adds "prime160v1" to the named-curve lookup: getByName returns the static parameters built at
 * class load for that exact name and hands every other name to BCX962NamedCurves.getByName.
 */
package jit.asn1.x9;

import java.math.BigInteger;

import jit.math.ec.ECCurve;
import jit.util.encoders.Hex;

/**
 * Bouncy Castle's X9.62 named curves plus "prime160v1", the 160 bit prime curve of SEC 2
 * (secp160r1), which Bouncy Castle does not hold.
 */
public class X962NamedCurves
    extends BCX962NamedCurves
{
    /**
     * Passed as the field prime q and the coefficients a and b of ECCurve.Fp.
     */
    static final ECCurve cFp160v1 = new ECCurve.Fp(
        new BigInteger("ffffffffffffffffffffffffffffffff7fffffff", 16),
        new BigInteger("ffffffffffffffffffffffffffffffff7ffffffc", 16),
        new BigInteger("1c97befc54bd7a8b65acf89f81d4d4adc565fa45", 16));

    static final X9ECParameters prime160v1 = new X9ECParameters(
        cFp160v1,
        cFp160v1.decodePoint(Hex.decode(
            "044a96b5688ef573284664698968c38bb913cbfc8223a628553168947d59dcc912042351377ac5fb32")),
        new BigInteger("0100000000000000000001f4c8f927aed3ca752257", 16),
        BigInteger.valueOf(1),
        Hex.decode("1053cde42c14d696e67687561517533bf3f83345"));

    /**
     * Static, so it hides the superclass method; callers of BCX962NamedCurves.getByName itself
     * never see prime160v1.
     */
    public static X9ECParameters getByName(
        String  name)
    {
        if (name.equals("prime160v1"))
        {
            return prime160v1;
        }
        return BCX962NamedCurves.getByName(name);
    }
}
