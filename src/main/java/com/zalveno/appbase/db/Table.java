/*
 * Data-access layer over one SQLite table whose rows are instances of a single IRecord class,
 * created by reflection through its no-argument constructor. Queries build a fresh record per
 * cursor row and call readCursor; writes turn a record into ContentValues through fillValues. Map
 * conditions become "col=? AND col=?", with values bound in the map's iteration order, so whereOf
 * and argsOf must be given the same map. Most methods catch RuntimeException, log it and return an
 * empty list, -1 or 0; insertAll instead lets exceptions propagate and rolls back.
 */
package com.zalveno.appbase.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One table of a {@link SampleDB}, holding records of one {@link IRecord} class. Conditions given
 * as a map are column = value pairs joined with AND; all values are bound as parameters.
 */
public class Table {
	/** Marks a holder of conditions for building a where clause. */
	public interface WhereClauseCallback {
	}

	private final String name;
	private final Class<? extends IRecord> recordClass;
	private final SampleDB db;

	public Table(String name, Class<? extends IRecord> recordClass, SampleDB db) {
		this.name = name;
		this.recordClass = recordClass;
		this.db = db;
	}

	public String getName() {
		return name;
	}

	/**
	 * Throws IllegalStateException when the class cannot be instantiated through a no-argument
	 * constructor.
	 */
	private IRecord newRecord() {
		try {
			return recordClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + recordClass.getName(), e);
		}
	}

	public String getCreateSql() {
		ArrayList<String> fields = new ArrayList<String>();
		// A throwaway instance is created only to list its columns.
		newRecord().getColumnDefinitions(fields);
		// No columns yields null, which SampleDB skips instead of running an empty CREATE.
		if (fields.isEmpty()) {
			return null;
		}
		// For example, name t with fields "_id INTEGER PRIMARY KEY" and "name TEXT" gives CREATE
		// TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY, name TEXT).
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(fields.get(i));
		}
		return sb.append(")").toString();
	}

	private static String whereOf(Map<String, String> conditions) {
		// Null or empty conditions mean no WHERE clause, so every row matches.
		if (conditions == null || conditions.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Keys are appended as they are, so they must be column names. For example, {a=1, b=2}
		// gives "a=? AND b=?", and argsOf gives ["1", "2"].
		for (String key : conditions.keySet()) {
			if (sb.length() > 0)
				sb.append(" AND ");
			sb.append(key).append("=?");
		}
		return sb.toString();
	}

	private static String[] argsOf(Map<String, String> conditions) {
		if (conditions == null || conditions.isEmpty()) {
			return null;
		}
		return conditions.values().toArray(new String[conditions.size()]);
	}

	public List<? extends IRecord> queryAll() {
		return query((String) null, null, null);
	}

	public List<? extends IRecord> query(Map<String, String> conditions) {
		return query(whereOf(conditions), argsOf(conditions), null);
	}

	public List<? extends IRecord> query(Map<String, String> conditions, String orderBy) {
		return query(whereOf(conditions), argsOf(conditions), orderBy);
	}

	public List<? extends IRecord> query(String where, String[] whereArgs) {
		return query(where, whereArgs, null);
	}

	public List<? extends IRecord> query(String where, String[] whereArgs, String orderBy) {
		ArrayList<IRecord> result = new ArrayList<IRecord>();
		Cursor cursor = null;
		try {
			SQLiteDatabase sdb = db.getReadableDatabase();
			// Null columns selects every column, so readCursor can look any column up by name.
			cursor = sdb.query(name, null, where, whereArgs, null, null, orderBy);
			while (cursor.moveToNext()) {
				IRecord record = newRecord();
				record.readCursor(cursor);
				result.add(record);
			}
		} catch (RuntimeException e) {
			Log.e("Table", name + " query: " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	private static ContentValues valuesOf(IRecord record) {
		ContentValues values = new ContentValues();
		record.fillValues(values);
		return values;
	}

	/** Adds the record as a new row; returns its row id, -1 on failure. */
	public long insert(IRecord record) {
		try {
			return db.getWritableDatabase().insert(name, null, valuesOf(record));
		} catch (RuntimeException e) {
			Log.e("Table", name + " insert: " + e.getMessage());
			return -1;
		}
	}

	public void insertAll(List<? extends IRecord> records) {
		if (records == null)
			return;
		SQLiteDatabase sdb = db.getWritableDatabase();
		// One transaction for the batch: the rows commit together, and an exception skips
		// setTransactionSuccessful so endTransaction rolls them all back. A row that insert
		// rejects returns -1 without throwing, so only that row is skipped.
		sdb.beginTransaction();
		try {
			for (IRecord record : records) {
				sdb.insert(name, null, valuesOf(record));
			}
			sdb.setTransactionSuccessful();
		} finally {
			sdb.endTransaction();
		}
	}

	/** Updates the rows matching where; returns how many. */
	public int update(IRecord record, String where, String[] whereArgs) {
		try {
			return db.getWritableDatabase().update(name, valuesOf(record), where, whereArgs);
		} catch (RuntimeException e) {
			Log.e("Table", name + " update: " + e.getMessage());
			return 0;
		}
	}

	public int update(IRecord record, Map<String, String> conditions) {
		return update(record, whereOf(conditions), argsOf(conditions));
	}

	/** Updates the record's own row, found by its id column. */
	public int update(IRecord record) {
		// Only records extending Model carry a row id; any other record, or a negative id, updates
		// nothing and returns 0.
		Object id = (record instanceof Model) ? Long.valueOf(((Model) record).getRowId()) : null;
		if (id == null || ((Long) id) < 0) {
			return 0;
		}
		// For example, id column _id and row id 7 give "_id=?" with ["7"].
		return update(record, record.getIdColumn() + "=?", new String[] { String.valueOf(id) });
	}

	/** Updates the matching rows, or inserts the record when none match. */
	public long insertOrUpdate(IRecord record, String where, String[] whereArgs) {
		// A return of 0 means existing rows were updated; otherwise the result is insert's new row
		// id, or -1.
		if (update(record, where, whereArgs) > 0) {
			return 0;
		}
		return insert(record);
	}

	public long save(IRecord record, String where, String[] whereArgs) {
		return insertOrUpdate(record, where, whereArgs);
	}

	public long saveOrUpdate(IRecord record, Map<String, String> conditions) {
		return insertOrUpdate(record, whereOf(conditions), argsOf(conditions));
	}

	public int delete(String where, String[] whereArgs) {
		try {
			return db.getWritableDatabase().delete(name, where, whereArgs);
		} catch (RuntimeException e) {
			Log.e("Table", name + " delete: " + e.getMessage());
			return 0;
		}
	}

	public int delete(Map<String, String> conditions) {
		return delete(whereOf(conditions), argsOf(conditions));
	}

	public int clear() {
		// A null where deletes every row, and the count deleted is returned.
		return delete((String) null, null);
	}
}
