/*
 * Stores server messages in table msg of an SQLite database, one row per message with an integer
 * type, a version string and the text. Callers read a type's rows through getCursor. update only
 * rewrites existing rows of a type, so the first message of a type needs insert. insert does not
 * check for an existing row, so repeating it leaves several rows, and later updates rewrite all of
 * them.
 */
package com.garlenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/** Messages from the server kept by type, each with its version and text. */
public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DATA_MSG_DB = "msg_db";
	public static final int TYPE_AD_MSG = 1;
	private static final String TABLE = "msg";

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context, String name, CursorFactory factory) {
		// Sets the schema version to 1.
		this(context, name, factory, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, version TEXT, string TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The messages of one type; never null. */
	public Cursor getCursor(int type) {
		// Returns all columns of the matching rows; the caller owns the cursor and must close it.
		return getReadableDatabase().query(TABLE, null, "type = ?",
				new String[] { String.valueOf(type) }, null, null, null);
	}

	public void insert(int type, String version, String string) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("version", version);
		values.put("string", string);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void update(int type, String version, String string) {
		ContentValues values = new ContentValues();
		values.put("version", version);
		values.put("string", string);
		// Every row with this type gets the new version and text. The type is bound as an argument
		// rather than pasted into the SQL.
		getWritableDatabase().update(TABLE, values, "type = ?",
				new String[] { String.valueOf(type) });
	}
}
