/*
 * Runs stock table operations on an AppDb passed in by the caller and turns the JSON results into
 * StockName lists with Gson. insertAll replaces the whole table on a background AsyncTask. The
 * lookup methods run synchronously on the calling thread, against whatever connection that AppDb
 * has open. A single lazily created instance is shared.
 */
package com.norlenia.kschat.manager.database;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlenia.kschat.dao.auto_suggestion.StockName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import timber.log.Timber;

public class DbUtil {

    private static DbUtil instance;

    public static DbUtil getInstance() {
        if (instance == null) {
            instance = new DbUtil();
        }
        return instance;
    }

    private DbUtil() {
    }

    /**
     * Returns at once, and the delete and insert finish later on a background thread, so the data
     * is not ready when this call returns. deleteAll runs on the handle the AppDb already holds,
     * so the AppDb must be opened before this call; fastInsert then reopens it for writing.
     */
    public void insertAll(final AppDb database, final JSONArray stockList) {
        Timber.i("insertAll");

        class InsertAsyncTask extends AsyncTask<Void, Void, Void> {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... strings) {
                Timber.w("doInBackground");

                database.deleteAll();
                database.fastInsert(stockList);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Timber.w("onPostExecute");
            }
        }

        InsertAsyncTask insertAsyncTask = new InsertAsyncTask();
        insertAsyncTask.execute();
    }

    /**
     * The query yields objects that hold only Id. The first one's getId is returned, or null when
     * no row has exactly that name.
     */
    public String getStockId(AppDb db, String securityName) {
        JSONArray jArray = db.getStockId(securityName);

        Gson gson = new Gson();
        Type stocksListType = new TypeToken<List<StockName>>(){}.getType();

        List<StockName> stockName = gson.fromJson(jArray.toString(), stocksListType);

        if (stockName == null) {
            return null;
        } else if (stockName != null && stockName.size() > 0) {
            return stockName.get(0).getId();
        } else {
            return null;
        }
    }

    public List<StockName> filterSymbolForKeywordCondition(AppDb db, String symbol, String keyword) {

        // Both inputs are upper-cased first, so a null symbol or keyword throws here.
        symbol = symbol.toUpperCase();
        keyword = keyword.toUpperCase();

        String rawQuery;
        String[] selectionArgs;
        JSONArray jArray;
        Gson gson = new Gson();
        Type stocksListType = new TypeToken<List<StockName>>(){}.getType();

        // First pass: common stocks with SecurityType 'S' whose Name or FullName starts with the
        // keyword, at most 100 of them.
        rawQuery = "SELECT * FROM " + db.DB_TABLE + " WHERE SecurityType='S' AND (" + db.KEY_NAME + " LIKE ? OR " + db.KEY_FULLNAME + " LIKE  ? ) ORDER BY SecurityType, StockGroupID, Name, Fullname LIMIT 100";
        selectionArgs = new String[] { keyword + "%", keyword + "%" };
        // getRawStock copies only Name and FullName, so the StockName entries built here carry
        // just those two values.
        jArray = db.getRawStock(rawQuery, selectionArgs);

        List<StockName> stockName = gson.fromJson(jArray.toString(), stocksListType);

        // For symbols containing KSRESEARCH or CALENDAR, only the first pass is returned.
        if (symbol.contains("KSRESEARCH") || symbol.contains("CALENDAR")) {
            return stockName;
        }

        // The comma-joined names are built only for the log line below; for example, ABC and ABD
        // give "ABC,ABD".
        String resultStockName = "";
        for (int i = 0; i < stockName.size(); i++) {
            if (i == stockName.size() - 1) {
                resultStockName = resultStockName + stockName.get(i).getName();
            } else {
                resultStockName = resultStockName + stockName.get(i).getName() + ",";
            }
        }

        Timber.i("resultStockName: " + resultStockName);

        // One placeholder per name found, so each name is bound as its own value.
        StringBuilder namePlaceholders = new StringBuilder();
        List<String> argsList = new ArrayList<>();
        // Arguments must follow the placeholders in order: the keyword for Name <> ?, then one per
        // found name, then the two LIKE patterns. With keyword AB and names ABC and ABD, the array
        // is AB, ABC, ABD, AB%, AB% against the placeholders "?,?".
        argsList.add(keyword);
        for (int i = 0; i < stockName.size(); i++) {
            namePlaceholders.append(i == 0 ? "?" : ",?");
            argsList.add(stockName.get(i).getName());
        }
        argsList.add(keyword + "%");
        argsList.add(keyword + "%");

        // remaining matches of any security type, after the common stocks found above
        rawQuery = "SELECT *, NULLIF(SecurityType, 'S') AS SecurityType_ FROM " + db.DB_TABLE + " WHERE Name <> ?" + " AND Name NOT IN ( " + namePlaceholders + " ) AND (" + db.KEY_NAME + " LIKE ? OR " + db.KEY_FULLNAME + " LIKE  ? ) ORDER BY SecurityType, StockGroupID, Name, Fullname LIMIT 100";
        selectionArgs = argsList.toArray(new String[0]);
        // NULLIF gives null for 'S' rows, but getRawStock reads only Name and FullName, so that
        // extra column does not reach the result.
        jArray = db.getRawStock(rawQuery, selectionArgs);

        List<StockName> stockName_2 = gson.fromJson(jArray.toString(), stocksListType);

        List<StockName> mergeStocksName = new ArrayList<>();

        // First-pass stocks come first, followed by the rest, so the merged list holds up to 200
        // entries.
        mergeStocksName.addAll(stockName);
        mergeStocksName.addAll(stockName_2);

        for (StockName stockName1 : stockName) {
            Timber.i("stockName1: " + stockName1.getName());
        }

        for (StockName stockName2 : stockName_2) {
            Timber.i("stockName2: " + stockName2.getName());
        }

        return mergeStocksName;
    }

    /**
     * Puts LIMIT 1 into getStock's where text, so at most one row comes back. Its full name is
     * returned, or an empty string when no row matches.
     */
    public String getStockFullname(AppDb db, String securityName) {
        Timber.i("getStockFullname: " + securityName);

        String where = "Name = ?" + " LIMIT 1";

        String[] selectionArgs = {securityName};
        JSONArray jArray = db.getStock(where, selectionArgs);

        Gson gson = new Gson();
        Type stocksListType = new TypeToken<List<StockName>>(){}.getType();

        List<StockName> stockName = gson.fromJson(jArray.toString(), stocksListType);

        if (stockName.size() > 0) {
            return stockName.get(0).getFullname();
        } else {
            return "";
        }
    }
}
