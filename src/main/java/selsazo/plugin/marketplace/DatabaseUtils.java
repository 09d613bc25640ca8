/*
 * Reads a single customer field from an existing SQLite file named data.db in the app's databases
 * directory, without ever creating it. The two getters hand a column name to getFromDb. getFromDb
 * opens the file through checkDataBase, confirms that the loginDetails table exists, and then
 * queries that one column. A missing file, a missing table, zero or several rows, or any exception
 * all yield an empty string, and the cursor and database are closed before returning.
 */
package selsazo.plugin.marketplace;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class DatabaseUtils {

    private static final String TAG = "DatabaseUtils:";
    private static final String HYBRID_DATABASE_NAME = "data.db", USER_DETAIL_TABLE = "loginDetails";

    static String getCustomerIdFromDb(Context context) {
        return getFromDb(context, "CustomerId");
    }

    static String getNameFromDb(Context context) {
        return getFromDb(context, "CustomerName");
    }

    /**
     * Result starts as the empty string, so callers compare against "" rather than checking for
     * null.
     */
    private static String getFromDb(Context context, String field) {
        String result = "";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = checkDataBase(context);
            if (db != null && doesUserDetailsTableExist(db)) {
                cursor = db.query(USER_DETAIL_TABLE, new String[]{field}, null, null, null, null, null);

                // Only a table holding exactly one row produces a value; with no rows or with two
                // or more, result stays empty.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    result = cursor.getString(cursor.getColumnIndex(field));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "DB Error: " + e.toString());
        } finally {
            if ((cursor != null) && !cursor.isClosed()) {
                cursor.close();
            }

            if ((db != null) && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Looks the name up in sqlite_master, so the column query in getFromDb only runs once the
     * table is known to exist; any count above zero means present.
     */
    private static boolean doesUserDetailsTableExist(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + USER_DETAIL_TABLE + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Opening is skipped when the database file is absent, so a missing file gives null instead of
     * a new database; getFromDb treats null as no data.
     */
    private static SQLiteDatabase checkDataBase(Context context) {
        String storagePath = context.getApplicationInfo().dataDir + "/databases/";

        SQLiteDatabase checkDB = null;

        try {
            String myPath = storagePath + HYBRID_DATABASE_NAME;
            if (context.getDatabasePath(HYBRID_DATABASE_NAME).exists()) {
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
        } catch (Exception e) {

            Log.e("DB Error", "" + e.toString());
        }
        return checkDB;
    }
}
