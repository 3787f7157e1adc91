package com.melvarix.ewc.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;

/**
 * <code>String</code> 용 리스트이다.
 * 
 */
public class StringList implements Serializable {
	/** String의 인스턴스를 담는다. */
	private transient String[] list;

	/** 리스트에 담겨있는 객체의 요소를 저장한다. */
	private int size;

	/**
	 * <code>InputStream</code>으로부터 입력된 문자열을 줄 단위로 처리하여 <code>StringList</code>를 생성한다.
	 * 
	 * @param in 입력 스트림
	 * @exception IOException 입출력 예외가 발생하는경우
	 */
	public static StringList toStringList(InputStream in) throws IOException {
		return toStringList(new InputStreamReader(in));
	}

	/**
	 * <code>Reader</code>로부터 입력된 문자열을 줄 단위로 처리하여 <code>StringList</code>를 생성한다.
	 * 
	 * @param in 입력 스트림
	 * @exception IOException 입출력 예외가 발생하는경우
	 */
	public static StringList toStringList(Reader in) throws IOException {
		StringList list = new StringList(256);
		BufferedReader reader;
		String str;

		reader = (in instanceof BufferedReader) ? (BufferedReader) in : new BufferedReader(in);
		str = reader.readLine();
		while (str != null) {
			list.add(str);
			str = reader.readLine();
		}

		return list;
	}

	/**
	 * 문자열 배열을 리스트로 변환하여 생성한다.
	 * 
	 * @param strings 문자열 배열
	 */
	public static StringList asList(String[] strings) {
		StringList list;

		// 문자열의 갯수만큼 생성한다.
		list = new StringList(strings.length);
		list.addAll(strings);

		return list;
	}

	/**
	 * 기본 용량으로 인스턴스를 생성한다.
	 */
	public StringList() {
		this(10);
	}

	/**
	 * 주어진 용량으로 인스턴스를 생성한다.
	 * 
	 * @param capacity 용량
	 */
	public StringList(int capacity) {
		checkCapacity(capacity);
		list = new String[capacity];
	}

	/**
	 * 주어진 위치의 객체를 반환한다.
	 * 
	 * @param index 위치
	 * @exception IndexOutOfBoundsException 위치가 범위 밖인 경우
	 */
	public String get(int index) {
		checkRange(index);
		return list[index];
	}

	/**
	 * 주어진 위치의 객체를 변경한다.
	 * 
	 * @param index 위치
	 * @param str 문자열
	 * @exception IndexOutOfBoundsException 위치가 범위 밖인 경우
	 */
	public void set(int index, String str) {
		checkRange(index);
		list[index] = str;
	}

	/**
	 * 문자열을 추가한다.
	 * 
	 * @param str 추가할 문자열
	 */
	public void add(String str) {
		ensureCapacity(size + 1);
		list[size++] = str;
	}

	/**
	 * 문자열을 주어진 위치에 삽입한다.
	 * 
	 * @param index 위치
	 * @param str 삽입할 문자열
	 * @exception IndexOutOfBoundsException 위치가 범위 밖인 경우
	 */
	public void insert(int index, String str) {
		checkRange(index, true);

		ensureCapacity(size + 1);
		System.arraycopy(list, index, list, index + 1, size - index);
		list[index] = str;
		size++;
	}

	/**
	 * 주어진 위치의 객체를 리스트에서 삭제한다.
	 * <p>
	 * 여러개의 인덱스가 주어진경우 위치의 역순으로 전달되어야한다. 오름차순으로 전달된 경우 이후 인덱스를 읽을 때
	 * 원하지 않는 객체를 가져올 수 있다.
	 * 
	 * @param index 위치
	 * @exception IndexOutOfBoundsException 위치가 범위 밖인 경우
	 */
	public void remove(int index) {
		int movedSize;
		
		checkRange(index);

		movedSize = size - index - 1;
		if (movedSize > 0) {
			System.arraycopy(list, index + 1, list, index, movedSize);
		}
		list[--size] = null;
	}

