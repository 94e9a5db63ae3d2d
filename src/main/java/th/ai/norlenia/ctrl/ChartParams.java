/*
 * Builds the option string a chart is drawn with from the settings saved in SharedPreferences:
 * brace-wrapped, comma-separated, unquoted key:value pairs such as
 * "{OHLCType:false,OHLCArea:false, ema:[15,20]}". getChartParams first reads the saved period
 * arrays through loadArray and parses the login record. It then takes one of two branches: reuse
 * the saved specialParam string, or assemble one entry per enabled indicator. Entries in the
 * second branch that isRealtime gates appear only when the login record grants access. The pref
 * keys and the name_size / name_i array layout are the ones ChartParamsCtrler writes.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import th.ai.norlenia.ctrl.model.LoginDataModel;

public class  ChartParams {

    SharedPreferences.Editor edit;
    SharedPreferences   prefs;
    Context context;
    /**
     * Fallback values used when no array is stored under the matching key; a "0" in the EMA or SMA
     * slots means that slot is left out of the output.
     */
    public static final String[] defValEMA  = new String[]{"15", "20", "0"};
    public static final String[]defValSMA  = new String[]{"15", "20", "0"};
    public static final String[] defValMACD = new String[]{"12", "26", "9"};
    public static final String[] defValBB = new String[]{"20", "2"};
    public static final String[] defValSSTO = new String[]{"9", "3", "3"};
    public static final String[] defValFSTO = new String[]{"9", "3", "1"};
    public static final String[] defValPara = new String[]{"0.02", "0.2"};

    /**
     * Refreshed from prefs on every getChartParams call; they hold no state between calls.
     */
    String[] emaVal;
    String[] smaVal;
    String[] macdVal;
    String[] bbVal;
    String[] sstoVal;
    String[] fstoVal;
    String[] paraVal;

    /**
     * Set inside getChartParams, so isRealtime may only be called after that parse has run.
     */
    private LoginDataModel loginData;

    public ChartParams(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    public String getChartParams() {
        StringBuilder param = new StringBuilder();
        param.append("{" +

                "OHLCType:" + prefs.getBoolean("ohlc", false) + "" +

                ",OHLCArea:" + prefs.getBoolean("line", false) + ""
        );
        Gson gson = new Gson();
        // Parsed on each call so that changes saved since the last call are picked up.
        loginData = gson.fromJson(prefs.getString("loginData",""), LoginDataModel.class);

        emaVal = loadArray("emaVal", defValEMA);
        smaVal = loadArray("smaVal", defValSMA);
        macdVal = loadArray("macdVal", defValMACD);
        bbVal = loadArray("bbVal", defValBB);
        sstoVal = loadArray("sstoVal", defValSSTO);
        fstoVal = loadArray("fstoVal", defValFSTO);
        paraVal = loadArray("paraVal", defValPara);

        Log.d("Paramsxx","usedSpeciaParam "+ Helper.paramsCtrlForScan.usedSpeciaParam );
        // The flag lives on the shared Helper.paramsCtrlForScan object, so it decides which branch
        // every caller of this method gets.
        if (Helper.paramsCtrlForScan.usedSpeciaParam ) {
            Log.d("Paramsxx","specialParam "+prefs.contains("specialParam"));
            if (prefs.contains("specialParam")) {
                Log.d("Paramsxx","getString "+prefs.getString("specialParam", ""));
                // A saved value of one character or less, such as the empty string that
                // clearSpecialParam stores, adds nothing to the output.
                if (prefs.getString("specialParam", "").length()>1){
                    String sParam = prefs.getString("specialParam", "");
                    // The period comparison ignores case. A match maps trend2 back to trend; a
                    // mismatch renames trend to trend2 (ChartParamsCtrler lowercases the keys).
                    if(Helper.paramsCtrlForScan.chartPeriod.toLowerCase().equals(prefs.getString("ChartPeriod", "").toLowerCase())) {
                        sParam = sParam.replace("trend2","trend");
                    } else {
                        sParam = sParam.replace("trend","trend2");
                    }
                    // Only a rewritten string longer than two characters is appended, each time
                    // after a ", " separator.
                    if (sParam.length()>2)
                        param.append(", "+sParam);
                }
            }
        } else {

            if (prefs.getBoolean("ema", false)) {
                param.append(", " +
                        "ema:[");
                for (int i = 0; i < emaVal.length; i++) {
                    // Skips "0", the text "null" and empty slots, so the defaults {"15","20","0"}
                    // give "ema:[15,20]".
                    if(!emaVal[i].equals("0") && !emaVal[i].equals("null") && !emaVal[i].equals("")) {
                        param.append( emaVal[i] + ",");
                    }
                }
                // Drops the comma after the last kept value; when no value was kept the last
                // character is '[' and the result is "ema:[]".
                if (param.charAt(param.length() - 1) == ',') param.deleteCharAt(param.length() - 1);
                param.append("]");
            }

            if (prefs.getBoolean("sma", false)) {
                param.append(", " +
                        "sma:[");
                for (int i = 0; i < smaVal.length; i++) {
                    // Only "0" is filtered here, and each period is wrapped, so the defaults give
                    // "sma:[{period:15},{period:20}]".
                    if(!smaVal[i].equals("0")) {
                        param.append("{period:" + smaVal[i] + "},");
                    }
                }
                if (param.charAt(param.length() - 1) == ',') param.deleteCharAt(param.length() - 1);
                param.append("]");
            }

            if (prefs.getBoolean("rsi", false)) param.append(", rsi:[" + prefs.getInt("rsiVal", 14) + "]");
            if (prefs.getBoolean("atr", false)) param.append(", atr:[" + prefs.getInt("atrVal", 14) + "]");
            // ADX needs both its own toggle and access through isRealtime.
            if (prefs.getBoolean("adx", false) && isRealtime())
                param.append(", adx:[{Period:" + prefs.getInt("adxVal", 14) + "}]");

            if (prefs.getBoolean("macd", false)) {
                // The first three MACD slots map to v12, v26 and vref; type falls back to 10 when
                // no macdType was saved.
                param.append(", macd:[{v12:" + macdVal[0] + ",v26:" + macdVal[1] + ",vref:" + macdVal[2] + ", type:"+prefs.getInt("macdType", 10)+"}]");
                // MACDBar is added only for type 20, and because this block runs only when "macd"
                // is on, it always prints true.
                if(prefs.getInt("macdType", 10) == 20) param.append(", MACDBar:" + prefs.getBoolean("macd", false));
            }

            param.append(", Volume:" + prefs.getBoolean("vol", false));
            param.append(", Value:" + prefs.getBoolean("val", false));

            // The entries below are written only for logins that pass isRealtime.
            if (isRealtime()) {
                param.append(", PE:" + prefs.getBoolean("pe", false));
                param.append(", PBV:" + prefs.getBoolean("pbv", false));
                param.append(", OBV:" + prefs.getBoolean("obv", false));
                param.append(", NVDR:" + prefs.getBoolean("nvdr", false));
                if (prefs.getBoolean("bb", false)) param.append(", BB:[{Period:" + bbVal[0] + ",SD:" + bbVal[1] + "}]");
                if (prefs.getBoolean("ssto", false)) param.append(", SSTO:[{KP:" + sstoVal[0] + ",KS:" + sstoVal[1] + ",DP:" + sstoVal[2] + "}]");
                if (prefs.getBoolean("fsto", false)) param.append(", FSTO:[{KP:" + fstoVal[0] + ",KS:" + fstoVal[1] + ",DP:" + fstoVal[2] + "}]");
                if (prefs.getBoolean("parabolic", false)) param.append(", PARABOLICSAR:[{MaxAF:" + paraVal[0] + ",MinAF:" + paraVal[1] + "}]");
                if (prefs.getBoolean("william", false))
                    param.append(", WILLR:[{Period:" + prefs.getInt("wlVal", 14) + "}]");
                param.append(", EVEBITDA:" + prefs.getBoolean("EVEBITDA", false));
                param.append(", RELATIVESTRENGTH:" + prefs.getBoolean("RELATIVESTRENGTH", false));
                if (prefs.getBoolean("logscale", false))
                    param.append(", LogScale:" + prefs.getBoolean("logscale", false));
                if (prefs.getBoolean("ffInstitution", false))
                    param.append(", FundFlowFund:" + prefs.getBoolean("ffInstitution", false));
                if (prefs.getBoolean("ffIndividual", false))
                    param.append(", FundFlowCustomer:" + prefs.getBoolean("ffIndividual", false));
                if (prefs.getBoolean("ffForeign", false))
                    param.append(", FundFlowForign:" + prefs.getBoolean("ffForeign", false));
                if (prefs.getBoolean("ffProprietary", false))
                    param.append(", FundFlowTrader:" + prefs.getBoolean("ffProprietary", false));
            }

            // The "null" default acts as the absent marker; a missing key makes getString return
            // it and the block is skipped.
            if (!prefs.getString("chartParamByStockServer", "null").equals("null")) {
                String str = prefs.getString("chartParamByStockServer", "");
                // Strips the stored string's first and last characters, so "{a:1,b:2}" is appended
                // as ",a:1,b:2".
                param.append("," + str.substring(1,str.length()-1));
            }

            // Unlike the other toggles, oneFinger defaults to true, so it is written when nothing
            // has been saved.
            if(prefs.getBoolean("oneFinger", true)) param.append(", oneFinger:" + prefs.getBoolean("oneFinger", true));
            if(prefs.getBoolean("twoFinger", false)) param.append(", twoFinger:" + prefs.getBoolean("twoFinger", false));
        }
        param.append("}");
        Log.d("Paramsxx", param.toString());

        return param.toString();
    }

    /**
     * Stores the length under name_size and each element under name_i, then commits; loadArray
     * reads this layout back.
     */
    public boolean saveArray(String[] array, String arrayName) {
        edit = prefs.edit();
        edit.putInt(arrayName +"_size", array.length);
        for(int i=0;i<array.length;i++)
            edit.putString(arrayName + "_" + i, array[i]);
        return edit.commit();
    }

    /**
     * Reads name_size entries. A missing entry falls back to the default at the same index, or to
     * "" past the defaults' end. When no size is stored, the defaults array object itself is
     * returned, so callers must not change it.
     */
    public String[] loadArray(String arrayName, String[] defVal) {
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

    private boolean isRealtime(){
        // True when any one of the realtime, gold-scan or silver-scan fields holds something other
        // than "isDenied".
        return !loginData.getRealtime().equals("isDenied") || !loginData.getScanGold().equals("isDenied") || !loginData.getScanSilver().equals("isDenied");
    }
}
