/*
 * Holds one named record: four checked header values (name, type, dataType, targetType) and a
 * table that maps each key to either one String or a String array. A key list kept next to the
 * table records key order, so set, add, remove and clear update both together, and keys(), size()
 * and isEmpty() read only the list. Every field is transient; writeObject and readObject write and
 * read them by hand in one fixed order. equals and hashCode cover the header and the table, and
 * they compare arrays by content rather than by identity.
 */
package com.melvarix.xchannel.service;

import com.melvarix.xchannel.util.StringList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ServiceData
	implements Serializable
{
	//===============================================
	// static field (도메인 정보)
	//===============================================

	public static final int TYPE_UNDEFINED		= 0;
	public static final int TYPE_HEADER			= 1;
	public static final int TYPE_DATA			= 2;

	/**
	 * setType accepts only 1 to 2, so passing TYPE_USER or TYPE_REQUESTER to a constructor throws
	 * IllegalArgumentException; toType and toTypeString map neither of them.
	 */
	public static final int TYPE_USER			= 3;
	public static final int TYPE_REQUESTER		= 4;

	public static final String TYPE_STR_UNDEFINED	= "undefined";
	public static final String TYPE_STR_HEADER		= "header";
	public static final String TYPE_STR_DATA		= "data";

	public static final String TYPE_STR_USER		= "user";
	public static final String TYPE_STR_REQUESTER	= "requester";


	/**
	 * The constant's equals is called on the argument, so null is accepted. Any unknown string,
	 * such as "user" or "Data", returns TYPE_UNDEFINED (0), which setType would then reject.
	 */
	public static int toType(String type) {
		if (TYPE_STR_DATA.equals(type)) return TYPE_DATA;
		if (TYPE_STR_HEADER.equals(type)) return TYPE_HEADER;
		return TYPE_UNDEFINED;
	}

	/**
	 * Any int other than 1 or 2 falls through the switch and keeps "undefined".
	 */
	public static String toTypeString(int type) {
		String str = TYPE_STR_UNDEFINED;
		switch (type) {
			case TYPE_DATA: str = TYPE_STR_DATA; break;
			case TYPE_HEADER: str = TYPE_STR_HEADER; break;
		}
		return str;
	}


	/**
	 * checkDataType accepts only 1 to 4, so DATA_TYPE_UNDEFINED can be produced by toDataType but
	 * cannot be set.
	 */
	public static final int DATA_TYPE_UNDEFINED		= 0;
	public static final int DATA_TYPE_FREE			= 1;
	public static final int DATA_TYPE_GRID_COLUMN	= 2;
	public static final int DATA_TYPE_GRID_ROW		= 3;
	public static final int DATA_TYPE_FILE			= 4;

	public static final String DATA_TYPE_STR_UNDEFINED		= "undefined";
	public static final String DATA_TYPE_STR_FREE			= "free";
	public static final String DATA_TYPE_STR_GRID_COLUMN	= "gridColumn";
	public static final String DATA_TYPE_STR_GRID_ROW		= "gridRow";
	public static final String DATA_TYPE_STR_FILE			= "file";


	public static int toDataType(String dataType) {
		if (DATA_TYPE_STR_FREE.equals(dataType)) return DATA_TYPE_FREE;
		if (DATA_TYPE_STR_GRID_COLUMN.equals(dataType)) return DATA_TYPE_GRID_COLUMN;
		if (DATA_TYPE_STR_GRID_ROW.equals(dataType)) return DATA_TYPE_GRID_ROW;
		if (DATA_TYPE_STR_FILE.equals(dataType)) return DATA_TYPE_FILE;
		return DATA_TYPE_UNDEFINED;
	}

	public static String toDataTypeString(int dataType) {
		String str = DATA_TYPE_STR_UNDEFINED;
		switch (dataType) {
			case DATA_TYPE_FREE: str = DATA_TYPE_STR_FREE; break;
			case DATA_TYPE_GRID_COLUMN: str = DATA_TYPE_STR_GRID_COLUMN; break;
			case DATA_TYPE_GRID_ROW: str = DATA_TYPE_STR_GRID_ROW; break;
			case DATA_TYPE_FILE: str = DATA_TYPE_STR_FILE; break;
		}
		return str;
	}
	
	
	/**
	 * These names are not enforced: checkTargetType only requires a non-blank string.
	 */
	public static final String TARGET_TYPE_NOTHING = "nothing";
	public static final String TARGET_TYPE_STR_USER = "user";
	public static final String TARGET_TYPE_STR_MESSAGE = "message";
	public static final String TARGET_TYPE_STR_CODE = "code";
	public static final String TARGET_TYPE_STR_ZIP_CODE = "zipcode";


	//===============================================
	// field (실무 데이터 - 컬럼, 그리드 로우)
	//===============================================

	public static final String KEY_COLUMN_NAME = "column";

	private transient String name;
	private transient int type;
	private transient int dataType;
	private transient String targetType;

	/**
	 * The table holds a String for a key given one value and a String[] once a key has several
	 * values or was set with an array.
	 */
	private transient StringList keyList = new StringList();
	private transient HashMap table = new HashMap();


	//===============================================
	// constructor
	//===============================================

	public ServiceData(String name)
	{
		// The chained constructors fill in the defaults TYPE_DATA, DATA_TYPE_FREE and
		// TARGET_TYPE_NOTHING in turn.
		this(name, TYPE_DATA);
	}

	public ServiceData(String name, int type)
	{
		this(name, type, DATA_TYPE_FREE);
	}

	public ServiceData(String name, int type, int dataType)
	{
		this(name, type, dataType, TARGET_TYPE_NOTHING);
	}

	public ServiceData(String name, int type, int dataType, String targetType)
	{
		// Each setter validates its value, so a bad argument throws IllegalArgumentException
		// before the object is usable.
		setName(name);
		setType(type);
		setDataType(dataType);
		setTargetType(targetType);
	}


	//===============================================
	// getter/setter
	//===============================================

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		checkName(name);
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		checkType(type);
		this.type = type;
	}

	public String getTypeString()
	{
		return toTypeString(type);
	}

	public int getDataType()
	{
		return dataType;
	}

	public void setDataType(int dataType)
	{
		checkDataType(dataType);
		this.dataType = dataType;
	}

	public String getDataTypeString()
	{
		return toDataTypeString(dataType);
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		checkTargetType(targetType);
		this.targetType = targetType;
	}


	//===============================================
	// related method (실무 데이터 - 컬럼, 그리드 로우)
	//===============================================

	public String get(String key)
	{
		Object value = table.get(key);

		if (value == null) return null;
		if (value instanceof String) return value.toString();

		String[] values = (String[])value;

		// For a stored array the first element is returned; an empty array yields null.
		return (values.length == 0) ? null : values[0];
	}

	public String get(String key, String defaultValue)
	{
		Object value = table.get(key);

		// Only a missing or null value gives defaultValue; a stored empty array still returns
		// null, not the default.
		if (value == null) return defaultValue;
		if (value instanceof String) return  value.toString();

		String[] values = (String[])value;

		return (values.length == 0) ? null : values[0];
	}

	public String[] getArray(String key)
	{
		Object value = table.get(key);

		if (value == null) return null;
		// A single String is wrapped in a new array, but a stored array is returned as is, so
		// writing into it changes the table.
		if (value instanceof String) return new String[] { (String)value };

		String[] values = (String[])value;

		return (values.length == 0) ? null : values;
	}

	public void set(String key, String value)
	{
		// set replaces any earlier value, and addKey moves an existing key to the end of the
		// order.
		table.put(key, value);
		addKey(key);
	}

	public void set(String key, String[] values)
	{
		table.put(key, values);
		addKey(key);
	}


	/**
	 * Grows the value one step at a time: add("a","x") stores "x", add("a","y") makes ["x","y"],
	 * and add("a","z") copies into a new array of length 3. Unlike set, an existing key keeps its
	 * place in the order.
	 */
	public void add(String key, String value)
	{
		Object old = table.get(key);

		if (old == null)
		{
			table.put(key, value);
			addKey(key);
		}
		else
		{
			if (old instanceof String)
			{
				String[] values = new String[2];
				values[0] = old.toString();
				values[1] = value;

				table.put(key, values);
			}
			else
			{
				String[] tmp = (String[])old;
				int size = tmp.length;
				String[] values = new String[size + 1];

				System.arraycopy(tmp, 0, values, 0, size);
				values[size] = value;

				table.put(key, values);
			}
		}
	}


	public void remove(String key)
	{
		table.remove(key);
		removeKey(key);
	}


	// keys() 메소드의 결과는 add 순서를 따라간다.

	public String[] keys()
	{
		return keyList.toArray();
	}


	/**
	 * Differs from getArray only in that a stored empty array is returned rather than null.
	 */
	public String[] values(String key)
	{
		Object value = table.get(key);

		if (value == null) return null;

		if (value instanceof String)
		{
			String[] values = new String[1];
			values[0] = (String)value;

			return values;
		}

		return (String[])value;
	}


	public void clear()
	{
		table.clear();
		clearKeys();
	}

	public boolean isEmpty()
	{
		return keyList.isEmpty();
	}


	// isEmpty() 메소드가 컬럼 정보가 존재하는지에 대한 여부를 알려준다면
	// size() 메소드는 컬럼 정보의 개수를 알려준다

	public int size()
	{
		return keyList.size();
	}


	public boolean equals(Object obj)
	{
		// Header fields are checked first as a cheap early exit. The table is then compared with
		// the private helper, because HashMap.equals would compare String[] values by identity.
		if (obj == this) return true;
		if (!(obj instanceof ServiceData)) return false;

		ServiceData data = (ServiceData)obj;

		if (!name.equals(data.name)) return false;
		if (type != data.type) return false;
		if (dataType != data.dataType) return false;
		if (!targetType.equals(data.targetType)) return false;
		if (size() != data.size()) return false;
		if (!keyList.equals(data.keyList)) return false;
		if (!equals(table, data.table)) return false;

		return true;
	}


	public int hashCode()
	{
		// Each step adds the helper's result to the running total. For example, with name hash n,
		// after name h = n, and after type h = n + (31n + type) = 32n + type.
		int hashCode = 0;

		hashCode += hash(hashCode, name);
		hashCode += hash(hashCode, type);
		hashCode += hash(hashCode, dataType);
		hashCode += hash(hashCode, targetType);
		hashCode += hash(hashCode, keyList);
		hashCode += hash(hashCode, tableHash());

		return hashCode;
	}


	public String toString()
	{
		// The initial capacity is only an estimate: with 3 keys, a grid type reserves 64 + 3*64 =
		// 256 chars and a single type reserves 64 + 3*16 = 112.
		StringBuffer buffer =
			(isSingleDataType())
				? new StringBuffer(64 + size()*16)	// 단일값인 경우
				: new StringBuffer(64 + size()*64);	// 복수개인 경우

		buffer.append('[');
		buffer.append(getHeaderString());

		if (!isEmpty())
		{
			buffer.append(", ");
			buffer.append(getBodyString());
		}

		buffer.append("]");

		return buffer.toString();
	}


	// 객체 해시 코드가 포함됨

	public String toSimpleString()
	{
		StringBuffer buffer = new StringBuffer(64);

		// Object.toString gives the class name, '@' and the identity hash code in hex.
		buffer.append(super.toString());

		buffer.append(" [");
		buffer.append(getHeaderString());
		buffer.append(']');

		buffer.append(" [");
		buffer.append(getBodyString());
		buffer.append(']');

		return buffer.toString();
	}


	private String getHeaderString()
	{
		StringBuffer buffer = new StringBuffer(64);

		buffer.append("name=").append(name);
		buffer.append(", type=").append(getTypeString());
		buffer.append(", dataType=").append(getDataTypeString());
		buffer.append(", targetType=").append(targetType);

		return buffer.toString();
	}


	private String getBodyString()
	{
		StringBuffer buffer = new StringBuffer();

		String[] keys = keys();
		int length = keys.length;

		for (int i = 0; i < length; i++)
		{
			if (i > 0) buffer.append(", ");

			buffer.append(getEntryString(keys[i]));
		}

		return buffer.toString();
	}


	/**
	 * A single value prints as a one-element list, e.g. "a=[x]", and an array prints as "a=[x,
	 * y]".
	 */
	private String getEntryString(String key)
	{
		String[] values = values(key);

		int length = values.length;

		StringBuffer buffer = new StringBuffer(16*length);

		buffer.append(key).append('=');
		buffer.append('[');

		for (int i = 0; i < length; i++)
		{
			if (i > 0) buffer.append(", ");

			buffer.append(values[i]);
		}

		buffer.append(']');

		return buffer.toString();
	}




	private void addKey(String key)
	{
		// 이미 있는 키는 맨 뒤로 옮긴다
		if (keyList.contains(key)) keyList.remove(key);
		// Removing first keeps each key once in the list, so size() counts distinct keys.
		keyList.add(key);
	}


	private void removeKey(String key)
	{
		keyList.remove(key);
	}

	private void clearKeys()
	{
		keyList.clear();
	}


	/**
	 * Used only to choose the buffer size in toString.
	 */
	private boolean isSingleDataType()
	{
		// 컬럼, 파일형식

		if (dataType == DATA_TYPE_FREE ||
			dataType == DATA_TYPE_FILE ||
			dataType == DATA_TYPE_UNDEFINED) { return true; }

		return false;
	}


	private void checkName(String name)
	{
		// trim() makes whitespace-only names fail as well as empty ones.
		if (name == null || name.trim().length() == 0)
		{
			throw new IllegalArgumentException("부적합한 이름입니다. name='" + name + "'");
		}
	}

	private void checkType(int type)
	{
		// Only TYPE_HEADER (1) and TYPE_DATA (2) pass.
		if (type < TYPE_HEADER || type > TYPE_DATA)
		{
			throw new IllegalArgumentException("부적합한 형식입니다. type=" + type);
		}
	}

	private void checkDataType(int dataType)
	{
		// Only FREE (1) through FILE (4) pass.
		if (dataType < DATA_TYPE_FREE || dataType > DATA_TYPE_FILE)
		{
			throw new IllegalArgumentException("부적합한 데이타 형식입니다. dataType=" + dataType);
		}
	}

	private void checkTargetType(String targetType) {
		if (targetType == null || targetType.trim().length() == 0)
		{
			throw new IllegalArgumentException("부적합한 데이타 대상입니다. targetType='" + targetType + "'");
		}
	}


	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// Writes nothing of its own since every field is transient, but it keeps the default
		// stream layout so readObject can call defaultReadObject to match.
		out.defaultWriteObject();

		out.writeObject(name);
		out.writeInt(type);
		out.writeInt(dataType);
		out.writeObject(targetType);
		out.writeObject(keyList);
		out.writeObject(table);
	}


	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// The reads must follow the exact order of writeObject: name, type, dataType, targetType,
		// keyList, table.
		in.defaultReadObject();

		name = (String)in.readObject();
		type = in.readInt();
		dataType = in.readInt();
		targetType = (String)in.readObject();
		keyList = (StringList)in.readObject();
		table = (HashMap)in.readObject();
	}


	private boolean equals(Map map, Map _map)
	{
		// Equal sizes plus every key of map matching in _map is enough. Any key missing from _map
		// makes get return a non-null vs null mismatch, except where map's own value is null.
		if (map.size() != _map.size()) return false;

		Iterator i = map.keySet().iterator();

		while (i.hasNext())
		{
			Object key = i.next();

			Object value = map.get(key);
			Object _value = _map.get(key);

			if (value == null)
			{
				if (_value != null) return false;
			}
			else if (value instanceof String)
			{
				if (!value.equals(_value)) return false;
			}
			else
			{
				// A String[] on one side and a String on the other count as different even for the
				// same single value.
				if (!(_value instanceof String[])) return false;

				String[] values = (String[])value;
				String[] _values = (String[])_value;

				if (values.length != _values.length) return false;

				for (int j = 0; j < values.length; j++)
				{
					if (!values[j].equals(_values[j])) return false;
				}
			}
		}

		return true;
	}


	private int tableHash()
	{
		int h = 0;
		Iterator i = table.entrySet().iterator();

		while (i.hasNext())
		{
			Map.Entry e = (Map.Entry)i.next();
			Object k = e.getKey();
			Object v = e.getValue();
			// Arrays.hashCode hashes by content, so two equal arrays hash the same, which matches
			// the element-wise equals above.
			int vh = (v instanceof Object[]) ? Arrays.hashCode((Object[])v) : (v == null ? 0 : v.hashCode());

			// Summing key-xor-value per entry gives the same total in any iteration order, so two
			// equal tables hash the same.
			h += (k == null ? 0 : k.hashCode()) ^ vh;
		}

		return h;
	}

	private int hash(int hash, int i)
	{
		// Uses multiplier 31 for ints, while the String and Object overloads use 127.
		return (hash * 31) + i;
	}

	private int hash(int hash, String str)
	{
		// A null leaves the hash unchanged, so a null field adds the running total to itself in
		// hashCode.
		return (str == null ? hash : hash * 127 + str.hashCode());
	}

	private int hash(int hash, Object obj)
	{
		return (obj == null ? hash : hash * 127 + obj.hashCode());
	}

}
