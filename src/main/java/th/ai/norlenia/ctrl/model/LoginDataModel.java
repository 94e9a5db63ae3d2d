/*
 * Holds a user's login profile built from a login reply. Most user fields sit under a nested
 * "data" object, while lastLogin, lastLoginAll and loginCount are read from the top level. Two
 * constructors parse the same keys: one prints a JSONException and keeps whatever fields were
 * filled before the failure, and the other lets the exception reach initWithJSONData, which turns
 * it into a null result. The private helpers convert the nested EventPage and VirtualRight objects
 * into maps. getLoginDataModelWithPrefs rebuilds an instance from Gson JSON saved under the
 * "loginData" preference key.
 */
package th.ai.norlenia.ctrl.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Helper;

public class LoginDataModel {

    /**
     * Gson matches stored JSON to these Java field names, so renaming a field, including
     * capitalised ones such as Realtime or LanguageID, stops that value loading from JSON saved
     * under the old name.
     */
    private int id;
    private String uid;
    private String name;
    private String display;
    private String username;
    private String brokerName;
    private int isSystemMTN;
    private String systemMTNMsg;
    private String welcomeMessage;
    private String expireMessage;
    private String mobileNumber;

    /**
     * Filled from CurrentVersion and ForceVersion; both are required numbers, so a reply without
     * either one fails parsing.
     */
    private double currentVersion;
    private double forecVersion;
    private boolean isAgreement;

    private String lastLogin;
    private String lastLoginAll;
    private String Realtime;
    private String ScanSilver;
    private String ScanGold;
    private String Alert;
    private List<HashMap<String, Object>> rightsList;
    private int InvesterTypeID;
    private String facebookId;
    private int LanguageID;
    private int rightGroup;
    /**
     * event stays null unless the reply has EventPage, and virtualRightList stays null unless it
     * has VirtualRight, so readers must handle null.
     */
    private HashMap<String, Object> event;
    private HashMap<String, VirtualRightListModel> virtualRightList;
    /**
     * Only the constructor taking an int reads loginCount; the single-argument constructor, and
     * Gson data without the key, leave it 0.
     */
    private int loginCount;

    /**
     * Returns null instead of throwing when a required key is missing or has the wrong type, so
     * callers must null-check the result; a null data still raises NullPointerException from the
     * constructor.
     */
    public static LoginDataModel initWithJSONData(JSONObject data) {
        LoginDataModel loginDataModel = null;
        try {
            loginDataModel = new LoginDataModel(data, 0);
        } catch (JSONException  e ) {
            e.printStackTrace();
        }
        return loginDataModel;
    }

    /**
     * Reads the JSON string saved under "loginData" and lets Gson fill the fields by their Java
     * names, without going through either JSON constructor. Values therefore come back exactly as
     * stored, not re-parsed from the server's keys.
     */
    public static LoginDataModel getLoginDataModelWithPrefs(SharedPreferences sp){
        Gson gson = new Gson();
        String json = sp.getString("loginData", "");
        LoginDataModel obj = gson.fromJson(json, LoginDataModel.class);
        return obj;
    }

    /**
     * Leaves every field at its Java default; Gson can use this constructor when it loads a saved
     * instance.
     */
    public LoginDataModel() {

    }

