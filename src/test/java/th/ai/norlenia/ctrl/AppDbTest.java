/*
 * Writes two rows through AppDb's insert and reads them back with getAllStockList. The second row
 * returned must carry the values of the second insert, under the JSON keys Id, Name, StockGroupID
 * and SecurityType.
 */
package th.ai.norlenia.ctrl;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local stock table that the stock search reads. */
@RunWith(RobolectricTestRunner.class)
public class AppDbTest {

    @Test
    public void storedStocksComeBackAsTheStockList() throws Exception {
        AppDb db = new AppDb(RuntimeEnvironment.getApplication()).openToWrite();
        // Clears the table first so that rows left by earlier runs cannot change the count of 2.
        db.deleteAll();
        db.insert("1024", "SET", "SET Index", "1", "I");
        // All arguments are strings; this row's "2001", "AAA", "3" and "S" are expected back as Id
        // 2001, Name AAA, StockGroupID 3 and SecurityType S.
        db.insert("2001", "AAA", "Alpha Public Co.", "3", "S");

        JSONArray stocks = db.getAllStockList();
        db.close();

        assertEquals(2, stocks.length());
        JSONObject second = stocks.getJSONObject(1);
        // getInt in org.json also accepts a numeric string, so this checks the value, not its JSON
        // type.
        assertEquals(2001, second.getInt("Id"));
        assertEquals("AAA", second.getString("Name"));
        assertEquals(3, second.getInt("StockGroupID"));
        assertEquals("S", second.getString("SecurityType"));
    }
}
