/*
 * Keeps a local copy of a stock list in one SQLite table and reads it back as cursors or as a JSON
 * array. Callers must call openToRead or openToWrite before any insert, select or delete, because
 * those use the sqLiteDatabase field that the open methods set, and must call close afterwards.
 * The nested SQLiteHelper creates the table on first open. When DB_VERSION rises it drops and
 * recreates the table, so every stored row is lost on upgrade.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create SQLite Database instance for store local stock list.
 *
 * List of stock is saving locally with SQLite
 * @see SQLiteDatabase,
 * @see SQLiteOpenHelper
 */
public class AppDb {
    private SQLiteHelper sqLiteHelper;
    private SQLiteDatabase sqLiteDatabase;

    private Context context;

    /* Set for use default database */
    public static final int DB_VERSION = 3;
    public static final String DB_TABLE = "STOCK";
    public static final String DB_NAME = "NORLENIA";

    public static final String KEY_ID = "ID";
    public static final String KEY_NAME = "NAME";
    public static final String KEY_FULLNAME = "FULLNAME";
    public static final String KEY_GROUPID = "GROUPID";
    public static final String KEY_SECURITYTYPE = "SECURITYTYPE";


    /**
     * Extra column that reads as NULL when the security type is 'S' and as the type otherwise,
     * e.g. 'S' gives NULL and 'W' gives 'W'; only the ordered select asks for it.
     */
    public static final String KEY_SECURITYTYPE_ALAIS = "NULLIF(SECURITYTYPE, 'S') as SECURITYTYPE_";

    public AppDb(Context context) {
        this.context = context;
    }

    /**
     * ID is declared INTEGER while insert binds it as text, so SQLite type affinity stores numeric
     * text such as "42" as the integer 42; the other columns keep text.
     */
    private static final String SCRIPT_CREATE =
            "CREATE TABLE " +
                    DB_TABLE +
                    " (" +
                    KEY_ID + " INTEGER, " +
                    KEY_NAME + " TEXT, " +
                    KEY_FULLNAME + " TEXT, " +
                    KEY_GROUPID + " TEXT, " +
                    KEY_SECURITYTYPE + " TEXT);";

    private static final String SCRIPT_DELETE =
            "DROP TABLE " + DB_TABLE;

