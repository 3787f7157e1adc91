/*
 * Implements affine point arithmetic on a short Weierstrass curve y^2 = x^3 + a*x + b over the
 * prime field p; the modulus and coefficient a are passed into each operation. The identity
 * element is the coordinate pair (0,0), shared as INFINITY and made by the no-argument
 * constructor, and add treats any point equal to it as the identity. The add method is the core
 * operation: subtract, both scalar multipliers and the precomputed comb table are all built from
 * it. The pdouble and padd methods compute with projective-style intermediates and convert back to
 * affine with one inversion each. Points are read from and written to the 0x04 || X || Y byte
 * layout.
 */
package com.lordara.provider.crypto.ecdsa;

import java.math.BigInteger;

public class ECPoint {
	private BigInteger X;

	private BigInteger Y;

	/**
	 * Holds BigIntegers 0 through 15, filled by the static block before INFINITY is built; the
	 * arithmetic uses them as small constants such as 2, 3, 4 and 8.
	 */
	private static BigInteger[] posConst = new BigInteger[16];

	public static final ECPoint INFINITY;
	
	static {
		for(long i = 0 ; i < 16 ; i++ ) {
			posConst[(int)i] = BigInteger.valueOf(i);
		}
		INFINITY = new ECPoint(posConst[0],posConst[0]);
	}

	/**
	 * Return a infinity Point
	 */
	public ECPoint() {
		X = new BigInteger("0");
		Y = new BigInteger("0");
	}
	
	public ECPoint(BigInteger x, BigInteger y) {
		this.X = new BigInteger(x.toByteArray());
		this.Y = new BigInteger(y.toByteArray());
	}
	public ECPoint(byte[] point) {
		int len = point.length - 1;
		if (point[0]==0x02 || point[0] == 0x03)
		{
			return;
		}
		else
		{
				// The bytes after the prefix are split into two equal halves, so a 65-byte array
				// gives 32 bytes each for X and Y, read as unsigned.
				len /= 2;
				byte[] data = new byte[len];
				System.arraycopy(point, 1,data,0,len);
				X = new BigInteger(1, data);
				System.arraycopy(point, 1+len,data,0,len);
				Y = new BigInteger(1, data);
		}
	}

	/**
	 * Set the value of X of point
	 */
	public void setX(BigInteger x) {
		X = new BigInteger(x.toByteArray());
	}

	public void setY(BigInteger y) {
		Y = new BigInteger(y.toByteArray());
	}

	/**
	 * Return the X coordinate of the point
	 */
	public BigInteger getX() {
		return X;
	}

	public BigInteger getY() {
		return Y;
	}

	/**
	 * negate the Y coordinate of point
	 */
	public void negate(BigInteger p) {
		this.Y = Y.negate();
		// Reducing the negated value keeps Y in [0, p), so with p = 17, Y = 3 becomes 14 and Y = 0
		// stays 0.
		this.Y = Y.mod(p);
	}


	/**
	 * Without a modulus the result stays negative, so it only compares equal to the reduced form
	 * after a later mod.
	 */
	public void negate() {
		this.Y = Y.negate();
	}
	
	public boolean equals(Object o)
	{
		if (o instanceof ECPoint)
		{
			ECPoint point = (ECPoint)o;
			
			if (!X.equals(point.getX())) return false;
			if (!Y.equals(point.getY())) return false;
			return true;
		}
		return false;
	}

	/**
	 * Subtraction of points on elliptic curve.
	 * @param p1 ECPoint
	 * @return ECPoint
	 */
	public ECPoint subtract(ECPoint p1, BigInteger p, BigInteger a) {
		// Negates a copy, so p1 is left unchanged.
		ECPoint result = new ECPoint(p1.getX(), p1.getY());
		result.negate(p);

		return this.add(result, p, a);
	}

