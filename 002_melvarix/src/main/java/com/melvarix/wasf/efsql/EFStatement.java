package com.melvarix.wasf.efsql;

/**
 * One SQL of a SOURCE: its text, its TYPE (prepare or callable), fetch size and SUM flag.
 */
public class EFStatement {
	private String sql;
	private String type;
	private int fetchSize;
	private boolean sum;

	public EFStatement(String sql, String type, int fetchSize, boolean sum) {
		this.sql = sql;
		this.type = type;
		this.fetchSize = fetchSize;
		this.sum = sum;
	}

	public String getSqlString() {
		return sql;
	}

	public String getSqlType() {
		return type;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public boolean getSumFlag() {
		return sum;
	}
}
