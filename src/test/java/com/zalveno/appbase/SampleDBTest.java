/*
 * Takes a Table through a full record life cycle on a database file under Robolectric. Item
 * declares its columns and how it writes itself to ContentValues and reads itself from a Cursor,
 * and ItemDb registers a Table for it. One test inserts, queries, updates and deletes rows, then
 * reopens the file to check that the rows persisted.
 */
package com.zalveno.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.SampleDB;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A Table of a SampleDB saving, updating, querying and deleting records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SampleDBTest {

	/**
	 * Each override calls the Model version first, then adds the code and name columns, so
	 * declaration, write and read all use the same two names.
	 */
	public static class Item extends Model {
		String code;
		String name;

		public Item() {
		}

		Item(String code, String name) {
			this.code = code;
			this.name = name;
		}

		@Override
		public void fillValues(ContentValues values) {
			super.fillValues(values);
			values.put("code", code);
			values.put("name", name);
		}

		@Override
		public void readCursor(Cursor cursor) {
			super.readCursor(cursor);
			code = cursor.getString(cursor.getColumnIndex("code"));
			name = cursor.getString(cursor.getColumnIndex("name"));
		}

		@Override
		public void getColumnDefinitions(ArrayList<String> fields) {
			super.getColumnDefinitions(fields);
			fields.add("code TEXT");
			fields.add("name TEXT");
		}
	}

	static class ItemDb extends SampleDB {
		ItemDb(Context context) {
			super(context, "items_test.db", 1);
			// Registered under the name the test later passes to getTable.
			addTable("Item", new Table("Item", Item.class, this));
		}
	}

	/**
	 * Renders records as code=name in result order, so assertions check both content and order.
	 */
	private static List<String> names(List<? extends IRecord> records) {
		List<String> result = new ArrayList<String>();
		for (IRecord r : records) {
			result.add(((Item) r).code + "=" + ((Item) r).name);
		}
		return result;
	}

	@Test
	public void tableSavesAndQueriesRecords() {
		ItemDb db = new ItemDb(RuntimeEnvironment.getApplication());
		Table table = db.getTable("Item");

		assertTrue(table.insert(new Item("a", "Apple")) > 0);
		table.insertAll(Arrays.asList(new Item("b", "Banana"), new Item("c", "Cherry")));
		// Without a sort order the rows come back in insertion order here.
		assertEquals(Arrays.asList("a=Apple", "b=Banana", "c=Cherry"), names(table.queryAll()));

		assertEquals(Arrays.asList("b=Banana"), names(table.query("code=?", new String[] {"b"})));

		// insertOrUpdate replaces a matching row and adds a missing one
		table.insertOrUpdate(new Item("b", "Blueberry"), "code=?", new String[] {"b"});
		// No row has code d, so this call inserts one.
		table.insertOrUpdate(new Item("d", "Date"), "code=?", new String[] {"d"});
		Map<String, String> byCode = new HashMap<String, String>();
		byCode.put("code", "b");
		assertEquals(Arrays.asList("b=Blueberry"), names(table.query(byCode)));
		// A null map selects every row; the second argument is an ORDER BY clause, here code
		// descending.
		assertEquals(Arrays.asList("d=Date", "c=Cherry", "b=Blueberry", "a=Apple"),
				names(table.query((Map<String, String>) null, "code DESC")));

		// a record read back keeps its row id, so it can be updated in place
		Item apple = (Item) table.query("code=?", new String[] {"a"}).get(0);
		apple.name = "Apricot";
		// The record is marked modified before update, which then reports one changed row.
		apple.markModified();
		assertEquals(1, table.update(apple));

		// byCode still selects code b, so the Blueberry row is the one deleted.
		assertEquals(1, table.delete(byCode));
		assertEquals(Arrays.asList("a=Apricot", "c=Cherry", "d=Date"), names(table.queryAll()));
		db.close();

		// a new helper on the same file sees the saved rows
		ItemDb reopened = new ItemDb(RuntimeEnvironment.getApplication());
		// A new helper on the same file name finds the three remaining rows, so the data lives in
		// the file rather than in the first helper.
		assertEquals(3, reopened.getTable("Item").queryAll().size());
		// clear empties the table so a later run starts without these rows.
		reopened.getTable("Item").clear();
		assertTrue(reopened.getTable("Item").queryAll().isEmpty());
		reopened.close();
	}
}