	/**
	 * Add elliptic curve points.
	 */
	public ECPoint add(ECPoint p, BigInteger mod, BigInteger a) {

		BigInteger X1 = p.getX();
		BigInteger Y1 = p.getY();
		
		if( this.equals(INFINITY) ) {
			return new ECPoint(X1, Y1);
		}
		if( p.equals(INFINITY )) {
			return new ECPoint(X,Y);
		}

		BigInteger mult, lambda;
		// For distinct X the chord slope is (Y - Y1)/(X - X1). Equal X with equal Y takes the
		// tangent slope (3X^2 + a)/(2Y). Equal X with opposite Y gives the identity. For example,
		// with p = 17 and a = 2, doubling (5,1) gives lambda = 77 * 9 mod 17 = 13, X2 = 169 - 10
		// mod 17 = 6 and Y2 = (5 - 6)*13 - 1 mod 17 = 3, so the result is (6,3).
		if (!X.equals(X1)) {
			mult = X.subtract(X1);
			lambda = (Y.subtract(Y1)).multiply(mult.modInverse(mod));
			lambda = lambda.mod(mod);
		} else if (Y.equals(Y1)) {
			// A point with Y = 0 has a vertical tangent, so doubling it yields the identity and
			// avoids inverting zero.
			if( Y.equals( posConst[0] )) return new ECPoint();
			mult = (posConst[2]).multiply(Y).modInverse(mod);
			
			lambda = (((X.multiply(X)).multiply(posConst[3])).add(a)).multiply(mult);
			lambda = lambda.mod(mod);
		} else {
			return new ECPoint();
		}

		BigInteger X2 = ((lambda.multiply(lambda)).subtract(X)).subtract(X1);
		X2 = X2.mod(mod);

		BigInteger Y2 = ((X1.subtract(X2)).multiply(lambda)).subtract(Y1);
		Y2 = Y2.mod(mod);

		return new ECPoint(X2, Y2);
	}

