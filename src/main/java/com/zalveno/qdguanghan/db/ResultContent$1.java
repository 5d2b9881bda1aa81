package com.zalveno.qdguanghan.db;

import com.zalveno.appbase.db.Table;

import java.util.HashMap;
import java.util.Map;

    /**
     * Holds an empty condition map for building a where clause; no callback method is shown beyond
     * the field.
     */
    final class ResultContent$1 implements Table.WhereClauseCallback {
    Map<String, String> conditions = new HashMap();
}
