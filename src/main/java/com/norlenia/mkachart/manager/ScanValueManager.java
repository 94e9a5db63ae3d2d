/*
 * Holds one scan-result JSON object whose keys name columns stored as parallel arrays. A stock's
 * row is found in the SecurityNumber column and then used to index the other columns. setData must
 * be called before any lookup.
 */
package com.norlenia.mkachart.manager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanValueManager {
    private static ScanValueManager instance = null;

    private JSONObject data;

    public static ScanValueManager getInstance() {
        if (instance == null) {
            instance = new ScanValueManager();
        }
        return instance;
    }

    /**
     * Returns the first position whose number equals targetSecCode, or -1 when none does.
     */
    public int getItemIndex(int targetSecCode){

        JSONArray jsonArray = getJSONArrayValueFromKey("SecurityNumber");

        int foundIndex = -1;

        for (int i = 0; i < jsonArray.length(); i++){
            if (jsonArray.optInt(i) == targetSecCode){
                foundIndex = i;
                break;
            }
        }
        return foundIndex;
    }

    public JSONArray getJSONArrayValueFromKey(String key) {
        return data.optJSONArray(key);
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
