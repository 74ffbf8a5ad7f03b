/*
 * A content provider over one in-memory SQLite table, registered by AppTest under the call-log,
 * contacts and SMS authorities. Queries, inserts, updates and deletes all go to table t, whatever
 * the uri. add and count let tests seed and check rows directly, without a resolver.
 */
package com.garlenia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stands in for one of the device's providers (call log, contacts or SMS): one in-memory table
 * with the columns the app reads and writes under each authority.
 */
public class DeviceProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so each provider instance starts empty.
		db = SQLiteDatabase.create(null);
		// One table holds the columns of all three providers. Columns a row does not set stay
		// null.
		db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
				+ " type INTEGER, name TEXT, duration INTEGER, new INTEGER, numbertype INTEGER,"
				+ " numberlabel TEXT, display_name TEXT, data1 TEXT, sort_key TEXT, photo_id INTEGER,"
				+ " contact_id INTEGER, address TEXT, body TEXT, protocol INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if (sort != null) {
			// SQLite has no LOCALIZED collation, so the clause is removed and the rest of the
			// order is kept.
			sort = sort.replace("COLLATE LOCALIZED", "");
		}
		return db.query("t", projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("t", null, values);
		// Notifies observers of the uri so screens watching it can reload. add inserts without
		// notifying.
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("t", selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("t", values, selection, args);
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	public long add(String... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			// Arguments alternate column and value. Values go in as strings and SQLite converts
			// them by column affinity.
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		return db.insert("t", null, values);
	}

	public int count(String selection, String... args) {
		// A null selection counts every row.
		Cursor c = db.query("t", null, selection, args, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
