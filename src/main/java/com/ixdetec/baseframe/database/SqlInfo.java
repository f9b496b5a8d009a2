package com.ixdetec.baseframe.database;

/**
 * An SQL statement with the values of its ? placeholders, in order.
 */
public class SqlInfo {
	private final String sql;
	private final Object[] bindArgs;

	SqlInfo(String sql, Object[] bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getBindArgs() {
		return bindArgs;
	}
}
