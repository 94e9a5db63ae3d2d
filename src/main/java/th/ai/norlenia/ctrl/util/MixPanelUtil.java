/*
 * Sends app usage analytics to Mixpanel through one shared instance that holds a single
 * MixpanelAPI client. init identifies the logged-in user and fills in their people profile,
 * deriving tier and investor-type labels from the numeric right group. Each send method puts its
 * arguments into a JSONObject and passes it to sendEvent, which tracks the named event. If no
 * client exists when an event is sent or flushed, one is created lazily from the mixpanel_token
 * resource. Only init calls identify, so events are tied to the user only after init has run.
 */
package th.ai.norlenia.ctrl.util;

import android.content.Context;

import com.ai.market_anyware.ksec.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class MixPanelUtil {

    /**
     * Created on the first getInstance call and then reused, so every caller shares the same
     * mixpanel client below.
     */
    private static MixPanelUtil instance = null;
    /**
     * Set by every init call, or lazily by flushEvent, sendEvent or sendEventNonSession while it
     * is still null.
     */
    private MixpanelAPI mixpanel = null;


    /**
     * Lazy singleton accessor: it builds the instance only when none exists yet and otherwise
     * returns the one already stored.
     */
    public static MixPanelUtil getInstance(){
        if (instance == null){
            instance = new MixPanelUtil();
        }
        return instance;
    }

    /**
     * Binds the client to the logged-in user: identify sets the event distinct id and
     * getPeople().identify sets the profile id, both to the user id as a string. Any exception is
     * swallowed, including one from a null data or username. A failure partway through leaves the
     * profile partly set and mixpanel possibly still assigned.
     */
    public void init(Context context, LoginDataModel data){
        try {
            // Uses the mixpanel_token_prod resource, while the lazy fallbacks elsewhere use
            // mixpanel_token, so which token the client holds depends on whether init ran before
            // any send or flush.
            mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token_prod));
            mixpanel.identify( data.getId() + "");
            mixpanel.getPeople().identify( data.getId() + "");
            mixpanel.getPeople().set("$name",  data.getUsername().toLowerCase());
            mixpanel.getPeople().set("App User ID", data.getId()  );
            mixpanel.getPeople().set("User Name", data.getUsername().toLowerCase() );
            mixpanel.getPeople().set("Right Group",  data.getRightGroup() );
            // For example, right group 23 gives Customer Tier "Tier 3" and Invester Type "KS VIP",
            // and an unlisted group gives "Tier 0" and "Free Trial".
            mixpanel.getPeople().set("Customer Tier",  buildCustomerTier( data.getRightGroup() ) );
            mixpanel.getPeople().set("Invester Type", buildRightGroupType( data.getRightGroup() ));
            // The environment label is the accessTypes entry at index accessType, lower-cased. An
            // out-of-range index throws and is swallowed by the catch below; because this is the
            // last step, only this property is skipped.
            mixpanel.getPeople().set("App Environment",  AppConfig.accessTypes[AppConfig.accessType].toLowerCase() );


        }catch (Exception localException){};
    }

    /**
     * Pushes queued events to Mixpanel now rather than waiting for the library's own upload
     * schedule, creating the client first if nothing has set it yet.
     */
    public void flushEvent(Context context){
        if (mixpanel == null){
            mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
        }
        mixpanel.flush();
    }

    /**
     * Every send method follows this shape: put the arguments under fixed property keys, print and
     * continue on JSONException, then track under a fixed event name.
     */
    public void sendSearchStock(Context context, String symbol){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Symbol", symbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Search Stock",properties);
    }

    public void sendClickMenu(Context context,String name){

        JSONObject properties = new JSONObject();
        try {
            properties.put("Name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Click Menu",properties);
    }

    public void sendResearchClick(Context context, String topic){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Topic", topic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Research",properties);
    }

    public void sendSnapshotClick(Context context, String Tab, String symbol){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Tab", Tab);
            // Symbol is upper-cased before sending, so a null symbol throws NullPointerException,
            // which the JSONException catch does not handle.
            properties.put("Symbol", symbol.toUpperCase());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Snapshot",properties);
    }

    public void sendInfo(Context context, String tab){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Tab", tab);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Info",properties);
    }

    public void sendAddStockToFavorite(Context context, String symbol){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Symbol", symbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Add Stock To Favourite",properties);
    }

    public void sendViewStockInfo(Context context, String tabMenu, String symbol){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Tab Menu", tabMenu);
            properties.put("Symbol", symbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"View Stock Info",properties);
    }
    public void sendViewTechnicalChart(Context context, String tabMenu, String symbol){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Right Menu Tab", tabMenu);
            properties.put("Symbol", symbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"View Technical Chart",properties);
    }

    public void sendIndicator(Context context, String symbol){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Symbol", symbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Indicator",properties);
    }

    public void sendTimePeriod(Context context, String period, String symbol){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Period", period);
            properties.put("Symbol", symbol);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Time Period",properties);
    }

    public void sendDrawTool(Context context, String tool,String symbol){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Tool", tool);
            properties.put("Symbol", symbol);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Draw Tool",properties);
    }

    public void sendMyAccount(Context context, String menu){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Menu", menu);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"My Account",properties);
    }

    public void sendAlertSetting(Context context, String symbol){
        JSONObject properties = new JSONObject();
        try {
            properties.put("Symbol", symbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Alert Setting",properties);
    }

    public void sendActivation(Context context, String accountNumber, String idcard){
        JSONObject properties = new JSONObject();
        try {
            // Both values are sent exactly as given, with no trimming or case change.
            properties.put("Account Number", accountNumber);
            properties.put("ID Card/Passport Number", idcard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Activation",properties);
    }

    /**
     * Tracks Open Account with no properties and keeps the current identity, unlike
     * sendOpenAccountWithNoSession, which resets first.
     */
    public void sendOpenAccount(Context context){
        JSONObject properties = new JSONObject();

        sendEvent(context,"Open Account",properties);
    }

    /**
     * Uses the same event name as sendOpenAccount but goes through sendEventNonSession, so the
     * stored identity is cleared before the event is tracked.
     */
    public void sendOpenAccountWithNoSession(Context context){
        JSONObject properties = new JSONObject();
        sendEventNonSession(context,"Open Account",properties);
    }

    public void sendLogin(Context context,String customerRefer){
        JSONObject properties = new JSONObject();

        try {
            // customerRefer is lower-cased, so it must be non-null; a null throws
            // NullPointerException, which escapes the JSONException catch.
            properties.put("Customer Refer", customerRefer.toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendEvent(context,"Login",properties);
    }

    /**
     * Sends the same payload as sendLogin, including its non-null requirement, under the App open
     * (NonLogin) event name.
     */
    public void sendAppOpen(Context context,String customerRefer){
        JSONObject properties = new JSONObject();

        try {
            properties.put("Customer Refer", customerRefer.toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendEvent(context,"App open (NonLogin)",properties);
    }

    /**
     * reset() clears the stored distinct id and super properties, so this event and any later ones
     * stay anonymous until init identifies a user again.
     */
    private void sendEventNonSession(Context context, String evenName , JSONObject properties){
        if (mixpanel == null){
            mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
        }
        mixpanel.reset();;
        mixpanel.track(evenName, properties);

    }


    /**
     * Shared sink for the send methods: it lazily creates the client with mixpanel_token if it is
     * still null, then queues the event for the library to upload.
     */
    private void sendEvent(Context context, String evenName , JSONObject properties){
        if (mixpanel == null){
            mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
        }
        mixpanel.track(evenName, properties);

    }


    /**
     * Maps groups 11-14, 21-24 and 31-34 by their last digit to Tier 1-4. Every other value,
     * including 0 and negatives, stays Tier 0; for example, 32 gives Tier 2.
     */
    private String buildCustomerTier(int rightGroup) {
        String tier = "Tier 0";

        switch (rightGroup) {
            case 11:
                tier = "Tier 1";
                break;
            case 12:
                tier = "Tier 2";
                break;
            case 13:
                tier = "Tier 3";
                break;
            case 14:
                tier = "Tier 4";
                break;
            case 21:
                tier = "Tier 1";
                break;
            case 22:
                tier = "Tier 2";
                break;
            case 23:
                tier = "Tier 3";
                break;
            case 24:
                tier = "Tier 4";
                break;
            case 31:
                tier = "Tier 1";
                break;
            case 32:
                tier = "Tier 2";
                break;
            case 33:
                tier = "Tier 3";
                break;
            case 34:
                tier = "Tier 4";
                break;
        }

        return tier;
    }

    /**
     * Groups the same twelve codes by their tens digit: 11-14 give KS Customer, 21-24 give KS VIP
     * and 31-34 give KS Staff. Anything else, such as 15 or 41, falls back to Free Trial.
     */
    private String buildRightGroupType(int rightGroup){
        String invest = "Free Trial";

        switch (rightGroup){
            case 11:
            case 12:
            case 13:
            case 14:
                invest = "KS Customer";
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                invest = "KS VIP";
                break;
            case 31:
            case 32:
            case 33:
            case 34:
                invest = "KS Staff";
                break;
        }

        return invest;
    }


}
