/*
 * Generates Diffie-Hellman key pairs: the private value x is a random number of the configured bit
 * length, and the public value is g^x mod p. The domain parameters p and g come either from a
 * DHParameterSpec passed to initialize or from a parameter generator run during generateKeyPair.
 * The initialize overloads that take only a size set a flag, so every later generateKeyPair call
 * generates fresh p and g.
 */
package com.lordara.provider.crypto.dh;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

public class DHKeyPairGenerator extends KeyPairGenerator
{
	
	private BigInteger p, g, y, x;
	private int primeSize, exponentSize;
	private SecureRandom random;
	private boolean genParam = false;
	
	public DHKeyPairGenerator()
	{
		super("DH");
		
		// The default modulus is 2048 bits; an exponent size of 0 means the size is derived from
		// the modulus when a pair is generated.
		primeSize = 2048;
		exponentSize = 0;
	}
	
	public KeyPair generateKeyPair()
	{
		KeyPair kp=null;
		AlgorithmParameterGenerator paramGen;
		
		// Example: a 2048-bit modulus with no length given yields 2047-bit private values, and the
		// derived size stays in the field for later calls.
		if (exponentSize == 0) exponentSize = primeSize-1;
		
		// fresh domain parameters are generated unless a usable parameter spec was given
		if (p == null || g == null || genParam) {
			try {
				// A missing algorithm or provider is turned into an IllegalStateException.
				paramGen = AlgorithmParameterGenerator.getInstance("DH", "Lordara");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException("generator uninitialised");
			} catch (NoSuchProviderException e) {
				throw new IllegalStateException("Lordara Provider is not properly initialized");
			}
			
			paramGen.init( primeSize, random );
			AlgorithmParameters paramSrc;
			DHParameterSpec dhpSpec;
			
			try {
				paramSrc = paramGen.generateParameters();
				dhpSpec = (DHParameterSpec)paramSrc.getParameterSpec((dhParameterSpecClass==null ? (dhParameterSpecClass=classForName("javax.crypto.spec.DHParameterSpec")) : dhParameterSpecClass ));
				
				p = dhpSpec.getP();
				g = dhpSpec.getG();
			} catch (InvalidParameterSpecException e) {
				throw new RuntimeException(e.getMessage());
			}
		}
		
		if (random == null) random = new SecureRandom();
		
		// BigInteger(numBits, rnd) returns a value uniformly distributed between 0 and
		// 2^exponentSize - 1.
		x = new BigInteger( exponentSize, random );
		y = g.modPow(x,p);

		try {
			kp = new KeyPair( new DHPublicKeyImpl( y, p, g, exponentSize ), new DHPrivateKeyImpl( x, p, g, exponentSize ) );
		} catch (Exception e ) {e.printStackTrace();}
		
		return (kp);
	}
	
	public void initialize( int keySize )
	{
		primeSize = keySize;
		exponentSize = 0;
		random = new SecureRandom();
		
		genParam = true;
	}
	
	public void initialize( int keySize, SecureRandom random )
	{
		primeSize = keySize;
		exponentSize = 0;
		this.random = random;
		
		genParam = true;
	}
	
	public void initialize( AlgorithmParameterSpec params, SecureRandom random ) throws InvalidAlgorithmParameterException
	{
		if (!(params instanceof DHParameterSpec)) throw new InvalidAlgorithmParameterException("Bad parameter spec");
		
		this.random = random;
		p = ((DHParameterSpec)params).getP();
		g = ((DHParameterSpec)params).getG();
		genParam = false;
		primeSize = p.bitLength();
		exponentSize = ((DHParameterSpec)params).getL();
		
		// An L of 0 means no length was given; any other L must be below the bit length of p, so L
		// 2048 with a 2048-bit p is rejected.
		if (exponentSize != 0 && exponentSize >= primeSize ) {
			throw new InvalidAlgorithmParameterException("Exponent must be smaller than modulus");
		}
	}
	
	static Class dhParameterSpecClass;
	
	static Class classForName (String name)
	{
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
