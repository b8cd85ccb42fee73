/*
 * Replacement for the ActiveAndroid ORM, which no package registry serves. A small working version
 * on android.database.sqlite with only what this app calls: one database ("pinche.db"), tables
 * built from @Table/@Column, Model.save() and new Select()...execute().
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

	/**
	 * The name is fixed in this stub, whereas ActiveAndroid reads it from the manifest's
	 * AA_DB_NAME meta-data.
	 */
	static final String DATABASE_NAME = "pinche.db";

	private static SQLiteDatabase sDatabase;
	/** Tables already created in the open database. */
	private static final Set<String> sCreatedTables = new HashSet<String>();

	private ActiveAndroid() {
	}

	/**
	 * Opens the app database. A second call closes the old handle and opens the database again,
	 * so a new Application (for example under a test runner) never keeps a stale handle.
	 */
	public static synchronized void initialize(Context context) {
		dispose();
		sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}

	public static synchronized void dispose() {
		if (sDatabase != null) {
			sDatabase.close();
			sDatabase = null;
		}
		sCreatedTables.clear();
	}

	/**
	 * The open database, with the table of the given model class created if it is not there yet.
	 */
	public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
		if (sDatabase == null) {
			throw new IllegalStateException("ActiveAndroid.initialize() was not called");
		}
		String table = TableInfo.getTableName(type);
		if (!sCreatedTables.contains(table)) {
			sDatabase.execSQL(TableInfo.createTableSql(type));
			sCreatedTables.add(table);
		}
		return sDatabase;
	}
}
