/*
 * Static helpers shared across the app: device identity and login request parameters,
 * preference-backed string arrays, number and date formatting, colour lookups driven by the
 * AppConfig.BG_SCALE thresholds, JSON-to-collection conversion, response-code message lookup and
 * one shared loading dialog. Most methods stand alone. getLoginParams builds its map from
 * getDeviceID, getUniqueID, getVersion, getManuFact and getModel. The loading-dialog pair shares
 * the static dialog, handler and dialog_runable fields, so closeLoadingDialog only has something
 * to dismiss after showLoadingDialog ran. The bindNumberFormat overloads all end in the
 * four-argument version, and both getResponseMessageModel overloads run the same code-to-message
 * lookup.
 */
package th.ai.norlenia.ctrl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebSettings;

import com.ai.market_anyware.ksec.R;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia._interface.ApplicationInterface;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.util.AdvancedEncryptionStandard;

/**
 * 
 * Helper class that consisted of common method. Use for support data
 * 
 */
public class Helper {
	private static final java.lang.String TAG = "Helper";
	private static final java.lang.String EMAIL_PATTERN ="^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	
	public static boolean byAlert = false;
	public static ChartParamsCtrler paramsCtrlForScan;
	
	public static String getModel() {
		return android.os.Build.MODEL;
	}
	public static String getManuFact() {
		return android.os.Build.MANUFACTURER;
	}
	