	/**
	 * 주어진 문자열을 리스트에서 삭제한다.
	 * 동일한 문자열이 리스트에 존재하는 경우 먼저 검색된 문자열를 삭제한다.<br>
	 * <i>대상 객체가 없는 경우는 처리하지 않는다.</i>
	 * 
	 * @param str 삭제할 문자열
	 */
	public void remove(String str) {
		int index = indexOf(str);
		if (index > -1) {
			remove(index);
		}
	}

	/**
	 * 리스트의 내용을 지운다.
	 */
	public void clear() {
		int i;

		// 객체를 메모리에서 삭제한다.
		for (i = 0; i < size; ++i) {
			list[i] = null;
		}

		// 사이즈를 0으로 설정한다.
		size = 0;
	}

	/**
	 * 리스트의 크기를 반환한다.
	 * 
	 * @return 크기
	 */
	public int size() {
		return size;
	}

	/**
	 * 리스트가 비어있는지 여부를 반환한다.
	 * 
	 * @return 비어있는 경우 <code>true</code>, 그렇지 않은 경우 <code>false</code>
	 */
	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * 리스트의 내부에 객체가 있는지 여부를 반환한다.
	 * 
	 * @param str 검색할 문자열
	 * @return 매개변수로 지정한 객체가 리스트 내부에 있는 경우
	 * <code>true</code>, 그렇지 않은 경우 <code>false</code>
	 */
	public boolean contains(String str) {
		return indexOf(str) > -1;
	}

	/**
	 * 주어진 문자열 배열을 크기를 보장하고 리스트에 추가한다.
	 * 
	 * @param strs 문자열
	 */
	public void addAll(String[] strs) {
		int newCount = strs.length;

		ensureCapacity(size + newCount);
		System.arraycopy(strs, 0, list, size, newCount);
		size += newCount;
	}

	/**
	 * 주어진 배열을 주어진 위치부터 삽입한다.
	 * 
	 * @param index 위치
	 * @param strs 문자열 배열
	 */
	public void insertAll(int index, String[] strs) {
		checkRange(index, true);

		int newCount = strs.length;

		ensureCapacity(size + newCount);
		int movedCount = size - index;
		if (movedCount > 0) {
			System.arraycopy(list, index, list, index + newCount, movedCount);
		}
		System.arraycopy(strs, 0, list, index, newCount);
		size += newCount;
	}

