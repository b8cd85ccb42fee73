/*
 * Part of the replacement for the ActiveAndroid ORM (no registry serves it): reads @Table/@Column
 * by reflection to build the table, write a Model into ContentValues and read one from a Cursor.
 * Supports the field types the app's models use: String, int, long, double.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class TableInfo {

	static final String ID = "Id";

	private TableInfo() {
	}

	public static String getTableName(Class<? extends Model> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getSimpleName();
	}

	static List<Field> getColumnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	static String createTableSql(Class<? extends Model> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(getTableName(type)).append(" (").append(ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : getColumnFields(type)) {
			Column column = field.getAnnotation(Column.class);
			sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
			if (column.unique()) {
				sql.append(" UNIQUE");
			}
		}
		return sql.append(')').toString();
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == long.class) {
			return "INTEGER";
		}
		if (type == double.class) {
			return "REAL";
		}
		throw new IllegalArgumentException("Unsupported column type " + type);
	}

	static void putValue(ContentValues values, Field field, Model model) {
		String name = field.getAnnotation(Column.class).name();
		try {
			Class<?> type = field.getType();
			if (type == String.class) {
				values.put(name, (String) field.get(model));
			} else if (type == int.class) {
				values.put(name, field.getInt(model));
			} else if (type == long.class) {
				values.put(name, field.getLong(model));
			} else if (type == double.class) {
				values.put(name, field.getDouble(model));
			} else {
				throw new IllegalArgumentException("Unsupported column type " + type);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** A new instance of type filled from the cursor's current row. */
	public static <T extends Model> T load(Class<T> type, Cursor cursor) {
		try {
			// This always makes a new instance, unlike ActiveAndroid, which hands back its cached
			// instance when it has loaded that row id before.
			T model = type.newInstance();
			model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
			for (Field field : getColumnFields(type)) {
				int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
				Class<?> fieldType = field.getType();
				if (fieldType == String.class) {
					field.set(model, cursor.getString(index));
				} else if (fieldType == int.class) {
					field.setInt(model, cursor.getInt(index));
				} else if (fieldType == long.class) {
					field.setLong(model, cursor.getLong(index));
				} else if (fieldType == double.class) {
					field.setDouble(model, cursor.getDouble(index));
				}
			}
			return model;
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