    public class SQLiteHelper extends SQLiteOpenHelper {

        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SCRIPT_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both version numbers are ignored and the table is dropped and recreated, so the
            // stock list must be loaded again after DB_VERSION changes.
            db.execSQL(SCRIPT_DELETE);
            db.execSQL(SCRIPT_CREATE);
        }
    }

    /**
     * Method that use to open database for read.
     */
    public AppDb openToRead() throws android.database.SQLException {
        // Each open builds a fresh helper and replaces the stored one, so close only closes the
        // helper from the latest open.
        sqLiteHelper = new SQLiteHelper(context, DB_NAME, null, DB_VERSION);
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }

    /**
     * Method that use to open database for write.
     */
    public AppDb openToWrite() throws android.database.SQLException {
        sqLiteHelper = new SQLiteHelper(context, DB_NAME, null, DB_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    /**
     * Method to close after use database.
     */
    public void close() {
        // Fails if neither open method has run, because sqLiteHelper is only set there.
        sqLiteHelper.close();
    }

    /**
     * Insert stock info into local database
     * and use to search stock info
     */
    public boolean insert(String id, String name,
                          String fullname, String groupid, String securityType) {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(sqLiteDatabase, DB_TABLE);
        final int idColumn = ih.getColumnIndex(KEY_ID);
        final int nameColumn = ih.getColumnIndex(KEY_NAME);
        final int fullnameColumn = ih.getColumnIndex(KEY_FULLNAME);
        final int groupidColumn = ih.getColumnIndex(KEY_GROUPID);
        final int securityTypeColumn = ih.getColumnIndex(KEY_SECURITYTYPE);
        // Any failure while binding or executing is only logged and the row is skipped; the method
        // still returns true, so its result says nothing about success.
        try {
            ih.prepareForInsert();
            ih.bind(idColumn, id);
            ih.bind(nameColumn, name);
            ih.bind(fullnameColumn, fullname);
            ih.bind(groupidColumn, groupid);
            ih.bind(securityTypeColumn, securityType);
            ih.execute();
        } catch (Exception e) {
            Log.w("Insert", e.toString());
        }
        ih.close();

        return true;
    }

    public int deleteAll() {
        // A null where clause removes every row; the result is the count of rows deleted.
        return sqLiteDatabase.delete(DB_TABLE, null, null);
    }

    public Cursor selectAll() {
        String[] cols = new String[]{
                KEY_ID,
                KEY_NAME,
                KEY_FULLNAME,
                KEY_GROUPID,
                KEY_SECURITYTYPE};
        Cursor c = sqLiteDatabase.query(DB_TABLE, cols, null, null, null, null, null);
        return c;
    }

    /**
     * The where text goes into the query as is, with no bound arguments; the overload taking args
     * binds values to ? placeholders instead.
     */
    public Cursor select(String where) {
        String[] cols = new String[]{
                KEY_ID,
                KEY_NAME,
                KEY_FULLNAME,
                KEY_GROUPID,
                KEY_SECURITYTYPE};
        return sqLiteDatabase.query(DB_TABLE, cols, where, null, null, null, null);
    }

    public Cursor select(String where, String[] args) {
        String[] cols = new String[]{
                KEY_ID,
                KEY_NAME,
                KEY_FULLNAME,
                KEY_GROUPID,
                KEY_SECURITYTYPE};
        return sqLiteDatabase.query(DB_TABLE, cols, where, args, null, null, null);
    }

    public Cursor select(String where, String order) {
        String[] cols = new String[]{
                KEY_ID,
                KEY_NAME,
                KEY_FULLNAME,
                KEY_GROUPID,
                KEY_SECURITYTYPE,
                KEY_SECURITYTYPE_ALAIS};
        // order is a raw ORDER BY clause and may name SECURITYTYPE_, the alias added by
        // KEY_SECURITYTYPE_ALAIS.
        return sqLiteDatabase.query(DB_TABLE, cols, where, null, null, null, order);
    }

    public JSONArray getAllStockList() {
        Cursor allStockCursor = selectAll();
        JSONArray allStock = new JSONArray();
        if (allStockCursor != null) {

            Log.d("DB", "ID, " + allStockCursor.getColumnIndex("ID"));
            Log.d("DB", "NAME, " + allStockCursor.getColumnIndex("NAME"));
            Log.d("DB", "FULLNAME, " + allStockCursor.getColumnIndex("FULLNAME"));
            Log.d("DB", "GROUPID, " + allStockCursor.getColumnIndex("GROUPID"));
            Log.d("DB", "SECURITYTYPE, " + allStockCursor.getColumnIndex("SECURITYTYPE"));

            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty array is returned.
            allStockCursor.moveToFirst();
            while (!allStockCursor.isAfterLast()) {
                try {
                    JSONObject tmp = new JSONObject();
                    tmp.put("Id", allStockCursor.getInt(allStockCursor.getColumnIndex("ID")));
                    tmp.put("Name", allStockCursor.getString(allStockCursor.getColumnIndex("NAME")));
                    tmp.put("FullName", allStockCursor.getString(allStockCursor.getColumnIndex("FULLNAME")));
                    // GROUPID is stored as text but read with getInt, so the cursor converts it,
                    // e.g. "12" becomes 12.
                    tmp.put("StockGroupID", allStockCursor.getInt(allStockCursor.getColumnIndex("GROUPID")));
                    tmp.put("SecurityType", allStockCursor.getString(allStockCursor.getColumnIndex("SECURITYTYPE")));
                    allStock.put(tmp);
                } catch (JSONException e) {
                    // A row that fails to build is dropped and the loop moves on.
                    e.printStackTrace();
                }
                allStockCursor.moveToNext();
            }
            allStockCursor.close();
        }
        return allStock;
    }

}
