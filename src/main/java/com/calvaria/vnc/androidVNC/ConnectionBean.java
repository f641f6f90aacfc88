/*
 * Holds one host's nickname, address, port and password plus its row id. It moves them between
 * this object, ContentValues keyed by the column names, and SQLite rows. Gen_insert assigns the
 * id, and after that Gen_update and Gen_delete find the row by it. getAll rebuilds beans from
 * every row through Gen_populate.
 */
package com.calvaria.vnc.androidVNC;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * A saved VNC connection, one row of the CONNECTION_BEAN table. Its values travel between screens
 * as the ContentValues of Gen_getValues.
 */
public class ConnectionBean implements Comparable<ConnectionBean> {

	public static final String GEN_TABLE_NAME = "CONNECTION_BEAN";
	public static final String GEN_FIELD__ID = "_id";
	public static final String GEN_FIELD_NICKNAME = "NICKNAME";
	public static final String GEN_FIELD_ADDRESS = "ADDRESS";
	public static final String GEN_FIELD_PORT = "PORT";
	public static final String GEN_FIELD_PASSWORD = "PASSWORD";

	public interface NewInstance<T> {
		T get();
	}

	/**
	 * Factory passed to getAll so it can build each bean.
	 */
	public static final NewInstance<ConnectionBean> newInstance = new NewInstance<ConnectionBean>() {
		public ConnectionBean get() {
			return new ConnectionBean();
		}
	};

	/**
	 * Zero until Gen_insert or Gen_populate sets it; update and delete match rows by this value.
	 */
	private long id;
	private String nickname = "";
	private String address = "";
	/**
	 * readForm keeps this value when the port field is empty.
	 */
	private int port = 5900;
	private String password = "";

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ContentValues Gen_getValues() {
		ContentValues values = new ContentValues();
		values.put(GEN_FIELD__ID, id);
		values.put(GEN_FIELD_NICKNAME, nickname);
		values.put(GEN_FIELD_ADDRESS, address);
		values.put(GEN_FIELD_PORT, port);
		values.put(GEN_FIELD_PASSWORD, password);
		return values;
	}

	public void Gen_populate(ContentValues values) {
		// getAsLong and getAsInteger return boxed values, so values without _id or PORT make these
		// unboxing assignments throw.
		id = values.getAsLong(GEN_FIELD__ID);
		nickname = values.getAsString(GEN_FIELD_NICKNAME);
		address = values.getAsString(GEN_FIELD_ADDRESS);
		port = values.getAsInteger(GEN_FIELD_PORT);
		password = values.getAsString(GEN_FIELD_PASSWORD);
	}

	public long Gen_insert(SQLiteDatabase db) {
		ContentValues values = Gen_getValues();
		// The id is left out so SQLite picks it; insert returns the new row id, or -1 if the
		// insert fails.
		values.remove(GEN_FIELD__ID);
		id = db.insert(GEN_TABLE_NAME, null, values);
		return id;
	}

	public int Gen_update(SQLiteDatabase db) {
		// Returns how many rows changed, which is 0 if no row has this id.
		return db.update(GEN_TABLE_NAME, Gen_getValues(), GEN_FIELD__ID + " = ?", new String[] { Long.toString(id) });
	}

	public int Gen_delete(SQLiteDatabase db) {
		return db.delete(GEN_TABLE_NAME, GEN_FIELD__ID + " = ?", new String[] { Long.toString(id) });
	}

	/** Adds a bean, made by newInstance, for every row of the table. */
	public static void getAll(SQLiteDatabase db, String table, ArrayList<ConnectionBean> list, NewInstance<ConnectionBean> newInstance) {
		Cursor cursor = db.query(table, null, null, null, null, null, null);
		try {
			// Beans are appended in cursor order, and the list is not cleared first.
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, values);
				ConnectionBean bean = newInstance.get();
				bean.Gen_populate(values);
				list.add(bean);
			}
		} finally {
			// Closed in finally so a throwing Gen_populate does not leave the cursor open.
			cursor.close();
		}
	}

	@Override
	public int compareTo(ConnectionBean another) {
		// Compares the toString text, so "home:h:5900" sorts before "office:h:5900". Ports compare
		// as characters, so port 10000 sorts before 5900.
		return toString().compareTo(another.toString());
	}

	@Override
	public String toString() {
		return nickname + ":" + address + ":" + port;
	}
}
