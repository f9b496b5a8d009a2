package com.ixdetec.baseframe.database.table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of an entity class, one per class: a column for each instance field (of the class and
 * its superclasses, neither static nor transient) of a type below, named as the field. The field
 * "id", of an integer type, is the primary key.
 */
public class TableInfo {
	private static final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();
	private static final Map<Class<?>, String> columnTypes = new HashMap<Class<?>, String>();

	static {
		for (Class<?> type : new Class<?>[] { int.class, Integer.class, long.class, Long.class,
				short.class, Short.class, boolean.class, Boolean.class }) {
			columnTypes.put(type, "INTEGER");
		}
		for (Class<?> type : new Class<?>[] { float.class, Float.class, double.class, Double.class }) {
			columnTypes.put(type, "REAL");
		}
		columnTypes.put(String.class, "TEXT");
		columnTypes.put(byte[].class, "BLOB");
	}

	private final String tableName;
	private final List<Field> columns = new ArrayList<Field>();
	private Field id;
	private boolean checked;

	private TableInfo(Class<?> clazz) {
		tableName = ClassUtils.getTableName(clazz);
		for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
						&& !field.isSynthetic() && columnTypes.containsKey(field.getType())) {
					field.setAccessible(true);
					columns.add(field);
					if (field.getName().equals("id") && getColumnType(field).equals("INTEGER")) {
						id = field;
					}
				}
			}
		}
		if (id == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no integer field id");
		}
	}

	public static synchronized TableInfo get(Class<?> clazz) {
		TableInfo table = tables.get(clazz);
		if (table == null) {
			table = new TableInfo(clazz);
			tables.put(clazz, table);
		}
		return table;
	}

	/** Forgets which tables were found to exist, so that each is looked up again. */
	public static synchronized void uncheckAll() {
		for (TableInfo table : tables.values()) {
			table.checked = false;
		}
	}

	public static String getColumnType(Field field) {
		return columnTypes.get(field.getType());
	}

	public String getTableName() {
		return tableName;
	}

	/** The fields stored, the id among them. */
	public List<Field> getColumns() {
		return columns;
	}

	public Field getId() {
		return id;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
