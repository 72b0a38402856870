/*
 * Opens or creates the database file at schema version 1. On first creation it builds the
 * tbl_folder table and an index on its created column.
 */
package jp.lorvavo.nagisa.himitools.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBに必要なテーブルを作成
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    private static final String DATABASE_NAME = "secretools.db";

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements run in one transaction. If either throws, the exception is swallowed and
        // endTransaction rolls back, leaving no table.
        db.beginTransaction();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS \"tbl_folder\" (");
            sb.append("  \"id\" integer NOT NULL PRIMARY KEY AUTOINCREMENT,");
            sb.append("  \"folder_type\" text NOT NULL,");
            sb.append("  \"file_name\" text NOT NULL,");
            // flag defaults to 0, which the manager's queries filter on, and the manager's insert
            // leaves it at that default.
            sb.append("  \"flag\" integer NOT NULL DEFAULT '0',");
            sb.append("  \"created\" real NOT NULL,");
            sb.append("  \"updated\" real NOT NULL)");
            db.execSQL(sb.toString());

            sb.setLength(0);
            sb.append("CREATE INDEX \"index_created\" ON \"tbl_folder\" (\"created\")");
            db.execSQL(sb.toString());

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
