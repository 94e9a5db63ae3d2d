/*
 * Holds an editable in-memory copy of the chart settings that ChartParams turns into an option
 * string, and moves it to and from SharedPreferences. The constructor loads the saved values,
 * despite the name saveChartParamsFromPrefs. Callers change the fields, or build a
 * special-parameter string from a JSONObject, and then call getChartParamsToPrefs to write
 * everything back. One Editor created in the constructor is shared by every write, so a commit
 * from any method also saves earlier puts that were still pending. Indicator toggles are kept in
 * isEnable and matched to pref keys through the index constants.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartParamsCtrler {

    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor edit;

    /**
     * Same defaults as in ChartParams; clearPrefs writes these back as the stored arrays.
     */
    public static final String[] defValEMA  = new String[]{"15", "20", "0"};
    public static final String[]defValSMA  = new String[]{"15", "20", "0"};
    public static final String[] defValMACD = new String[]{"12", "26", "9"};
    public static final String[] defValBB = new String[]{"20", "2"};
    public static final String[] defValSSTO = new String[]{"9", "3", "3"};
    public static final String[] defValFSTO = new String[]{"9", "3", "1"};
    public static final String[] defValPara = new String[]{"0.02", "0.2"};

    String[] emaVal;
    String[] smaVal;
    String[] macdVal;
    String[] bbVal;
    String[] sstoVal;
    String[] fstoVal;
    String[] paraVal;

    public String chartPeriod = "Day";

    /**
     * One toggle per index constant, read from and written to the pref named by keys at the same
     * index.
     */
    Boolean []isEnable;

    /**
     * Both are reset to null by initValue.
     */
    String chartParamByStockServer=null, chartParamByStockClient=null;
    public boolean hasSpecialParam =false;
    /**
     * ChartParams reads this through Helper.paramsCtrlForScan to choose between the special string
     * and the per-indicator output.
     */
    public boolean usedSpeciaParam =true;

    /**
     * Array indices into isEnable and keys; there are 24 of them, 0 through 23. SIZE is derived
     * from the last index, so a new toggle needs a new keys entry at the same position and a SIZE
     * update.
     */
    int ema = 0,
        sma = 1,
        rsi = 2,
        atr = 3,
        macd = 4,
        vol = 5,
        pe = 6,
        pbv = 7,
        obv = 8,
        nvdr = 9,
        bb = 10,
        ssto = 11,
        fsto = 12,
        parabolic = 13,
        william = 14,
        EVEBITDA = 15,
        RELATIVESTRENGTH = 16,
        logscale = 17,
        ffInstitution = 18,
        ffForeign = 19,
        ffProprietary = 20,
        ffIndividual = 21,
        adx = 22,
        val = 23,
        SIZE  = val+1;

    /**
     * Filled by saveMacdParam only when it is asked not to write to prefs.
     */
    int macdType = 0;
    // preference keys, indexed by the constants above
    String []keys = {"ema", "sma", "rsi", "atr", "macd", "vol", "pe", "pbv", "obv", "nvdr", "bb", "ssto", "fsto", "parabolic", "william", "EVEBITDA", "RELATIVESTRENGTH", "logscale", "ffInstitution", "ffForeign", "ffProprietary", "ffIndividual", "adx", "val"};
    String []emaValBuff;
    String []smaValBuff;
    String []macdValBuff;
    String []bbValBuff;
    String []sstoValBuff;
    String []fstoValBuff;
    String []paraValBuff;
    int rsiVal;
    /**
     * Comma-joined "key:value" pairs whose keys are lowercased.
     */
    String specialParam;

    public ChartParamsCtrler(Context sContext, SharedPreferences sPref)
    {
        this.context = sContext;
        prefs = sPref;
        edit = sPref.edit();
        // Loads the current prefs at once, so the fields are valid right after construction.
        saveChartParamsFromPrefs();
    }

    private void initValue()
    {
        chartParamByStockServer = chartParamByStockClient = null;
        specialParam = "";

        // A fresh Boolean array holds nulls, and putBoolean would fail to unbox them later, so
        // every slot is set to false.
        isEnable = new Boolean[SIZE];
        for(int i=0; i< SIZE; i++)
        {
            isEnable[i] = false;
        }
    }

    public void saveChartParamsFromPrefs()
    {
        // Resetting first is required, because the loop below only sets toggles to true and never
        // back to false.
        initValue();

        emaVal = loadArray("emaVal", defValEMA);
        smaVal = loadArray("smaVal", defValSMA);
        macdVal = loadArray("macdVal", defValMACD);
        bbVal = loadArray("bbVal", defValBB);
        sstoVal = loadArray("sstoVal", defValSSTO);
        fstoVal = loadArray("fstoVal", defValFSTO);
        paraVal = loadArray("paraVal", defValPara);
        chartPeriod = prefs.getString("ChartPeriod", "Day");

        // Reloads the saved special string, which initValue had just emptied.
        specialParam = prefs.getString("specialParam","");

        for(int i=0; i< SIZE; i++)
        {
            if (prefs.getBoolean(keys[i], false)) {
                isEnable[i] = true;
            }
        }
    }

    /**
     * Each saveArray and pushToPrefs commits on its own; the toggle puts wait for the final
     * commit.
     */
    public void getChartParamsToPrefs()
    {
        saveArray(emaVal, "emaVal");
        saveArray(smaVal, "smaVal");
        saveArray(macdVal, "macdVal");
        saveArray(bbVal, "bbVal");
        saveArray(sstoVal, "sstoVal");
        saveArray(fstoVal, "fstoVal");
        saveArray(paraVal, "paraVal");

        pushToPrefs(chartPeriod,"ChartPeriod");

        // Passing null to putString removes the key, and ChartParams then treats it as absent
        // through its "null" default.
        pushToPrefs(chartParamByStockServer, "chartParamByStockServer");

        for(int i=0; i< SIZE; i++)
        {
            Helper.log(Log.INFO,"sss", keys[i]+","+isEnable[i]);
            edit.putBoolean(keys[i],isEnable[i]);
        }

        Helper.log(Log.INFO,"sss", "Special,"+specialParam);
        Helper.log(Log.INFO,"sss", "chartPeriod,"+chartPeriod);

        edit.commit();
    }

    public void clearSpecialParams()
    {
        // An empty value falls under ChartParams' length check and is skipped there.
        pushToPrefs("","specialParam");
    }

    public void getChartParamsToPrefs(boolean newParam)
    {
        // Resets every stored array, the period and all toggles to defaults. The saved
        // specialParam is left alone when newParam is false, and the call below then writes the
        // in-memory values over the defaults.
        clearPrefs();

        if (newParam)
        {
            pushToPrefs(specialParam,"specialParam");
        }

        getChartParamsToPrefs();
    }

    public boolean saveArray(String []array, String arrayName)
    {
        edit.putInt(arrayName +"_size", array.length);
        for(int i=0;i<array.length;i++)
            edit.putString(arrayName + "_" + i, array[i]);
        return edit.commit();
    }

    /**
     * Same lookup as ChartParams.loadArray: missing entries take the default at that index, and no
     * stored size returns defVal itself.
     */
    public String[] loadArray(String arrayName, String[] defVal)
    {
        int size = prefs.getInt(arrayName + "_size", 0);
        String array[] = new String[size];
        if( size > 0) {
            for(int i=0;i<size;i++)
                array[i] = prefs.getString(arrayName + "_" + i, defVal.length > i?defVal[i] :"");
        } else {
            array = defVal;
        }
        return array;
    }

    public void clearSpecialParam()
    {
        pushToPrefs("","specialParam");
    }

    /**
     * Only the seven arrays, ChartPeriod and the toggles are reset; specialParam and the stored
     * int values keep their contents.
     */
    public boolean clearPrefs()
    {
        saveArray(defValEMA, "emaVal");
        saveArray(defValSMA, "smaVal");
        saveArray(defValMACD, "macdVal");
        saveArray(defValBB, "bbVal");
        saveArray(defValSSTO, "sstoVal");
        saveArray(defValFSTO, "fstoVal");
        saveArray(defValPara, "paraVal");

        pushToPrefs("Day","ChartPeriod");

        for(int i=0; i< SIZE; i++)
        {
            edit.putBoolean(keys[i], false);
        }
        return edit.commit();
    }

    /**
     * Appends to the current specialParam instead of starting over, so repeated calls build up the
     * string. The period is committed at once, but the specialParam puts stay pending until a
     * later commit on the shared editor. Example: {"Trend":"1"} on an empty string gives
     * "trend:1".
     */
    public void pushNewParamToPref(JSONObject newParam, String sChartPeriod, boolean clearOld)
    {
        if (clearOld)
            clearPrefs();

        Iterator<String> iterator = newParam.keys();
        pushToPrefs(sChartPeriod,"ChartPeriod");

        try {
            while(iterator.hasNext())
            {
                String oneKey = iterator.next();

                if(specialParam.length()>0)
                {
                    specialParam += ",";
                }

                specialParam += oneKey.toLowerCase()+":"+newParam.getString(oneKey);
                edit.putString("specialParam",specialParam);
            }//while
        }//try
        catch (JSONException e)
        {
            // A failed read stops the loop, and the pairs already appended are kept.
            e.printStackTrace();
        }//catch
    }

    /**
     * Rebuilds specialParam from scratch and commits it; chartPeriod changes only in memory.
     */
    public void addSpecialParam(JSONObject newParam, String sChartPeriod)
    {
        Iterator<String> iterator = newParam.keys();
        chartPeriod = sChartPeriod;

        specialParam ="";

        try {
            while (iterator.hasNext()) {
                String oneKey = iterator.next();

                if (specialParam.length() > 0) {
                    specialParam += ",";
                }

                specialParam += oneKey.toLowerCase() + ":" + newParam.getString(oneKey);
            }
            Helper.log(Log.INFO, "scpp", "specialParam "+specialParam);
            edit.putString("specialParam",specialParam);
            edit.commit();
        }//try
        catch (JSONException e)
        {
            e.printStackTrace();
        }//catch
    }

    /**
     * Works in memory only: toggles are cleared and specialParam is rebuilt, and nothing reaches
     * prefs until getChartParamsToPrefs(true) writes it.
     */
    public void pushNewParamInstead(JSONObject newParam, String sChartPeriod)
    {
        initValue();

        Iterator<String> iterator = newParam.keys();
        chartPeriod = sChartPeriod;

        specialParam ="";

        try {
            while(iterator.hasNext())
            {
                String oneKey = iterator.next();

                if(specialParam.length()>0)
                {
                    specialParam += ",";
                }

                specialParam += oneKey.toLowerCase()+":"+newParam.getString(oneKey);
                Helper.log(Log.INFO,"lol",specialParam);
            }//while
        }//try
        catch (JSONException e)
        {
            e.printStackTrace();
        }//catch
    }

    /**
     * Both overloads commit at once and return the commit result.
     */
    public boolean pushToPrefs(int value,String key)
    {
        edit.putInt(key,value);
        return edit.commit();
    }

    public boolean pushToPrefs(String value,String key)
    {
        edit.putString(key,value);
        return edit.commit();
    }

    /**
     * Linear search for an exact match; gives the first matching index, or -1 when the key is
     * absent.
     */
    private int atKey (String[] KeyAll, String key)
    {
        int found = -1;

        for(int i=0; i<KeyAll.length; i++)
        {
            if(KeyAll[i].equals(key))
            {
                found = i;
                break;
            }
        }

        return  found;
    }

    /**
     * If a read throws, the remaining slots stay null.
     */
    private String[] jsa2Arr(JSONArray type)
    {
        String []types = new String[type.length()];
        try
        {
            for(int i=0; i<type.length(); i++)
            {
                types[i] = type.getString(i);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return types;
    }

    public  String[] saveMacdParam(JSONArray macdParam, boolean toPref)
    {
        // Works on a copy, so the shared default array is never changed.
        String[] macdTypes = defValMACD.clone();

        try
        {
            for(int i=0; i<macdParam.length(); i++)
            {
                JSONObject mType = macdParam.getJSONObject(i);
                Iterator<String> iterator = mType.keys();

                while(iterator.hasNext())
                {
                    String p = iterator.next();

                    // Key names are matched without regard to case. When several objects carry a
                    // key, the later one wins; for example [{"V12":"10","type":20}] gives
                    // {"10","26","9"} and type 20.
                    if(p.toLowerCase().equals("v12"))
                        macdTypes[0] = mType.getString(p);
                    else if(p.toLowerCase().equals("v26"))
                        macdTypes[1] = mType.getString(p);
                    else if(p.toLowerCase().equals("vref"))
                        macdTypes[2] = mType.getString(p);
                    if(p.toLowerCase().equals("type"))
                    {
                        // The type goes either to the "macdType" pref, which ChartParams reads, or
                        // to the in-memory field.
                        if(toPref)
                            pushToPrefs(mType.getInt(p), "macdType");
                        else
                            macdType = mType.getInt(p);
                    }
                }
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return macdTypes;
    }

    public String getChartParamByStockClient() {
        return chartParamByStockClient;
    }

    public void setChartParamByStockClient(String chartParamByStockClient) {
        this.chartParamByStockClient = chartParamByStockClient;
    }

    public String getChartParamByStockServer() {
        return chartParamByStockServer;
    }

    public void setChartParamByStockServer(String chartParamByStockServer) {
        this.chartParamByStockServer = chartParamByStockServer;
    }
}
