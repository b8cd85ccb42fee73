/*
 * Part of the replacement for the ActiveAndroid ORM (no registry serves it): new Select().from(type)
 * .where(clause, args)... .orderBy(..).limit(n).execute(). Chained where clauses are ANDed; every
 * argument (and the limit) is bound as an SQL parameter.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class Select {

	public <T extends Model> From<T> from(Class<T> type) {
		return new From<T>(type);
	}

	public static final class From<T extends Model> {
		private final Class<T> mType;
		private final List<String> mWhere = new ArrayList<String>();
		private final List<Object> mArgs = new ArrayList<Object>();
		private String mOrderBy;
		private Integer mLimit;

		From(Class<T> type) {
			mType = type;
		}

		public From<T> where(String clause, Object... args) {
			mWhere.add(clause);
			for (Object arg : args) {
				mArgs.add(arg);
			}
			return this;
		}

		public From<T> orderBy(String orderBy) {
			mOrderBy = orderBy;
			return this;
		}

		public From<T> limit(int limit) {
			mLimit = limit;
			return this;
		}

		public List<T> execute() {
			SQLiteDatabase db = ActiveAndroid.getDatabase(mType);
			StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableInfo.getTableName(mType));
			for (int i = 0; i < mWhere.size(); i++) {
				sql.append(i == 0 ? " WHERE (" : " AND (").append(mWhere.get(i)).append(')');
			}
			if (mOrderBy != null) {
				sql.append(" ORDER BY ").append(mOrderBy);
			}
			final List<Object> args = new ArrayList<Object>(mArgs);
			if (mLimit != null) {
				// ActiveAndroid writes the limit straight into the SQL text instead of binding it.
				sql.append(" LIMIT ?");
				args.add(mLimit);
			}
			// The factory binds each argument with its own type (a String[] would bind all as text).
			Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
						SQLiteQuery query) {
					for (int i = 0; i < args.size(); i++) {
						bind(query, i + 1, args.get(i));
					}
					return new SQLiteCursor(driver, editTable, query);
				}
			}, sql.toString(), null, null);
			List<T> models = new ArrayList<T>();
			try {
				while (cursor.moveToNext()) {
					models.add(TableInfo.load(mType, cursor));
				}
			} finally {
				cursor.close();
			}
			return models;
		}

		/**
		 * Numbers bind as integers or reals here, unlike ActiveAndroid, which passes every
		 * argument to the query as a string.
		 */
		private static void bind(SQLiteQuery query, int index, Object arg) {
			if (arg == null) {
				query.bindNull(index);
			} else if (arg instanceof Integer || arg instanceof Long || arg instanceof Short || arg instanceof Byte) {
				query.bindLong(index, ((Number) arg).longValue());
			} else if (arg instanceof Number) {
				query.bindDouble(index, ((Number) arg).doubleValue());
			} else {
				query.bindString(index, arg.toString());
			}
		}
	}
}
