package com.melvarix.ewc.service.admin.util;

import java.util.Comparator;

/**
 * 문자열 정렬용 Comparator (VersionManager의 파일 목록)
 */
public class StringComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		return ((String)o1).compareTo((String)o2);
	}
}
