/*
 * Gives each subclass its own SQLite file named after its table, holding one row per saved entry:
 * an autoincrement _id, the entry's id_entry and one TEXT column per name passed in. cekData and
 * getId find a row by id_entry, but deleteData removes by _id, so callers delete with the row id
 * that getId returns, not the entry id.
 */
package com.pelbetia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// a table of saved entries keyed by the entry's id; DBbookmark and DBAgenda fill its columns
abstract class EntryTable extends SQLiteOpenHelper {

    private final String table;
    private final String[] columns;

    EntryTable(Context context, String table, String... columns) {
        // Version 1; raising it runs onUpgrade, which drops the table and every saved entry before
        // recreating it.
        super(context, table + ".db", null, 1);
        this.table = table;
        this.columns = columns;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_entry TEXT");
        for (String column : columns) {
            sql.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    boolean insert(String idEntry, String... values) {
        ContentValues cv = new ContentValues();
        cv.put("id_entry", idEntry);
        for (int i = 0; i < columns.length; i++) {
            // values needs at least as many items as columns; fewer throws
            // ArrayIndexOutOfBoundsException, and extra items are ignored.
            cv.put(columns[i], values[i]);
        }
        // SQLiteDatabase.insert returns -1 on failure, which becomes false here.
        return getWritableDatabase().insert(table, null, cv) != -1;
    }

    public boolean cekData(String idEntry) {
        return getId(idEntry) != null;
    }

    // the row id of the saved entry, null when it is not saved
    public String getId(String idEntry) {
        Cursor c = getReadableDatabase().query(table, new String[]{"_id"}, "id_entry = ?",
                new String[]{String.valueOf(idEntry)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void deleteData(String id) {
        getWritableDatabase().delete(table, "_id = ?", new String[]{String.valueOf(id)});
    }
}
