package com.lordara.provider.crypto.spec;

import com.lordara.provider.crypto.interfaces.KCDSAParams;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class specifies a set of parameters that are used to generate KCDSA keys
 * or KCDSA signatures.
 * 
 * @see java.security.spec.AlgorithmParameterSpec
 * @see java.security.Key
 * @see java.security.KeyPairGenerator
 */

public class KCDSAParameterSpec implements AlgorithmParameterSpec, KCDSAParams {
    BigInteger P, Q, G, J;

    byte[] seed;

    int count;

    /**
     * Constructs a parameter set from the three values required by the KCDSA
     * algorithms as appeared in key generation.
     * 
     * @param P
     *            the prime used in KCDSA
     * @param Q
     *            the sub-prime used in KCDSA
     * @param G
     *            the base value used in KCDSA
     */
    public KCDSAParameterSpec(BigInteger P, BigInteger Q, BigInteger G) {
        this.P = P;
        this.Q = Q;
        this.G = G;
    }

    /**
     * Constructs a parameter set from the three values required by the KCDSA
     * algorithms, plus three other optional values, as appeared in key
     * generation or in PQG generation.
     * 
     * @param P
     *            the prime used in KCDSA
     * @param Q
     *            the sub-prime used in KCDSA
     * @param G
     *            the base value used in KCDSA
     * @param J
     *            the cofactor value used in KCDSA
     * @param seed
     *            the seed value with which the PQ part of the KCDSA parameters
     *            can be reproduced in the future
     * @param count
     *            the iteration count of the seed value with which the PQ part
     *            of the KCDSA parameters can be reproduced in the future
     */
    public KCDSAParameterSpec(BigInteger P, BigInteger Q, BigInteger G, BigInteger J, byte[] seed, int count) {
        this.P = P;
        this.Q = Q;
        this.G = G;

        this.J = J;
        this.seed = seed;
        this.count = count;
    }

    /** Returns the prime used in KCDSA. */
    public BigInteger getP() {
        return P;
    }

    /** Returns the sub-prime used in KCDSA. */
    public BigInteger getQ() {
        return Q;
    }

    /** Returns the base value used in KCDSA. */
    public BigInteger getG() {
        return G;
    }

    /** Returns the cofactor value used in KCDSA, or null if not present. */
    public BigInteger getJ() {
        return J;
    }

    /** Returns the seed used for PQ parameter generation, or null if not present. */
    public byte[] getSeed() {
        return seed;
    }

    /** Returns the iteration count used for PQ parameter generation. */
    public int getCount() {
        return count;
    }
}
