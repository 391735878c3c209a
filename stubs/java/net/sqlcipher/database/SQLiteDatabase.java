/*
 * Stand-in for SQLCipher: net.sqlcipher.database.SQLiteDatabase, reduced to the members the app
 * calls, each passed on to an android.database.sqlite.SQLiteDatabase opened on the same file. The
 * passwords given to SQLiteOpenHelper are accepted and not used for encryption: nothing is
 * encrypted, and loadLibs has no native libraries to load.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isDbLockedByCurrentThread() {
        return db.isDbLockedByCurrentThread();
    }

    @SuppressWarnings("deprecation")
    public boolean isDbLockedByOtherThreads() {
        return db.isDbLockedByOtherThreads();
    }
}
