package jit.math.ec;

import java.math.BigInteger;

/**
 * interface for Elliptic Curve validate parameter.
 */
public interface ECConstants {

    /**
     * Implementing classes can use ZERO and ONE without a qualifying class name.
     */
    BigInteger ZERO = BigInteger.valueOf(0);
	
    BigInteger ONE = BigInteger.valueOf(1);

    /**
     * The prime of the field e lies in; ECFieldElement keeps it in a package field with no getter.
     */
    static BigInteger fieldPrime(ECFieldElement e) {
        return e.p;
    }

}
