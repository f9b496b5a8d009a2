package com.ixdetec.baseframe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLiteOpenHelper whose create and upgrade callbacks go to onCreateDatabase and
 * onUpgradeDatabase; getDatabase opens the database for writing, running them as needed.
 */
public abstract class BaseOpenHelper extends SQLiteOpenHelper {

	public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public abstract void onCreateDatabase(SQLiteDatabase db);

	public abstract void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);

	@Override
	public void onCreate(SQLiteDatabase db) {
		onCreateDatabase(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgradeDatabase(db, oldVersion, newVersion);
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}
}
