package com.ixdetec.baseframe.database;

import android.database.Cursor;

import com.ixdetec.baseframe.database.table.TableInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Maps a row to a new entity, made with the class's no-argument constructor: each column of the
 * class's table that the row holds sets its field; a NULL leaves a primitive field at its default.
 */
public class EntityMapper {

	public static <T> T fromCursor(Cursor cursor, Class<T> classType, SqliteDao dao)
			throws ReflectiveOperationException {
		Constructor<T> constructor = classType.getDeclaredConstructor();
		constructor.setAccessible(true);
		T entity = constructor.newInstance();
		for (Field field : TableInfo.get(classType).getColumns()) {
			int index = cursor.getColumnIndex(field.getName());
			if (index >= 0 && !(cursor.isNull(index) && field.getType().isPrimitive())) {
				field.set(entity, cursor.isNull(index) ? null : read(cursor, index, field.getType()));
			}
		}
		return entity;
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		} else if (type == byte[].class) {
			return cursor.getBlob(index);
		}
		return cursor.getString(index);
	}
}
