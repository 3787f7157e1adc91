package com.melvarix.xchannel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;

public class StringList implements Serializable {

	/** 데이터 영역. */
	private transient String[] list;
	/** 유효 데이터의 수. */
	private int size;

	/**
	 * 입력 스트림으로부터 문자열 리스트를 생성한다.<br>
	 * 해당 시스템의 문자 인코딩을 기본으로 한다.
	 * 
	 * @param in			입력 스트림
	 * @return				생성된 문자열 리스트
	 * @throws IOException <code>IOException</code>
	 */
	public static StringList toStringList(InputStream in) throws IOException {
		return toStringList(new InputStreamReader(in));
	}

	/**
	 * 입력 문자 스트림으로부터 문자열 리스트를 생성한다.
	 * 
	 * @param in			입력 문자 스트림
	 * @return				생성된 문자열 리스트
	 * @throws IOException <code>IOException</code>
	 */
	public static StringList toStringList(Reader in) throws IOException {
		StringList list = new StringList(256);
		BufferedReader reader = in instanceof BufferedReader ? (BufferedReader)in : new BufferedReader(in);
		String str = reader.readLine();
		while (str != null) {
			list.add(str);
			str = reader.readLine();
		}
		return list;
	}

	/**
	 * 주어진 배열로부터 생성한다.
	 */
	public static StringList asList(String[] strings) {
		StringList list = new StringList(strings.length);
		list.addAll(strings);
		return list;
	}

	public StringList() {
		this(10);
	}

	/**
	 * 주어진 <code>capacity</code>로 객체를 생성한다.
	 * 
	 * @param capacity				용량
	 * @exception IllegalArgumentException				<code>capacity < 0.</code>
	 */
	public StringList(int capacity) {
		checkCapacity(capacity);
		this.list = new String[capacity];
	}

	/**
	 * 입력 <code>index</code>의 문자열을 반환한다.
	 * 
	 * @param 		index 				인덱스
	 * @return 		요청한 문자열
	 * @exception 	IndexOutOfBoundsException	인덱스가 범위를 벗어난 경우
	 */
	public String get(int index) {
		checkRange(index);
		return list[index];
	}

	/**
	 * 입력 <code>index</code>에 문자열을 설정한다.
	 * 
	 * @param 		index 				인덱스
	 * @param 		str					문자열
	 * @exception 	IndexOutOfBoundsException	인덱스가 범위를 벗어난 경우
	 */
	public void set(int index, String str) {
		checkRange(index);
		list[index] = str;
	}

	/**
	 * 마지막에 문자열을 추가한다.
	 * 
	 * @param str					문자열
	 */
	public void add(String str) {
		ensureCapacity(size + 1);
		list[size++] = str;
	}

	/**
	 * 입력 <code>index</code>에 문자열을 삽입한다.
	 * 
	 * @param 		index 				인덱스
	 * @param 		str					문자열
	 * @exception 	IndexOutOfBoundsException	인덱스가 범위를 벗어난 경우
	 */
	public void insert(int index, String str) {
		checkRange(index, true);
		ensureCapacity(size + 1);
		System.arraycopy(list, index, list, index + 1, size - index);
		list[index] = str;
		size++;
	}

	/**
	 * 입력 <code>index</code>에 위치한 문자열을 제거한다.
	 * 
	 * @param 		index 				인덱스
	 * @exception 	IndexOutOfBoundsException	인덱스가 범위를 벗어난 경우
	 */
	public void remove(int index) {
		checkRange(index);
		int movedSize = size - index - 1;
		if (movedSize > 0) {
			System.arraycopy(list, index + 1, list, index, movedSize);
		}
		list[--size] = null;
	}

	/**
	 * 주어진 문자열을 제거한다.
	 * 
	 * @param 		str					문자열
	 */
	public void remove(String str) {
		int index = indexOf(str);
		if (index > -1) {
			remove(index);
		}
	}

	/**
	 * 저장된 모든 문자열을 제거한다.
	 */
	public void clear() {
		for (int i = 0; i < size; i++) {
			list[i] = null;
		}
		size = 0;
	}

	/**
	 * 객체 사이즈를 반환한다.
	 * 
	 * @return		객체 사이즈
	 */
	public int size() {
		return size;
	}

	/**
	 * 객체가 비어있는지 검증한다.
	 * 
	 * @return		객체가 비어있으면 <code>true</code>
	 */
	public boolean isEmpty() {
		return (size == 0);
	}

	/**
	 * 해당 객체가 존재하는지 검증한다.
	 * 
	 * @return		해당 객체 존재하면 <code>true</code>
	 */
	public boolean contains(String str) {
		return (indexOf(str) > -1);
	}

