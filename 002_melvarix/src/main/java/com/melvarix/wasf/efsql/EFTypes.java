package com.melvarix.wasf.efsql;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Map column TYPE names to java.sql.Types codes and back. The names are those of java.sql.Types
 * plus the map aliases INT, NUMBER, STRING and CURSOR/RESULTSET (-10, a cursor out parameter);
 * an unknown name gives 0.
 */
public class EFTypes {
	private static final Map codes = new HashMap();
	private static final Map names = new HashMap();

	static {
		Field[] f = Types.class.getFields();
		for (int i = 0; i < f.length; i++) {
			try {
				Integer code = Integer.valueOf(f[i].getInt(null));
				codes.put(f[i].getName(), code);
				names.put(code, f[i].getName());
			} catch (IllegalAccessException e) {
			}
		}
		codes.put("INT", Integer.valueOf(Types.INTEGER));
		codes.put("NUMBER", Integer.valueOf(Types.NUMERIC));
		codes.put("STRING", Integer.valueOf(Types.VARCHAR));
		codes.put("CURSOR", Integer.valueOf(-10));
		codes.put("RESULTSET", Integer.valueOf(-10));
		names.put(Integer.valueOf(-10), "CURSOR");
	}

	public static int getEFSQLType(String name) {
		Integer code = name == null ? null : (Integer) codes.get(name.trim().toUpperCase());
		return code == null ? 0 : code.intValue();
	}

	public static int getSQLType(String name) {
		return getEFSQLType(name);
	}

	public static String getSQLTypeName(int type) {
		String name = (String) names.get(Integer.valueOf(type));
		return name == null ? String.valueOf(type) : name;
	}
}
