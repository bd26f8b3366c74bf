/*
 * Holds one static SQLiteDatabase reference that setDB stores and getDB returns; it is null until
 * setDB runs.
 */
package co.quarevio.hometv.davor;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {

    private static SQLiteDatabase mDB = null;

    public static SQLiteDatabase getDB(){

        return mDB == null ? null : mDB;
    }

    public static void setDB(SQLiteDatabase DB){
        mDB = DB;
    }
}