	/**
	 * 리스트에 주어진 문자열이 있는 인덱스값을 반환한다. 만약 찾을 수 없다면 -1를 반환한다.
	 * 
	 * @param str 문자열
	 * @return 문자열의 인덱스 번호, 또는 -1
	 */
	public int indexOf(String str) {
		if (str == null) {
			for (int i = 0; i < size; i++) {
				if (list[i] == null) {
					return i;
				}
			}

			return -1;
		}

		for (int i = 0; i < size; i++) {
			if (str.equals(list[i])) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 주어진 문자열을 뒤에서 부터 확인하여 첫번째로 일치하는 인덱스값을 반환한다.
	 * 검색된 문자열이 없으면 -1를 반환한다.
	 * 
	 * @param str 문자열
	 * @return 문자열의 인덱스 번호, 또는 -1
	 */
	public int lastIndexOf(String str) {
		if (str == null) {
			for (int i = size - 1; i >= 0; i--) {
				if (list[i] == null) {
					return i;
				}
			}

			return -1;
		}

		for (int i = size - 1; i >= 0; i--) {
			if (str.equals(list[i])) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 리스트의 요소들을 배열로 반환한다.
	 * 
	 * @return 요소들의 배열
	 */
	public String[] toArray() {
		String[] strs = new String[size];
		System.arraycopy(list, 0, strs, 0, size);

		return strs;
	}

	/**
	 * 주어진 객체와 리스트가 동일한지 여부를 반환한다.
	 * 
	 * @param obj 비교할 객체
	 * @return 주어진 객체가 리스트와 동일한 경우 <code>true</code>, 그렇지 않은 경우
	 * <code>false</code>
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof StringList)) {
			return false;
		}

		StringList list = (StringList) obj;
		int size = size();
		int listSize = list.size();

		// 두 리스트의 크기를 비교한다.
		if (size != listSize) {
			return false;
		}

		// 두 리스트의 요소를 비교한다.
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
	 * 이 <code>StringList</code>의 해쉬 코드 값을 반환한다.
	 * 
	 * @return 해쉬 코드 값
	 */
	public int hashCode() {
		int hashCode = 1;
		int size = size();

		for (int i = 0; i < size; i++) {
			hashCode = 31 * hashCode + ((list[i] == null) ? 0 : list[i].hashCode());
		}

		return hashCode;
	}

	/**
	 * 리스트의 요소를 문자열로 변환한다.
	 * 
	 * @return 문자열 변환된 요소의 리스트
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(getClass().getName()).append('[');
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			buffer.append(list[i]);
		}
		buffer.append(']');

		return buffer.toString();
	}

	/**
	 * 주어진 용량만큼 용량을 요구한다.<br>
	 * 실제 요구는 용량은 다음의 용량 공식에 의해서 계산 되어진다.
	 * 
	 * <pre>
	 * 기존 용량 * 3 (요구 용량보다 작으면 요구 용량)
	 * </pre>
	 * 
	 * @param minCapacity 요구용량
	 */
	public void ensureCapacity(int minCapacity) {
		String[] oldData;
		int oldCapacity = list.length;
		int newCapacity;

		if (minCapacity > oldCapacity) {
			oldData = list;
			newCapacity = oldCapacity * 3;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			list = new String[newCapacity];
			System.arraycopy(oldData, 0, list, 0, size);
		}
	}

	/**
	 * 요구한 용량을 확인한다.
	 * 
	 * @param capacity 요구하는 용량
	 * @exception IllegalArgumentException 요구한 용량이 0보다 작은 경우
	 */
	private void checkCapacity(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("용량이 벗어났습니다. 용량=" + capacity);
		}
	}

	/**
	 * 검색할 인덱스가 범위 유효한지 확인한다.
	 * 
	 * @param index 검색할 인덱스
	 * @exception IndexOutOfBoundsException 위치가 범위 밖인 경우
	 */
	private void checkRange(int index) {
		checkRange(index, false);
	}

	/**
	 * 검색할 인덱스가 범위 유효한지 확인한다.
	 * 
	 * @param index 검색할 인덱스
	 * @param isInsert 삽입을 위한 범위검색 여부
	 * @exception IndexOutOfBoundsException 위치가 범위 밖인 경우
	 */
	private void checkRange(int index, boolean isInsert) {
		int max = isInsert ? size : size - 1;

		if ((index > max) || (index < 0)) {
			throw new IndexOutOfBoundsException("범위를 벗어났습니다. 위치=" + index + ", 범위=" + max);
		}
	}

	/**
	 * 개체를 스트림에 쓴다.
	 * 
	 * @param out 개체가 쓰여질 스트림
	 * @exception IOException 입출력 예외
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// 기본 데이터 부분을 쓴다.
		out.defaultWriteObject();

		// 배열 용량과 모든 원소를 쓴다.
		out.writeInt(list.length);
		for (int i = 0; i < size; i++) {
			out.writeObject(list[i]);
		}
	}

	/**
	 * 스트림에서 개체를 읽는다.
	 * 
	 * @param in 개체가 읽혀질 스트림
	 * @exception IOException 입출력 예외
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// 기본 데이터 부분을 읽는다.
		in.defaultReadObject();

		// 원소를 읽는다.
		int length = in.readInt();
		list = new String[length];

		for (int i = 0; i < size; i++) {
			list[i] = (String) in.readObject();
		}
	}
}