	public ECPoint newscalarMultiply(BigInteger k, BigInteger p, BigInteger a, BigInteger n)
	{
		if( k.equals( posConst[0] ) ) return new ECPoint();
		
		BigInteger K;
		
		if( k.compareTo(posConst[0]) < 0 )
			K = k.negate();
		else
			K = k;
		
		// Comb method with four columns: the bits of |k| are split into four rows of d =
		// ceil(bitLength(n)/4) bits, so a 256-bit n gives d = 64. Bits of |k| at or above position
		// 4d are never read.
		int w = 4, v = n.bitLength();
		int d = (v / w) + ( (v%w) > 0 ? 1 : 0) ;

	    ECPoint[] hd = new ECPoint[5], point = new ECPoint[16];

	    hd[0] = new ECPoint(); 		// To store precomputed values for "doubling".
	    hd[1] = new ECPoint(X, Y); 	// P

	    // hd[2], hd[3] and hd[4] are P times 2^d, 2^(2d) and 2^(3d), each reached by d more
	    // doublings of the previous one.
	    hd[2] = hd[1]; // 2^d * P

	    for ( int i = 0; i < d ; ++i ) hd[2] = hd[2].add(hd[2], p, a);

	    hd[3] = hd[2];

	    for ( int i = 0; i < d ; ++i ) hd[3] = hd[3].add(hd[3], p, a);

	    hd[4] = hd[3];

	    for ( int i = 0; i < d; ++i ) hd[4] = hd[4].add(hd[4], p, a);

	    // point[m] is the sum of hd entries chosen by the bits of m: bit 0 selects P, bit 1
	    // selects 2^d P, bit 2 selects 2^(2d) P and bit 3 selects 2^(3d) P. For example, point[13]
	    // = 2^(3d)P + 2^(2d)P + P.
	    point[0] = hd[0];
	    point[1] = hd[1];
	    point[2] = hd[2];
	    point[3] = hd[1].add(hd[2], p, a);
	    point[4] = hd[3];
	    point[5] = point[4].add(point[1], p, a);
	    point[6] = point[4].add(point[2], p, a);
	    point[7] = point[4].add(point[3], p, a);
	    point[8] = hd[4];
	    point[9] = point[8].add(point[1], p, a);
	    point[10] = point[8].add(point[2], p, a);
	    point[11] = point[8].add(point[3], p, a);
	    point[12] = point[8].add(point[4], p, a);
	    point[13] = point[8].add(point[5], p, a);
	    point[14] = point[8].add(point[6], p, a);
	    point[15] = point[8].add(point[7], p, a);
	    
		ECPoint Q = new ECPoint();
	    BigInteger b3, b2, b1, b0;

	    // Each column i, from the highest down, doubles the accumulator once and adds the table
	    // entry for that column's 4-bit digit, so d doublings cover all four rows at once.
	    for ( int i = d - 1; i >= 0; i--) {
	    	b3 = BigInteger.ZERO; b2 = BigInteger.ZERO; b1 = BigInteger.ZERO; b0 = BigInteger.ZERO;

	        // the digit's most significant bit comes from the highest of the four bit columns
	        for ( int j = 0; j < 4; j++ ) {
		    		switch( j ) {
		    		case 0:
		    			b3 = K.testBit(((3 - j)*d) + i) ? BigInteger.ONE : BigInteger.ZERO; 
		    			break;
		    		case 1:
		    			b2 = K.testBit(((3 - j)*d) + i) ? BigInteger.ONE : BigInteger.ZERO;
		    			break;
		    		case 2:
		    			b1 = K.testBit(((3 - j)*d) + i) ?  BigInteger.ONE : BigInteger.ZERO;
		    			break;
		    		case 3:
		    			b0 = K.testBit(((3 - j)*d) + i) ?  BigInteger.ONE : BigInteger.ZERO; 
		    			break;
		    		}
	        }
	        int digit =  (b3.intValue() * 8) + (b2.intValue() * 4) + (b1.intValue() * 2) + b0.intValue();

	        Q = Q.add(Q, p, a);
	        Q = Q.add( point[digit], p, a);
	    }

	    // For negative k the result for |k| is reflected in place, giving -(|k|P) reduced mod p.
	    if ( K.compareTo(posConst[0] ) < 0 )	Q.negate(p);


	    return Q;

	}
	public ECPoint scalarMultiply(BigInteger K1, BigInteger p, BigInteger a) {
		if (K1.equals( posConst[0] ) )
		{
			return new ECPoint();
		}
		ECPoint K;
		BigInteger K2;
		if (K1.compareTo(posConst[0]) < 0)
		{	
			K = new ECPoint(X,Y);
			K.negate(p);	//K = -K
			
			K2 = K1.negate();
		}
		else
		{ 
			K = new ECPoint(X,Y);
			K2 = new BigInteger(K1.toByteArray());
		}
		
		// Uses h = 3k: a bit where h is set and k is clear means adding P, and a bit where h is
		// clear and k is set means subtracting P, which gives a signed-digit double-and-add. The
		// loop starts at bitLength(h) - 2 because M already holds P for the top bit.
		BigInteger K3 = K2.multiply(posConst[3]);
		
		ECPoint nK = new ECPoint(K.getX(), K.getY());
		nK.negate(p); // -K
		
		ECPoint M = new ECPoint(K.getX(), K.getY());
		int l = K3.bitLength() - 2;
		boolean k3_i, k2_i;
		
		for (int i = l; i >= 1 ; i--)
		{
			M = M.add(M, p, a);
			
			k3_i = K3.testBit(i);
			k2_i = K2.testBit(i);
			
			if ( k3_i && !k2_i) M = M.add(K, p, a);
			else if (!k3_i && k2_i ) M = M.add(nK, p, a);
		}		
		return M;
	}
	
	public ECPoint pdouble(ECPoint P, BigInteger p, BigInteger a) 
	{
		BigInteger v, X1a, Y1a, Z, T, X, Y;
		X1a = P.getX();
		Y1a = P.getY();
		
		// When a equals p - 3, 3x^2 + a is congruent to 3(x - 1)(x + 1), so that factored form is
		// used. Otherwise the slope numerator is 3x^2 + a.
		if (a.equals(p.subtract(posConst[3])))
		{
			v = X1a.subtract(posConst[1]);
			v = (X1a.add(posConst[1])).multiply(v);
			Z = v.multiply(posConst[3]);
		}
		else
		{
			v = X1a.modPow(posConst[2], p); 
			v = v.multiply(posConst[3]);
			Z = v.add(a);
		}
		
		// With S = 4xy^2, the doubled point is X' = M^2 - 2S and Y' = M(S - X') - 8y^4 over Z' =
		// 2y, using the input point as if its Z were 1.
		T = Y1a.multiply(posConst[2]);
		BigInteger Y2a = Y1a.modPow(posConst[2], p); 
		BigInteger S = X1a.multiply(Y2a);
		S = S.multiply(posConst[4]);
		
		X1a = Z.modPow(posConst[2], p);
		v = S.multiply(posConst[2]);
		X1a = X1a.subtract(v);
		
		v = Y2a.modPow(posConst[2], p);
		Y2a = v.multiply(posConst[8]);
		
		Y1a = S.subtract(X1a);
		Y1a = Z.multiply(Y1a);
		Y1a = Y1a.subtract(Y2a);
		
		// Jacobian Z = 2*Y; convert back with Z^2 and Z^3
		Z = T.modPow(posConst[2], p);
		Y2a = Z.multiply(T);
		Z = Z.modInverse(p);
		v = Y2a.modInverse(p);
		
		X = X1a.multiply(Z);
		X = X.mod(p);
		Y = Y1a.multiply(v);
		Y = Y.mod(p);
		
		return new ECPoint(X,Y);
	}
	
