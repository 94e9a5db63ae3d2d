/*
 * Stores stock records in a local SQLite table with Id, Name, FullName, StockGroupID and
 * SecurityType columns, and returns query results as JSON arrays. An open method must run first,
 * because it sets the helper and database handle that every other method uses; each open closes
 * the previous helper. Read methods walk a cursor and turn each row into a JSONObject keyed by
 * column name, skipping rows that fail to convert. fastInsert loads a whole JSON list inside one
 * transaction. A version change drops and recreates the table, discarding its rows.
 */
package com.norlenia.kschat.manager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AppDb {

    private Context context;
    /**
     * Raising this number makes the helper's onUpgrade drop and recreate the table on the next
     * open, so stored rows are gone until reloaded.
     */
    public static final int DB_VERSION = 3;
    public static final String DB_NAME = "ASK_KS_DB";
    public static final String DB_TABLE = "STOCK";
    /**
     * These names serve both as column names and as the keys of the JSON objects built by the read
     * methods. fastInsert reads its input fields by the same literal names.
     */
    public static final String KEY_ID = "Id";
    public static final String KEY_NAME = "Name";
    public static final String KEY_FULLNAME = "FullName";
    public static final String KEY_GROUPID = "StockGroupID";
    public static final String KEY_SECURITYTYPE = "SecurityType";

    private static final String SCRIPT_CREATE = "CREATE TABLE " + DB_TABLE + " ("
            + "" + KEY_ID + " INTEGER, "
            + "" + KEY_NAME + " TEXT, "
            + "" + KEY_FULLNAME + " TEXT, "
            + "" + KEY_GROUPID + " TEXT, "
            + "" + KEY_SECURITYTYPE + " TEXT);";
    /**
     * Without IF EXISTS this statement throws when the table is absent. deleteAll catches that
     * case, but onUpgrade does not.
     */
    private static final String SCRIPT_DELETE = "DROP TABLE " + DB_TABLE;

    private SQLiteHelper sqLiteHelper;
    private SQLiteDatabase sqLiteDatabase;


    /**
     * Static and overwritten each time a helper is constructed; in this class it is only written
     * to the log in deleteAll.
     */
    private static String DB_PATH = "";

    public AppDb(Context ctx) {
        this.context = ctx;
    }

    public AppDb openToRead() throws SQLException {
        // Each open builds a new helper and closes the previous one.
        if (sqLiteHelper != null) sqLiteHelper.close();
        sqLiteHelper = new SQLiteHelper(context, DB_NAME, null, DB_VERSION);
        // The first open of the database file runs onCreate, and an open with a higher version
        // runs onUpgrade.
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }

    /**
     * Same as openToRead but asks for a writable handle, as fastInsert and deleteAll change the
     * table.
     */
    public AppDb openToWrite() throws SQLException {
        if (sqLiteHelper != null) sqLiteHelper.close();
        sqLiteHelper = new SQLiteHelper(context, DB_NAME, null, DB_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    /**
     * sqLiteHelper is null until an open method has run, so close needs a prior open.
     */
    public void close() {
        sqLiteHelper.close();
    }

    /**
     * InsertHelper resolves each column index once, then binds every value as a string into one
     * prepared insert.
     */
    public boolean insert(String id, String name, String fullName, String groupId, String securityType)
    {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(sqLiteDatabase,DB_TABLE);
        final int idColumn = ih.getColumnIndex(KEY_ID);
        final int nameColumn = ih.getColumnIndex(KEY_NAME);
        final int fullColumn = ih.getColumnIndex(KEY_FULLNAME);
        final int groupidColumn = ih.getColumnIndex(KEY_GROUPID);
        final int securityColumn = ih.getColumnIndex(KEY_SECURITYTYPE);
        // Errors during binding or execution are only logged, and the method returns true either
        // way.
        try {
            ih.prepareForInsert();

            ih.bind(idColumn, id);
            ih.bind(nameColumn, name);
            ih.bind(fullColumn, fullName);
            ih.bind(groupidColumn, groupId);
            ih.bind(securityColumn, securityType);

            ih.execute();
        }catch (Exception e)
        {
            Log.w("Insert",e.toString());
        }
        ih.close();
        return  true;
    }

    public void fastInsert(JSONArray m_jArryStockList)
    {

        // Reopens the database for writing on its own, closing whatever helper was open before.
        this.openToWrite();
        // All rows go into one transaction, so they are committed together at the end instead of
        // once per row.
        sqLiteDatabase.beginTransactionNonExclusive();
        SQLiteStatement stmt = sqLiteDatabase.compileStatement("INSERT INTO "+DB_TABLE+" ( "+KEY_ID+","+KEY_NAME+","+KEY_FULLNAME+","+KEY_GROUPID+","+KEY_SECURITYTYPE+") VALUES ( ?, ? , ? , ? , ? )");
        // The compiled statement is reused for every row, and clearBindings resets its five
        // parameters before the next row.
        for (int i = 0; i < m_jArryStockList.length(); i++) {
            try {
                // A JSONException skips only the current row. For three objects where the second
                // lacks StockGroupID, the first and third are still inserted and committed.
                JSONObject jObj = m_jArryStockList.getJSONObject(i);
                String id = jObj.getString("Id");
                String name = jObj.getString("Name");
                String fullName = jObj.getString("FullName");
                String groupId = jObj.getString("StockGroupID");
                String securityType = jObj.getString("SecurityType");

                stmt.bindString(1, id);
                stmt.bindString(2, name);
                stmt.bindString(3, fullName);
                stmt.bindString(4, groupId);
                stmt.bindString(5, securityType);
                stmt.execute();
                stmt.clearBindings();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Marking the transaction successful before endTransaction is what commits it; without
        // this call endTransaction rolls every row back.
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        stmt.close();
    }

    /**
     * Empties the table by dropping and recreating it on the handle already open, which must be
     * writable.
     */
    public void deleteAll() {
        Timber.i("deleteAll DB_PATH: " + DB_PATH);

        // A failed drop, such as one on a missing table, is ignored so that the create still runs.
        try {
            sqLiteDatabase.execSQL("DROP TABLE " + DB_TABLE);
        } catch (SQLiteException e) {

        }

        try {
            sqLiteDatabase.execSQL(SCRIPT_CREATE);
        } catch (SQLiteException e) {

        }
    }

    /**
     * Returns all five columns of every row, with no filter, order or limit.
     */
    private Cursor selectAll() {

        String where = null;

        String[] str_by_args = null;
        String[] str_select_args = new String[] { KEY_ID, KEY_NAME, KEY_FULLNAME, KEY_GROUPID, KEY_SECURITYTYPE };
        String str_order = null;
        String str_limit = null;

        Cursor cr = sqLiteDatabase.query(DB_TABLE, str_select_args, where, str_by_args,
                null, null, str_order, str_limit);

        return cr;
    }

    /**
     * The where text goes into the query as written, with no bound arguments. Results are sorted
     * by security type, group, name and full name, and capped at 100 rows.
     */
    private Cursor select(String where) {

        String[] str_by_args = null;
        String[] str_select_args = new String[] { KEY_ID, KEY_NAME, KEY_FULLNAME, KEY_GROUPID, KEY_SECURITYTYPE };
        String str_order = KEY_SECURITYTYPE + ", " + KEY_GROUPID + ", " + KEY_NAME + ", " + KEY_FULLNAME;
        String str_limit = "100";

        Cursor cr = sqLiteDatabase.query(DB_TABLE, str_select_args, where, str_by_args,
                null, null, str_order, str_limit);

        return cr;
    }

    private Cursor select(String where, String[] selectionArgs) {

        String[] str_select_args = new String[] { KEY_NAME, KEY_FULLNAME };

        Cursor cr = sqLiteDatabase.query(DB_TABLE, str_select_args, where, selectionArgs,
                null, null, null, null);

        return cr;
    }

    private Cursor selectRaw(String rawQuery, String[] selectionArgs) {

        Cursor cr = sqLiteDatabase.rawQuery(rawQuery,selectionArgs);

        return cr;
    }

    private Cursor selectId(String where, String[] selectionArgs) {

        String[] str_select_args = new String[] { KEY_ID };

        Cursor cr = sqLiteDatabase.query(DB_TABLE, str_select_args, where, selectionArgs,
                null, null, null, null);

        return cr;
    }

    /**
     * Id and StockGroupID are read with getInt and the other columns with getString. A row that
     * fails to convert is left out while the rest continue.
     */
    public JSONArray getAllStockList() {

        Cursor cr = selectAll();

        JSONArray m_jArry = new JSONArray();

        if(cr != null) {

            // Logs each column's index in the cursor, which is -1 when a column is missing.
            Log.d("DB", KEY_ID +", "+ cr.getColumnIndex(KEY_ID));
            Log.d("DB", KEY_NAME +", "+ cr.getColumnIndex(KEY_NAME));
            Log.d("DB", KEY_FULLNAME +", "+ cr.getColumnIndex(KEY_FULLNAME));
            Log.d("DB", KEY_GROUPID +", "+ cr.getColumnIndex(KEY_GROUPID));
            Log.d("DB", KEY_SECURITYTYPE +", "+ cr.getColumnIndex(KEY_SECURITYTYPE));

            //move to first row
            cr.moveToFirst();
            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop does
            // not run and an empty array is returned.
            while (cr.isAfterLast() == false) {

                try {

                    JSONObject jObj = new JSONObject();

                    jObj.put(KEY_ID, cr.getInt(cr.getColumnIndex(KEY_ID)));
                    jObj.put(KEY_NAME, cr.getString(cr.getColumnIndex(KEY_NAME)));
                    jObj.put(KEY_FULLNAME, cr.getString(cr.getColumnIndex(KEY_FULLNAME)));
                    jObj.put(KEY_GROUPID, cr.getInt(cr.getColumnIndex(KEY_GROUPID)));
                    jObj.put(KEY_SECURITYTYPE, cr.getString(cr.getColumnIndex(KEY_SECURITYTYPE)));

                    m_jArry.put(jObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cr.moveToNext();
            }
            cr.close();
        }

        return m_jArry;
    }

    /**
     * Same conversion as getAllStockList, but through select, so the array is ordered and holds at
     * most 100 entries.
     */
    public JSONArray getStock(String where) {

        Cursor cr = select(where);

        JSONArray m_jArry = new JSONArray();

        if(cr != null) {

            Log.d("DB", KEY_ID +", "+ cr.getColumnIndex(KEY_ID));
            Log.d("DB", KEY_NAME +", "+ cr.getColumnIndex(KEY_NAME));
            Log.d("DB", KEY_FULLNAME +", "+ cr.getColumnIndex(KEY_FULLNAME));
            Log.d("DB", KEY_GROUPID +", "+ cr.getColumnIndex(KEY_GROUPID));
            Log.d("DB", KEY_SECURITYTYPE +", "+ cr.getColumnIndex(KEY_SECURITYTYPE));

            //move to first row
            cr.moveToFirst();
            while (cr.isAfterLast() == false) {

                try {

                    JSONObject jObj = new JSONObject();

                    jObj.put(KEY_ID, cr.getInt(cr.getColumnIndex(KEY_ID)));
                    jObj.put(KEY_NAME, cr.getString(cr.getColumnIndex(KEY_NAME)));
                    jObj.put(KEY_FULLNAME, cr.getString(cr.getColumnIndex(KEY_FULLNAME)));
                    jObj.put(KEY_GROUPID, cr.getInt(cr.getColumnIndex(KEY_GROUPID)));
                    jObj.put(KEY_SECURITYTYPE, cr.getString(cr.getColumnIndex(KEY_SECURITYTYPE)));

                    m_jArry.put(jObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cr.moveToNext();
            }
            cr.close();
        }

        return m_jArry;
    }

    /**
     * Returns only Name and FullName. Because no order or limit is passed, the where text ends the
     * statement and may carry its own LIMIT, as getStockFullname does with "Name = ? LIMIT 1".
     */
    public JSONArray getStock(String where, String[] selectionArgs) {

        String[] str_select_args = new String[] { KEY_NAME, KEY_FULLNAME };

        Cursor cr = sqLiteDatabase.query(DB_TABLE, str_select_args, where, selectionArgs,
                null, null, null, null);

        JSONArray m_jArry = new JSONArray();

        if(cr != null) {

            //move to first row
            cr.moveToFirst();
            while (cr.isAfterLast() == false) {

                try {

                    JSONObject jObj = new JSONObject();

                    jObj.put(KEY_NAME, cr.getString(cr.getColumnIndex(KEY_NAME)));
                    jObj.put(KEY_FULLNAME, cr.getString(cr.getColumnIndex(KEY_FULLNAME)));

                    m_jArry.put(jObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cr.moveToNext();
            }
            cr.close();
        }

        return m_jArry;
    }

    /**
     * The raw query must return columns named Name and FullName. These are the only two copied
     * into each object, and any other selected columns are dropped.
     */
    public JSONArray getRawStock(String rawQuery, String[] selectionArgs) {

        Cursor cr = this.selectRaw(rawQuery,selectionArgs);

        JSONArray m_jArry = new JSONArray();

        if(cr != null) {

            //move to first row
            cr.moveToFirst();
            while (cr.isAfterLast() == false) {

                try {

                    JSONObject jObj = new JSONObject();

                    jObj.put(KEY_NAME, cr.getString(cr.getColumnIndex(KEY_NAME)));
                    jObj.put(KEY_FULLNAME, cr.getString(cr.getColumnIndex(KEY_FULLNAME)));

                    m_jArry.put(jObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cr.moveToNext();
            }
            cr.close();
        }

        return m_jArry;
    }

    /**
     * Matches Name exactly through a bound argument and returns the Id of every matching row. Here
     * the Id is read as a string, not as the int the other readers use.
     */
    public JSONArray getStockId(String securityName) {

        String where = "Name = ?" + " ";

        String[] selectionArgs = {securityName};

        String[] str_select_args = new String[] { KEY_ID };

        Cursor cr = sqLiteDatabase.query(DB_TABLE, str_select_args, where, selectionArgs,
                null, null, null, null);

        JSONArray m_jArry = new JSONArray();

        if(cr != null) {

            //move to first row
            cr.moveToFirst();
            while (cr.isAfterLast() == false) {

                try {

                    JSONObject jObj = new JSONObject();

                    jObj.put(KEY_ID, cr.getString(cr.getColumnIndex(KEY_ID)));

                    m_jArry.put(jObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cr.moveToNext();
            }
            cr.close();
        }

        return m_jArry;
    }

    /**
     * Builds the table when the file is first created and rebuilds it empty on any version change.
     */
    public class SQLiteHelper extends SQLiteOpenHelper {

        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
            super(context, name, factory, version);
            // On API 17 and later the path comes from the application's data directory; older
            // versions build it from the package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Timber.i("onCreate");

            db.execSQL(SCRIPT_CREATE);
        }

        /**
         * Ignores oldVersion and newVersion: any upgrade, whatever the step, ends with an empty
         * table of the current schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Timber.i("onUpgrade");

            db.execSQL(SCRIPT_DELETE);
            db.execSQL(SCRIPT_CREATE);
        }
    }
}
