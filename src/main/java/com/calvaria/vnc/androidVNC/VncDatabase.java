/*
 * Opens the database file "VncDatabase" at schema version 1. The first time, it creates the
 * CONNECTION_BEAN table with one column per ConnectionBean field constant.
 */
package com.calvaria.vnc.androidVNC;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The saved connections, in the table CONNECTION_BEAN. */
public class VncDatabase extends SQLiteOpenHelper {

	public VncDatabase(Context context) {
		super(context, "VncDatabase", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + ConnectionBean.GEN_TABLE_NAME + " ("
				+ ConnectionBean.GEN_FIELD__ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ConnectionBean.GEN_FIELD_NICKNAME + " TEXT, "
				+ ConnectionBean.GEN_FIELD_ADDRESS + " TEXT, "
				+ ConnectionBean.GEN_FIELD_PORT + " INTEGER, "
				+ ConnectionBean.GEN_FIELD_PASSWORD + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
