package com.lordara.provider.crypto.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * This class specifies the Elliptic Curve domain parameters shared by
 * public and private key specifications.
 * 
 * <p>Version (<code>int</code>) The version of the parameter set.
 * a (<code>BigInteger</code>)
 * a-coefficient b (<code>BigInteger</code>) b-coefficient 
 * <i>Gx, Gy</i>
 * (<code>BigInteger</code>) x, y-coordinate of the generator 
 * <i>G</i>
 * . 
 * <i>order</i>
 * (<code>BigInteger</code>) the order of the generator
 * 
 * <i>G</i>
 * .</p>
 * 
 * <p>The following parameters are optional and may be <code>null</code>.</p>
 * 
 * <p>cofactor (<code>BigInteger</code>) the cofactor. seed (<code>BigInteger</code>)
 * the seed</p>
 * 
 * <p>Subclasses for private keys add the private value; subclasses for
 * public keys add the coordinates of the public point.</p>
 */
public class ECDSAKeySpec implements KeySpec {

    /**
     * Version for curves
     */
    protected int version = 1;

    /**
     * Curve parameters
     */
    protected BigInteger a, b, seed, gx, gy, order, cofactor;

    /**
     * Constructs a key spec with version 1 and without seed and cofactor.
     */
    public ECDSAKeySpec(BigInteger a, BigInteger b, BigInteger gx,
            BigInteger gy, BigInteger order) {

        this(1, a, b, null, gx, gy, order, null);
    }

    /**
     * Constructor for a KeySpec of Elliptic Curve key
     * 
     * @param version
     *            the version of the parameter set.
     * @param a
     *            a-coefficient.
     * @param b
     *            b-coefficient.
     * @param seed
     *            the seed for parameter compression.
     * @param gx
     *            x-coordinate of the generator G.
     * @param gy
     *            y-coordinate of the generator G.
     * @param order
     *            the order of the generator G.
     * @param cofactor
     *            the cofactor
     */
    public ECDSAKeySpec(int version, BigInteger a, BigInteger b, BigInteger seed,
            BigInteger gx, BigInteger gy, BigInteger order, BigInteger cofactor) {

        this.version = version;
        this.a = a;
        this.b = b;
        this.seed = seed;
        this.gx = gx;
        this.gy = gy;
        this.order = order;

        this.cofactor = cofactor;
    }

    /** Returns the version of the parameter set. */
    public int getVersion() {
        return version;
    }

    /** Returns the x-coordinate of the generator G. */
    public BigInteger getGx() {
        return gx;
    }

    /** Returns the y-coordinate of the generator G. */
    public BigInteger getGy() {
        return gy;
    }

    /** Returns the a-coefficient. */
    public BigInteger getA() {
        return a;
    }

    /** Returns the b-coefficient. */
    public BigInteger getB() {
        return b;
    }

    /** Returns the seed for parameter compression. */
    public BigInteger getSeed() {
        return seed;
    }

    /** Returns the order of the generator G. */
    public BigInteger getOrder() {
        return order;
    }

    /** Returns the cofactor. */
    public BigInteger getCofactor() {
        return cofactor;
    }
}
