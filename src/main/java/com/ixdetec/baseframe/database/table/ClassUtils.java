package com.ixdetec.baseframe.database.table;

public class ClassUtils {

	/**
	 * The class's full name with every character that is not a letter, digit or _ made an _,
	 * so that it stands in SQL unquoted.
	 */
	public static String getTableName(Class<?> clazz) {
		return clazz.getName().replaceAll("\\W", "_");
	}
}
