/*
 * Adds named object identifiers to those inherited from Bouncy Castle's PKCS interface. The
 * identifiers cover SHA-1, EC, DES, triple DES, RC2, password-based encryption and time-stamp
 * token info. Some are written out in full, and the rest are built by appending a final arc to a
 * base string inherited from the parent interface.
 */
package jit.asn1.pkcs;

import jit.asn1.DERObjectIdentifier;

/**
 * Bouncy Castle's PKCS object identifiers plus the ones the library names itself.
 */
public interface PKCSObjectIdentifiers
    extends org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
{
    /**
     * Fields of an interface are implicitly public, static and final, so every implementer and
     * caller sees these identifiers as constants.
     */
    static final DERObjectIdentifier sha1 = new DERObjectIdentifier("1.3.14.3.2.26");
    static final DERObjectIdentifier sha1WithECEncryption = new DERObjectIdentifier("1.2.840.10045.4.1");
    static final DERObjectIdentifier ecEncryption = new DERObjectIdentifier("1.2.840.10045.2.1");

    static final DERObjectIdentifier desEncryption = new DERObjectIdentifier("1.3.14.3.2.6");
    static final DERObjectIdentifier desCBCEncryption = new DERObjectIdentifier("1.3.14.3.2.7");
    static final DERObjectIdentifier des3Encryption = new DERObjectIdentifier("1.3.14.3.2.17");
    /**
     * encryptionAlgorithm is not declared here and comes from the inherited interface; the
     * identifier is that arc with ".7" appended.
     */
    static final DERObjectIdentifier des3CBCEncryption = new DERObjectIdentifier(encryptionAlgorithm + ".7");
    static final DERObjectIdentifier rc2CBCEncryption = new DERObjectIdentifier(encryptionAlgorithm + ".2");
    static final DERObjectIdentifier rc2Encryption = new DERObjectIdentifier(encryptionAlgorithm + ".3");

    /**
     * These six identifiers differ only in the final component under the inherited pkcs_5 arc, for
     * example 10 for pbeWithSHA1AndDES_CBC.
     */
    static final DERObjectIdentifier pbeWithMD2AndDES_CBC = new DERObjectIdentifier(pkcs_5 + ".1");
    static final DERObjectIdentifier pbeWithMD2AndRC2_CBC = new DERObjectIdentifier(pkcs_5 + ".4");
    static final DERObjectIdentifier pbeWithMD5AndDES_CBC = new DERObjectIdentifier(pkcs_5 + ".3");
    static final DERObjectIdentifier pbeWithMD5AndRC2_CBC = new DERObjectIdentifier(pkcs_5 + ".6");
    static final DERObjectIdentifier pbeWithSHA1AndDES_CBC = new DERObjectIdentifier(pkcs_5 + ".10");
    static final DERObjectIdentifier pbeWithSHA1AndRC2_CBC = new DERObjectIdentifier(pkcs_5 + ".11");

    /**
     * The suffix adds three further arcs under pkcs_9.
     */
    static final DERObjectIdentifier id_ct_TSTInfo = new DERObjectIdentifier(pkcs_9 + ".16.1.4");
}
