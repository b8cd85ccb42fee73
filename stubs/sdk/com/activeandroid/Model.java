/*
 * Part of the replacement for the ActiveAndroid ORM (no registry serves it). A row of the table
 * named by the subclass's @Table; the fields marked @Column are its columns.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class Model {

	/** Row id, null until the model is saved or loaded. */
	Long mId;

	/**
	 * Inserts the row, or replaces it when it has a row id already. A row holding the same value
	 * in a unique column is replaced too (insert-or-replace), and this model takes the new row id.
	 */
	public final void save() {
		Class<? extends Model> type = getClass();
		SQLiteDatabase db = ActiveAndroid.getDatabase(type);
		ContentValues values = new ContentValues();
		if (mId != null) {
			values.put(TableInfo.ID, mId);
		}
		for (Field field : TableInfo.getColumnFields(type)) {
			TableInfo.putValue(values, field, this);
		}
		long id = db.insertWithOnConflict(TableInfo.getTableName(type), null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		// ActiveAndroid stores insert's result even when it is -1; here a failed insert keeps the
		// old mId.
		if (id != -1) {
			mId = id;
		}
	}
}
