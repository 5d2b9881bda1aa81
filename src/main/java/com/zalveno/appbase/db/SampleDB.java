/*
 * SQLiteOpenHelper that can start from a prebuilt database file and keeps a registry of Table
 * objects keyed by name. The constructor copies an asset of the same name into the databases
 * directory before the helper is built, and never overwrites an existing file. createTables runs
 * each table's CREATE TABLE IF NOT EXISTS on create, on upgrade and on every writable open, so
 * newly registered tables appear without a version change. A failing statement is logged and the
 * remaining tables are still created.
 */
package com.zalveno.appbase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalveno.appbase.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SQLite database of named {@link Table}s. Subclasses register their tables with
 * {@link #addTable} in their constructor; missing tables are created on open. A database file
 * shipped in assets under the same name is copied in the first time.
 */
public class SampleDB extends SQLiteOpenHelper {
	/**
	 * LinkedHashMap keeps registration order, which is also the order the tables are created in.
	 */
	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();

	public SampleDB(Context context, String name, int version) {
		// The copy must happen before super, hence a static call inside the argument list; it
		// always returns the name unchanged.
		super(context, copyFromAssets(context, name), null, version);
	}

	private static String copyFromAssets(Context context, String name) {
		File target = context.getDatabasePath(name);
		if (target.exists()) {
			return name;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(name);
			target.getParentFile().mkdirs();
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			// no such asset: the database is created empty
			if (out != null) {
				target.delete();
			}
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
		return name;
	}

	public void addTable(String name, Table table) {
		tables.put(name, table);
	}

	public Table getTable(String name) {
		return tables.get(name);
	}

	public Table findTable(String name) {
		return tables.get(name);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			createTables(db);
		}
	}

	private void createTables(SQLiteDatabase db) {
		for (Table table : tables.values()) {
			String sql = table.getCreateSql();
			if (sql != null) {
				try {
					db.execSQL(sql);
				} catch (RuntimeException e) {
					Log.e("SampleDB", "create " + table.getName() + ": " + e.getMessage());
				}
			}
		}
	}
}
