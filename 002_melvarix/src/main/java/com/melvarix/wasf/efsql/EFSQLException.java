package com.melvarix.wasf.efsql;

import java.sql.SQLException;

/** an error of the WASF SQL layer (bad map values, limits, conversion) */
public class EFSQLException extends SQLException {
	public EFSQLException(String message) {
		super(message);
	}
}
