package com.melvarix.wasf.efsql;

import com.melvarix.common.io.ByteBuffer;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>한 행</p>
 *
 * <li>업무구분: 한 행</li>
 * <li>간략기술: 한 행</li>
 * <li>상세기술: 한 행의 결과를 담을 객체 </li>
 *
 */
public class efRow implements java.io.Serializable {
	private HashMap row;

	/**
	 * @remark 초기화
	 * @param table child row 엘리먼트
	 */
	public efRow(HashMap table) {
		this.row = table;
	}
	
	/**
	 * @remark 초기화
	 */
	public efRow() {
		this.row = new HashMap();
	}
	
	/**
	 * @remark 초기화
	 * @param initialCapacity  child row 엘리먼트 갯수
	 */
	public efRow(int initialCapacity) {
		this.row = new HashMap(initialCapacity);
	}

	/**
	 * @remark 초기화
	 * @param t      child row 엘리먼트
	 */
	public efRow(Map t) {
		this.row = new HashMap(t);
	}

	/**
	 * @remark 초기화
	 * @param initialCapacity  child row 엘리먼트 갯수
	 * @param loadFactor       child row 로드갯수
	 */
	public efRow(int initialCapacity, float loadFactor) {
		this.row = new HashMap(initialCapacity, loadFactor);
	}

	//Get
	/**
	 * @remark 한 행의 String 형태 결과값, column name
	 * @param column Column Name
	 */
    public String columnAsString(final String column) 
    throws SQLException {
		final Object obj = this.get(column);
		if (obj == null) 
		return null;
		if (obj instanceof byte[])
			return new String((byte[]) obj);
		return obj.toString();
    }

	/**
	 * @remark 한 행의 String 형태 결과값, column name with efColumn 객체
	 * @param column Column Name with efColumn
	 */
    public String columnAsString(final efColumn column) 
    throws SQLException {
		final Object obj = this.get(column.name);
		if (obj == null)
			return null;
		if (obj instanceof byte[])
			return new String((byte[]) obj);
		return obj.toString();
    }

	/**
	 * @remark 한 행의 Object 형태 결과값, column name
	 * @param column Column Name
	 */
    public Object columnAsObject(final String column) {
		return this.get(column);
    }

	/**
	 * @remark 한 행의 Object 형태 결과값, column name
	 * @param column Column Name
	 */
    public Object columnAsObject(final efColumn column) {
		return this.get(column.name);
    }

    // Update
    /**
	 * @remark 한 행의 결과 데이터
     * @param  column 컬럼명
     * @param  obj    데이터
     */
    public void update(final String column, final Object obj) {
		row.put(column, obj);
    }

    /**
	 * @remark 한 행의 결과 데이터
     * @param  column 컬럼명
     * @param  value  데이터
     * @param  type   데이터타입
     */
    public void add(final String column, final String value, final int type) {
		if (value == null) {
			row.put(column, "");
		} else {
			switch (type) {
				case java.sql.Types.BIGINT :
					add(column, new Long(value));
					break;
				case java.sql.Types.VARBINARY :
					add(column, value.getBytes());
					break;
				case java.sql.Types.INTEGER :
					add(column, new Integer(value));
					break;
				case java.sql.Types.SMALLINT :
					add(column, new Short(value));
					break;
				case java.sql.Types.FLOAT :
					add(column, new Float(value));
					break;
				case java.sql.Types.DOUBLE :
					add(column, new Double(value));
					break;
				case java.sql.Types.CHAR :
				case java.sql.Types.VARCHAR :
					add(column, value);
					break;
				case java.sql.Types.DATE :
					add(column, value);
					break;
				case java.sql.Types.TIME :
					add(column, value);
					break;
				case java.sql.Types.TIMESTAMP :
					add(column, value);
					break;
				case java.sql.Types.BLOB :
					add(column, value);
					break;
				case java.sql.Types.CLOB :
					add(column, value);
					break;
				default :
					add(column, value);
					break;
			} // switch
		} // if
    } // add

    /**
	 * @remark 한 행의 결과 데이터
     * @param  column 컬럼명
     * @param  obj    데이터
     */
    public void add(final String column, final Object obj) {
		if (obj == null) {
			row.put(column, "");
		} else {
			row.put(column, obj);
		}
    }