	public ECPoint padd(ECPoint P, BigInteger p, BigInteger a) 
	{
		BigInteger X1a = new BigInteger(this.X.toByteArray());
		BigInteger Y1a = new BigInteger(this.Y.toByteArray());
		// With u = x1 - x2 and w = y1 - y2, the sum is X' = w^2 - (x1 + x2)u^2 and Y' = (w(n -
		// 2X') - (y1 + y2)u^3)/2 over Z' = u. The final inversion of u mod p requires the two
		// points to have different X values.
		BigInteger X1s = X1a.subtract(P.getX());
		BigInteger Y1s = Y1a.subtract(P.getY());
		BigInteger X1sc;
		BigInteger Z , T, m, n, zi;
		BigInteger X , Y ;
		
		Z  = X1a.multiply(posConst[2]);
		T  = Y1a.multiply(posConst[2]);
		m  =  Z.subtract(X1s);
		Z  = T.subtract(Y1s);
		
		X1sc = new BigInteger(X1s.toByteArray());
		T = X1s.modPow(posConst[2], p);
		zi = X1s.multiply(T);
		n = m.multiply(T);
		X1s = Y1s.modPow(posConst[2], p);
		X1s = X1s.subtract(n);
		T = n.subtract(X1s.multiply(posConst[2]));
		Y = Y1s.multiply(T);
		Y = Y.subtract(Z.multiply(zi));
		Y = Y.multiply(posConst[2].modInverse(p));
		
		// convert back to affine coordinates
		T = X1sc.modPow(posConst[2], p);
		zi = T.multiply(X1sc);
		T = T.modInverse(p);
		Z = zi.modInverse(p);
		X = X1s.multiply(T);
		X = X.mod(p);
		Y = Y.multiply(Z);
		Y = Y.mod(p);
		
		return new ECPoint(X,Y);
	}

	/*************************************************************
	 * Return a String representing the point. The string is in
	 * the format: [X=<xxx decimal>; Y=<yyy decimal>]
	 *************************************************************/
	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("[X=");
		strbuf.append(this.X.toString(10));
		strbuf.append("; Y=");
		strbuf.append(this.Y.toString(10));
		strbuf.append("]");
		return(strbuf.toString());
	}
	
	public byte[] toByteArray(BigInteger G)
	{
		// Each coordinate is left-padded with zeros to the unsigned byte length of G, so a 32-byte
		// G gives a 65-byte result. X and Y must not be longer than G.
		byte[] g = unsignedBytes(G);
		byte[] pb = new byte[1+g.length*2];
		pb[0] = 0x04;
		
		byte[] x = unsignedBytes(this.X);
		byte[] y = unsignedBytes(this.Y);
		
		int offset = 1;
		for (; offset < 1+g.length - x.length ; offset++)
			pb[offset] = 0;
		System.arraycopy(x, 0, pb, offset, x.length);
		
		offset = 1+g.length;
		for (; offset < 1+2*g.length-y.length ; offset++)
			pb[offset] = 0;
		System.arraycopy(y, 0, pb, offset, y.length);
		
		return pb;
	}

	private static byte[] unsignedBytes(BigInteger v)
	{
		byte[] b = v.toByteArray();
		// Drops the leading zero sign byte that BigInteger adds to positive values whose top bit
		// is set; 255 gives {0x00, 0xFF} and is returned as {0xFF}.
		if (b.length > 1 && b[0] == 0)
		{
			byte[] t = new byte[b.length - 1];
			System.arraycopy(b, 1, t, 0, t.length);
			return t;
		}
		return b;
	}
}
