/*
 * Checks that the provider's main writes its two expected lines to standard output, and that a
 * directly constructed provider named Lordara serves SHA1 digests equal to SUN's SHA-1.
 */
package com.lordara.provider.crypto;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;

import org.junit.Test;

public class LordaraProviderTest
{
	@Test
	public void mainPrintsItsLinesAndProviderServesDigests() throws Exception
	{
		// System.out is swapped and then restored in finally, so a throwing main cannot leave
		// output redirected for later tests.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			LordaraProvider.main(new String[0]);
		}
		finally
		{
			System.setOut(old);
		}
		// Carriage returns are stripped, so the check also holds where println ends lines with
		// \r\n.
		assertEquals("LordaraProvider in classpath\nINICrypto4Java nightly 1.1.3\n",
			out.toString().replace("\r", ""));

		LordaraProvider p = new LordaraProvider();
		assertEquals("Lordara", p.getName());
		byte[] data = "abc".getBytes();
		// The instance is passed directly, so no registration is needed.
		MessageDigest md = MessageDigest.getInstance("SHA1", p);
		assertEquals(p, md.getProvider());
		assertArrayEquals(MessageDigest.getInstance("SHA-1", "SUN").digest(data), md.digest(data));
	}
}
