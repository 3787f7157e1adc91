package com.lordara.provider.crypto.md;

/**
 * This class implements the RIPEMD-160 Message Digest Algorithm;
 * Bouncy Castle computes it.
 */
public class RIPEMD160 extends org.bouncycastle.jcajce.provider.digest.RIPEMD160.Digest {
}