	/**
	 * 주어진 배열을 마지막에 추가한다.
	 */
	public void addAll(String[] strs) {
		int newCount = strs.length;
		ensureCapacity (size + newCount);
		// 기존 데이터에 이어서 새로운 리스트를 연결한다.
		System.arraycopy(strs, 0, list, size, newCount);
		// 데이터의 카운트를 변경한다.
		size += newCount;
	}

	/**
	 * 주어진 배열을 삽입한다.
	 */
	public void insertAll(int index, String[] strs) {
		checkRange(index, true);
		int newCount = strs.length;
		ensureCapacity (size + newCount);
		int movedCount = size - index;
		if (movedCount > 0) {
			System.arraycopy(list, index, list, index + newCount, movedCount);
		}
		System.arraycopy(strs, 0, list, index, newCount);
		size += newCount;
	}

	/**
	 * 앞부터 문자열의 위치를 검색한다.
	 * 
	 * @param str					문자열
	 * @return						문자열의 위치, 해당 문자열이 없을 경우 -1.
	 */
	public int indexOf(String str) {
		if (str == null) {
			for (int i = 0; i < size; i++) {
				if (list[i] == null) {
					return i;
				}
			}
			return -1;
		} else {
			for (int i = 0; i < size; i++) {
				if (str.equals(list[i])) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * 뒤부터 문자열의 위치를 검색한다.
	 * 
	 * @param str					문자열
	 * @return						문자열의 위치, 해당 문자열이 없을 경우 -1.
	 */
	public int lastIndexOf(String str) {
		if (str == null) {
			for (int i = size - 1; i >= 0; i--) {
				if (list[i] == null) {
					return i;
				}
			}
			return -1;
		} else {
			for (int i = size - 1; i >= 0; i--) {
				if (str.equals(list[i])) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * 배열로 반환한다.
	 * @return		문자열 배열
	 */
	public String[] toArray() {
	    String[] strs = new String[size];
	    System.arraycopy(list, 0, strs, 0, size);
		return strs;
	}

	/**
	 * 객체의 비교연산.
	 * 
	 * @return			비교연산 결과
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof StringList)) {
			return false;
		}
		StringList list = (StringList)obj;
		int size = size();
		int listSize = list.size();
		if (size != listSize) {
			return false;
		}
		for (int i = 0; i < size; i++) {
			String str = get(i);
			String listStr = list.get(i);
			if (str == null ? listStr != null : !str.equals(listStr)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 객체의 고유 해시코드값 반환
	 * 
	 * @return		해시코드값
	 */
	public int hashCode() {
		int hashCode = 1;
		int size = size();
		for (int i = 0; i < size; i++) {
			hashCode = 31 * hashCode + (list[i] == null ? 0 : list[i].hashCode());
		}
		return hashCode;
	}
	
	/**
	 * 해당 객체 문자열 반환
	 * 
	 * @return		문자열
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getName());
		buffer.append('[');
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			buffer.append(this.list[i]);
		}
		buffer.append(']');
		return buffer.toString();
	}

	/**
	 * 배열의 길이를 주어진 길이만큼 확장한다.
	 * 
	 * @param		minCapacity 변경될 최소의 용량
	 */
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = this.list.length;
		if (minCapacity > oldCapacity) {
			String[] oldData = list;
			int newCapacity = (oldCapacity * 3) / 2 +1;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			this.list = new String[newCapacity];
			System.arraycopy(oldData, 0, list, 0, size);
		}
	}

	/**
	 * 설정하고자 하는 용량이 잘못되었는지 검증한다.
	 * 
	 * @param		capacity	검증하고자 하는 용량
	 * @exception 	IllegalArgumentException				<code>capacity < 0.</code>
	 */
	private void checkCapacity(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("용량이 벗어났습니다. 용량=" + capacity);
		}
	}

	/**
	 * 설정하고자 하는 인덱스가 잘못되었는지 검증한다.<br>
	 * 
	 * @param index 				인덱스
	 * @exception IndexOutOfBoundsException	인덱스가 범위를 벗어난 경우
	 */
	private void checkRange(int index) {
		checkRange(index, false);
	}

	/**
	 * 설정하고자 하는 인덱스가 잘못되었는지 검증한다.<br>
	 * 
	 * @param index 				인덱스
	 * @param isInsert 				인서트인 경우는 <code>true</code>
	 * @exception IndexOutOfBoundsException	인덱스가 범위를 벗어난 경우
	 */
	private void checkRange(int index, boolean isInsert) {
		int max = isInsert ? size : size - 1;
		if (index > max || index < 0) {
			throw new IndexOutOfBoundsException("범위를 벗어났습니다. 위치=" + index + ", 범위=" + max);
		}
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(list.length);
		for (int i = 0; i < size; i++) {
			out.writeObject(list[i]);
		}
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int length = in.readInt();
		this.list = new String[length];
		for (int i = 0; i < size; i++) {
			list[i] = (String) in.readObject();
		}
	}
	
}
