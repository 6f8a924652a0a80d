/*
 * Stores login rows in a local SQLite table that has no key, so each insert adds a row and
 * deleteAll is the only way to remove rows. Writes and selectAll close the helper when they
 * finish. selectUser returns an open cursor with the columns name, password and server, in that
 * order.
 */
package com.prinovik.client.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the remembered login (name, password and the server that accepted it) on the phone.
 */
public class StoreCredentials extends SQLiteOpenHelper {
	private static final String TABLE = "credentials";

	public StoreCredentials(Context context) {
		super(context, "credentials.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no key or UNIQUE constraint, so inserting the same login twice gives two rows.
		db.execSQL("CREATE TABLE " + TABLE + " (name TEXT, password TEXT, server TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(String name, String password, String server) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("password", password);
		values.put("server", server);
		// Unlike insertOrThrow, insert reports a failure by returning -1 instead of throwing.
		getWritableDatabase().insert(TABLE, null, values);
		close();
	}

	public void deleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
		close();
	}

	/** The stored names, one entry a row. */
	public List<String> selectAll() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = selectUser();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		close();
		return list;
	}

	/** The caller owns the cursor; the database stays open for it. */
	public Cursor selectUser() {
		// No order is given, so rows come back in whatever order SQLite returns them. selectAll
		// depends on name being column 0.
		return getReadableDatabase().query(TABLE, new String[] { "name", "password", "server" }, null, null, null,
				null, null);
	}
}
