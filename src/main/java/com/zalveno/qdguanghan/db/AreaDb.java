/*
 * Opens areas_v1.db at schema version 107 and registers its single areas table, whose rows map to
 * GetAreaListData.Area.
 */
package com.zalveno.qdguanghan.db;

import android.content.Context;

import com.zalveno.appbase.db.SampleDB;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.GetAreaListData;

public class AreaDb extends SampleDB {

    public AreaDb(Context context) {
        super(context, "areas_v1.db", 107);
        addTable("areas", new Table("areas", GetAreaListData.Area.class, this));
    }
}