    /**
	 * @remark 한 행의 결과 데이터
     * @param  column 컬럼명
     * @param  c      데이터
     */
    public void add(final String column, final char c) {
		this.add(column, new Character(c));
    }

    /**
	 * @remark 한 행의 결과 데이터
     * @param  column 컬럼명
     * @param  i      데이터
     */
    public void add(final String column, final int i) {
		this.add(column, new Integer(i));
    }

    /**
	 * @remark 한 행의 결과 데이터
     * @param  column 컬럼명
     * @param  s      데이터
     */
    public void add(final String column, final short s) {
		this.add(column, new Short(s));
    }

    /**
	 * @remark 한 행의 결과 데이터
     * @param  column 컬럼명
     * @param  l      데이터
     */
    public void add(final String column, final long l) {
		this.add(column, new Long(l));
    }

    /**
	 * @remark 한 행의 결과 데이터
     * @param  column 컬럼명
     * @param  f      데이터
     */
    public void add(final String column, final float f) {
		this.add(column, new Float(f));
    }

    /**
	 * @remark 한 행의 결과 데이터
     * @param  column 컬럼명
     * @param  d      데이터
     */
    public void add(final String column, final double d) {
		this.add(column, new Double(d));
    }

    // Get data
    /**
	 * @remark 한 행의 결과 데이터
     * @param  column 컬럼명
     */
    public Object get(final String column) {
		return row.get(column);
    }

    /**
	 * @remark 한 행의 결과 데이터
     * @param  column 컬럼명
     */
    public Object get(final Object column) {
		return row.get(column);
    }

    /**
	 * @remark XML 포맷 STRING
     * @param  colNames 컬럼명 array
     */
    public String toXml(final String[] colNames) {
    	StringBuffer retStr = new StringBuffer();
        retStr.append("<Row>  \n");
        for (int i = 0; i < colNames.length; i++) {
            retStr.append(new StringBuffer().append("<Column name=\"").append(escapeXml(colNames[i])).append("\" ").toString());
            retStr.append(new StringBuffer().append("value=\"").append(escapeXml(this.get(colNames[i]).toString())).append("\" />\n").toString());
        }
        retStr.append("</Row> \n");
        return retStr.toString();
    }

    private static String escapeXml(final String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int j = 0; j < s.length(); j++) {
            char ch = s.charAt(j);
            switch (ch) {
                case '&' : sb.append("&amp;"); break;
                case '<' : sb.append("&lt;"); break;
                case '>' : sb.append("&gt;"); break;
                case '"' : sb.append("&quot;"); break;
                case '\'' : sb.append("&apos;"); break;
                default : sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
	 * @remark HASHMAP return
     */
    public HashMap toHashMap() {
        return this.row;
    }

    /**
	 * @remark HASHMAP Setting
     * @param hm hash map
     */
    public void setHashMap(HashMap hm) {
        this.row = hm;
    }

    /**
	 * @remark HASHMAP Get
     */
    public HashMap getHashMap() {
        return this.row;
    }

    /**
	 * @remark 초기화
     */
    public void clear() {
        this.row.clear();
    }

    public Object clone() {
        return this.row.clone();
    }
    public boolean containsValue(Object value) {
        return this.row.containsValue(value);
    }
    public boolean containsKey(Object key) {
        return this.row.containsKey(key);
    }
    public Set entrySet() {
        return this.row.entrySet();
    }
    public boolean isEmpty() {
        return this.row.isEmpty();
    }
    public Set keySet() {
        return this.row.keySet();
    }
    public Object put(Object key, Object value) {
        return this.row.put(key, value);
    }
    public void putAll(Map t) {
        this.row.putAll(t);
    }
    public Object remove(Object key) {
        return this.row.remove(key);
    }
    public int size() {
        return this.row.size();
    }
    public Collection values() {
        return this.row.values();
    }
    
    public String toString() {
        ByteBuffer buf = new ByteBuffer();
        buf.append("{");
        for (Iterator i = this.entrySet().iterator(); i.hasNext(); ) 
        {
            Map.Entry e = (Map.Entry) i.next();
            Object key = e.getKey();
            Object value = e.getValue();
            buf.append(key == this ? "(this Map)" : key);
            buf.append("=");            
            buf.append(value == this ? "(this Map)" : value);
            if (i.hasNext()) 
                buf.append(", ");
        }
        buf.append("}");

        return buf.toString();
    }
    
}
