/*
 * Maps one object to one SQLite row. Table builds the CREATE statement from getColumnDefinitions
 * and writes rows through fillValues. It turns each result row back into a fresh instance with
 * readCursor.
 */
package com.zalveno.appbase.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * A row of a {@link Table}: the table's columns come from {@link #getColumnDefinitions}, a row is
 * written with {@link #fillValues} and read back with {@link #readCursor}. Implementations need a
 * public no-argument constructor.
 */
public interface IRecord {
	/** Name of the integer primary key column. */
	String getIdColumn();

	void fillValues(ContentValues values);

	void readCursor(Cursor cursor);

	/** Adds "name TYPE" column definitions, the id column first. */
	void getColumnDefinitions(ArrayList<String> fields);
}
