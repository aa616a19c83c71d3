package jit.cryptolib.toolkit;

import java.math.BigInteger;

import jit.asn1.DERObjectIdentifier;
import jit.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Default values shared by the crypto toolkit.
 */
public interface Constant {

    /** RSA public exponent used when none is given */
    BigInteger defaultPubExp = BigInteger.valueOf(65537);

    DERObjectIdentifier sha1 = PKCSObjectIdentifiers.sha1;

    DERObjectIdentifier md2 = PKCSObjectIdentifiers.md2;

    DERObjectIdentifier md5 = PKCSObjectIdentifiers.md5;
}
