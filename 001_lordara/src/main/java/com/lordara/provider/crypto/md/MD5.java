package com.lordara.provider.crypto.md;

/**
 * This class implements the MD5 Message Digest Algorithm (RFC 1321);
 * Bouncy Castle computes it.
 */
public class MD5 extends org.bouncycastle.jcajce.provider.digest.MD5.Digest {
}
