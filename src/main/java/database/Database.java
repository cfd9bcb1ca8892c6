/*
 * Keeps one static SQLiteDatabase for the app, opened and given its three tables by init. It
 * offers lookup of rows by one column's value and insert-or-replace of a row. init must run before
 * the other calls, since both use the static handle.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tapcrowd.app.utils.Record;

import java.util.HashMap;
import java.util.Map;

/** The app's local SQLite database. */
public class Database {

    /**
     * IF NOT EXISTS lets init run on every activity start without failing on tables made earlier;
     * all columns are TEXT, and id is the key that saveRecord's replace works on.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS question (id TEXT PRIMARY KEY, question_registrantid TEXT, question_speakerid TEXT, question_anonymous TEXT, question_askedbyname TEXT, question_askedbycompany TEXT, question_description TEXT, question_isanswered TEXT, question_answer TEXT)",
            "CREATE TABLE IF NOT EXISTS registrant (id TEXT PRIMARY KEY, firstname TEXT, name TEXT, company TEXT, imageurl TEXT)",
            "CREATE TABLE IF NOT EXISTS speakers (id TEXT PRIMARY KEY, registrantid TEXT, firstname TEXT, name TEXT, company TEXT, imageurl TEXT)"};

    private static SQLiteDatabase db;

    /** Called once by the app's start. */
    public static void init(Context context) {
        db = context.openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null);
        for (String statement : SCHEMA)
            db.execSQL(statement);
    }

    /** The rows whose column holds the value; none for a null value. */
    public static Record findRecord(String table, String column, String value) {
        Record record = new Record();
        if (value == null)
            return record;
        // The value is bound as an argument, and each column of every matching row is copied as
        // text into that row's own map.
        try (Cursor cursor = db.query(table, null, column + " = ?", new String[]{value}, null, null, null)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                record.rows.add(row);
            }
        }
        return record;
    }

    /** Inserts the row, or replaces the one with its id. */
    public static void saveRecord(String table, ContentValues values) {
        // CONFLICT_REPLACE deletes the old row with the same id and inserts the new one, so
        // columns left out of values end up NULL and do not keep their old text.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
