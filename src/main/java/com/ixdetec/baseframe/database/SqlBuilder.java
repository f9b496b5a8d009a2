/*
 * Builds SQL text for an entity class's table from the columns that TableInfo lists. The
 * create-table statement quotes each field name, types it with TableInfo.getColumnType and marks
 * the id as the primary key. Insert, update and delete of an entity return an SqlInfo whose args
 * are read from the fields through valueOf. The other delete and select methods return plain
 * strings, with the id written into the text.
 */
package com.ixdetec.baseframe.database;

import android.text.TextUtils;

import com.ixdetec.baseframe.database.table.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL for an entity class's table (see TableInfo). Statements for an entity take its field values
 * as bind args; where clauses and order fields are the caller's SQL, used as given.
 */
public class SqlBuilder {

	public static String getCreateTableSql(Class<?> clazz) {
		TableInfo table = TableInfo.get(clazz);
		List<String> columns = new ArrayList<String>();
		for (Field field : table.getColumns()) {
			// For an int field id and a String field name this gives "\"id\" INTEGER PRIMARY KEY
			// AUTOINCREMENT, \"name\" TEXT"; the == test works because getId returns one of the
			// same Field objects held in getColumns.
			columns.add("\"" + field.getName() + "\" " + TableInfo.getColumnType(field)
					+ (field == table.getId() ? " PRIMARY KEY AUTOINCREMENT" : ""));
		}
		return "CREATE TABLE " + table.getTableName() + " (" + TextUtils.join(", ", columns) + ")";
	}

	/** An id of 0 is inserted as NULL, so SQLite gives the row the next id. */
	public static SqlInfo getInsertSqlInfo(Object entity) {
		TableInfo table = TableInfo.get(entity.getClass());
		List<String> names = new ArrayList<String>();
		List<String> marks = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (Field field : table.getColumns()) {
			Object value = valueOf(field, entity);
			// A boxed id that is already null stays NULL, and any nonzero id is kept, so the row
			// is stored under that id.
			if (field == table.getId() && value != null && ((Number) value).longValue() == 0) {
				value = null;
			}
			names.add("\"" + field.getName() + "\"");
			marks.add("?");
			args.add(value);
		}
		// For fields id = 0 and name = "a" this gives INSERT INTO t ("id", "name") VALUES (?, ?)
		// with args [null, "a"].
		return new SqlInfo("INSERT INTO " + table.getTableName() + " (" + TextUtils.join(", ", names)
				+ ") VALUES (" + TextUtils.join(", ", marks) + ")", args.toArray());
	}

	/** Sets every column of the row with the entity's id. */
	public static SqlInfo getUpdateSqlInfo(Object entity) {
		TableInfo table = TableInfo.get(entity.getClass());
		List<String> sets = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		// The id is among the columns, so the SET part also writes the id back to its own value.
		for (Field field : table.getColumns()) {
			sets.add("\"" + field.getName() + "\" = ?");
			args.add(valueOf(field, entity));
		}
		// Added after the loop, so it is the last arg and fills the WHERE placeholder; moving it
		// would shift every bind.
		args.add(valueOf(table.getId(), entity));
		return new SqlInfo("UPDATE " + table.getTableName() + " SET " + TextUtils.join(", ", sets)
				+ " WHERE \"id\" = ?", args.toArray());
	}

	public static SqlInfo getDeleteSqlInfo(Object entity) {
		TableInfo table = TableInfo.get(entity.getClass());
		return new SqlInfo("DELETE FROM " + table.getTableName() + " WHERE \"id\" = ?",
				new Object[] { valueOf(table.getId(), entity) });
	}

	public static String getDeleteSqlByWhere(Class<?> clazz, String where) {
		return "DELETE FROM " + TableInfo.get(clazz).getTableName() + " WHERE " + where;
	}

	public static String getDeleteSqlById(Class<?> clazz, int id) {
		// Unlike getDeleteSqlInfo, the id is written into the SQL text as a number rather than
		// bound.
		return "DELETE FROM " + TableInfo.get(clazz).getTableName() + " WHERE \"id\" = " + id;
	}

	public static String getSelectSql(Class<?> clazz) {
		return "SELECT * FROM " + TableInfo.get(clazz).getTableName();
	}

	public static String getSelectSqlById(Class<?> clazz, int id) {
		return getSelectSql(clazz) + " WHERE \"id\" = " + id;
	}

	public static String getSelectSqlByWhere(Class<?> clazz, String where) {
		return getSelectSql(clazz) + " WHERE " + where;
	}

	/**
	 * TableInfo made each column field accessible, so the checked exception is rethrown unchecked
	 * and the builders need not declare it.
	 */
	private static Object valueOf(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
