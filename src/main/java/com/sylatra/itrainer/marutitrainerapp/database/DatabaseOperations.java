package com.sylatra.itrainer.marutitrainerapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Thin wrapper over the shared writable database. Every condition matches one column by equality,
 * with only the value bound as an argument.
 */
public class DatabaseOperations {
    public SQLiteDatabase db;
    Context context;
    String selectPrefix = "Select * from ";

    public DatabaseOperations(Context c) {
        this.context = c;
        db = DatabaseHelper.getInstance(c).getWritableDatabase();
    }

    /**
     * Insert values into table
     *
     * @param table
     * @param values
     */
    public long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    /**
     * Update values in table
     *
     * @param table
     * @param values
     * @param idColumn
     * @param idValue
     */
    public long update(String table, ContentValues values, String idColumn, String idValue) {
        // Returns the number of rows changed. Table and column names are joined into the SQL, so
        // they must be real identifiers.
        return db.update(table, values, idColumn + " = ?", new String[]{idValue});
    }

    /**
     * Select values from table
     *
     * @param table
     * @param idColumn
     * @param id
     */
    public Cursor query(String table, String idColumn, String id) {
        // A null idColumn selects every row of the table, and id is then ignored.
        if (idColumn == null)
            return db.rawQuery(selectPrefix + table, null);
        else
            return db.rawQuery(selectPrefix + table + " where " + idColumn + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Delete values from table
     *
     * @param table
     * @param idColumn
     * @param idValue
     */
    public int delete(String table, String idColumn, String idValue) {
        // Returns the number of rows deleted, 0 if none matched.
        return db.delete(table, idColumn + " = ?", new String[]{idValue});
    }
}
