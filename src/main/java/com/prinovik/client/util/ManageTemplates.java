/*
 * Keeps message templates in a local SQLite table, listed in insertion order. The text is a unique
 * key, and update and delete find rows by matching it. Every write opens the database and closes
 * the helper afterwards, and selectAllTemplates does the same. selectTemplate leaves the database
 * open for whoever owns the returned cursor.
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
 * Stores the message templates on the phone; a text is stored once, and storing it again throws
 * SQLiteConstraintException.
 */
public class ManageTemplates extends SQLiteOpenHelper {
	private static final String TABLE = "templates";

	public ManageTemplates(Context context) {
		super(context, "templates.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids rising, so ordering by _id lists templates oldest first. UNIQUE
		// is what rejects a repeated text.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, template TEXT UNIQUE)");
	}

	/**
	 * Only version 1 exists, so no upgrade step is written; a higher version would leave the
	 * existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertTemplate(String template) {
		ContentValues values = new ContentValues();
		values.put("template", template);
		try {
			// Unlike insert, insertOrThrow raises the constraint error instead of returning -1,
			// and the finally block still closes the helper.
			getWritableDatabase().insertOrThrow(TABLE, null, values);
		} finally {
			close();
		}
	}

	public List<String> selectAllTemplates() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = selectTemplate();
		while (cursor.moveToNext()) {
			// Column 0 is template, the only column the query requests.
			list.add(cursor.getString(0));
		}
		cursor.close();
		close();
		return list;
	}

	/** The caller owns the cursor; the database stays open for it. */
	public Cursor selectTemplate() {
		return getReadableDatabase().query(TABLE, new String[] { "template" }, null, null, null, null, "_id");
	}

	public void updatetemplates(String newTemplate, String oldTemplate) {
		ContentValues values = new ContentValues();
		values.put("template", newTemplate);
		try {
			// Matches rows by the old text, which UNIQUE limits to at most one row. A new text
			// equal to another stored text fails on the constraint, and the helper is still
			// closed.
			getWritableDatabase().update(TABLE, values, "template = ?", new String[] { oldTemplate });
		} finally {
			close();
		}
	}

	public void deletetemplate(String template) {
		// Deleting a text that is not stored changes nothing and does not throw.
		getWritableDatabase().delete(TABLE, "template = ?", new String[] { template });
		close();
	}
}
