package com.melvarix.wasf.util;

import com.melvarix.wasf.dsm.EFContentHandler;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.xmlmap.PMAP;

/**
 * Parses fixed-length bytes with a PMAP, with the parser of EFContentHandler (no scripts, no header).
 */
public class MapUtil {
	public static EFRecordSet makeRecordSet(PMAP pmap, byte[] bin) {
		try {
			return new EFContentHandler().makeRecordSet(pmap, bin);
		} catch (RuntimeException e) {
			// Runtime exceptions pass unchanged; checked ones are wrapped with their cause, so
			// callers need not declare them.
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(e.toString(), e);
		}
	}
}
