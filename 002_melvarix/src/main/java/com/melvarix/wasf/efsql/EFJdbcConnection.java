/*
 * Abstract java.sql.Connection wrapper in which each method shown forwards unchanged to the
 * wrapped connector, so statements, transactions and metadata all come from that connection. The
 * connector is supplied by the one-argument constructor or by setConnection; after the no-argument
 * constructor it stays null and every forwarding call throws NullPointerException until one is
 * set. Protocol settings from Const are loaded into cmConfig when each instance is created, for
 * subclasses to read.
 */
package com.melvarix.wasf.efsql;

import com.melvarix.wasf.util.Const;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

/**
 * 데이터베이스 연결 클래스
 */

public abstract class EFJdbcConnection implements Connection {
	// config file 로 부터 정보를 유지한다.
	protected Properties cmConfig = Const.getProtocolConfig();
	/**
	 * The real connection that every call is passed to.
	 */
	protected Connection connector = null;

	public EFJdbcConnection() {}

	public EFJdbcConnection(Connection con) {
		connector = con;
	}
	
	/**
	 * Replaces the wrapped connection without closing the previous one.
	 */
	public void setConnection(Connection con) {
		connector = con;
	}

	public Statement createStatement() throws SQLException {
		return connector.createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connector.prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return connector.prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		return connector.nativeSQL(sql);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		connector.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		return connector.getAutoCommit();
	}

	public void commit() throws SQLException {
		connector.commit();
	}

	public void rollback() throws SQLException {
		connector.rollback();
	}

	/**
	 * Closes the underlying connection; isClosed then reports that connection's state, since this
	 * wrapper keeps no state of its own.
	 */
	public void close() throws SQLException {
		connector.close();
	}

	public boolean isClosed() throws SQLException {
		return connector.isClosed();
	}

	// Advanced features:

	public DatabaseMetaData getMetaData() throws SQLException {
		return connector.getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		connector.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return connector.isReadOnly();
	} 
	
	public void setCatalog(String catalog) throws SQLException {
		connector.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return connector.getCatalog();
	}

	/**
	 * Accepts the level constants declared at the end of this class.
	 */
	public void setTransactionIsolation(int level) throws SQLException {
		connector.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return connector.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return connector.getWarnings();
	}
 
	public void clearWarnings() throws SQLException {
		connector.clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return connector.createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return connector.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return connector.prepareCall(sql, resultSetType, resultSetConcurrency);
	}
 
	public Map getTypeMap() throws SQLException {
		return connector.getTypeMap();
	}

	/**
	 * Takes a raw Map, as the pre-generics Connection interface declares it.
	 */
	public void setTypeMap(java.util.Map map) throws SQLException {
		connector.setTypeMap(map);
	}

    /**
     * Same values as the TRANSACTION_* constants of java.sql.Connection, which they hide in this
     * class; 4 and 8 skip 3 because the levels are distinct bit values.
     */
    public static final int TRANSACTION_NONE             = 0;
    public static final int TRANSACTION_READ_UNCOMMITTED = 1;
    public static final int TRANSACTION_READ_COMMITTED   = 2;
    public static final int TRANSACTION_REPEATABLE_READ  = 4;
    public static final int TRANSACTION_SERIALIZABLE     = 8;
}
