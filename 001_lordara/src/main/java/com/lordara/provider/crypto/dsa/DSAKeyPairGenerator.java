/*
 * Generates DSA key pairs. generateKeyPair first makes sure the domain parameters P, Q and G
 * exist, fetching fresh ones from the Lordara DSA AlgorithmParameterGenerator when none are set or
 * a key size was chosen. It then derives a private X from random words run through one HAS160
 * block, and a public Y = G^X mod P. The initialize overloads set the shared fields that
 * generateKeyPair reads, so they must be called before it to take effect; without any call,
 * 1024-bit parameters and a new SecureRandom are used.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.md.HAS160;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/*
 * DSA KeyPairGenerator
 */
public class DSAKeyPairGenerator extends KeyPairGenerator {
	int modlen=1024;
	/**
	 * Set by the key-size initialize overloads; while it is true, every generateKeyPair call
	 * builds new P, Q and G instead of reusing the earlier ones.
	 */
	boolean genParam;
	SecureRandom random;
	
	BigInteger P, Q, G;
	public DSAKeyPairGenerator() {
		super("DSA");
	}

	public KeyPair generateKeyPair() {
		
		// Covers a null random passed to an initialize overload as well as the case where
		// initialize was never called.
		if (random == null) {
			random = new SecureRandom();
		}

		if(P==null || Q==null || G==null || genParam==true) {
			AlgorithmParameterGenerator paramgen;
			try {
				paramgen = AlgorithmParameterGenerator.getInstance("DSA","Lordara");
			} catch (NoSuchAlgorithmException e1) {
				throw new IllegalStateException("Lordara Provider is not properly intalled");
			} catch (NoSuchProviderException e1) {
				throw new IllegalStateException("Lordara Provider is not properly intalled");
			}
			
			paramgen.init(modlen, random);
				
			DSAParameterSpec params;
	
			try {
				// The Class object for DSAParameterSpec is looked up by name only once and then
				// cached in the static field.
				params = (DSAParameterSpec) paramgen.generateParameters().
					getParameterSpec(dsaParameterSpecClass == null ?
                			(dsaParameterSpecClass = classForName("java.security.spec.DSAParameterSpec")) :
                			dsaParameterSpecClass);
				
				P = params.getP();
				Q = params.getQ();
				G = params.getG();
				
			} catch(InvalidParameterSpecException e) {
				throw new RuntimeException(e.getMessage());
			}			
		}
		
		// Private key X, 0 < X < Q
		BigInteger X = generateX(random, Q);
		
		// Public key Y = G^X mod P
		BigInteger Y = generateY(G, X, P, Q);
		
		try {
			DSAPrivateKeyImpl privateKey 
				= new DSAPrivateKeyImpl(X, P, Q, G);

			DSAPublicKeyImpl publicKey
				= new DSAPublicKeyImpl(Y, P, Q, G);

			return new KeyPair(publicKey, privateKey);
		} catch(InvalidKeyException ie) {
			throw new RuntimeException(ie.getMessage());
		}
	}

	private BigInteger generateX(SecureRandom random, BigInteger Q) {
		BigInteger X;
		int w[];
		// Retries with 20 fresh random words until 0 < X < Q; because the mod already keeps X
		// below Q, in practice only a zero result repeats.
		do{ 
			w=new int[20];
			for(int i=0; i<20; i++)
				w[i]=random.nextInt();
			X=generateX(w, Q);
		}while(X.signum()<=0 || X.compareTo(Q)>=0 ); //to check if 0<X<Q

		return X;
	}
	
	/* X = HAS160 block of w, chained from the SHA-1 initial values, mod Q
	 * w : 20 random ints
	 * Q : 160 bits
	 */
	private BigInteger generateX(int[] w, BigInteger Q) {
		int X[] = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};

		// The five-word state is read back below, so the code relies on processBlock updating X in
		// place.
		HAS160.processBlock(X, w);
		
		// big-endian serialization of the 5 state words
		byte[] b = new byte[20];
		for (int i = 0; i < X.length; i++) {
			int z = X[i];
			for (int j = 0; j < 4; j++) {
	            // Most significant byte first: a word 0x12345678 yields the bytes 12 34 56 78.
	            b[i * 4 + j] = (byte) (z >>> (24 - j * 8));
	        }
		}

		// Signum 1 keeps the value non-negative even when the top bit of the first byte is set.
		return new BigInteger(1, b).mod(Q);
	}

	/* Y = ( G^X mod P)
	 */
	public BigInteger generateY(BigInteger G, BigInteger X, BigInteger P, BigInteger Q) {
		return G.modPow(X, P);
	}

	public void initialize(int keysize) {
		modlen=keysize;
		genParam=true;
		random = new SecureRandom();
	}

	public void initialize(int keysize, SecureRandom random) {
		modlen=keysize;
		genParam=true;
		this.random = random;
	}

	public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		if(params instanceof DSAParameterSpec) {
			// Clearing genParam makes generateKeyPair reuse these P, Q and G for every pair it
			// creates.
			genParam= false;
			P=((DSAParameterSpec)params).getP();
	        Q=((DSAParameterSpec)params).getQ();
	        G=((DSAParameterSpec)params).getG();
	        this.random=random;
		}else{
			throw new InvalidAlgorithmParameterException();
		}
	}

    /**
     * Turns a missing class into a NoClassDefFoundError, so callers need not handle a checked
     * exception.
     */
    static Class classForName(String name) {
        try {
        	return Class.forName(name);
        } catch (ClassNotFoundException e) {
        	throw new NoClassDefFoundError(e.getMessage());
        }
    }

	static Class dsaParameterSpecClass;
}