	public static String getVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Joins ANDROID_ID and the app's firstInstallTime in milliseconds with "-", for example
	 * "abc123-1500000000000", so the value changes when the app is reinstalled even on the same
	 * device.
	 */
	public static String getDeviceID(Context mCtx) {
		PackageInfo pInfo = null;
		try {
			pInfo = mCtx.getPackageManager().getPackageInfo( mCtx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) { }
		
		String deviceId = Settings.Secure.getString(  mCtx.getContentResolver() , Settings.Secure.ANDROID_ID);
		
		deviceId = deviceId + "-"+pInfo.firstInstallTime;
    	Log.i("I", ""+pInfo.lastUpdateTime);
		return deviceId;
	}
	
	/**
	 * Returns the bare ANDROID_ID with no install-time suffix and logs it through log level 4,
	 * which is Log.e.
	 */
	public static String getUniqueID(Context mCtx){
		String deviceId = Settings.Secure.getString(  mCtx.getContentResolver() , Settings.Secure.ANDROID_ID);
		Helper.log(4, "DroidID ", deviceId );
		return deviceId;
	}
	
	/**
	 * Levels: 0 verbose, 1 debug, 2 info, 3 warning, 4 error
	 */
	public static void log(int LEVEL ,String TAG,String Value){
		// Any level outside 0 to 4 matches no case, so nothing is logged.
		switch (LEVEL) {
		case 0:
			Log.v(TAG, Value);
			break;
		case 1:
			Log.d(TAG, Value);
			break;
		case 2:
			Log.i(TAG, Value);
			break;
		case 3:
			Log.w(TAG, Value);
			break;
		case 4:
			Log.e(TAG, Value);
			break;
		}
	}
	
	public static void lazyLog(String Value){
		Log.e("@@@@@@@@@@@@@", Value);
	}
	
	/**
	 * Same check as isValidEmail. A null argument makes pattern.matcher throw
	 * NullPointerException.
	 */
	public static boolean emailValidate(String email){
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * The tests run from BG_SCALE[0][0] down to [0][5], so those thresholds must be in descending
	 * order. A value equal to [0][3] gets the default background, and a value equal to [0][5] gets
	 * lt2. The final return is reached only for NaN, because NaN fails every comparison.
	 */
	public static int getBgColorByPChange(double pChg){
		if(pChg > AppConfig.BG_SCALE[0][0]){
			return R.drawable.bg_heat_gt1;
		}else if(pChg > AppConfig.BG_SCALE[0][1]){
			return R.drawable.bg_heat_gt2;
		}else if(pChg > AppConfig.BG_SCALE[0][2]){
			return R.drawable.bg_heat_gt3;
		}else if(pChg >= AppConfig.BG_SCALE[0][3]){
			return R.drawable.bg_heat_def;
		}else if(pChg > AppConfig.BG_SCALE[0][4]){
			return R.drawable.bg_heat_lt3;
		}else if(pChg >= AppConfig.BG_SCALE[0][5]){
			return R.drawable.bg_heat_lt2;
		}else if(pChg < AppConfig.BG_SCALE[0][5]){
			return R.drawable.bg_heat_lt1;
		}
		return R.drawable.bg_heat_def;
	}
	
	/**
	 * Three bands on the same thresholds: above [0][2] is gt, above [0][3] is default, anything
	 * else is lt. A value exactly equal to [0][3] therefore gets the lt colour here.
	 */
	public static int getTextColorByPChange(double pChg){
		if(pChg > AppConfig.BG_SCALE[0][2]){
			return R.color.text_color_gt;
		}else if(pChg > AppConfig.BG_SCALE[0][3]){
			return R.color.text_color_def;
		}
		return R.color.text_color_lt;
	}
	/**
	 * Same three bands as getTextColorByPChange, but returns the alpha colour variants.
	 */
	public static int getTextColorAlphaByPChange(double pChg){
		if(pChg > AppConfig.BG_SCALE[0][2]){
			return R.color.text_color_gt_al;
		}else if(pChg > AppConfig.BG_SCALE[0][3]){
			return R.color.text_color_def_al;
		}
		return R.color.text_color_lt_al;
	}
	
	/**
	 * Same three bands again, mapped to the heat colours used for detail text.
	 */
	public static int getDetailTextColorByPChange(double pChg){
		if(pChg > AppConfig.BG_SCALE[0][2]){
			return R.color.bg_heat_gt2;
		}else if(pChg > AppConfig.BG_SCALE[0][3]){
			return R.color.bg_heat_def;
		}
		return R.color.bg_heat_lt2;
	}
	
	public static Map<String, Object> getLoginParams(Context ctx,SharedPreferences config){
	// The shared flag is set just before it is read, so the ternary below always calls
	// getDeviceToken, and the flag stays true for other readers of AppConfig.
	AppConfig.isSendDeviceToken = true ;
		
		String DeviceToken = (AppConfig.isSendDeviceToken) ? getDeviceToken(ctx) : "";
	
		// The stored credentials default to empty strings when the preferences hold none.
		return getLoginParams(ctx, config, config.getString("username", "")
				, config.getString("password", ""), DeviceToken); 
		
	}
	
	/**
	 * Delegates to the ApplicationInterface singleton. The ctx argument is not used.
	 */
	public static String getDeviceToken(Context ctx){
		ApplicationInterface lib = ApplicationInterface.getInstance();
		return lib.getDeviceToken();
	}

	public static Map<String, Object> getLoginParams(Context ctx,SharedPreferences config,String username,String password,String DeviceToken){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username",username);
		params.put("password",password);
		params.put("uid", getDeviceID(ctx));
		params.put("os", getVersion());
		params.put("device", "Android");
		params.put("deviceToken",DeviceToken);
		params.put("broker", "KS");
		params.put("appVersion", ctx.getString(AppConfig.appVersionID));
		params.put("appPlatform", ctx.getString(R.string.app_platform) );
		// A stored socialType of 0, or none at all, is sent as an empty string. Any other value is
		// sent as the Integer itself.
		params.put("socialType", (config.getInt("socialType", 0) == 0) ? "" : config.getInt("socialType", 0));
		params.put("socialID", config.getString("socialID", ""));
		// The model string is the platform name, then ", ", manufacturer, ",", model.
		params.put("model", ctx.getString(R.string.app_platform) 
				+", "+getManuFact()+","+ getModel()
				);
		
		params.put("UniqueID", getUniqueID(ctx));
		
		// A copy without the password is what gets logged. The returned map still carries the
		// password.
		Map<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("password");
		log(1, Helper.class.getSimpleName() + "[getLoginParams]", logParams.toString());
		return params;
	}
	
	

	/**
	 * Stores the length under name_size and each element under name_i, for example "x_size"=2,
	 * "x_0", "x_1". Keys from an earlier, longer array with the same name are left in place.
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public static boolean saveArray(String[] array, String arrayName,SharedPreferences prefs) {
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(arrayName +"_size", array.length);
	    for(int i=0;i<array.length;i++)
	        editor.putString(arrayName + "_" + i, array[i]);
	    return editor.commit();
	}
	/**
	 * Paired with saveArray and loadArray through the same name_i and name_size key scheme.
	 */
	public static boolean clearArray(String arrayName,SharedPreferences prefs){
		SharedPreferences.Editor editor = prefs.edit();
		int count = 0; 
		
		// Removes entries until the first missing index, and the "_size" key.
		while(prefs.getString(arrayName + "_" + count, null) != null){
			editor.remove(arrayName + "_" + count);
			Log.w("remove", (arrayName + "_" + count));
			count++;
		}
		editor.remove(arrayName + "_size");
		return editor.commit();
	}

	/**
	 * A missing name_size gives an empty array. A missing element key leaves null at that index,
	 * e.g. size 3 without "x_2" gives array[2] == null.
	 */
	public static String[] loadArray(String arrayName,SharedPreferences prefs) {
	    int size = prefs.getInt(arrayName + "_size", 0);
	    String array[] = new String[size];
	    for(int i=0;i<size;i++)
	        array[i] = prefs.getString(arrayName + "_" + i, null);
	    return array;
	}

	
	
	/**
	 * Parses text such as "05/03/2020 9:5:7" in the default locale. On a parse failure it logs and
	 * returns 0, so 0 also means unparseable.
	 */
	public static long getTimeByStrDate(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyy H:m:s", Locale.getDefault());
		long dateCon = 0;
		
		try {
			Date d = sdf.parse(date);
			dateCon = d.getTime();
		} catch (ParseException e) {
			Helper.log(4, Helper.class.getSimpleName(), e.getMessage());
		}
		return dateCon;
	}
	
	
	/**
	 * Turns on JavaScript, file access and DOM storage, forces every load to skip the cache, and
	 * turns off zoom and the wide viewport.
	 */
	public static void webConfig(WebSettings mWebStng){
		mWebStng.setJavaScriptEnabled(true);
		mWebStng.setAllowFileAccess(true);
		mWebStng.setLoadsImagesAutomatically(true);
		mWebStng.setSupportZoom(false);
		mWebStng.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebStng.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebStng.setUseWideViewPort(false);
		mWebStng.setPluginState(WebSettings.PluginState.ON);
		mWebStng.setDomStorageEnabled(true);
	}
	
	/**
	 * The auto-cancel delay is this value times 12, which is 15000 × 12 = 180000 ms.
	 */
	private static final int DIALOG_TIMEOUT = 15000;
	
	/**
	 * There is one dialog for the whole process, along with the handler and runnable that time it
	 * out.
	 */
	private static ProgressDialog dialog = null;
	private static Handler handler;
	private static Runnable dialog_runable;
	
	public static void showLoadingDialog(Context context) {
		try {
			// A dialog that is already showing is reused, so repeated calls never stack dialogs.
			// The new one is indeterminate and cannot be cancelled by the user.
			if ( (dialog == null || !dialog.isShowing())&& context != null) {
				dialog = ProgressDialog.show(context, null, "Loading", true, false);
			}
			
			// The timer from a previous call is removed before both fields are replaced. Otherwise
			// an older timer could cancel this dialog early, so each call restarts the full delay.
			if (dialog_runable != null && handler != null) {
				handler.removeCallbacks(dialog_runable);
			}
			dialog_runable = new Runnable() {
				public void run() {
					try {
						// The check allows for the dialog having already been dismissed. context
						// is the captured parameter.
						if (dialog != null && dialog.isShowing() && context != null) {
							dialog.cancel();
						}
					} catch (Exception e) {
					}
					
				}
			};
			
			// the loading dialog is cancelled automatically after 3 minutes
			handler = new Handler();
			handler.postDelayed(dialog_runable, DIALOG_TIMEOUT*12);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Dismisses the dialog and removes its pending timeout. The field is nulled on every path, so
	 * the next showLoadingDialog builds a fresh dialog.
	 */
	public static void closeLoadingDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				if (dialog_runable != null && handler != null) {
					handler.removeCallbacks(dialog_runable);
				}
			} 
			dialog = null;
		} catch (IllegalArgumentException ex) {
			Log.e("EX","closeLoadingDialog");
		}
	}

	
	
	
	/**
	 * Null, blank, or the literal text "null" after trimming all become "-". Anything else is
	 * returned trimmed, e.g. "  ABC " becomes "ABC" and " null " becomes "-".
	 */
	public static String displayString(String value)
	{
		if(value == null || value.trim().equals(""))
		{
			return "-";
		}
		else
		{
			if(value.trim().equals("null")){
				return "-";
			}else{
				return value.trim();
			}
		}
	}
	
	/**
	 * Two fixed decimals with grouping in the default locale's symbols, e.g. 1234.5 becomes
	 * "1,234.50".
	 */
	public static String getFloatNumber(double val)
	{
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(val);
	}
	
	/**
	 * No decimals. DecimalFormat rounds half-even by default, so 1234567.8 becomes "1,234,568".
	 */
	public static String getCommasNumber(double val)
	{
		Log.d("NUMBER", "" + val);
		DecimalFormat df = new DecimalFormat("#,##0");
		return df.format(val);
	}
	
	/**
	 * Applies the MULTIPLY tint to the drawable passed in and returns that same object.
	 */
	public static Drawable getColorDrawable(Drawable ressource,int color){
			ressource.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
			return ressource;
	}
	
	/**
	 * Removes any colour filter from the given drawable and returns it.
	 */
	public static Drawable clearColorDrawable(Drawable ressource){
		ressource.setColorFilter(null);
		return ressource;
	}
	
	
	/**
	 * Builds a new array holding every element except index itemPos, e.g. [a,b,c] with 1 gives
	 * [a,c]. An index out of range yields a full copy, and the input array is left unchanged.
	 */
	public static JSONArray removeJSONArrayPos(JSONArray a,int itemPos){
		JSONArray  newJA = new JSONArray();
		try {
			for (int i = 0; i < a.length(); i++) {
				if(i != itemPos)
					newJA.put( a.get(i));
			}
		} catch (JSONException err) {
			Log.e("Ex", err.getMessage());
		}
		return newJA;
	}
	
	/**
	 * Same check as emailValidate.
	 */
	public static boolean isValidEmail(String target) {
    	Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    	Matcher matcher = pattern.matcher(target);
        return matcher.matches();
	}
	
	
	/**
	 * Produces one flat map per element. Nested JSONObject and JSONArray values are kept as they
	 * are, unlike toMap. Each element must be a JSONObject, because optJSONObject gives null
	 * otherwise and the keys() call then throws.
	 */
	public static List<HashMap<String, Object>> jsonArraytoHashMapList(JSONArray jsonArr){
		List<HashMap<String, Object>> lm = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < jsonArr.length(); i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			JSONObject jsonObj = jsonArr.optJSONObject(i);
			Iterator itr = jsonObj.keys();
			while(itr.hasNext()){
				String key = (String) itr.next();
				try {
					hashMap.put(key, jsonObj.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			lm.add(hashMap);
		}
		
		return lm;
	}
	
	
	/**
	 * Returns names in the same order as the input list.
	 */
	public static List<String> getStockNameList(List<StockModel> model){
		List<String> nameList = new ArrayList<String>();
		
		for(StockModel m : model){
			nameList.add(m.getName());
		}
		
		return nameList;
	}
	
	public static StockModel getStockById(Context mContext,int id){
		// Passing null makes the lookup create a new StockModel when a row matches. It returns
		// null when none does.
		return getStockById(mContext, id, null);
	}
	
	/**
	 * Get stock model by Stock ID
	 * @param mContext is a current execute context
	 * @param id is a model id
	 * @param model is a exists StockModel
	 * @return is a StockModel which filled by given id
	 */
	public static StockModel getStockById(Context mContext,int id,StockModel model){

		// Opens the database for reading and closes both the cursor and the database before
		// returning.
		AppDb db = new AppDb(mContext);
		db.openToRead();
		
		String where="";
		
		where += "ID='"+id+"'";
		
		Cursor crs = db.select(where);
		crs.moveToFirst();
		
		// Every matching row overwrites the same model, so with several rows the last one wins.
		// With no rows the model is returned as given. The ID column fills both id and stockId.
		while( !crs.isAfterLast() ){
			if(model == null){
				model = new  StockModel();
			}
			
			model.setId(crs.getInt(crs.getColumnIndex("ID")));
			model.setStockId(crs.getInt(crs.getColumnIndex("ID")));
			model.setName(crs.getString(crs.getColumnIndex("NAME")));			
			model.setFullName(crs.getString(crs.getColumnIndex("FULLNAME")));	
			model.setStockGroupId(crs.getInt(crs.getColumnIndex("GROUPID")));	
			model.setSecurityType(crs.getString(crs.getColumnIndex("SECURITYTYPE")));
			
			
			crs.moveToNext();
		}

		crs.close();
		db.close();	
		return model;
	}
	
	/**
	 * Writes today as yyyy/MM/dd, the same format getCurrentDate returns, so comparing the two
	 * strings shows whether the last login was today.
	 */
	public static void keepLoginDate(SharedPreferences sp){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("last_login_date", dateFormat.format(date));
		editor.commit();
	}
	
	public static String getCurrentDate(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	/**
	 * Returns an empty string when no login date has been stored.
	 */
	public static String getLastLoginDate(SharedPreferences sp){
		return sp.getString("last_login_date", "");
	}

	/**
	 * Only positive values get "+". Negatives get "-" from DecimalFormat, and zero has no sign,
	 * e.g. 3.5 gives "+3.50" and -3.5 gives "-3.50".
	 */
	public static String setDecimalFormat(double value){
		String signStr = (value > 0) ? "+" : "";
		return signStr + new DecimalFormat("#,##0.00").format(value);
	}
	
	public static String bindNumberFormat(double value){
		return bindNumberFormat(value, false);
	}
	
	public static String bindNumberFormat(double value, boolean toSign) {
		return bindNumberFormat(value, toSign, "%.2f");
	}
	
	public static String bindNumberFormat(double value, boolean toSign, boolean bigZero) {
		return bindNumberFormat(value, toSign, "%.2f", bigZero);
	}
	
	
	public static String bindNumberFormat(double value, boolean toSign, String strFormat) {
		return bindNumberFormat(value, toSign, strFormat, false);
	}
	public static String bindNumberFormat(double value, boolean toSign, String strFormat, boolean bigZero) {
		// btNum sets the step. A value of 1 divides by 1000 per level and walks the units K, M,
		// KM, MM. A value of 2 (bigZero) divides by 1000000 per level and reads unit[level*2], so
		// only M and MM are used.
		int btNum = bigZero ? 2 : 1;

		String[] unit = {"","K", "M", "KM", "MM"};
		
		String suffix = "";
		
		// Zero returns "0.00" regardless of strFormat and toSign.
		if( value != 0) { 
			suffix = (value > 0 && toSign) ? "+" : "";
			suffix = (value < 0) ? "-" : suffix;
			
			value = Math.abs(value);
			int level = 0;
			
			// Strict > means exactly 1000 stays "1000.00". Worked case without bigZero: 1500000
			// goes to 1500 (level 1), then 1.5 (level 2), giving "1.50M". With bigZero,
			// 1500000/1e6 = 1.5 gives level 1 and unit[2], also "1.50M". The table reaches index
			// 4, so magnitudes above 1e15, or 1e18 with bigZero, run past it and throw.
			while(  (value/Math.pow(1000, btNum))  > 1 ){
				level++; // Big Count
				value = value/Math.pow(1000, btNum); 
			}
			
			return suffix + String.format(strFormat, value) + unit[level*btNum];
		}
		return "0.00";
	}	
	
	public static KSResponseMessageModel getResponseMessageModel(Context ctx,String appendName,String respCode){
		KSResponseMessageModel model = new KSResponseMessageModel();
		try {
			// Reads the stored response-message JSON. It must hold an object under appendName that
			// maps codes and "default" to indexes, plus a MESSAGES array of objects with text and
			// type.
			SharedPreferences pref = ctx.getSharedPreferences(ctx.getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
			String jsonRespMessage = pref.getString("ksecResponseMessage", "");
			
			JSONObject jsonORespMessage = new JSONObject(jsonRespMessage);
			JSONObject jsonONameType = jsonORespMessage.getJSONObject(appendName);
			JSONArray jsonMessage = jsonORespMessage.getJSONArray("MESSAGES");
			
			int typePos = -1;
			
			// "00000" has no fallback and gives type -1 unless it is mapped. Any other code falls
			// back to "default". For example, an unmapped "E123" with default 2 uses MESSAGES[2],
			// and "[ResponseCode]" in its text becomes "E123".
			if(respCode.equals("00000")){
				typePos = (jsonONameType.has(respCode))
						? jsonONameType.getInt(respCode) : -1;
			}else{
				typePos = (jsonONameType.has(respCode))
						? jsonONameType.getInt(respCode) : jsonONameType.getInt("default");
			}
			
			if(typePos > -1){
				model.setMessage(jsonMessage.getJSONObject(typePos).getString("text")
						.replace("[ResponseCode]", respCode));
				model.setType(jsonMessage.getJSONObject(typePos).getInt("type"));
			}else{
				model.setType(-1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model.setType(-1);
		}catch (NullPointerException e) {
			e.printStackTrace();
			model.setType(-1);
		}
		
		return model;
		
	}
	
	/**
	 * Same lookup as the Context overload, but on an object supplied by the caller rather than one
	 * read from preferences.
	 */
	public static KSResponseMessageModel getResponseMessageModel(String appendName,String respCode,JSONObject jsonORespMessage){
		KSResponseMessageModel model = new KSResponseMessageModel();
		
		try {
			JSONObject jsonONameType = jsonORespMessage.getJSONObject(appendName);
			JSONArray jsonMessage = jsonORespMessage.getJSONArray("MESSAGES");
			
			int typePos = -1;
			
			if(respCode.equals("00000")){
				typePos = (jsonONameType.has(respCode))
						? jsonONameType.getInt(respCode) : -1;
			}else{
				typePos = (jsonONameType.has(respCode))
						? jsonONameType.getInt(respCode) : jsonONameType.getInt("default");
			}
			
			if(typePos > -1){
				model.setMessage(jsonMessage.getJSONObject(typePos).getString("text")
						.replace("[ResponseCode]", respCode));
				model.setType(jsonMessage.getJSONObject(typePos).getInt("type"));
			}else{
				model.setType(-1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model.setType(-1);
		}catch (NullPointerException e) {
			e.printStackTrace();
			model.setType(-1);
		}
		
		return model;
		
	}
	
	/**
	 * Shows one OK button that calls callback.positiveClickCallback. Closing the dialog any other
	 * way, such as with back, does not call the callback. callback is the project's
	 * DialogInterface, not Android's.
	 */
	public static void showKSDialog(Context mContext, final DialogInterface callback, int type, String respMessage) {
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
		alertBuilder.setMessage(respMessage);
		alertBuilder.setTitle(getDialogTitleText(mContext)).setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				callback.positiveClickCallback();
			}
		});
		
				
		
		AlertDialog dialog = alertBuilder.create();
		dialog.show();
	}
	
	public static String getKSEncryptionKeys(String customerId, String pin){
		String keys = "";
		try {
			// Hashes customerId followed by pin, takes the first 16 characters of the returned
			// string and uppercases them. Any exception leaves the result as an empty string.
			keys = AdvancedEncryptionStandard.sha256Hash(customerId + pin).substring(0,16).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keys;
	}
	
	public static int bindColorNumber(Context mCtx, double chgVal, int type){
		int[] aryColor = new int[]{
				R.color.medium, R.color.medium
				,R.color.uper2, R.color.uper1
				,R.color.dwnr1, R.color.dwnr2
		};
		
		// ptr is 0 for zero, 2 for positive and 4 for negative. type 0 or 1 picks within that
		// pair, e.g. chgVal 1.2 with type 1 gives index 3 (uper1), and a negative with type 0
		// gives index 4 (dwnr1).
		int ptr = (chgVal > 0.0 ? 1 :  (chgVal < 0.0 ? 2 : 0)) * 2;
		
		return mCtx.getResources().getColor(aryColor[(ptr) + type]);
	}
	
	/**
	 * Reparses inputDate with inputFormat and writes it back out with outputFormat. Failure
	 * returns an empty string.
	 */
	public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){
        Date parsed = null;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());     

        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (ParseException e) {
        		Log.e(TAG, "ParseException - dateFormat");
        }

        return outputDate;

	}
	
	public static int convertDpToPixel(int dp){
		// Uses the system display metrics rather than a Context. The cast truncates, so 3 dp at
		// density 1.5 gives 4.5, which becomes 4 px.
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int)(dp * density);
	
	}
	
	public static int convertPixelsToDp(int px){
		float density = Resources.getSystem().getDisplayMetrics().density;
		// Truncates as well, e.g. 5 px at density 2 gives 2 dp.
		return (int)(px/density);       
	}
	
	public static Bitmap getLauncherIconBitmap(Context mCtx){
		PackageManager pm = mCtx.getPackageManager();  
		String packageName = mCtx.getApplicationContext().getPackageName();  
		Bitmap b = null;
		try {
			// The application icon must be a BitmapDrawable, or the cast throws
			// ClassCastException. An unknown package returns null.
			b = ((BitmapDrawable) pm.getApplicationIcon(packageName)).getBitmap();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return b;
	}

	public static String getDialogTitleText(Context mCtx){
		// Returns the app_name string resource, which also serves as the dialog title in
		// showKSDialog.
		return mCtx.getResources().getString(com.shockwave.pdfium.R.string.app_name);
	}
	
	public static HashMap<String, Object> jsonToMap(JSONObject json) throws JSONException {
	    HashMap<String, Object> retMap = new HashMap<String, Object>();

	    // The comparison is by reference against the JSONObject.NULL sentinel, which yields an
	    // empty map.
	    if(json != JSONObject.NULL) {
	        retMap = toMap(json);
	    }
	    return retMap;
	}

	/**
	 * Recurses with toList, so nested objects become HashMaps and arrays become Lists at every
	 * depth. JSONObject.NULL values are kept as they are.
	 */
	public static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
	    HashMap<String, Object> map = new HashMap<String, Object>();

	    Iterator keysItr = object.keys();
	    while(keysItr.hasNext()) {
	        String key = (String) keysItr.next();
	        Object value = object.get(key);

	        if(value instanceof JSONArray) {
	            value = toList((JSONArray) value);
	        }

	        else if(value instanceof JSONObject) {
	            value = toMap((JSONObject) value);
	        }
	        map.put(key, value);
	    }
	    return map;
	}


	/**
	 * The mirror of toMap for arrays, keeping element order.
	 */
	public static List<Object> toList(JSONArray array) throws JSONException {
	    List<Object> list = new ArrayList<Object>();
	    for(int i = 0; i < array.length(); i++) {
	        Object value = array.get(i);
	        if(value instanceof JSONArray) {
	            value = toList((JSONArray) value);
	        }

	        else if(value instanceof JSONObject) {
	            value = toMap((JSONObject) value);
	        }
	        list.add(value);
	    }
	    return list;
	}
	
	
	/**
	 * Global workboard is workboardID > 100000000
	 * @param workboardId
	 * @return workboard is global or not
	 */
	public static boolean isGlobal(int workboardId){
		// The bound is strict, so 100000000 itself is not global.
		return workboardId > 100000000;
	}
	
	public static boolean isSET(int workboardId){
		final int WBID_SET_SET50 = 1024;
		final int WBID_SET_TOP_GAINER = 1062;
		final int WBID_SET_TOP_LOSER = 1063;
		final int WBID_SET_TOP_VALUE = 1064;
		
		// True only for these four board ids.
		return (workboardId == WBID_SET_SET50 
				|| workboardId == WBID_SET_TOP_GAINER
				|| workboardId == WBID_SET_TOP_LOSER 
				|| workboardId == WBID_SET_TOP_VALUE);
	}
	
	public static boolean isSector(int wbid){
		// Only board id 2 counts as a sector.
		return wbid == 2;
	}
	
	public static boolean isSuccessAjaxResponse(int httpResponseCode){
		// Only 200 counts as success. Other 2xx codes such as 201 or 204 return false.
		return httpResponseCode == HttpURLConnection.HTTP_OK;
	}
}
