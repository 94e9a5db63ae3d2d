/*
 * Wraps every HTTP call the app makes to its back ends behind one method per endpoint. Each method
 * builds a URL from a base chosen by AppConfig.accessType, logs it through apiLog and hands it to
 * AQuery with the caller's callback. Methods given a parameter map POST it, methods without one
 * send a GET, and results arrive asynchronously in the callback, except initStock, which blocks
 * and fills the local stock table through AppDb. Before dispatch most calls copy session cookies
 * onto the callback through setCookies or a sibling helper; keepCookies and keepCookiesKS merge
 * cookies from a response into the static lists and persist them in SharedPreferences. Because aq,
 * db and both cookie lists are static, every Api instance shares them.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.google.gson.Gson;
import com.norlenia.kschat.R;

import java.io.File;
import java.io.InputStream;
import java.net.CookieManager;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.CookieModel;

public class Api {
	public static final String SOCKET_PATH = "http://socket.trading-api.example:443/stream/";

	/**
	 * Session cookies shared by every Api instance and copied onto requests by setCookies,
	 * setCookiesStr, setCookiesString and setCookiesJSONArray. replaceCookies and clearCookies
	 * assign a new list object instead of mutating this one, so a reference taken earlier keeps
	 * its old contents.
	 */
	public static List<Cookie> Cookies = new ArrayList<Cookie>();
	/**
	 * Separate cookie jar, sent only by methods that call setKSCookies or setKSCookiesString.
	 * keepCookiesKS assigns the caller's list here as it is, so later in-place value changes also
	 * show through the caller's reference.
	 */
	public static List<Cookie> KSCookies = new ArrayList<Cookie>();
	/**
	 * Base hosts indexed by AppConfig.accessType. This array and the three below must keep the
	 * same length and order, because one index picks an entry from each; an index outside 0..3
	 * throws during static initialization, so the class fails to load.
	 */
	public static final String[] BASE_URL_CTRLS = {
		"https://devapi.trading-api.example"
		,"https://betaapi.trading-api.example"
		,"https://api.trading-api.example"
		,"https://uatapi.trading-api.example"
	};

	/**
	 * Entry i is BASE_URL_CTRLS[i] with /chart appended, so adding an environment means adding to
	 * both arrays at the same index.
	 */
	public static final String[] BASE_URL_CHARTS = {
		"https://devapi.trading-api.example/chart"
		,"https://betaapi.trading-api.example/chart"
		,"https://api.trading-api.example/chart"
		,"https://uatapi.trading-api.example/chart"
	};
	
	/**
	 * Indexes 1 to 3 hold the same host, so only accessType 0 selects a different payment host.
	 */
	public static final String[] PAYMENT_URLS = {
		"http://inapppurchase.payments-a.example"
		,"http://inapppurchase.payments-b.example"
		,"http://inapppurchase.payments-b.example"
		,"http://inapppurchase.payments-b.example"
	};
	

	/**
	 * All four entries are equal, so BASE_URL_SUPPORT does not vary with accessType; the array
	 * still needs four entries so that every index valid for the other arrays is valid here too.
	 */
	public static final String[] BASE_URL_SUPPORTS = {
		"https://support.trading-api.example"
		,"https://support.trading-api.example"
		,"https://support.trading-api.example"
		,"https://support.trading-api.example"
	};

	/**
	 * Resolved once when the class loads, so changing AppConfig.accessType later does not change
	 * any of these four URLs within the same process. With accessType 2, each one takes the third
	 * entry of its array.
	 */
	public static final String BASE_URL_CTRL = BASE_URL_CTRLS[AppConfig.accessType];
	public static final String BASE_URL_CHART = BASE_URL_CHARTS[AppConfig.accessType];
	public static final String BASE_URL_SUPPORT = BASE_URL_SUPPORTS[AppConfig.accessType];
	public static final String PAYMENT_URL = PAYMENT_URLS[AppConfig.accessType];


	private String TAG = "API";

	private Context context;
	/**
	 * Static, so each new Api replaces the shared AQuery for all instances; it stays bound to the
	 * Context passed to the most recent constructor.
	 */
	private static AQuery aq;
	/**
	 * Shared and replaced on each construction like aq; only initStock uses it in this class.
	 */
	private static AppDb db;
	/**
	 * An Api must be constructed before any request method runs, since aq and db stay null until
	 * then. Every construction overwrites both shared fields.
	 */
	public Api(Context context){
		this.context = context;
		aq = new AQuery(this.context);
		db = new AppDb(this.context);
		// Sets the library-wide default timeout to 30000 ms for every AjaxCallback. getMemberPort,
		// scanGo, mapSettradeUsername and folioIndicatorchart lower it per callback to 5 s,
		// getAdvisorText to 15 s and loadPortfolio to 20 s.
		AbstractAjaxCallback.setTimeout(30000);
	}

	/**
	 * POSTs the map with the session cookies attached. Most methods below repeat this shape of
	 * endpoint, apiLog and aq.ajax, so only their differences are noted.
	 */
	public void BrokeRegist(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/BrokerRegister/SCBSDemo.aspx";
		apiLog("BrokeRegist", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * param is appended after '?' without encoding, so the caller must pass a ready query such as
	 * a=1&b=2. With no map this is a GET, and it is not logged.
	 */
	public void getBrokeApi(String param , AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/BrokerLogin/PreLogin1.aspx?" + param;
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}
	
	/**
	 * Posts to the same endpoint as phillipLogin but attaches no stored cookies, so the request
	 * carries no existing session.
	 */
	public void login(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/login.aspx";
		apiLog("login", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, cb);
	}
	
	/**
	 * Also sent without cookies. Within this class, cookies from the reply reach Cookies only if
	 * the caller passes them to keepCookies.
	 */
	public void demoRegister(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/auth/register2";
		apiLog("demoRegister", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, cb);
	}
	
	/**
	 * Same endpoint as registerMKA, but sent without cookies. It logs under
	 * API[registerMarketAnywareV2], not under this method's name.
	 */
	public void registerNorleNiaV2(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/BrokerRegister/NorleNiaV2.aspx";
		apiLog("registerMarketAnywareV2", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, cb);
	}

	/**
	 * No cookies are attached here either.
	 */
	public void registerFNSFreeTrial(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/brokerregister/fnsyrus.aspx";
		apiLog("registerFNSFreeTrial", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, cb);
	}
	
	/**
	 * logout and uwLogout reach different endpoints; both send the session cookies.
	 */
	public void logout(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Auth/logout";
		apiLog("logout", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	public void uwLogout(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/authen/logout.aspx";
		apiLog("logout", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	/**
	 * The platform is fixed to android in the query string, so this GET takes no parameters.
	 */
	public void getSettradeSchema(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/Common/GetSettradeSchema.aspx?platform=android";
		apiLog("getSettradeSchema", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	/**
	 * Plain GET with cookies; setAgreement below posts to a different path, /member/agreement.
	 */
	public void getAgreement(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/message/agreement";
		apiLog("getAgreement", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void setAgreement(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/member/agreement";
		apiLog("setAgreement", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void forgotPassword(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/member/forgot";
		apiLog("forgotPassword", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	public void forgotFNSYRUSPassword(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/FNSYRUSForgotPassword.aspx";
		apiLog("forgotFNSYRUSPassword", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	public void forgotPasswordByBroker(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/ForgotPassword.aspx";
		apiLog("forgotPasswordByBroker", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	/**
	 * Posts to the same endpoint as forgotPasswordByBroker; the two differ only in their log name
	 * and in the params their callers build.
	 */
	public void forgotPasswordDemo(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/ForgotPassword.aspx";
		apiLog("forgotPasswordDemo", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void changePassword(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/member/changepassword";
		apiLog("changePassword", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void register(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/member/register";
		apiLog("register", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Same endpoint as registerNorleNiaV2, but the session cookies are attached here.
	 */
	public void registerMKA(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/BrokerRegister/NorleNiaV2.aspx";
		apiLog("registerMKA", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * param is the whole URL, not a query string. It is fetched with GET and logged through the
	 * two-argument apiLog.
	 */
	public void closeEvent(String param, AjaxCallback<JSONObject> cb){
		apiLog("closeEvent", param);
		aq.ajax(param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Asynchronous counterpart of initStock: fetches the same list, but leaves parsing and storage
	 * to the callback and never touches AppDb.
	 */
	public void initStock_(AjaxCallback<JSONObject> cb){
		String api = BASE_URL_CTRL + "/stock/find";
		apiLog("initStock_", api);
		aq.ajax(api, JSONObject.class, setCookies(cb));
	}

	/**
	 * Runs the request on the calling thread through aq.sync and returns only after the table is
	 * rebuilt, so it belongs off the main thread. Progress and the outcome go to apc rather than
	 * to an AjaxCallback.
	 */
	public void initStock(AsyncProcessCallBack apc) throws Exception{
		// The database is opened before the request, so each early return below must close it;
		// both error branches do this before calling onError.
		db.openToWrite();
		String api = BASE_URL_CTRL + "/stock/find";
		apiLog("initStock", api);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(api).type(JSONObject.class);
		// setCookies is applied to this local callback, so the synchronous request carries the
		// session just as the asynchronous methods do.
		aq.sync(setCookies(cb));
		// Any status other than 200 ends here. onError still receives 200 as its code in both
		// error branches, so a listener can tell the cases apart only by the message.
		if(cb.getStatus().getCode()!=200){
			db.close();
			apc.onError(200, "Network Error");
			return;
		}
		JSONObject response = cb.getResult();
		// A 200 reply can still report failure through success=false, and a missing flag also
		// counts as failure. The server's message is passed on, or Error when the reply has none.
		if(!response.optBoolean("success", false)){
			db.close();
			apc.onError(200, response.optString("message", "Error"));
			return;
		}
		JSONArray list = response.optJSONArray("items");
		// Old rows are deleted only after the reply has passed both checks, so a rejected request
		// leaves the previous stock table in place.
		db.deleteAll();
		for(int i = 0; i < list.length(); i++){
			JSONObject stock = list.optJSONObject(i);
			// Absent fields are stored as empty strings, because JSONObject.optString returns ""
			// for a missing key.
			db.insert(stock.optString("Id"),
					stock.optString("Name"),
					stock.optString("FullName"),
					stock.optString("StockGroupID"),
					stock.optString("SecurityType")
					);
			// Reports progress when the integer percentage is a multiple of 10. Several rows can
			// share one percentage: with 250 rows, i = 25, 26 and 27 give 2500/250, 2600/250 and
			// 2700/250, all 10, so onProcess(10) fires three times. The last row gives 24900/250 =
			// 99, so 100 never comes from the loop.
			if((i*100 / list.length()) % 10  == 0) apc.onProcess((i*100) / list.length());
		}
		// Completion always reports 100, because the loop itself stops below that value.
		apc.onComplete(100, "success");
		db.close();
	}

	public void changeUsername(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/member/changeusername";
		apiLog("changeUsername", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Logs under the name getStockDetail, so its entries mix with those of getStockDetail.
	 */
	public void changeMobile(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/member/changemobile";
		apiLog("getStockDetail", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Posts the caller's map, which selects the stock, to /stock/detail with the session cookies.
	 */
	public void getStockDetail(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/stock/detail";
		apiLog("getStockDetail", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void addWatchFavorite(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/watchfavorite/add";
		apiLog("addWatchFavorite", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void removeWatchFavorite(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/watchfavorite/delete";
		apiLog("removeWatchFavorite", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getStockDocumentList(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/stock/companyfile";
		apiLog("getStockDocumentList", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * id goes into the query string of a GET; nothing is posted.
	 */
	public void getStockForecastData(int id, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/stock/forecast?id="+id;
		apiLog("getStockForecastData", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	/**
	 * GET with cookies and no parameters; the result is handed to the callback untouched.
	 */
	public void checkLastStockAdd(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/apps/CheckLastStockAdd.aspx";
		apiLog("checkLastStockAdd", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void getNewsSourceTypeList(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/news/NewsSourceTypeList";
		apiLog("getNewsSourceTypeList", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void getNewsBySource(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/news/NewsBySourceList";
		apiLog("getNewsBySource", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	public void getFNSyrusBreakingNews(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/news/fnsyrusBreakingNews";
		apiLog("fnsyrusBreakingNews", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	public void getNewsByAcessKey(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/news/NewsByAccessKey";
		apiLog("getNewsBySource", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getNewsDetail(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/news/NewsDetail";
		apiLog("getNewsDetail", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getNewsSourceByType(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/news/NewsSourceByTypeList";
		apiLog("getFeedSourceByType", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void saveNewsSourceByType(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/news/MappingNewsSource";
		apiLog("getFeedSourceByType", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getNewsBySourceIdOrStockId(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/news/NewsByNewsSourceIdsOrStockId";
		apiLog("getNewsBySourceIdOrStockId", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * The (JSONObject) cast selects the JSON overload of apiLog, since a bare null would match
	 * both the Map and the JSONObject versions and not compile. username is appended as a path
	 * segment as given.
	 */
	public void getFbPageDetail(String username, AjaxCallback<JSONObject> cb){
		String endpoint = "http://graph.facebook.com/" + username;
		apiLog("getNewsDetail", endpoint, (JSONObject)null);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}
	public void getNewsByStock(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/news/NewsByStockList2";
		apiLog("getFeedByStock", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void saveFavoriteList(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/watchfavorite/addWithAlert";
		apiLog("saveFavoriteList", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * favorite/list is a GET, while watchfavorite/list below posts a map to select the favorite
	 * group.
	 */
	public void getFavoriteList(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/favorite/list";
		apiLog("getFavoriteList", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void changeFavoriteName(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/favorite/change";
		apiLog("changeFavoriteName", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getStockByFavorite(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/watchfavorite/list";
		apiLog("getStockByFavorite", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * The 5000 ms timeout is set on this callback before its cookies are added, so it replaces the
	 * 30 s default for this request only.
	 */
	public void getMemberPort(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/member/getportfolio";
		apiLog("getStockByFavorite", endpoint, param);
		cb.timeout(5000);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getChartData(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/chartv2/getDataJson.aspx";
		apiLog("getChartData", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getStockCompany(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/stock/company";
		apiLog("getStockRecommend", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getStockRecommend(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/stock/recommend";
		apiLog("getStockRecommend", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getStockPriceRecommend(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/stock/targetPrice";
		apiLog("getStockPriceRecommend", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getStockBidOffer(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/stock/bidoffer";
		apiLog("getStockBidOffer", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getPricePerformance(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/stock/PricePerformance";
		apiLog("getPricePerformance", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Only builds a URL and sends nothing. event is appended right after the KS prefix and id and
	 * type follow with '&', so any '?' that starts the query must come from event; for stockId 12
	 * and type d the tail is KS<event>&id=12&type=d.
	 */
	public String getChartUrl(String event, int stockId, String type){
		String endpoint = BASE_URL_CTRL +"/resource/webview/KS"+event +"&id="+stockId+"&type="+type;
		apiLog("getChartUrl", endpoint);
		return endpoint;
	}
	
	/**
	 * Same shape as getChartUrl, with time in place of type, and it also logs under the
	 * getChartUrl name.
	 */
	public String getBidOfferChart(String event, int stockId, String period){
		String endpoint = BASE_URL_CTRL +"/resource/webview/KS"+event +"&id="+stockId+"&time="+period;
		apiLog("getChartUrl", endpoint);
		return endpoint;
	}

	/**
	 * GET with cookies and no parameters.
	 */
	public void getSummary(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/Infographic/setSummaryParams.aspx";
		apiLog("getSummary", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void getGlobalList(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/stock/globallist";
		apiLog("getGlobalList", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	/**
	 * Logs under the getGlobalList name even though it reads /stock/sectorlist.
	 */
	public void getSectorList(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/stock/sectorlist";
		apiLog("getGlobalList", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void getStockBySectorList(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/stock/stockList";
		apiLog("getGlobalList", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * The path segment comes from param.get("type"), and the whole map, type included, is still
	 * posted. A map without type produces the path /most/null, because string concatenation turns
	 * null into that text.
	 */
	public void getMostList(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/most/" + param.get("type");
		apiLog("getMostList", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getMostActiveSettingList(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Apps/SecurityTypeList.aspx";
		apiLog("getMostActiveSettingList", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * The scan group below (UI, templates, run, delete, menu) all attach the session cookies.
	 */
	public void getScanUIJSON(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Scan/GetScanUIJSON.aspx";
		apiLog("getScanUIJSON", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void getScanTemplate(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Scan/GetTemplateJSON.aspx";
		apiLog("getScanTemplate", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void saveScanTemplate(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Scan/saveTemplate.aspx";
		apiLog("saveScanTemplate", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Allows only 5 s for this callback instead of the 30 s default.
	 */
	public void scanGo(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Scan/ScanGo.aspx";
		apiLog("scanGo", endpoint, param);
		cb.timeout(5000);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Only builds the image URL; path is appended as given, without encoding.
	 */
	public String getScanImageUrl(String path){
		return BASE_URL_CTRL + "/scan/CriteriaPic/Mobile1/" + path;
	}

	public void getScanMenu(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Scan/GetScanGroupJSON.aspx";
		apiLog("scanMenu", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void deleteScanTemplate(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Scan/deleteTemplate.aspx";
		// Logs under the name scanGo, though it posts to the delete endpoint.
		apiLog("scanGo", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * GET with cookies and no parameters.
	 */
	public void getSCBScanPortMenu(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/Common/VirtualPort/GetVirtualPortList.aspx";
		apiLog("getSCBScanPortMenu", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	/**
	 * The reply is read as plain text, so the String cookie helper is used; the language is fixed
	 * to th in the query.
	 */
	public void getReport(int id, AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/stock/flaglist?id="+id+"&language=th";
		apiLog("getReport", endpoint);
		aq.ajax(endpoint, String.class, setCookiesString(cb));

	}

	/**
	 * Sent without cookies; oem becomes a path segment, so each oem value has its own change log
	 * file.
	 */
	public void getChangeLog(String oem, AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/VersionControl/"+oem+"/AndroidPhoneChangeLog.txt";
		apiLog("getChangeLog", endpoint);
		aq.ajax(endpoint, String.class, cb);
	}
	
	/**
	 * languageId goes into the query of a GET; nothing is posted.
	 */
	public void setLanguage(int languageId, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/language/change?languageID="+languageId;
		apiLog("setLanguage", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void getLang(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/language/list/";
		apiLog("scanMenu", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	/**
	 * This and the next three methods log under scanMenu or scanGo, so their log lines do not
	 * carry their own names.
	 */
	public void getSSOUser(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/Common/GetSettradeUsername.aspx";
		apiLog("scanMenu", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void getSSODefUser(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/Common/GetDefaultSettradeUsername.aspx";
		apiLog("scanMenu", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}
	
	/**
	 * The 5 s timeout applies to this callback only.
	 */
	public void mapSettradeUsername(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/Common/MapSettradeUsername.aspx";
		apiLog("scanGo", endpoint, param);
		cb.timeout(5000);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	public void unMapSettradeUsername(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/Common/UnMapSettradeUsername.aspx";
		apiLog("scanMenu", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	/**
	 * Same endpoint as settradeBrokerLogin but reads a String. setCookiesStr, unlike
	 * setCookiesString, splits names at ':' through getCookyName and getCookyValue and has no
	 * SharedPreferences fallback.
	 */
	public void settradeBrokerLoginWithString(Map<String, Object> param, AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/BrokerLogin/Settrade.aspx";
		apiLog("settradeBrokerLoginWithString", endpoint, param);
		aq.ajax(endpoint, param, String.class, setCookiesStr(cb));
	}
	
	public void settradeBrokerLogin(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/BrokerLogin/Settrade.aspx";
		apiLog("settradeBrokerLoginWithString", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	/**
	 * Posts to /reply2/count, a different endpoint from getInboxBadge.
	 */
	public void getBadge(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/reply2/count";
		apiLog("getBadge", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * broker is appended to the query without encoding.
	 */
	public void getTermOfUse(String broker, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/message/agreementbybroker?broker="+broker;
		apiLog("getTermOfUse", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void requestManualListJson(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/KS/ManualListJson.aspx";
		apiLog("requestManualListJson", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	/**
	 * Goes to the payment host chosen by accessType, not BASE_URL_CTRL; the session cookies are
	 * still attached.
	 */
	public void getPackageList(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = PAYMENT_URL + "/product/loadPruductByEmail";
		apiLog("getPackageList", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * contact2 and reply2 calls post the caller's map with the session cookies.
	 */
	public void sendContact(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/contact2/add";
		apiLog("sendContact", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	public void getContactList(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/contact2/list2";
		apiLog("getContactList", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getReply(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/reply2/list";
		apiLog("getReply", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void addReply(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/reply2/add";
		apiLog("addReply", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * This and the two methods below use PAYMENT_URL, with the main session cookies attached.
	 */
	public void getPaymentUrl(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = PAYMENT_URL + "/expressCheckOut/SetExpressCheckout";
		apiLog("getPaymentUrl", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getLinePayUrl(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = PAYMENT_URL + "/linePay/reservePayment";
		apiLog("getLinePayUrl", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void confirmLinePayTransaction(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = PAYMENT_URL + "/linePay/confirmPayment";
		apiLog("confirmLinePayTransaction", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Inbox reads return text, so they use setCookiesString instead of setCookies.
	 */
	public void getInboxLIst(Map<String, Object> param, AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/inbox/read.aspx";
		apiLog("getInboxLIst", endpoint, param);
		aq.ajax(endpoint, param, String.class, setCookiesString(cb));
	}

	public void getInboxListSCBS(Map<String, Object> param, AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/inbox/scbs/read.aspx";
		apiLog("getInboxLIst", endpoint, param);
		aq.ajax(endpoint, param, String.class, setCookiesString(cb));
	}

	/**
	 * Posts to the same endpoint as getInboxLIst; the two differ only in the params the caller
	 * supplies.
	 */
	public void searchInbox(Map<String, Object> param, AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/inbox/read.aspx";
		apiLog("getInboxLIst", endpoint, param);
		aq.ajax(endpoint, param, String.class, setCookiesString(cb));
	}

	/**
	 * Same log name as getInboxLIst, so the endpoint in the log line is what tells these reads
	 * apart.
	 */
	public void getInboxListNew(Map<String, Object> param, AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/inbox/KS/read.aspx";
		apiLog("getInboxLIst", endpoint, param);
		aq.ajax(endpoint, param, String.class, setCookiesString(cb));
	}

	public void getInboxDetail(Map<String, Object> param, AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/inbox/ReadDetail.aspx";
		apiLog("getInboxLIst", endpoint, param);
		aq.ajax(endpoint, param, String.class, setCookiesString(cb));
	}
	
	public void getGropingList(Map<String, Object> param, AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/inbox/ReadGroupMessage.aspx";
		apiLog("getGropingList", endpoint, param);
		aq.ajax(endpoint, param, String.class, setCookiesString(cb));
	}
	
	/**
	 * Inbox updates return JSON and use setCookies.
	 */
	public void updatePrivateMessageToRead(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Inbox/UpdatePrivateMessageToRead.aspx";
		apiLog("updatePrivateMessageToRead", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	/**
	 * Logs under checkForceUpdate.
	 */
	public void checkUpdateApp(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/ApplicationVersion.aspx";
		apiLog("checkForceUpdate", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void updateFavoriteInboxItem(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Inbox/UpdateFavorite.aspx";
		apiLog("UpdateFavorite", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void deleteInboxItem(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Inbox/Delete.aspx";
		apiLog("deleteInboxItem", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	/**
	 * The caller supplies the whole URL, which may be on any host; the map is posted with the main
	 * session cookies.
	 */
	public void postCustomURL(String url, Map<String, Object> param, AjaxCallback<JSONObject> cb){
		apiLog("postCustomURL", url, param);
		aq.ajax(url, param, JSONObject.class, setCookies(cb));
	}

	public void getForceView(AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/inbox/ReadFullForceView.aspx";
		apiLog("getForceView", endpoint);
		aq.ajax(endpoint, String.class, setCookiesString(cb));
	}

	public void getFullDetail(Map<String, Object> param, AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/inbox/ReadFullDetail.aspx";
		apiLog("getFullDetail", endpoint, param);
		aq.ajax(endpoint, param, String.class, setCookiesString(cb));
	}

	/**
	 * Unlike getBadge, this is a GET returning text.
	 */
	public void getInboxBadge(AjaxCallback<String> cb){
		String endpoint = BASE_URL_CTRL + "/inbox/ReadUnReadNumber.aspx";
		apiLog("getInboxBadge", endpoint);
		aq.ajax(endpoint, String.class, setCookiesString(cb));
	}

	/**
	 * Posts param, but the log line shows no parameter names because the two-argument apiLog is
	 * used.
	 */
	public void setStopAlert(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Alert/StopStockAlert.aspx" ;
		apiLog("getInboxBadge", endpoint);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Allows 15 s for this callback instead of the 30 s default.
	 */
	public void getAdvisorText(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/extension/broker/scbs/advisor.aspx";
		apiLog("getAdvisorText", endpoint, param);
		cb.timeout(15 * 1000);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * The endpoint replies with a JSON array, so setCookiesJSONArray is needed; setCookies accepts
	 * only JSONObject callbacks.
	 */
	public void ksecGetQuestionare(AjaxCallback<JSONArray> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/KS/Questionaire.aspx";
		apiLog("ksecGetQuestionare", endpoint);
		aq.ajax(endpoint, JSONArray.class, setCookiesJSONArray(cb));
	}

	/**
	 * The endpoint ends in '?', but the map is posted as a body, not appended to that query.
	 */
	public void ksecSetQuestionare(Map<String, Object> param,  AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/member/UpdateInvestorType?";
		apiLog("ksecGetQuestionare", endpoint);
		aq.ajax(endpoint, param , JSONObject.class, setCookies(cb));
	}

	public void getAlertList(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/watchfavorite/alertStatus";
		apiLog("getAlertList", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getAlertPrice(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Alert/ListAlert.aspx";
		apiLog("getAlertPrice", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void setAlertPrice(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Alert/SetAlert.aspx";
		apiLog("setAlert", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Two overloads reach /Alert/ListAlert.aspx, as does getAlertPrice: this one is a GET with no
	 * body, the next posts the caller's map.
	 */
	public void getAlertPriceList(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Alert/ListAlert.aspx";
		apiLog("getAlertPriceList", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void getAlertPriceList(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Alert/ListAlert.aspx";
		apiLog("getAlertPriceList", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void getCurrentStockPrice(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/stock/last";
		apiLog("getCurrentStockPrice", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void stopAlert(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Alert/StopAlert.aspx";
		apiLog("stopAlert", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Identical to stopAlert apart from the method name.
	 */
	public void stopAlertSetting(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Alert/StopAlert.aspx";
		apiLog("stopAlert", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Uses the KS base URL and the separate KSCookies jar, not the main session.
	 */
	public void getReportKS(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/LoadReportList.aspx";
		apiLog("getReportKSByDate", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	/**
	 * Unlike getReportKS, this is sent without any cookies.
	 */
	public void getCategoryReportKS(AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/LoadReportCategory.aspx";
		apiLog("getCategoryReportKS", endpoint);
		aq.ajax(endpoint, JSONObject.class, cb);
	}

	/**
	 * The Content-Type header is set on the callback before post wraps params as a raw UTF-8 body;
	 * apiLog writes the full JSON here, not just key names.
	 */
	public void downloadReportKSBinary(JSONObject params, AjaxCallback<JSONObject> cb){
		String endpoint = BrokeConfig.KS_REPORT_PDF_URL;
		apiLog("downloadReportKSBinary", endpoint, params);
		cb.header("Content-Type","application/json;");
		post(endpoint, params ,JSONObject.class , cb );
	}
	
	/**
	 * Sets no Content-Type of its own and reads the reply as a String; otherwise the same as
	 * downloadReportKSBinary.
	 */
	public void downloadReportKSBinary2(JSONObject params, AjaxCallback<String> cb){
		String endpoint = BrokeConfig.KS_REPORT_PDF_URL;
		apiLog("downloadReportKSBinary", endpoint, params);
		post(endpoint, params ,String.class , cb );
	}

	/**
	 * AQuery delivers the reply to the callback as a File; no cookies are attached.
	 */
	public void downloadReportKS(Map<String, Object> param, AjaxCallback<File> cb){
		String endpoint = "https://docs.broker-reports.example/DocOne/DocOne.svc?wsdl";
		apiLog("downloadReportKS", endpoint, param);
		aq.ajax(endpoint, param, File.class, cb);
	}

	/**
	 * Sent without cookies.
	 */
	public void keepRedirectSettradeStat(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/AddKSCyberTradeLog.aspx";
		apiLog("keepRedirectSettradeStat", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, cb);
	}
	
	/**
	 * Like postCustomURL, the caller supplies the full URL.
	 */
	public void LoginByUrl(String url ,Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = url;
		apiLog("LoginByUrl", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	public void phillipLogin(Map<String, Object> params, AjaxCallback<JSONObject> cb){
    	String endpoint = BASE_URL_CTRL + "/Authen/login.aspx";
    	apiLog("phillipLogin", endpoint, params);
    	aq.ajax(endpoint, params, JSONObject.class, setCookies(cb));
    }

	/**
	 * accessType 2 selects the host marked as production; every other value uses the fixed address
	 * in the else branch, independent of BASE_URL_CTRL.
	 */
	public void phillipLoginFromLoginPage(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint;
		if(AppConfig.accessType == 2){
			endpoint = "https://mobile.broker-gateway.example/P2ServiceAndroid/SGW.ashx"; //production
		}else {
			endpoint = "http://203.0.113.10/P2Service/SGW.ashx";
		}
		apiLog("phillipLogin", endpoint, params);
    	aq.ajax(endpoint, params, JSONObject.class, setCookies(cb));
    }

	public void phillipRegister(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/BrokerRegister/PHILLIPAndVerify.aspx";
		apiLog("phillipRegister", endpoint, params);
    	aq.ajax(endpoint, params, JSONObject.class, setCookies(cb));
	}

	public void phillipRegisterDemo(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/BrokerRegister/PHILLIPDemo.aspx";
		apiLog("phillipRegister", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setCookies(cb));
	}

	public void loginByBrokerKey(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/BrokerLogin/LoginByBrokerKey.aspx";
		apiLog("LoginByBrokerKey", endpoint, param);
    	aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * Posts to the caller's URL with no cookies and returns raw text.
	 */
	public void aqUrl(Map<String, Object> params, String ep, AjaxCallback<String> cb){
		String endpoint = ep;
		apiLog("phillipLoginaqUrl", endpoint, params);
		aq.ajax(endpoint, params, String.class, cb);
	}

	public void getSETDetail(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/Phillip/SETDetail.aspx";
		apiLog("getSETDetail", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}
	
	public void getPhillipSchema(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/Common/GetPhillipSchema.aspx";
		apiLog("getSETDetail", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * The KS login, register, OTP, password, email and mobile calls in this group go to
	 * BASE_URL_CTRL with the main session cookies, not KSCookies.
	 */
	public void ksecLogin(Map<String, Object> param, AjaxCallback<JSONObject> cb) {
		String endpoint = BASE_URL_CTRL + "/BrokerLogin/KSLoginAndVerifyV2.aspx";
		apiLog("ksecLogin", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void ksecRegsiter(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/BrokerRegister/KSAndVerifyV2.aspx";
		apiLog("ksecRegister", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void ksecSubmitOTP(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/KSActivate.aspx";
		apiLog("ksecSubmitOTP", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void ksecRequestOTP(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/KSRequestOTP.aspx";
		apiLog("ksecRequestOTP", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void ksecForgotPassword(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/KSForgotPasswordV2.aspx";
		apiLog("ksecForgotPassword", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void ksecVerifyEmail(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/KSVerifyEmail.aspx";
		apiLog("ksecVerifyEmail", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void ksecGetTokenPDF( AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/extension/broker/ks/3des.aspx";
		apiLog("ksecGetTokenPDF", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void ksecLoadMobileByEmail(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/KSLoadMobileByEmail.aspx";
		apiLog("ksecLoadMobileByEmail", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void ksecValidateMobile(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/KSVerifyMobileV2.aspx";
		apiLog("ksecValidateMobile", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	/**
	 * The three DW11 lists are fixed paths under /most, fetched by GET with cookies.
	 */
	public void ksecDW11gainer(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/most/dw11gainer/";
		apiLog("ksecDW11gainer", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void ksecDW11loser(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/most/dw11loser/";
		apiLog("ksecDW11loser", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void ksecDW11value(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/most/dw11value/";
		apiLog("ksecDW11value", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void ksecGetMessageLoginLater( AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/KS/GetMessageLoginLater.aspx";
		apiLog("ksecGetMessageLoginLater", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}


	public void ksecGetMessageMyProfile( AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/KS/GetMessageMyProfile.aspx";
		apiLog("ksecGetMessageLoginLater", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}
	
	public void ksecClearOverVerifyID( AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/KS/ClearBrokerVerifyMappingEvent.aspx";
		apiLog("ksecClearOverVerifyID", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void ksecAuthen(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_URL+"/K-Online/ksSuperStock/S20ActivateReactForgotPwd.jsp";
		apiLog("ksecAuthen", endpoint, param);
		// setAgent and setSSF are static on AjaxCallback, so the user agent, model plus Android
		// version, and the socket factory installed here stay in effect for every later request
		// from any method, not just this one.
		AjaxCallback.setAgent(Helper.getModel()+", Android "+ Helper.getVersion());
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	public void ksecSetupNewPassword( Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_URL+"/K-Online/ksSuperStock/S21SetupPassword.jsp";
		apiLog("ksecSetupNewPassword", endpoint, param);
		AjaxCallback.setAgent(Helper.getModel()+", Android "+ Helper.getVersion());
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}
	
	/**
	 * Same endpoint as getBrokeApi, but here the parameters are posted as a map.
	 */
	public void ksecPreLogin(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL+"/brokerlogin/prelogin1.aspx";
		apiLog("ksecPreLogin", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void ksecResponseCodeMessage(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL+"/Extension/Broker/KS/getResponseCodeMessage.aspx";
		apiLog("ksecResponseCodeMessage", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void KSLoadFeedNews(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL+"/news/KSTradingAlert";
		apiLog("KSLoadFeedNews", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void ksecLoadDailyPicks2(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL+"/news/KSDailyPicks2";
		apiLog("ksecLoadKSDailyPicks2", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void ksecLandingPage(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL+"/news/KSLandingPage";
		apiLog("ksecLandingPage", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	/**
	 * Uses BASE_KS_GET_KEY_URL; ksecGetEncriptionKeyUAT reaches the same path on BASE_KS_URL, and
	 * the two are otherwise the same.
	 */
	public void ksecGetEncryptionKey(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_GET_KEY_URL +"/K-Online/ksSuperStock/S27_GT_R1.jsp";
		apiLog("ksecGetEncryptionKey", endpoint, param);
		AjaxCallback.setAgent(Helper.getModel()+", Android "+ Helper.getVersion());
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	public void ksecAuthenGetEncryptionKey(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL +"/api/GetR2.aspx";
		apiLog("ksecAuthenGetEncryptionKey", endpoint, param);
		AjaxCallback.setAgent(Helper.getModel()+", Android "+ Helper.getVersion());
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}
	
	public void ksecGetEncriptionKeyUAT(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_URL +"/K-Online/ksSuperStock/S27_GT_R1.jsp";
		apiLog("ksecGetEncriptionKeyUAT", endpoint, param);
		AjaxCallback.setAgent(Helper.getModel()+", Android "+ Helper.getVersion());
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	public void ksecNewLogin(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_URL + "/K-Online/ksSuperStock/S22SignIn.jsp";
		// Logs under ksecGetEncriptionKeyUAT, not its own name.
		apiLog("ksecGetEncriptionKeyUAT", endpoint, param);
		AjaxCallback.setAgent(Helper.getModel()+", Android "+ Helper.getVersion());
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	public void ksecRegisterMemberId(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/RegisterAvaMemberId.aspx";
		apiLog("ksecRegisterMemberId", endpoint, param);
		AjaxCallback.setAgent(Helper.getModel()+", Android "+ Helper.getVersion());
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	public void ksecActivateAndForgotPassword(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		// Same endpoint and setup as ksecAuthen.
		String endpoint = KSConfig.BASE_KS_URL + "/K-Online/ksSuperStock/S20ActivateReactForgotPwd.jsp";
		apiLog("ksecActivateAndForgotPassword", endpoint, param);
		AjaxCallback.setAgent(Helper.getModel()+", Android "+ Helper.getVersion());
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	public void ksecChangePassword(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_URL + "/K-Online/ksSuperStock/S23ChangePassword.jsp";
		apiLog("ksecChangePassword", endpoint, param);
		AjaxCallback.setAgent(Helper.getModel()+", Android "+ Helper.getVersion());
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}
	
	//check for non customer
	public void ksecCheckExpireMessageNonCustomer(AjaxCallback<JSONObject> cb){
		Date date = new Date();
		// The current time in milliseconds is added as r, so calls made in different milliseconds
		// never share a URL.
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/KS/checkExpireMessage.aspx?r="+date.getTime();
		apiLog("ksecCheckExpireMessageNonCustomer", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}
	
	/**
	 * Rebuilds KS cookies from the ks_cookie_key list and the ks_cookie_val_ entries written by
	 * storeKSCookies and replaceCookieKSValue, then setCookies adds the main session cookies to
	 * the same callback, so both sets are sent. The in-memory KSCookies list is not read.
	 */
	public void ksecCheckLoginStatus(AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/CheckLoginStatus.aspx";
		apiLog("ksecCheckLoginStatus", endpoint);
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
		String cookieKeyList = prefs.getString("ks_cookie_key", "");
		// With nothing stored, split still yields one empty name, so one cookie with an empty name
		// and value is added.
		String[] cookieKey = cookieKeyList.split(",");
		for(int a = 0;a < cookieKey.length;a++){
			String cookieValue = prefs.getString("ks_cookie_val_"+cookieKey[a], "");
			cb.cookie(cookieKey[a], cookieValue);
		}
		// Installs the socket factory globally, as in ksecAuthen, but leaves the agent as it was.
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}
	
	/**
	 * Sends only what storeCookies and replaceCookieValue saved under cookie_key and cookie_val_,
	 * and skips setCookies, so the in-memory Cookies list is never read here.
	 */
	public void loginWithCookies(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/GetLoginStatus.aspx";
		apiLog("loginWithCookies", endpoint);
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
		String cookieKeyList = prefs.getString("cookie_key", "");
		String[] cookieKey = cookieKeyList.split(",");
		for(int a = 0;a < cookieKey.length;a++){
			String cookieValue = prefs.getString("cookie_val_"+cookieKey[a], "");
			cb.cookie(cookieKey[a], cookieValue);
		}
		aq.ajax(endpoint, JSONObject.class, cb);
	}

	public void requestTemporaryPassword(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/RequestTemporaryPassword.aspx";
		apiLog("requestTemporaryPassword", endpoint, param);
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	/**
	 * These temporary password and portfolio calls install the socket factory without setting an
	 * agent.
	 */
	public void loadStockListForSuperPortfolio(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/SuperPortfolioByStock/StockList.aspx";
		apiLog("SuperPortfolioByStock", endpoint, param);
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	public void loginTemporaryPassword(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/LoginByTemporaryPassword.aspx";
		apiLog("loginTemporaryPassword", endpoint, param);
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	/**
	 * Goes to the main host but sends KSCookies, not the main session cookies.
	 */
	public void checkBackUpSiteKS(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Brokerlogin/prelogin1.aspx?KS";
		apiLog("checkBackUpSiteKS", endpoint);
		aq.ajax(endpoint, JSONObject.class, setKSCookies(cb));
	}

	public void getJittaUrlSchema(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/Common/GetJittaURLScheme.aspx";
		apiLog("getJittaUrlSchema", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void loginWithFacebook(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/BrokerLogin/LoginByFacebook.aspx";
		apiLog("loginWithFacebook", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void mappingFacebookToken(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/FacebookMapping.aspx";
		apiLog("mappingFacebookToken", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	public void unMappingFacebookToken(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Authen/FacebookUnMapping.aspx";
		apiLog("mappingFacebookToken", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	//////////// for test ////////////////
	public void testFunction(AjaxCallback<JSONObject> cb){
		// GET with the main session cookies.
		String endpoint = BASE_URL_CTRL + "/authen/testGetLoginStatus.aspx";
		apiLog("testFunction", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void loadPortfolio(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/LoadPortfolio.aspx";
		apiLog("loadPortfolio", endpoint, param);
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		// Allows 20 s for this callback.
		cb.timeout(20 * 1000);
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	public void loadMyBenefit(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/MyBenefit/GetMyBenefits.aspx";
		apiLog("loadMyBenefit", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	public void loadMyBenefitDetail(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/MyBenefit/GetMyBenefitDetail.aspx";
		apiLog("loadMyBenefit", endpoint, param);
		aq.ajax(endpoint, param, JSONObject.class, setKSCookies(cb));
	}

	/**
	 * Logs under getStockByFavorite; 5 s timeout for this callback.
	 */
	public void folioIndicatorchart(Map<String, Object> param, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL +"/stock/indicatorchart";
		apiLog("getStockByFavorite", endpoint, param);
		cb.timeout(5000);
		aq.ajax(endpoint, param, JSONObject.class, setCookies(cb));
	}

	//////////////////// payment /////////////////

	public void getCreditCardList(Map<String, Object> params ,AjaxCallback<JSONObject> cb){
		// Credit card calls use PAYMENT_URL with the main session cookies.
		String endpoint = PAYMENT_URL + "/creditcard/getCustomerDetailByEmail";
		apiLog("getCreditCardList", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setCookies(cb));
	}

	public void addCreditCard(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = PAYMENT_URL + "/creditcard/addCard";
		apiLog("addCreditCard", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setCookies(cb));
	}

	public void purchaseItem(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = PAYMENT_URL + "/creditcard/checkOut";
		apiLog("addCreditCard", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setCookies(cb));
	}

	public void deleteCreditCard(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = PAYMENT_URL + "/creditcard/deleteCard";
		apiLog("deleteCreditCard", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setCookies(cb));
	}

	public void editCreditCard(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = PAYMENT_URL + "/creditcard/updateCard";
		apiLog("editCreditCard", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setCookies(cb));
	}

	public void requestChartIndy(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/ChartV2/GetDataJSONIndy.aspx";
		apiLog("requestChartIndy", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setCookies(cb));
	}

	public void requestChartColorPattern(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/chartv2/getChartColorPattern.aspx";
		apiLog("getChartColorPattern", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setCookies(cb));
	}

	///////////// TFEX ///////////
	public void LoadWinLossAccountType(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		// The TFEX and win/loss calls use the KS base URL and KSCookies, and none of them sets the
		// socket factory or agent, so they run with whatever an earlier call left installed.
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/LoadWinLossAccountType.aspx";
		apiLog("LoadWinLossAccountType", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setKSCookies(cb));
	}

	public void TFEXAccountType(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/TFEX/AccountTypes.aspx";
		apiLog("TFEXAccountType", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setKSCookies(cb));
	}

	public void SendWinLossDetail(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/SendWinLossDetail.aspx";
		// Logs under LoadWinLossAccountType.
		apiLog("LoadWinLossAccountType", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setKSCookies(cb));
	}

	public void SendWinLossDetailByStock(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/SuperPortfolioByStock/Mail.aspx";
		apiLog("SendWinLossDetailByStock", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setKSCookies(cb));
	}

	public void SendTFEXDetailByStock(Map<String, Object> params, AjaxCallback<JSONObject> cb){
		String endpoint = KSConfig.BASE_KS_AUTHEN_URL + "/api/TFEX/Mail.aspx";
		apiLog("SendTFEXDetailByStock", endpoint, params);
		aq.ajax(endpoint, params, JSONObject.class, setKSCookies(cb));
	}
	
	/**
	 * Fixed host that does not depend on accessType; the main session cookies are attached.
	 */
	public void getWorldIndexData(AjaxCallback<JSONObject> cb){
		String endpoint = "https://dmz.broker-dashboard.example/api/dashboard/load";
		apiLog("getWorldIndexData", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}
	
	/**
	 * The methods from here on use BASE_URL_CTRL with the main session cookies.
	 */
	public void getTFEXData(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/FNSYRUS/TFEX/TopGainerAndLoser.aspx";
		apiLog("getTFEXData", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void getBranchList(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/FNSYRUS/BranchList.aspx";
		apiLog("getBranchList", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void getFNSResearchData(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/FNSYRUS/LandingResearch.aspx";
		apiLog("getFNSResearchData", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	public void getFNSResearchVideoURL(AjaxCallback<JSONObject> cb){
		String endpoint = BASE_URL_CTRL + "/Extension/Broker/FNSYRUS/Video.aspx";
		apiLog("getFNSResearchVideoURL", endpoint);
		aq.ajax(endpoint, JSONObject.class, setCookies(cb));
	}

	/**
	 * The order matters. replaceCookies merges the response cookies into Cookies, storeCookies
	 * writes that list to SharedPreferences, and keepAllLoginCookie then overwrites values from
	 * the raw Set-Cookie headers in both prefs and the list, so a header value wins over the
	 * cookie object's value.
	 */
	public void keepCookies(List<Cookie> cookies, List<Header> headers){
		replaceCookies(cookies);
		storeCookies();
		keepAllLoginCookie(headers);
	}

	/**
	 * Unlike keepCookies there is no merge: KSCookies becomes the caller's own list, so cookies
	 * absent from it are dropped, and later in-place value updates also change the caller's list.
	 */
	public void keepCookiesKS(List<Cookie> cookies, List<Header> headers){
		clearKSCookies();
		KSCookies = cookies;
		storeKSCookies();
		keepAllLoginKSCookie(headers);
	}

	/**
	 * Each Set-Cookie value is split at its first '=' and cut before a case-insensitive ';
	 * path=/'. SID=abc; Path=/; HttpOnly gives key SID and value abc. Without that marker the
	 * value runs to the end, so SID=abc; Expires=x stores abc; Expires=x. Every header value must
	 * contain '=', or substring throws StringIndexOutOfBoundsException.
	 */
	public void keepAllLoginKSCookie(List<Header> headers){
		for(int i = 0;i < headers.size();i++){
			if(headers.get(i).getName().equalsIgnoreCase("Set-Cookie")){
				String abCookie = headers.get(i).getValue();
				int position = abCookie.indexOf("=");
				// toLowerCase leaves ASCII header text the same length, so the index found in the
				// lowered copy is valid on the original.
				int position2 = abCookie.toLowerCase().indexOf("; path=/");
				if(position2 < 0) position2 = abCookie.length();
				String Key = abCookie.substring(0, position);
				String Value = abCookie.substring(position +1,position2);
				replaceCookieKSValue(Key, Value);
			}
		}
	}

	/**
	 * Same parsing as keepAllLoginKSCookie, but it writes to the cookie_val_ keys and the Cookies
	 * list.
	 */
	public void keepAllLoginCookie(List<Header> headers){
		for(int i = 0;i < headers.size();i++){
			if(headers.get(i).getName().equalsIgnoreCase("Set-Cookie")){
				String abCookie = headers.get(i).getValue();
				int position = abCookie.indexOf("=");
				int position2 = abCookie.toLowerCase().indexOf("; path=/");
				if(position2 < 0) position2 = abCookie.length();
				String Key = abCookie.substring(0, position);
				String Value = abCookie.substring(position +1,position2);
				replaceCookieValue(Key, Value);
			}
		}
	}

	/**
	 * Persists the value first, then updates every KSCookies entry with the same name in place;
	 * each matching entry must be a BasicClientCookie, or the cast throws ClassCastException. A
	 * name found only in a header is stored in prefs but not added to ks_cookie_key, so the
	 * rebuild in ksecCheckLoginStatus will not send it.
	 */
	private void replaceCookieKSValue(String key, String value){
		SharedPreferences.Editor prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE).edit();
		prefs.putString("ks_cookie_val_"+key, value);
		// commit writes synchronously, so the value is saved before the in-memory list is updated.
		prefs.commit();
		for(int i = 0;i < KSCookies.size();i++){
			Cookie replaceCookie = KSCookies.get(i);
			String key2 = replaceCookie.getName();
			if(key2.equals(key)){
				((BasicClientCookie) replaceCookie).setValue(value);
			}
		}
	}

	/**
	 * Main-session twin of replaceCookieKSValue. A name missing from cookie_key is likewise not
	 * picked up by the prefs fallback in setCookies.
	 */
	private void replaceCookieValue(String key, String value){
		SharedPreferences.Editor prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE).edit();
		prefs.putString("cookie_val_"+key, value);
		prefs.commit();
		for(int i = 0;i < Cookies.size();i++){
			Cookie replaceCookie = Cookies.get(i);
			String key2 = replaceCookie.getName();
			if(key2.equals(key)){
				((BasicClientCookie) replaceCookie).setValue(value);
			}
		}
	}

	/**
	 * Assigns a fresh list instead of calling clear(), so a list passed earlier to replaceCookies,
	 * which may now be aliased as Cookies, is left untouched.
	 */
	public static void clearCookies(){
		if(Cookies.isEmpty() == false){
			Cookies = new ArrayList<Cookie>();
		}
	}
	/**
	 * If any new cookie's name contains ASP.NET or SERVERID, the new list replaces Cookies
	 * outright. Otherwise only the old ASP.NET and SERVERID cookies survive and the new ones are
	 * appended: old [ASP.NET_SessionId, A] with new [B] gives [ASP.NET_SessionId, B], and A is
	 * dropped.
	 */
	public static void replaceCookies(List<Cookie> newlist){
		boolean alreadyGetASPNET = false;//get ASP.NET_SessionId
		Iterator<Cookie> itr = newlist.iterator();
		while(itr.hasNext()){
			Cookie thisCookie = itr.next();
			if(thisCookie.getName().contains("ASP.NET") || thisCookie.getName().contains("SERVERID")){
				alreadyGetASPNET = true;
			}
		}
		if(alreadyGetASPNET){//get new ASP.NET_SessionId
			Cookies = new ArrayList<Cookie>();
			// Cookies now refers to the caller's list itself, not a copy.
			Cookies = newlist;
		}else{
			// keep the session cookies already held, then add the new ones
			List<Cookie> thisCookies = new ArrayList<Cookie>();
			Iterator<Cookie> itr2 = Cookies.iterator();
			while(itr2.hasNext()){
				Cookie thisCookie = itr2.next();
				if(thisCookie.getName().contains("ASP.NET") || thisCookie.getName().contains("SERVERID")){
					thisCookies.add(thisCookie);
				}
			}
			// Kept session cookies come first, followed by the new ones in their original order.
			thisCookies.addAll(newlist);
			Cookies = thisCookies;
		}
	}

	public static void clearKSCookies(){
		if(KSCookies.isEmpty() == false){
			KSCookies = new ArrayList<Cookie>();
		}
	}

	/**
	 * Names and values pass through getCookyName and getCookyValue, so a ':' in a name is split
	 * there. There is no SharedPreferences fallback: with an empty Cookies list the callback gets
	 * no cookies.
	 */
	public AjaxCallback<String> setCookiesStr(AjaxCallback<String> cb){
		Log.d("Cookies.size", Cookies.size()+"");
		for (int i = 0; i < Cookies.size(); i++) {
			Cookie cookie = this.Cookies.get(i);
			cb.cookie(getCookyName(cookie), getCookyValue(cookie));
			Log.e("Cookies", getCookyName(cookie));
		}
		return cb;
	}

	/**
	 * Prefers the in-memory Cookies list; only when it is empty are cookies rebuilt from
	 * cookie_key and cookie_val_ in SharedPreferences, which lets requests carry the stored
	 * session after clearCookies or in a new process.
	 */
	public AjaxCallback<JSONObject> setCookies(AjaxCallback<JSONObject> cb){
		Log.d("Cookies.size", Cookies.size()+"");
		int a = 0;
		if(Cookies != null && Cookies.size() > 0){
			for(a=0;a<Cookies.size();a++){
				Cookie cookie = Cookies.get(a);
				cb.cookie(getCookyName(cookie), getCookyValue(cookie));
				Log.e("Cookies", getCookyName(cookie));
			}
		}else{
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
			String cookieKeyList = prefs.getString("cookie_key", "");
			String[] cookieKey = cookieKeyList.split(",");
			for(a = 0;a < cookieKey.length;a++){
				String cookieValue = prefs.getString("cookie_val_"+cookieKey[a], "");
				cb.cookie(cookieKey[a], cookieValue);
				Log.e("cookie", cookieKey[a]);
			}
		}
		Log.e("cb", cb.toString());
		return cb;
	}

	/**
	 * When the name contains ':', it is split at the first colon and the cookie's own value is
	 * ignored; otherwise the name and value are used as they are. For the name sid:xyz this
	 * returns sid; with no colon and a null value it returns an empty string.
	 */
	private String getCookyName(Cookie cookie) {
		String[] cookySplit = {};
		if (cookie.getName().contains(":")) {
			cookySplit = new String[] { cookie.getName().substring(0, cookie.getName().indexOf(":")), cookie.getName().substring(cookie.getName().indexOf(":")) };
		}

		if (cookie.getValue() != null && cookySplit.length != 2) cookySplit = new String[] { cookie.getName(), cookie.getValue() };
		// return
		if (cookySplit.length < 2) return "";
		return cookySplit[0];
	}

	/**
	 * Mirrors getCookyName, but the second part starts at the colon itself, so the name sid:xyz
	 * yields :xyz, colon included. A cookie without a colon returns its own value, and one with no
	 * colon and a null value returns an empty string.
	 */
	private String getCookyValue(Cookie cookie) {
		String[] cookySplit = {};
		if (cookie.getName().contains(":")) {
			cookySplit = new String[] { cookie.getName().substring(0, cookie.getName().indexOf(":")), cookie.getName().substring(cookie.getName().indexOf(":")) };
		}

		if (cookie.getValue() != null && cookySplit.length != 2) cookySplit = new String[] { cookie.getName(), cookie.getValue() };
		// return
		if (cookySplit.length < 2) return "";
		return cookySplit[1];
	}

	/**
	 * Sends KSCookies names and values as they are, with no ':' split and no fallback to stored
	 * values; an empty KSCookies list means no cookies are sent.
	 */
	public AjaxCallback<JSONObject> setKSCookies(AjaxCallback<JSONObject> cb){
		Log.d("Cookies.size", KSCookies.size()+"");
		for (int i = 0; i < KSCookies.size(); i++) {
			Cookie cookie = this.KSCookies.get(i);
			cb.cookie(cookie.getName(), cookie.getValue());
			Log.e("Cookies", cookie.getName());
		}
		return cb;
	}

	/**
	 * String-callback twin of setKSCookies.
	 */
	public AjaxCallback<String> setKSCookiesString(AjaxCallback<String> cb){
		Log.d("Cookies.size", KSCookies.size()+"");
		for (int i = 0; i < KSCookies.size(); i++) {
			Cookie cookie = this.KSCookies.get(i);
			cb.cookie(cookie.getName(), cookie.getValue());
			Log.e("Cookies", cookie.getName());
		}
		return cb;
	}
	
	/**
	 * Same fallback as setCookies, but it uses raw names and values instead of getCookyName and
	 * getCookyValue, so a name containing ':' is sent whole here.
	 */
	public AjaxCallback<String> setCookiesString(AjaxCallback<String> cb){
		Log.d("Cookies.size", Cookies.size()+"");
		int a = 0;
		if(Cookies != null && Cookies.size() > 0){
			for(a=0;a<Cookies.size();a++){
				Cookie cookie = Cookies.get(a);
				cb.cookie(cookie.getName(), cookie.getValue());
				Log.e("Cookies", cookie.getName());
			}
		}else{
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
			String cookieKeyList = prefs.getString("cookie_key", "");
			String[] cookieKey = cookieKeyList.split(",");
			for(a = 0;a < cookieKey.length;a++){
				String cookieValue = prefs.getString("cookie_val_"+cookieKey[a], "");
				cb.cookie(cookieKey[a], cookieValue);
			}
		}
		return cb;
	}

	/**
	 * JSONArray-callback twin of setCookiesString, with the same prefs fallback.
	 */
	public AjaxCallback<JSONArray> setCookiesJSONArray(AjaxCallback<JSONArray> cb){
		Log.d("Cookies.size", Cookies.size()+"");
		int a = 0;
		if(Cookies != null && Cookies.size() > 0){
			for(a=0;a<Cookies.size();a++){
				Cookie cookie = Cookies.get(a);
				cb.cookie(cookie.getName(), cookie.getValue());
				Log.e("Cookies", cookie.getName());
			}
		}else{
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
			String cookieKeyList = prefs.getString("cookie_key", "");
			String[] cookieKey = cookieKeyList.split(",");
			for(a = 0;a < cookieKey.length;a++){
				String cookieValue = prefs.getString("cookie_val_"+cookieKey[a], "");
				cb.cookie(cookieKey[a], cookieValue);
			}
		}
		return cb;
	}
	
	/** POSTs the JSON object as the request body (AQuery 0.25.9 has no post(url, JSONObject, ...)). */
	private <K> void post(String url, JSONObject json, Class<K> type, AjaxCallback<K> cb){
		// The JSON text is encoded as UTF-8 and stored under AQuery.POST_ENTITY, so AQuery sends
		// it as the whole body instead of form-encoding params. Any Content-Type must already be
		// set on cb, as downloadReportKSBinary does.
		Map<String, Object> params = new java.util.HashMap<String, Object>();
		params.put(AQuery.POST_ENTITY, new org.apache.http.entity.ByteArrayEntity(json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		aq.ajax(url, params, type, cb);
	}

	/**
	 * Routes to the JSON overload with null, so the log line is just the URL followed by '?'.
	 */
	private void apiLog(String name, String url){
		apiLog(name, url, (JSONObject)null);
	}

	/**
	 * Keys are joined with '&' after the [Param]: marker, in the map's iteration order; for keys
	 * user and pin the entry is the URL, a newline, then [Param]:user&pin. A null map logs just
	 * the marker.
	 */
	private void apiLog(String name, String url, Map<String, Object> param){
		StringBuilder log = new StringBuilder(url + "\n[Param]:");
		if(param != null){
			String sep = "";
			// only parameter names are logged, values may hold credentials
			for(String key : param.keySet()){
				log.append(sep + key);
				sep = "&";
			}
		}
		Log.i("API["+name+"]", log.toString());
	}
	
	/**
	 * Unlike the map overload, this writes the whole JSON text, values included, after the URL and
	 * '?'.
	 */
	private void apiLog(String name, String url, JSONObject param){
		StringBuilder log = new StringBuilder(url + "?");
		if(param != null){
			log.append(param.toString());
		}
		Log.i("API["+name+"]", log.toString());
	}
	
	/**
	 * Writes each KSCookies entry as Gson JSON under ks_cookie_obj_<name> and its value under
	 * ks_cookie_val_<name>, then the comma-joined names under ks_cookie_key; cookies A and B give
	 * A,B. Entries for names that have left the list are not removed.
	 */
	private void storeKSCookies(){
		SharedPreferences.Editor prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE).edit();
		String cookieKey = "";
		String key = "";
		String value = "";
		String domain = "";
		for (int i = 0; i < KSCookies.size(); i++) {
			Cookie cookie = this.KSCookies.get(i);
			key = cookie.getName();
			cookieKey += key + ",";
			value = cookie.getValue();
			domain = cookie.getDomain();
			String json = new Gson().toJson(cookie);
			prefs.putString("ks_cookie_obj_"+key, json);
			prefs.putString("ks_cookie_val_"+key, value);
			Helper.log(4,"KSCOOKIES!!!!!", "Key : " + key);
		}
		// Drops the trailing comma; with no cookies the key list stays empty.
		if(cookieKey.length() > 0){
			cookieKey = cookieKey.substring(0, cookieKey.length()-1);
		}
		// Only the domain of the last cookie in the loop is kept.
		prefs.putString("ks_cookie_domain", domain);
		prefs.putString("ks_cookie_key", cookieKey);
		prefs.commit();
	}

	/**
	 * Uses the same ':' split as getCookyName and getCookyValue, so what setCookies later rebuilds
	 * from prefs matches what it would send from memory: a cookie named sid:xyz is saved as key
	 * sid with value :xyz.
	 */
	private void storeCookies(){
		SharedPreferences.Editor prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE).edit();
		String cookieKey = "";
		String key = "";
		String value = "";
		String domain = "";
		for (int i = 0; i < Cookies.size(); i++) {
			Cookie cookie = this.Cookies.get(i);
			String[] cookySplit = {};
			if (cookie.getName().contains(":")) {
				cookySplit = new String[] { cookie.getName().substring(0, cookie.getName().indexOf(":")), cookie.getName().substring(cookie.getName().indexOf(":")) };
			}
			if (cookie.getValue() != null && cookySplit.length != 2) cookySplit = new String[] { cookie.getName(), cookie.getValue() };
			key = cookySplit[0];
			cookieKey += key + ",";
			value = cookySplit[1];
			domain = cookie.getDomain();
			String json = new Gson().toJson(cookie);
			prefs.putString("cookie_obj_"+key, json);
			prefs.putString("cookie_val_"+key, value);
			Helper.log(4,"COOKIES!!!!!", "Key : " + key);
		}
		if(cookieKey.length() > 0){
			cookieKey = cookieKey.substring(0, cookieKey.length()-1);
		}
		prefs.putString("cookie_domain", domain);
		prefs.putString("cookie_key", cookieKey);
		prefs.commit();
	}

	/**
	 * Reads the name list written by storeCookies and logs each stored name.
	 */
	public void restoreCookies(){
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
		String cookies = prefs.getString("cookie_key", "");
		String[] cookiesArr = cookies.split(",");

		ArrayList<Cookie> cookiesList = new ArrayList<Cookie>();
		for(int i = 0;i < cookiesArr.length;i++){
			Helper.log(4, "@@@@@@ restore cookie @@@@@@", cookiesArr[i]);
			CookieManager cm = new CookieManager();
		}
	}

	/**
	 * Builds a Gson JSON array of CookieModel entries from the stored main-session names and
	 * values. A value containing '; path=' in any case is split there, and the text after the
	 * 7-character marker goes to option: abc; Path=/; HttpOnly gives value abc and option /;
	 * HttpOnly.
	 */
	public String getLoginCookieJSON(){
		List<CookieModel> data = new ArrayList<CookieModel>();
		
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
		String cookieKeyList = prefs.getString("cookie_key", "");
		String[] cookieKey = cookieKeyList.split(",");
		for(int a = 0;a < cookieKey.length;a++){
			CookieModel cm = new CookieModel();
			String cookieValue = prefs.getString("cookie_val_"+cookieKey[a], "");
			String option = "";
			if(cookieValue.toLowerCase().indexOf("; path=") > -1){
				option = cookieValue.substring(cookieValue.toLowerCase().indexOf("; path=")+7);
				cookieValue = cookieValue.substring(0, cookieValue.toLowerCase().indexOf("; path="));	
			}
			cm.setKey(cookieKey[a]);
    		cm.setValue(cookieValue);
    		cm.setOption(option);
    		data.add(cm); 
		}
		
		return new Gson().toJson(data);
	}
	/**
	 * Builds an Apache SSLSocketFactory that trusts the certificates in the bundled BKS resource
	 * and checks host names strictly. Any failure, such as a missing resource or a load error, is
	 * rethrown as AssertionError, which a catch (Exception) block does not catch.
	 */
	private SSLSocketFactory newSslSocketFactory() {
		try {
			KeyStore trusted = KeyStore.getInstance("BKS");
			InputStream in = context.getResources().openRawResource(com.ai.market_anyware.ksec.R.raw.phillip_bks_cert);
			String password = "KEYSTORE_PASSWORD";
			try {
				trusted.load(in, password.toCharArray());
			} finally {
				// Closing in finally releases the stream even when load throws.
				in.close();
			}
			SSLSocketFactory factory = new SSLSocketFactory(trusted);
			factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			return factory;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
