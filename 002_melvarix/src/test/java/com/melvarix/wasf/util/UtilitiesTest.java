/*
 * Small checks on utility classes: Tracer on a path it cannot open, Cut on a column range, code
 * tables with PatternFormat, and DBSequence on Derby. The Cut test swaps System.out to capture
 * what it prints and restores it in finally.
 */
package com.melvarix.wasf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvarix.wasf.WasfTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class UtilitiesTest {
	@Test
	public void traceToAFileThatCannotBeOpenedIsSkipped() {
		// The directory does not exist, and the test passes as long as write does not throw.
		new Tracer().write(new File(WasfTestSupport.OUT, "no/such/dir/trace.html").getPath(), "<html/>");
	}

	@Test
	public void cutPrintsTheColumns() throws Exception {
		File f = new File(WasfTestSupport.OUT, "cut.txt");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "abcdef\n123456\n".getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			// "2-4" keeps characters 2 to 4 of each line, counting from 1: "abcdef" gives "bcd".
			new Cut(f.getPath()).cutByColumnIndex("2-4");
		} finally {
			System.setOut(old);
		}
		assertEquals("bcd\n234", out.toString().trim());
	}

	@Test
	public void codeTablesAndPatternFormat() throws Exception {
		WasfTestSupport.begin();
		CodeFactory.getInstance().put("sample", new CodeTableImplSample("sample codes"));
		CodeTable codes = CodeFactory.getInstance().get("sample");
		assertEquals("b", codes.get("2"));
		assertEquals("ccccccccccc", codes.get("3", "v3"));
		// Two decimals round 21589.2496 up to 21,589.25; trim drops any padding.
		assertEquals("21,589.25", new PatternFormat().format("21589.249615277986", "#,###.##").trim());
	}

	/**
	 * The timeout fails the test if format does not return within 10 s.
	 */
	@Test(timeout = 10000)
	public void freePatternStartingWithALiteralTakesALongerInput() {
		// The pattern's dash and two digits take the last two of five digits, and the three
		// leading digits stay in front.
		assertEquals("123-45", new PatternFormat().format("12345", "-00"));
	}

	@Test
	public void dbSequenceCountsOnDerby() throws Exception {
		WasfTestSupport.begin();
		DBSequence seq = DBSequence.getInstance();
		assertTrue(seq.isDBConValid());
		long first = seq.getNextVal();
		// Two calls in a row must give consecutive values.
		assertEquals(first + 1, seq.getNextVal());
	}
}
