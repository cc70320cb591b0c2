/*
 * Keeps a list of app package names in a single SQLite table, "WhiteList", and offers insert,
 * delete, list-all and exact-name lookup. Each write opens the database, runs one statement and
 * closes it. Reads build WhiteListApp objects from the id in column 0 and the name in column 1.
 * isIn is a presence check built on the lookup.
 */
package com.soltanor.cleanerApp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soltanor.cleanerApp.Object.WhiteListApp;

import java.util.ArrayList;
import java.util.List;

public class WhiteListDatabaseHelper extends SQLiteOpenHelper {

    public WhiteListDatabaseHelper(Context context) {
        // The file is named "Clean" at schema version 1. Raising the version runs onUpgrade, which
        // drops the table, so every stored entry would be lost.
        super(context, "Clean", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.i("SQLite", "WhiteListDatabaseHelper.onCreate ... ");
        // App_Package_Name has no UNIQUE constraint. Inserting the same name twice stores two rows
        // with different App_Id values.
        sqLiteDatabase.execSQL("CREATE TABLE WhiteList(App_Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,App_Package_Name TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.i("SQLite", "WhiteListDatabaseHelper.onUpgrade ... ");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS WhiteList");
        onCreate(sqLiteDatabase);
    }

    public void insertApp(WhiteListApp app) {
        Log.i("SQLite", "WhiteListDatabaseHelper.insertApp ... " + app.getPackageName());
        SQLiteDatabase dba = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("App_Package_Name", app.getPackageName());
        // The result of insert is not checked. A failed insert leaves the table unchanged without
        // reporting it.
        dba.insert("WhiteList", null, values);
        dba.close();
    }

    public void deleteApp(WhiteListApp app) {
        Log.i("SQLite", "WhiteListDatabaseHelper.deleteApp ... " + app.getPackageName());
        SQLiteDatabase dba = this.getWritableDatabase();
        // This removes every row with that name, including duplicates.
        dba.delete("WhiteList", "App_Package_Name = ?",
                new String[]{String.valueOf(app.getPackageName())});
        dba.close();
    }

    public List<WhiteListApp> getAllWhiteListApps() {
        Log.i("SQLite", "WhiteListDatabaseHelper.getAllWhiteListApps ... ");
        List<WhiteListApp> apps = new ArrayList<>();
        SQLiteDatabase dba = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM WhiteList";
        Cursor cursor = dba.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                WhiteListApp app = new WhiteListApp();
                // The id is read as a string and parsed. This relies on SELECT * returning App_Id
                // first and App_Package_Name second, in the CREATE TABLE order.
                app.setId(Integer.parseInt(cursor.getString(0)));
                app.setPackageName(cursor.getString(1));

                apps.add(app);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return apps;
    }

    public List<WhiteListApp> searchAppInWhiteList(String packageName) {
        Log.i("SQLite", "WhiteListDatabaseHelper.searchAppInWhiteList ... ");
        List<WhiteListApp> apps = new ArrayList<>();
        SQLiteDatabase dba = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM WhiteList WHERE App_Package_Name = ?";
        // Only the exact name matches: "com.a" does not match a stored "com.abc".
        Cursor cursor = dba.rawQuery(selectQuery, new String[]{packageName});

        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            WhiteListApp app = new WhiteListApp();
            app.setId(Integer.parseInt(cursor.getString(0)));
            app.setPackageName(cursor.getString(1));

            apps.add(app);

            cursor.moveToNext();
        }
        cursor.close();

        return apps;
    }

    /**
     * True when packageName itself is stored.
     */
    public boolean isIn(String packageName)
    {
        // Duplicate rows for the name still give true.
        return searchAppInWhiteList(packageName).size() != 0;
    }
}
