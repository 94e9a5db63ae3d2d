/*
 * Sorts a list of scan results in place by one key of their data map, choosing numeric or string
 * comparison per key from the first result's values. keyList and scanResultList can be set in
 * either order; once both are present, either setter recomputes keyTypeList so its positions match
 * keyList. sort reads sortBy and sortASC and falls back to the first key when sortBy is not
 * listed. The static sortToSendableFormat separately copies a result object, keeping only the
 * first stock entry and moving its OHLC charts ahead of the other charts.
 */
package th.ai.norlenia.ctrl;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.model.ScanResultModel;

public class ScanSortUtil {
    /**
     * Type codes stored in keyTypeList, one per keyList position.
     */
    private static final int TYPE_STRING = 1;
    private static final int TYPE_DOUBLE = 2;

    private List<String> keyList = new ArrayList<String>();
    private List<Integer> keyTypeList = new ArrayList<Integer>();
    private List<ScanResultModel> scanResultList;
    private String sortBy;
    private boolean sortASC;

    /**
     * Position of sortBy in keyList, saved by sort so the comparator can look up the key's type.
     */
    private int index;

    public List<ScanResultModel> getScanResultList() {
        return scanResultList;
    }

    public void setScanResultList(List<ScanResultModel> scanResultList) {
        this.scanResultList = scanResultList;
        // keyList starts as an empty list, so this runs unless setKeyList was given null.
        if (keyList != null) {
            keepKeyType();
        }
    }

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
        if (scanResultList != null) {
            keepKeyType();
        }
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public boolean isSortASC() {
        return sortASC;
    }

    public void setSortASC(boolean sortASC) {
        this.sortASC = sortASC;
    }

    /**
     * Classifies each key by whether the first result's value parses as a double; a null value
     * (read as the text null), an unparsable value or an empty result list makes it TYPE_STRING.
     */
    private void keepKeyType() {
        //keeping key's respective type.
        //compare this with respect to the ones in the keyList used for comparison

        keyTypeList.clear();

        for (int i = 0; i < keyList.size(); i++) {
            try {
                Double.parseDouble(String.valueOf(scanResultList.get(0).getData().get(keyList.get(i))));
                // Entries are added at i after the clear, so keyTypeList holds exactly one type
                // per key, in keyList order.
                keyTypeList.add(i, ScanSortUtil.TYPE_DOUBLE);
            } catch (Exception e) {
                keyTypeList.add(i, ScanSortUtil.TYPE_STRING);
            }
        }
    }

    public List<ScanResultModel> sort() {
        // An unknown sortBy is replaced by the first key, so getSortBy afterwards returns that
        // key.
        index = keyList.indexOf(sortBy);

        if ( index == -1 ) {
            index = 0;
            sortBy = keyList.get(index);
        }

        // An empty sortBy skips sorting, and the list is returned in its current order.
        if (!sortBy.equals("")) {
            Collections.sort(scanResultList, new Comparator<ScanResultModel>() {
                public int compare(ScanResultModel o1, ScanResultModel o2) {
                    int res;
                    if ( keyTypeList.get(index) == ScanSortUtil.TYPE_DOUBLE ) {
                        try {
                            Double i1 = 1.0, i2 = 1.0;
                            // A missing value counts as 1.0, so with values null and 0.5 the null
                            // row sorts after 0.5 in ascending order and before it in descending
                            // order.
                            if (!(o1.getData().get(sortBy) + "").equals("null"))
                                i1 = Double.parseDouble(o1.getData().get(sortBy) + "");
                            if (!(o2.getData().get(sortBy) + "").equals("null"))
                                i2 = Double.parseDouble(o2.getData().get(sortBy) + "");
                            res = i1.compareTo(i2);;
                            // Descending order negates the ascending result.
                            res = sortASC ? res : (res *= -1);
                            return res;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when a value does not parse as a number. Here a
                            // missing value is not defaulted.
                            Double i1 = (Integer)o1.getData().get(sortBy) * 1.0d;
                            Double i2 = (Integer)o2.getData().get(sortBy) * 1.0d;
                            res = i1.compareTo(i2);;
                            res = sortASC ? res : (res *= -1);
                            return res;
                        }
                    } else {
                        // String keys use String.compareTo, which is case-sensitive, so Z sorts
                        // before a.
                        String s1 = (String) o1.getData().get(sortBy);
                        String s2 = (String) o2.getData().get(sortBy);

                        res = s1.compareTo(s2);
                        res = sortASC ? res : (res *= -1);
                        return res;
                    }
                }
            });
        }
        // Collections.sort reorders the given list itself, and the returned list is that same
        // object.
        return scanResultList;
    }

    /**
     * Copies every top-level key unchanged except one named stocklist in any letter case, whose
     * array is rebuilt from its first stock object only.
     */
    public static JSONObject sortToSendableFormat(JSONObject oldResultData)
    {
        JSONObject stockObject = new JSONObject();
        JSONObject resultData = new JSONObject();

        try
        {
            Iterator<String> keys = oldResultData.keys();

            while(keys.hasNext())
            {
                String currentKey = keys.next();
                if(currentKey.toLowerCase().equals("stocklist"))
                {
                    JSONArray array = oldResultData.getJSONArray(currentKey);
                    JSONObject objects = array.getJSONObject(0);
                    Iterator<String> objKeys = objects.keys();
                    while(objKeys.hasNext())
                    {
                        String currentObjKey = objKeys.next();
                        if(currentObjKey.toLowerCase().equals("chartlist"))
                        {
                            JSONArray newChartArr = new JSONArray();

                            // charts other than OHLC go after the OHLC charts
                            List<JSONObject> indiList = new ArrayList<JSONObject>();

                            // Charts whose Label contains ohlc in any case go straight into
                            // newChartArr and the rest are held back, so [MACD, OHLC, RSI] becomes
                            // [OHLC, MACD, RSI], with each group keeping its original order.
                            for (int ix = 0; ix < objects.getJSONArray(currentObjKey).length(); ix++)
                            {
                                Helper.log(Log.INFO, "tag",
                                           objects.getJSONArray(currentObjKey)
                                           .getJSONObject(ix)
                                           .getString("Label"));

                                Helper.log(Log.INFO, "tag",
                                           objects.getJSONArray(currentObjKey)
                                           .getJSONObject(ix)
                                           .getString("Label")
                                           .toLowerCase()
                                           .contains("macd") + "");

                                if (objects.getJSONArray(currentObjKey)
                                    .getJSONObject(ix)
                                    .getString("Label")
                                    .toLowerCase()
                                    .contains("ohlc"))
                                    {
                                        newChartArr.put(objects.getJSONArray(currentObjKey)
                                                        .getJSONObject(ix));
                                    } else {
                                        indiList.add(objects.getJSONArray(currentObjKey)
                                                     .getJSONObject(ix));
                                    }
                            }

                            for (int ix = 0; ix < indiList.size(); ix++)
                            {
                                newChartArr.put(indiList.get(ix));
                            }

                            stockObject.put(currentObjKey, newChartArr);
                        }
                        else
                        {
                            stockObject.put(currentObjKey, objects.get(currentObjKey));
                        }
                    }
                    Helper.log(Log.INFO, "tag", "[" + stockObject.toString() + "]");
                    // The stock object is wrapped in a one-element array by reparsing its text.
                    resultData.put(currentKey, new JSONArray("[" + stockObject.toString() + "]"));
                }
                else
                    resultData.put(currentKey, oldResultData.get(currentKey));
            }
        }
        catch (JSONException e)
        {
            // On a JSONException, the keys copied so far are still returned.
            e.printStackTrace();
        }

        return resultData;
    }
}
