/*
 * Stores each app's lock settings in one SQLite table and turns rows back into AppInfo objects.
 * Rows are looked up by package name through bound query arguments. The two flags are saved as the
 * text "1" or "0" and read back as true only when the text equals "1". getApps and getAllApps also
 * load each app's icon from PackageManager, leaving it null when the package is not installed,
 * while getAllReLockedApps returns rows without icons. getApps checks isExist first and returns
 * null for a package with no row.
 */
package com.belvinor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvinor.bean.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DatabaseHelper extends SQLiteOpenHelper {
    // Database Version
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "appManager.db";
    // Table Names
    public static final String TABLE_APPS = "application";
    public static final String KEY_PACKAGENAME = "packagename";
    public static final String KEY_APPNAME = "appname";
    public static final String KEY_ISLOCK = "islock";
    public static final String KEY_SHOW_LOCK_DIALOG = "show_lock_dialog";
    private static final String LOG = DatabaseHelper.class.getName();
    /**
     * The flag columns are TEXT holding "0" or "1"; the defaults give an unlocked app whose dialog
     * is shown, matching AppInfo's field defaults.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_APPS + "(" + KEY_PACKAGENAME + " TEXT,"
            + KEY_APPNAME + " TEXT," + KEY_ISLOCK + " TEXT DEFAULT " + "0,"
            + KEY_SHOW_LOCK_DIALOG + " TEXT DEFAULT " + "1" + ")";
    private Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The context is kept to reach PackageManager when loading icons.
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION runs this, which drops the table and all stored lock settings
        // before recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
        onCreate(db);
    }

    public void addApps(AppInfo appInfo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The row is inserted without checking isExist, so callers decide whether the package
        // already has one.
        values.put(KEY_PACKAGENAME, appInfo.packagename);
        values.put(KEY_APPNAME, appInfo.appname);
        // Booleans become the text "1" or "0" to match how the readers compare the column against
        // "1".
        values.put(KEY_ISLOCK, appInfo.islock ? "1" : "0");
        values.put(KEY_SHOW_LOCK_DIALOG, appInfo.show_lock_dialog ? "1" : "0");
        db.insert(TABLE_APPS, null, values);
        db.close();
    }

    public AppInfo getApps(String packageName) {
        AppInfo appInfo = null;
        // Checking isExist first means an unknown package yields null instead of a query over an
        // empty result.
        if (isExist(packageName)) {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM " + TABLE_APPS + " WHERE " + KEY_PACKAGENAME + " = ?;";
            Cursor c = db.rawQuery(selectQuery, new String[]{packageName});
            if (c != null) {
                c.moveToFirst();
            }
            appInfo = new AppInfo();
            // Only the first matching row is read if the package name appears more than once.
            appInfo.packagename = (c.getString(c.getColumnIndex(KEY_PACKAGENAME)));
            appInfo.appname = (c.getString(c.getColumnIndex(KEY_APPNAME)));
            appInfo.islock = (c.getString(c.getColumnIndex(KEY_ISLOCK)).equalsIgnoreCase("1"));
            appInfo.show_lock_dialog = (c.getString(c.getColumnIndex(KEY_SHOW_LOCK_DIALOG)).equalsIgnoreCase("1"));

            PackageManager manager = mContext.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(appInfo.packagename, 0);
                // A NameNotFoundException, such as for an uninstalled package, is printed and
                // leaves appicon null, which the adapter shows as a fallback icon.
                appInfo.appicon = info.applicationInfo.loadIcon(manager);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            c.close();
        }

        return appInfo;
    }

    public boolean isExist(String packageName) {
        SQLiteDatabase db = getReadableDatabase();

        // queryNumEntries returns the count of matching rows, so no cursor has to be handled here.
        long num_rows = DatabaseUtils.queryNumEntries(db, TABLE_APPS,
                KEY_PACKAGENAME
                        + " = ?", new String[]{packageName});
        return (num_rows > 0);
    }

    public ArrayList<AppInfo> getAllApps() {
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        // COLLATE NOCASE sorts names ignoring letter case, so "alarm", "bank" and "Camera" come
        // out in that order.
        String selectQuery = "SELECT * FROM " + TABLE_APPS + " ORDER BY " + KEY_APPNAME + " COLLATE NOCASE";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // An empty result returns an empty list after closing the cursor.
        if (c != null && c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    AppInfo appInfo = new AppInfo();
                    appInfo.packagename = (c.getString(c.getColumnIndex(KEY_PACKAGENAME)));
                    appInfo.appname = (c.getString(c.getColumnIndex(KEY_APPNAME)));
                    appInfo.islock = (c.getString(c.getColumnIndex(KEY_ISLOCK)).equalsIgnoreCase("1"));
                    appInfo.show_lock_dialog = (c.getString(c.getColumnIndex(KEY_SHOW_LOCK_DIALOG)).equalsIgnoreCase("1"));

                    try {
                        PackageManager manager = mContext.getPackageManager();
                        PackageInfo info = manager.getPackageInfo(
                                appInfo.packagename, 0);
                        appInfo.appicon = info.applicationInfo.loadIcon(manager);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("manager NULL", appInfo.appname);
                        e.printStackTrace();
                    }

                    appList.add(appInfo);
                } while (c.moveToNext());
            }
            c.close();
            // Collections.sort is stable, so this only moves locked apps ahead of unlocked ones
            // and keeps the name order within each group: with bank locked, alarm, bank, Camera
            // becomes bank, alarm, Camera.
            Collections.sort(appList, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo t1, AppInfo t2) {
                    if (t1.islock != t2.islock) {
                        if (t1.islock) {
                            return -1;
                        } else {
                            return +1;
                        }
                    } else {
                        return 0;
                    }
                }
            });
        } else {
            c.close();
        }

        return appList;
    }

    public ArrayList<AppInfo> getAllReLockedApps() {
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        // SQLite gives the literals 1 and 0 the columns' TEXT affinity, so they match the stored
        // "1" and "0"; the result is locked apps whose dialog is turned off. Icons are not loaded
        // here.
        String selectQuery = "SELECT * FROM " + TABLE_APPS + " WHERE " + KEY_ISLOCK + " = 1 AND " + KEY_SHOW_LOCK_DIALOG + " = 0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    AppInfo appInfo = new AppInfo();
                    appInfo.packagename = (c.getString(c.getColumnIndex(KEY_PACKAGENAME)));
                    appInfo.appname = (c.getString(c.getColumnIndex(KEY_APPNAME)));
                    appInfo.islock = (c.getString(c.getColumnIndex(KEY_ISLOCK)).equalsIgnoreCase("1"));
                    appInfo.show_lock_dialog = (c.getString(c.getColumnIndex(KEY_SHOW_LOCK_DIALOG)).equalsIgnoreCase("1"));
                    appList.add(appInfo);
                } while (c.moveToNext());
            }
            c.close();
        } else {
            c.close();
        }

        return appList;
    }

    public int updateApp(AppInfo appInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the two flags are written, and package and app names stay as stored; the return
        // value is the number of rows whose package name matched, 0 when none did.
        values.put(KEY_ISLOCK, appInfo.islock ? "1" : "0");
        values.put(KEY_SHOW_LOCK_DIALOG, appInfo.show_lock_dialog ? "1" : "0");
        return db.update(TABLE_APPS, values, KEY_PACKAGENAME + " = ?", new String[]{appInfo.packagename});
    }

    public void deleteApp(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with this package name is removed; a name with no row deletes nothing.
        db.delete(TABLE_APPS, KEY_PACKAGENAME + " = ?", new String[]{packageName});
    }
}
