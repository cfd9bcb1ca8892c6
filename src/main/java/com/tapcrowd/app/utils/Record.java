/*
 * Holds query results as column-to-text maps and reads single values from the first row, with a
 * default to fall back on.
 */
package com.tapcrowd.app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Rows read from the database; the getters read the first row. */
public class Record {

    public final List<Map<String, String>> rows = new ArrayList<>();

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        String value = rows.isEmpty() ? null : rows.get(0).get(key);
        // No rows, a missing column and a NULL column all give the default, so
        // getString("company", "") gives "" in each case.
        return value == null ? defaultValue : value;
    }

    public boolean hasKey(String key) {
        // An empty text counts as absent, the same as a missing one.
        return !TextUtils.isEmpty(getString(key));
    }
}
