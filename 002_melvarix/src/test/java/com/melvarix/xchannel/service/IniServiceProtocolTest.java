/*
 * Tests the INI request format in both directions. The reader turns sections into a
 * ServiceDataList, and the writer turns that list back into the same text. Unknown data types and
 * malformed lines are rejected.
 */
package com.melvarix.xchannel.service;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class IniServiceProtocolTest {

	/**
	 * getBytes() here and out.toString() below both use the platform default charset, so the
	 * Korean values compare equal after the round trip.
	 */
	private static ServiceRequest read(String ini) throws IOException {
		return new IniServiceRequestReader().read(new ByteArrayInputStream(ini.getBytes()));
	}

	@Test
	public void requestIsReadAndWrittenBack() throws IOException {
		// The writer's output is compared text for text, so the input uses the same line separator
		// the writer is expected to write.
		String nl = System.getProperty("line.separator");
		// The section [@header] is looked up as "header". Grid rows hold values split at U+FF5C,
		// the fullwidth vertical bar, as the values() checks below show.
		String ini = "; 주석" + nl
			+ "[@header]" + nl + "@type=header" + nl + "@dataType=free" + nl + "screenNo=1001" + nl + nl
			+ "[query]" + nl + "@type=data" + nl + "@dataType=free" + nl + "name=홍길동" + nl + nl
			+ "[rows]" + nl + "@type=data" + nl + "@dataType=gridRow" + nl
			+ "column=ID\uff5cNAME" + nl + "0=1\uff5cKim" + nl + "1=2\uff5cLee" + nl;
		ServiceDataList list = read(ini).getServiceDataList();

		assertEquals(3, list.size());
		assertEquals(ServiceData.TYPE_HEADER, list.get("header").getType());
		assertEquals("1001", list.get("header").get("screenNo"));
		assertEquals("홍길동", list.get("query").get("name"));
		ServiceData rows = list.get("rows");
		assertEquals(ServiceData.DATA_TYPE_GRID_ROW, rows.getDataType());
		assertArrayEquals(new String[] { "ID", "NAME" }, rows.values("column"));
		assertArrayEquals(new String[] { "2", "Lee" }, rows.values("1"));

		ServiceResponse res = new ServiceResponse();
		res.setServiceDataList(list);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new IniServiceResponseWriter().write(out, res);
		// The leading comment line is not written back, so the expected text starts at the first
		// section.
		String expected = ini.substring(ini.indexOf("[@header]"));
		assertEquals(expected, out.toString());
		// Reading the written text again must give a list equal to the first one.
		assertEquals(list, read(out.toString()).getServiceDataList());
	}

	@Test
	public void blankLinesInsideAndBetweenSectionsAreSkipped() throws IOException {
		// This input uses \n rather than the platform separator and has no @dataType lines, and
		// the reader accepts both.
		ServiceDataList list = read("[@header]\n@type=header\nscreenNo=1001\n\n\n[query]\nname=x\n\nage=3\n").getServiceDataList();
		assertEquals(2, list.size());
		assertEquals("3", list.get("query").get("age"));
	}

	@Test
	public void unknownDataTypeAndStrayLinesAreRefused() throws IOException {
		// An unknown dataType fails with IllegalArgumentException, but a line without '=' fails
		// with IOException, so each case is caught on its own.
		try {
			read("[query]\n@dataType=table\nname=x\n");
			fail("unknown dataType accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			read("[query]\nno entry here\n");
			fail("line without '=' accepted");
		} catch (IOException expected) {
		}
	}
}
