/*
 * Answers JDBC metadata queries from an efResult's column list. Each per-column getter goes
 * through col, which converts JDBC's 1-based index to the 0-based position and rejects
 * out-of-range numbers. The constant answers describe every column as read-only, case-sensitive,
 * unsearchable and unsigned, and do not check the index.
 */
package com.melvarix.wasf.efsql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * ResultSetMetaData over the columns of an EFResultSet; columns are numbered from 1.
 */
public class EFResultSetMetaData implements ResultSetMetaData {
	private efResult result;

	/**
	 * Package-private, so only code in this package wraps a result this way.
	 */
	EFResultSetMetaData(efResult result) {
		this.result = result;
	}

	private efColumn col(int column) throws SQLException {
		// With 3 columns, indexes 0 and 4 throw, and index 3 reads position 2.
		if (column < 1 || column > result.numcols()) throw new SQLException("invalid column index: " + column);
		return result.columnAtIndex(column - 1);
	}

	/** the DIRECTION of a stored procedure parameter: in, out, inout or resultset */
	public String getColumnDir(int column) throws SQLException {
		String dir = col(column).getColDir();
		// A column with no direction recorded is treated as an input.
		return dir == null ? "in" : dir;
	}

	public int getColumnCount() {
		return result.numcols();
	}

	public String getColumnName(int column) throws SQLException {
		return col(column).getColName();
	}

	public String getColumnLabel(int column) throws SQLException {
		return getColumnName(column);
	}

	public int getColumnType(int column) throws SQLException {
		return col(column).getColType();
	}

	public String getColumnTypeName(int column) throws SQLException {
		// Maps the code back through EFTypes, so -10 reads as CURSOR and an unlisted code comes
		// back as its number.
		return EFTypes.getSQLTypeName(getColumnType(column));
	}

	public String getColumnClassName(int column) throws SQLException {
		// Called only to validate the index; every valid column reports java.lang.Object.
		col(column);
		return "java.lang.Object";
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		return col(column).size;
	}

	public int getPrecision(int column) throws SQLException {
		// Precision and display size both come from the same size field.
		return col(column).size;
	}

	public int getScale(int column) throws SQLException {
		return col(column).decimalPlaces;
	}

	public int isNullable(int column) throws SQLException {
		return col(column).nullable;
	}

	public String getTableName(int column) throws SQLException {
		String t = col(column).table;
		// Null table or schema names become empty strings, which JDBC uses for not applicable.
		return t == null ? "" : t;
	}

	public String getSchemaName(int column) throws SQLException {
		String s = col(column).schema;
		return s == null ? "" : s;
	}

	public String getCatalogName(int column) {
		return "";
	}

	public boolean isAutoIncrement(int column) {
		return false;
	}

	public boolean isCaseSensitive(int column) {
		return true;
	}

	public boolean isSearchable(int column) {
		return false;
	}

	public boolean isCurrency(int column) {
		return false;
	}

	public boolean isSigned(int column) {
		return false;
	}

	public boolean isReadOnly(int column) {
		return true;
	}

	public boolean isWritable(int column) {
		return false;
	}

	public boolean isDefinitelyWritable(int column) {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Can only unwrap to interfaces this class itself implements, since there is no wrapped
		// delegate.
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
