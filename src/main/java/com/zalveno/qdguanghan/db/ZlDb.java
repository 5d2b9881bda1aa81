/*
 * Opens the app database at schema version 7 and registers two tables, AppItem and ResultContent,
 * each mapped to its model class.
 */
package com.zalveno.qdguanghan.db;

import android.content.Context;

import com.zalveno.appbase.db.SampleDB;
import com.zalveno.appbase.db.Table;

public class ZlDb extends SampleDB {

  public ZlDb(Context context) {
    super(context, "Wellenia_v1.db", 7);
    Table appTable = new Table("AppItem", AppItem.class, this);
    addTable("AppItem", appTable);
    Table resultTable = new Table("ResultContent", ResultContent.class, this);
    addTable("ResultContent", resultTable);
  }
}