    /**
     * A null data gives an empty instance. Fields are assigned in order and a JSONException is
     * only printed, so a reply missing Name keeps id and uid set while every later field keeps its
     * default (null, 0 or false). This constructor never reads loginCount.
     */
    public LoginDataModel(JSONObject data) {
        if (data != null){
            try {
                JSONObject loginData = data.getJSONObject("data");

                // optInt gives 0 when Id is absent or not a number, unlike the getX calls below,
                // which throw on a missing key.
                id = loginData.optInt("Id", 0);
                uid = loginData.getString("UId");
                name = loginData.getString("Name");
                display = loginData.getString("Display");
                username = loginData.getString("Username");
                brokerName = loginData.getString("BrokerName");
                isSystemMTN = loginData.getInt("IsSystemMTN");
                systemMTNMsg = loginData.getString("SystemMTNMsg");
                welcomeMessage = loginData.getString("WelcomeMessage");
                expireMessage = loginData.getString("ExpireMessage");
                mobileNumber = loginData.has("Mobile") ? loginData.getString("Mobile") : "";

                currentVersion = loginData.getDouble("CurrentVersion");
                forecVersion = loginData.getDouble("ForceVersion");

                isAgreement = loginData.getBoolean("IsAgreement");

                lastLogin = data.has("lastLogin") ? data.getString("lastLogin") : "";
                lastLoginAll = data.has("lastLoginAll") ? data.getString("lastLoginAll") : "";

                Realtime = loginData.has("Realtime") ? loginData.getString("Realtime") : "";
                ScanSilver = loginData.has("ScanSilver") ? loginData.getString("ScanSilver") : "";
                ScanGold = loginData.has("ScanGold") ? loginData.getString("ScanGold") : "";
                Alert = loginData.has("Alert") ? loginData.getString("Alert") : "";
                rightsList = Helper.jsonArraytoHashMapList(loginData.getJSONArray("RightList"));

                InvesterTypeID = loginData.optInt("InvesterTypeID",0);
                facebookId = loginData.has("FacebookId") ? loginData.getString("FacebookId") : "";
                // An explicit JSON null for LanguageID becomes 0. RightGroup is checked only with
                // has, so "RightGroup": null makes getInt throw, which here ends parsing and
                // leaves rightGroup, event and virtualRightList at their defaults.
                LanguageID = loginData.has("LanguageID") && !loginData.isNull("LanguageID") ? loginData.getInt("LanguageID") : 0;
                rightGroup = loginData.has("RightGroup") ? loginData.getInt("RightGroup") : 0;

                if(loginData.has("EventPage")){
                    event = getEventPageValueFromJSON(loginData.getJSONObject("EventPage"));
                }

                if(loginData.has("VirtualRight")){
                    virtualRightList = getVirtualRightListFromJSON(loginData.getJSONObject("VirtualRight"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

   /**
    * Parses the same keys as the single-argument constructor; the int only selects this overload.
    * A JSONException propagates to the caller, so no half-filled object is handed back. This
    * constructor also reads the top-level loginCount, which defaults to 0.
    */
   public LoginDataModel(JSONObject data, int ignore) throws JSONException {
       JSONObject loginData = data.getJSONObject("data");
       id = loginData.optInt("Id", 0);
       uid = loginData.getString("UId");
       name = loginData.getString("Name");
       display = loginData.getString("Display");
       username = loginData.getString("Username");
       brokerName = loginData.getString("BrokerName");
       isSystemMTN = loginData.getInt("IsSystemMTN");
       systemMTNMsg = loginData.getString("SystemMTNMsg");
       welcomeMessage = loginData.getString("WelcomeMessage");
       expireMessage = loginData.getString("ExpireMessage");
       mobileNumber = loginData.has("Mobile") ? loginData.getString("Mobile") : "";

       currentVersion = loginData.getDouble("CurrentVersion");
       forecVersion = loginData.getDouble("ForceVersion");

       isAgreement = loginData.getBoolean("IsAgreement");

       lastLogin = data.has("lastLogin") ? data.getString("lastLogin") : "";
       lastLoginAll = data.has("lastLoginAll") ? data.getString("lastLoginAll") : "";
       loginCount = data.has("loginCount") ? data.getInt("loginCount") : 0;

       Realtime = loginData.has("Realtime") ? loginData.getString("Realtime") : "";
       ScanSilver = loginData.has("ScanSilver") ? loginData.getString("ScanSilver") : "";
       ScanGold = loginData.has("ScanGold") ? loginData.getString("ScanGold") : "";
       Alert = loginData.has("Alert") ? loginData.getString("Alert") : "";
       rightsList = Helper.jsonArraytoHashMapList(loginData.getJSONArray("RightList"));

       InvesterTypeID = loginData.optInt("InvesterTypeID", 0);
       facebookId = loginData.has("FacebookId") ? loginData.getString("FacebookId") : "";
       LanguageID = getLanguageIdValue(loginData);
       rightGroup = loginData.has("RightGroup") ? loginData.getInt("RightGroup") : 0;

       if(loginData.has("EventPage")){
           event = getEventPageValueFromJSON(loginData.getJSONObject("EventPage"));
       }

       if(loginData.has("VirtualRight")){
           virtualRightList = getVirtualRightListFromJSON(loginData.getJSONObject("VirtualRight"));
       }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public int getIsSystemMTN() {
        return isSystemMTN;
    }

    public void setIsSystemMTN(int isSystemMTN) {
        this.isSystemMTN = isSystemMTN;
    }

    public String getSystemMTNMsg() {
        return systemMTNMsg;
    }

    public void setSystemMTNMsg(String systemMTNMsg) {
        this.systemMTNMsg = systemMTNMsg;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public String getExpireMessage() {
        return expireMessage;
    }

    public void setExpireMessage(String expireMessage) {
        this.expireMessage = expireMessage;
    }

    public double getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(double currentVersion) {
        this.currentVersion = currentVersion;
    }

    public double getForecVersion() {
        return forecVersion;
    }

    public void setForecVersion(double forecVersion) {
        this.forecVersion = forecVersion;
    }

    public boolean isAgreement() {
        return isAgreement;
    }

    public void setAgreement(boolean agreement) {
        isAgreement = agreement;
    }

    /**
     * Ignores the model's state and tests only its arguments: it is true when either one is empty,
     * so ("abc", "") gives true. A null argument throws NullPointerException.
     */
    public boolean isNotValidUsernameAndPassword(String username, String password) {

        return username.isEmpty() || password.isEmpty() ;
    }

    public String getRealtime() {
        return Realtime;
    }

    public void setRealtime(String realtime) {
        this.Realtime = realtime;
    }

    public String getScanSilver() {
        return ScanSilver;
    }

    public void setScanSilver(String scanSilver) {
        this.ScanSilver = scanSilver;
    }

    public String getScanGold() {
        return ScanGold;
    }

    public void setScanGold(String scanGold) {
        this.ScanGold = scanGold;
    }

    public String getAlert() {
        return Alert;
    }

    public void setAlert(String alert) {
        this.Alert = alert;
    }

    public List<HashMap<String, Object>> getRightsList() {
        return rightsList;
    }

    public void setRightsList(List<HashMap<String, Object>> rightsList) {
        this.rightsList = rightsList;
    }

    public void setEvent(HashMap<String, Object> event) {
        this.event = event;
    }

    public HashMap<String, Object> getEvent() {
        return event;
    }

    public int getLanguageID(){
        return this.LanguageID;
    }

    public void setLanguageID(int languageID) { this.LanguageID = languageID;}

    public int getInvesterTypeID(){
        return this.InvesterTypeID;
    }

    public void setInvesterTypeID(int investerTypeID) { this.InvesterTypeID = investerTypeID;}

    public void setRightGroup(int rightGroup) { this.rightGroup = rightGroup;}

    public int getRightGroup(){return this.rightGroup;}

    public void setLoginCount(int loginCount) { this.loginCount = loginCount;}

    public int getLoginCount(){return this.loginCount;}

    public HashMap<String, VirtualRightListModel> getVirtualRightList() { return virtualRightList; }

    public void setVirtualRightList(HashMap<String, VirtualRightListModel> virtualRightList) {
        this.virtualRightList = virtualRightList;
    }

    public String getMobileNumber() { return mobileNumber;}

    public void setMobileNumber(String mobileNumber) {this.mobileNumber = mobileNumber;}

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getLastLoginAll() {
        return lastLoginAll;
    }

    public void setLastLoginAll(String lastLoginAll) {
        this.lastLoginAll = lastLoginAll;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /**
     * Both a missing LanguageID and an explicit JSON null give 0; otherwise getInt throws if the
     * value cannot be read as an int.
     */
    private int getLanguageIdValue(JSONObject loginData) throws JSONException {
        return loginData.has("LanguageID") && !loginData.isNull("LanguageID") ? loginData.getInt("LanguageID") : 0;
    }

    /**
     * Copies each top-level key with its raw value. Nested objects and arrays stay as JSONObject
     * and JSONArray, and a JSON null stays as the library's NULL object, not Java null. A key
     * whose get fails is printed and skipped.
     */
    private HashMap<String, Object> getEventPageValueFromJSON(JSONObject jsonObject){
        HashMap<String, Object> hashMap = new HashMap<>();

        Iterator<String> keys= jsonObject.keys();

        while(keys.hasNext()){
            String key = keys.next();
            try {
                hashMap.put(key, jsonObject.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return hashMap;
    }
    /**
     * Each key of VirtualRight must map to an object with daysExpire, Expire and RelateFrom, and
     * the key also becomes the entry's name. For example,
     * {"A":{"daysExpire":3,"Expire":"x","RelateFrom":"y"}} yields "A" mapped to a model named "A"
     * with dayExpire 3. One malformed entry throws and discards the whole map.
     */
    private HashMap<String, VirtualRightListModel> getVirtualRightListFromJSON(JSONObject virtualRight) throws JSONException {
        HashMap<String, VirtualRightListModel> hashMap = new HashMap<>();

        Iterator<String> keys = virtualRight.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject virtualJSONObj = virtualRight.getJSONObject(key);
            VirtualRightListModel virtualRightList = new VirtualRightListModel();

            virtualRightList.setName(key);
            virtualRightList.setDayExpire(virtualJSONObj.getInt("daysExpire"));
            virtualRightList.setExpire(virtualJSONObj.getString("Expire"));
            virtualRightList.setRelateFrom(virtualJSONObj.getString("RelateFrom"));

            hashMap.put(key, virtualRightList);
        }
        return hashMap;
    }
}
