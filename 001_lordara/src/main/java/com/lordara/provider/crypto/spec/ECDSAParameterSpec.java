package com.lordara.provider.crypto.spec;

import com.lordara.provider.crypto.interfaces.ECDSAParams;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class specifies a set of Elliptic Curve domain parameters for ECDSA.
 *
 */
public class ECDSAParameterSpec implements AlgorithmParameterSpec, ECDSAParams {

	/**
	 * Version for curves
	 */
		protected int version = 1;

	/**
	 * Curve parameters
	 */
		protected BigInteger a, b, seed, gx, gy, order, cofactor;

	/** 
	 * Constructs a parameter spec with version 1 and without seed and cofactor.
	 */
		public ECDSAParameterSpec(BigInteger a, BigInteger b, 
					 BigInteger gx, BigInteger gy, BigInteger order) 
		{
			this(1, a, b, null, gx, gy, order, null);
		}

	/** 
	 * Constructor for a Parameter Spec of Elliptic Curve public key
	 *
	 * @param version	the version of the parameter set.
	 * @param a		a-coefficient.
	 * @param b		b-coefficient.
	 * @param seed		the seed for parameter compression.
	 * @param gx		x-coordinate of the generator G.
	 * @param gy		y-coordinate of the generator G.
	 * @param order		the order of the generator G.
	 * @param cofactor	the cofactor
	 */ 
		public ECDSAParameterSpec(int version, BigInteger a, BigInteger b, BigInteger seed, 
					BigInteger gx, BigInteger gy, BigInteger order, BigInteger cofactor) 
		{

			this.version= version;
			this.a	= a;
			this.b	= b;
			this.seed = seed;
			this.gx 	= gx;
			this.gy 	= gy;
			this.order  = order;

			this.cofactor = cofactor;
		}

	/** Returns the version of the parameter set. */
		public int getVersion() 		{ return version; }

	/** Returns the x-coordinate of the generator G. */
		public BigInteger getGx() 	{ return gx; }

	/** Returns the y-coordinate of the generator G. */
		public BigInteger getGy() 	{ return gy; }

	/** Returns the a-coefficient. */
		public BigInteger getA() 	{ return a; }

	/** Returns the b-coefficient. */
		public BigInteger getB() 	{ return b; }

	/** Returns the seed for parameter compression. */
		public BigInteger getSeed() 	{ return seed; }

	/** Returns the order of the generator G. */
		public BigInteger getOrder() 	{ return order; }

	/** Returns the cofactor. */
		public BigInteger getCofactor() 	{ return cofactor; }

}
