/*
 * Screen for viewing, editing and saving a stock scan template built from criteria. A saved
 * template is loaded in two API steps (UI definition, then the template), decoded into the
 * criteria array criArray and drawn by ScanFormDrawer. postSet then wires each widget so that
 * edits call parseValue, which copies widget state back into criArray. convertScancode turns
 * criArray into the scancode JSON used for the result count, the ScanResult screen and saves.
 * criArray, drawer and scancode are shared by nearly every method, and the drawer's form list must
 * stay index-aligned with criArray.
 */
package th.ai.norlenia.mainpage.scan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.ScanCodeDecoder;
import th.ai.norlenia.ctrl.ScanFormDrawer;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.ScanTemplateModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.mainpage.alert.AlertsSettingActivity;
import th.ai.norlenia.mainpage.more.Store;

public class ScanForm extends BaseActivity {
    /**
     * Parsed from the intent extra "data" in process(). A template id above 0 means a stored
     * template is fetched from the server; 0 starts the new-template flow.
     */
    protected ScanTemplateModel scanTemplate;
    private RelativeLayout btnResult;
    private WebView webParser;
    private ProgressBar progress;
    private LinearLayout formList;
    private LinearLayout saveLay;
    private TextView txtShowState;
    private LinearLayout resultLay;
    private TextView resultCount;
    private TextView title;
    private LinearLayout btnImage;
    private ScanFormDrawer drawer;
    private ArrayList<ImageView> imgViewList = new ArrayList<ImageView>();
    /**
     * Rebuilt by postSet in form order. The position of a remove button in this list is used as
     * the index of the criterion to drop from criArray, so it must stay parallel to the drawer's
     * form list.
     */
    private ArrayList<ImageButton> removeBtnList = new ArrayList<ImageButton>();
    /**
     * Criteria as JSON: each entry carries CriLoc, Title, Name, MinRight and a FieldList whose
     * items hold Name, Data and Value. Entry i and field j line up with drawer.getFormList() entry
     * i and its "F" item j, and parseValue depends on that.
     */
    protected JSONArray criArray;
    private ScanCodeDecoder decoder;
    /**
     * Shape is
     * {"UniqueField":{criterionName:{field:value}},"DuplicateField":[{field:value,"Cri":criterionName}]},
     * built by convertScancode or parsed from the server's ScanCode in ScanTemplateCallBack.
     */
    protected JSONObject scancode;
    private LoginDataModel loginData;
    private Button btnSave;
    private InputMethodManager imm;
    /**
     * Package-visible so UpgradeWrapperHider can reset it.
     */
    boolean isDialogShow = false;
    private TextView upgradeMessage;
    private TextView show_result_txt;
    private Button menuAdd;
    /**
     * Package-visible because UpgradeWrapperHider hides and animates it directly.
     */
    LinearLayout upgradeWrapper;
    private Button upgradeButton;
    /**
     * Titles of UniqueField criteria. drawForm refills it from criArray and isDuplicate appends
     * newly accepted titles.
     */
    private ArrayList<String> uniqName = new ArrayList<String>();
    /**
     * String snapshot of criArray, taken on the first drawForm and again after a successful
     * save-as.
     */
    private String criArrayBefore;
    /**
     * isEditDesc flips on each tap of the edit button; isEditCriteria is set by that button and
     * cleared after a successful save.
     */
    private boolean isEditDesc = false;
    private boolean isEditCriteria = false;
    /**
     * Lets drawForm take its snapshot and run the scroll animation only once per screen.
     */
    private boolean isFirst = true;
    private RelativeLayout desc_area;
    private ScrollView scroll;
    private EditText desc;
    private ImageView editbtn;
    /**
     * Set by the edit handlers (add, remove, typing, checkbox, spinner after its first selection,
     * title and picker taps). backPressedProcess reads it through isCriteriaChanged to decide
     * whether to offer a save prompt.
     */
    private boolean isChange = false;
    private Context context;
    private RelativeLayout btnShowScanResult;
    private RelativeLayout btnAddAdvanceAlert;
    private TextView txtAddAlert;
    private ImageView iconAdd;
    private ImageView iconAdded;
    private ImageButton backbtn;

    /**
     * Inflates the layout, then hands all setup to init().
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings({"deprecation"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_scan_scanform);
        init();
    }

    @Override
    protected void onResume() {
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_add), getResources().getColor(android.R.color.white));
        super.onResume();
    }

    /**
     * Reads login data from the "loginData" preference and binds every view. It loads the local
     * converter page into a WebView that has this activity registered under the name "android",
     * attaches the click listeners, then runs process() to load or start a template.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void init() {
        api = new Api(this);
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        Gson gson = new Gson();
        loginData = gson.fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        decoder = new ScanCodeDecoder();
        // ScanFormDrawer.showImage is static and read by the drawer while it builds views, so it
        // is set here from the stored preference (default true) before any form is drawn.
        ScanFormDrawer.showImage = prefs.getBoolean("IsShowImage", true);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        webParser = (WebView) findViewById(R.id.webParser);
        progress = (ProgressBar) findViewById(R.id.progress);
        btnResult = (RelativeLayout) findViewById(R.id.btnResult);
        title = (TextView) findViewById(androidx.media.R.id.title);
        txtShowState = (TextView) findViewById(R.id.txtShowState);
        resultCount = (TextView) findViewById(R.id.resultCount);
        upgradeMessage = (TextView) findViewById(R.id.upgradeMessage);
        show_result_txt = (TextView) findViewById(R.id.show_result_txt);
        saveLay = (LinearLayout) findViewById(R.id.saveLay);
        resultLay = (LinearLayout) findViewById(R.id.resultLay);
        formList = (LinearLayout) findViewById(R.id.formList);
        upgradeWrapper = (LinearLayout) findViewById(R.id.upgradeWrapper);
        menuAdd = (Button) findViewById(R.id.menuAdd);
        btnImage = (LinearLayout) findViewById(R.id.btnImage);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnShowScanResult = (RelativeLayout) findViewById(R.id.btnShowScanResult);
        btnAddAdvanceAlert = (RelativeLayout) findViewById(R.id.btnAddAdvanceAlert);
        upgradeButton = (Button) findViewById(R.id.upgradeButton);
        scroll = (ScrollView) findViewById(R.id.scroll);
        desc_area = (RelativeLayout) findViewById(R.id.desc_area);
        desc = (EditText) findViewById(R.id.template_desc);
        editbtn = (ImageView) findViewById(R.id.imageButton1);
        txtAddAlert = (TextView) findViewById(R.id.txtAddAlert);
        iconAdd = (ImageView) findViewById(R.id.ic_add);
        iconAdded = (ImageView) findViewById(R.id.ic_added);
        backbtn = (ImageButton) findViewById(R.id.menuBack);

        Helper.webConfig(webParser.getSettings());
        webParser.setWebChromeClient(new MyWebChromeClient());
        webParser.addJavascriptInterface(this, "android");
        webParser.loadUrl("file:///android_asset/scan/codeConverter.html");
        upgradeWrapper.setVisibility(View.INVISIBLE);

        btnResult.setOnClickListener(this);
        menuAdd.setOnClickListener(this);
        btnImage.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        editbtn.setOnClickListener(this);
        backbtn.setOnClickListener(this);
        btnShowScanResult.setOnClickListener(this);
        btnAddAdvanceAlert.setOnClickListener(this);
        // initLayout runs only when the advance-alert feature flag is off.
        if (!getResources().getBoolean(R.bool.feature_advance_alert_active)) {
            initLayout();
        }
        // Sets the Show/Hide label to match the stored image state before the form exists.
        updateButtonDisplayShowHideCriteriaImage(ScanFormDrawer.showImage);
        process();
        initIconColor();
    }

    private void initIconColor() {
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back), getResources().getColor(R.color.nav_icon));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_add_head), getResources().getColor(R.color.sub_nav_icon));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_scan_image), getResources().getColor(R.color.sub_nav_icon));
        changeImageButtonColor(editbtn, R.color.scaninputtext);
    }

    /**
     * Parses the template from the extras. Without the "create_new_criteria" extra, the save,
     * show-result and alert buttons start hidden; ScanTemplateCallBack shows them again once the
     * template loads. With the extra, the save button is labelled as save-as.
     */
    @Override
    protected void process() {
        Gson gson = new Gson();
        scanTemplate = gson.fromJson(params.getString("data"), ScanTemplateModel.class);
        if (!params.containsKey("create_new_criteria")) {
            btnSave.setVisibility(View.GONE);
            btnShowScanResult.setVisibility(View.GONE);
            btnAddAdvanceAlert.setVisibility(View.GONE);
        } else {
            btnSave.setText(R.string.SAVE_AS);
        }
        // Stored template: the UI definition is fetched first, and only when postCallback returns
        // 0 for it is the template itself requested. The UI object is passed along because
        // decoding the saved scan code needs it.
        if (scanTemplate.getTemplateId() > 0) {
            title.setText(scanTemplate.getTemplateName());
            progress.setVisibility(View.VISIBLE);
            api.getScanUIJSON(new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    try {
                        if (postCallback(object) == 0) {
                            apiParams = new HashMap<String, Object>();
                            apiParams.put("templateid", scanTemplate.getTemplateId());
                            api.getScanTemplate(apiParams, new ScanTemplateCallBack(object));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            title.setText(getString(R.string.new_template));
            // An unsaved template has no id to attach an alert to, so the alert button is dimmed
            // and made unclickable.
            btnAddAdvanceAlert.setAlpha(0.3f);
            btnAddAdvanceAlert.setClickable(false);
            // An empty new form sends the user straight to CriteriaList; its answer comes back as
            // request 100.
            if (formList.getChildCount() < 1)
                startActivityForResult(new Intent(this, CriteriaList.class), 100);
        }
    }

    /**
     * Receives the criteria array as a JSON string. For a template marked "Hidden" that the user
     * does not own ("isMySelf"), it jumps to ScanResult and closes this screen instead of drawing.
     */
    public void drawForm(String jsonObj) {
        Log.d("scancode", jsonObj);
        try {
            if (scanTemplate != null && scanTemplate.getShowTypeText() != null && scanTemplate.getShowTypeText().equals("Hidden") && !scanTemplate.getOwnerTypeText().equals("isMySelf")) {
                Intent intent = new Intent(this, ScanResult.class);
                intent.putExtra("templateName", scanTemplate.getTemplateName());
                intent.putExtra("params", scancode.toString());
                startActivityForResult(intent, 200);
                finish();
            } else {
                // Replaces criArray outright and rebuilds uniqName from its UniqueField titles.
                criArray = new JSONArray(jsonObj);
                uniqName.clear();
                for (int i = 0; i < criArray.length(); i++) {
                    if (criArray.getJSONObject(i).getString("CriLoc").equals("UniqueField")) {
                        uniqName.add(criArray.getJSONObject(i).getString("Title"));
                    }
                }
                // The view rebuild is posted through handler. It creates a fresh drawer for the
                // new criArray, replaces every child of formList and calls postSet so the new
                // widgets get listeners, then switches to the show-result button.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        drawer = new ScanFormDrawer(ScanForm.this, loginData);
                        drawer.setScanCode(criArray);
                        ArrayList<View> viewArray = drawer.getFormView();
                        formList.removeAllViews();
                        for (View item : viewArray) {
                            formList.addView(item);
                        }
                        postSet();
                        btnResult.setVisibility(View.GONE);
                        btnShowScanResult.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        } catch (JSONException e) {
            Log.e("drawForm error", e.getMessage());
        }
        // Only on the first call: the snapshot is stored and a 2000 ms CountDownTimer ticking
        // every 20 ms scrolls to formList.getTop() minus the time left. With top 800 and 1500 ms
        // left the target is -700, which ScrollView clamps to 0, so the page settles on formList,
        // and onFinish lands exactly on it.
        if (isFirst) {
            isFirst = !isFirst;
            criArrayBefore = criArray.toString();
            Helper.log(4, "lol", "isF");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CountDownTimer countdown = new CountDownTimer(2000, 20
                    ) {
                        public void onTick(long millisUntilFinished) {
                            scroll.smoothScrollTo(0, (int) (formList.getTop() - millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            scroll.smoothScrollTo(0, formList.getTop());
                        }
                    };
                    countdown.start();
                }
            });
        }
    }

    /**
     * Forwards console messages from the converter page to logcat under "Console Msg", with
     * source, text and line.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            Log.w("Console Msg", cmsg.sourceId() + ", " + cmsg.message() + ", " + cmsg.lineNumber() + ", " + cmsg.toString());
            return super.onConsoleMessage(cmsg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CriteriaList result (request 100, result 200). criArray is reset first, so the returned
        // list becomes the whole criteria set, and isDuplicate only compares against items already
        // taken from this same list. Store and AlertsSettingActivity also use request 100; only
        // result code 200 enters this branch.
        if (requestCode == 100 && resultCode == 200)// receive criteria list
            try {
                criArray = null;
                ArrayList<String> mes = data.getStringArrayListExtra("data");

                for (int i = 0; i < mes.size(); i++) {
                    Helper.log(4, "ls", mes.get(i));
                    JSONObject obj = new JSONObject(mes.get(i));
                    if (criArray == null) criArray = new JSONArray();
                    // Each accepted criterion triggers a full redraw; parseValue afterwards writes
                    // the current widget values into criArray.
                    if (!isDuplicate(obj)) {
                        criArray.put(obj);
                        drawForm(criArray.toString());
                    }
                }
                parseValue();

            } catch (Exception ex) {
            }
        else if (requestCode == 101 && resultCode == 201) { // receive stock
            // FormStockSearch result (request 101): the returned i and j locate the EditText in
            // the drawer's form list. Autocomplete fields have only a click listener and no
            // TextWatcher, so the result buttons and parseValue are handled here explicitly.
            Bundle b = data.getExtras();
            JSONArray form = drawer.getFormList();
            try {
                ((EditText) form.getJSONObject(b.getInt("i")).getJSONArray("F").getJSONObject(b.getInt("j")).get("Obj")).setText(b.getString("selectedStock"));
                btnResult.setVisibility(View.GONE);
                btnShowScanResult.setVisibility(View.VISIBLE);
                parseValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 102 && resultCode == 201) {
            Bundle b = data.getExtras();
            JSONArray form = drawer.getFormList();
            try {
                ((EditText) form.getJSONObject(b.getInt("i")).getJSONArray("F").getJSONObject(b.getInt("j")).get("Obj")).setText(b.getString("data"));
                btnResult.setVisibility(View.GONE);
                btnShowScanResult.setVisibility(View.VISIBLE);
                parseValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("UseValueOf")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the result screen only when checkScanRightListOld passes for the criteria in
            // the drawer; otherwise the upgrade dialog is shown.
            case R.id.btnResult:
                final String[] allright = Helper.loadArray("right_name", prefs);
                Arrays.asList(allright).indexOf("Dev");
                Arrays.asList(allright).indexOf("Tester");
                if ((checkScanRightListOld())) {
                    openScanResult();
                } else {
                    showUpgradeDialog(getMinRight());
                }
                break;
            // Two-step flow: "show result" fetches the match count and reveals btnResult, which
            // then opens ScanResult. Each edit switches back to the show-result button.
            case R.id.btnShowScanResult:
                btnResult.setVisibility(View.VISIBLE);
                btnShowScanResult.setVisibility(View.GONE);
                getCount();
                break;
            // For a template opened through the new-criteria flow, this always shows the upgrade
            // dialog. Otherwise the visible "add" icon means no alert is set yet, so isActive true
            // requests adding one and false removes it.
            case R.id.btnAddAdvanceAlert:
                if (params.containsKey("create_new_criteria")) {//create new template
                    showUpgradeDialog(getMinRight());
                } else {
                    boolean isActive = iconAdd.isShown();
                    setAlert(scanTemplate, isActive);
                    flurryKSECSender(scanTemplate.getTemplateName(), isActive);
                }

                break;
            case R.id.menuBack:
                backPressedProcess();
                break;
            case R.id.upgradeButton:
                flurry.eventSender("Upgrade_To_Gold_Scan", "ScanForm");
                startActivityForResult(new Intent(this, Store.class), 100);
                break;
            // The current criteria are passed as "data" so CriteriaList can start from them; the
            // reply arrives as request 100.
            case R.id.menuAdd:
                isChange = true;
                Intent i = new Intent(this, CriteriaList.class);
                if (criArray != null) {
                    Helper.log(4, "tag", "Aft" + criArray.toString());
                    i.putExtra("data", criArray.toString());
                }
                startActivityForResult(i, 100);
                break;
            // The branch is chosen by the current label text. Each side updates the static drawer
            // flag, the image views and the stored preference together.
            case R.id.btnImage:
                if (txtShowState.getText().toString().trim().equals("Hide")) {
                    ScanFormDrawer.showImage = false;
                    txtShowState.setText("Show");
                    setShowImage(false);
                    saveShowImageStatus(false);
                } else {
                    ScanFormDrawer.showImage = true;
                    txtShowState.setText("Hide");
                    setShowImage(true);
                    saveShowImageStatus(true);
                }
                break;
            // An existing template gets the Save/Save As/Cancel chooser; the new-criteria flow
            // goes straight to the name dialog.
            case R.id.btnSave:// save or save as
                if (!params.containsKey("create_new_criteria")) {
                    showSaveDialog();//save or save as dialog
                } else {
                    saveAsDialog();
                }
                break;
            // First tap unlocks the description, focuses it and forces the keyboard; the next tap
            // locks it again. isEditCriteria stays true either way.
            case R.id.imageButton1:/*edit button*/
                isChange = true;
                if (!isEditDesc) {
                    isEditDesc = true;
                    isEditCriteria = true;
                    desc.setEnabled(true);
                    desc.requestFocus();
                    desc_area.setBackgroundColor(getResources().getColor(R.color.detail_list_bg));
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    desc_area.setBackgroundColor(getResources().getColor(R.color.background02));
                    isEditDesc = false;
                    desc.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    protected void openScanResult() {
        // Runs only when criteria exist and the current scancode has at least one unique or
        // duplicate entry. Conversion uses isSave false, so empty unique values are left out of
        // the code sent to ScanResult.
        if (criArray != null && !isEmptyCriteriaList()) {
            convertScancode(false);
            Intent intent = new Intent(this, ScanResult.class);
            intent.putExtra("templateName", scanTemplate.getTemplateName());
            intent.putExtra("data", new Gson().toJson(scanTemplate));
            intent.putExtra("scancode", scancode.toString());
            startActivityForResult(intent, 200);
        }
    }


    private boolean isCriteriaChanged() {
        Helper.log(4, "isCriteriaChanged", isChange + "");
        return isChange;
    }

    /**
     * Called by postSet for each field. It expects the title's grandparent LinearLayout to hold,
     * at child 2, a row whose first two children each wrap a bound EditText at index 0.
     */
    private void swapGrowthDecline(TextView tvRate) {
        String title = tvRate.getText().toString();
        if (!title.contains("Growth")) return;

        LinearLayout layout = ((LinearLayout) tvRate.getParent().getParent());
        LinearLayout ll = (LinearLayout) layout.getChildAt(2);
        LinearLayout ll1 = (LinearLayout) ll.getChildAt(0),
                ll2 = (LinearLayout) ll.getChildAt(1);
        EditText et1 = (EditText) ll1.getChildAt(0),
                et2 = (EditText) ll2.getChildAt(0);
        String v1 = et1.getText().toString(), v2 = et2.getText().toString();
        // Converts a "Growth" criterion with one bound negative and the other empty into "Decline"
        // with the bounds swapped and the minus removed. Example: title "Price Growth %", bounds
        // "-5" and "" become "Price Decline %", "" and "5". These setText calls fire any
        // TextWatcher already attached, which marks the form changed and reparses it.
        if ((v1.contains("-") || v2.contains("-")) && (v1.isEmpty() || v2.isEmpty())) {
            tvRate.setText(title.split("Growth")[0] + "Decline" + title.split("Growth")[1]);
            et1.setText(v2.replace("-", ""));
            et2.setText(v1.replace("-", ""));
        }
    }

    /**
     * Wires listeners onto every widget the drawer made. It builds the drawer lazily when drawForm
     * has not, so criArray must already be set.
     */
    private void postSet() {
        if (drawer == null) {
            drawer = new ScanFormDrawer(this, loginData);
            drawer.setScanCode(criArray);
        }
        JSONArray form = drawer.getFormList();
        // Cleared so that repeated calls (after each removal) rebuild the list in step with the
        // current form.
        removeBtnList.clear();
        Log.d("BaseActivity", "postSet() called with: " + criArray.toString());
        try {
            for (int i = 0; i < form.length(); i++) {
                final JSONObject formObj = form.getJSONObject(i);
                Helper.log(4, "lol", formObj.toString());
                JSONArray formList = formObj.getJSONArray("F");
                Log.i("SCAN Form", formObj.getString("Title"));
                removeBtnList.add((ImageButton) formObj.get("RemoveObj"));
                ((TextView) formObj.get("TitleView")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isChange = true;
                        try {
                            String title = ((TextView) v).getText().toString();
                            if (title.contains("Decline") || title.contains("Growth")) {
                                LinearLayout layout = ((LinearLayout) v.getParent().getParent());
                                LinearLayout ll = (LinearLayout) layout.getChildAt(2);
                                LinearLayout ll1 = (LinearLayout) ll.getChildAt(0),
                                        ll2 = (LinearLayout) ll.getChildAt(1);
                                EditText et1 = (EditText) ll1.getChildAt(0),
                                        et2 = (EditText) ll2.getChildAt(0);
                                String v1 = et1.getText().toString(), v2 = et2.getText().toString();
                                String newV1 = (v1.length() > 0 ? new BigDecimal(v1).negate().toPlainString() : ""), newV2 = (v2.length() > 0 ? new BigDecimal(v2).negate().toPlainString() : "");
                                if (title.contains("Growth"))
                                    ((TextView) v).setText(title.split("Growth")[0] + "Decline" + title.split("Growth")[1]);
                                else
                                    ((TextView) v).setText(title.split("Decline")[0] + "Growth" + title.split("Decline")[1]);
                                et1.setText(newV2);
                                et2.setText(newV1);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
                ((ImageButton) formObj.get("RemoveObj")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ScanForm.this);

                        builder.setTitle("Remove Confirm");
                        String[] opts = new String[]{"Remove", "Cancel"};
                        builder.setItems(opts, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    isChange = true;
                                    drawer.removeMainView(v.getContentDescription().toString());
                                    ScanForm.this.formList.removeAllViews();
                                    ScanForm.this.formList.invalidate();
                                    try {
                                        // The index is read from removeBtnList before postSet
                                        // clears and rebuilds it; reversing these steps would look
                                        // up the button in the new list.
                                        criArray = Helper.removeJSONArrayPos(criArray, removeBtnList.indexOf(formObj.get("RemoveObj")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    ArrayList<View> viewArray = drawer.getFormView();
                                    for (View item : viewArray) {
                                        ScanForm.this.formList.addView(item);
                                    }
                                    postSet();
                                    btnResult.setVisibility(View.GONE);
                                    btnShowScanResult.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        builder.create().show();
                    }
                });
                // i2 and i1 hold the same form index; both are copied into finals for the
                // anonymous listeners.
                final int i2 = i;
                for (int j = 0; j < formList.length(); j++) {
                    final JSONObject formItem = formList.getJSONObject(j);
                    // Autocomplete fields open FormStockSearch on tap with their i and j, so
                    // onActivityResult (request 101) can find the same EditText again.
                    if (formItem.getString("FType").equals("isAutoComplete")) {
                        final int i1 = i;
                        final int j1 = j;
                        ((EditText) formItem.get("Obj")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isChange = true;
                                Intent intent = new Intent(ScanForm.this, FormStockSearch.class);
                                intent.putExtra("i", i1);
                                intent.putExtra("j", j1);
                                intent.putExtra("selectedStock", ((EditText) v).getText().toString());
                                startActivityForResult(intent, 101);
                            }
                        });
                    } else if (formItem.getString("FType").equals("isComboBoxMultiSelect")) {
                        final int i1 = i2;
                        final int j1 = j;
                        ((EditText) formItem.get("Obj")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isChange = true;
                                try {
                                    Intent intent = new Intent(ScanForm.this, FormMultiSelect.class);
                                    intent.putExtra("i", i1);
                                    intent.putExtra("j", j1);
                                    intent.putExtra("selected", ((EditText) v).getText().toString());
                                    intent.putExtra("data", criArray.getJSONObject(i1).getJSONArray("FieldList").getJSONObject(j1).getJSONArray("Data").toString());
                                    startActivityForResult(intent, 102);
                                } catch (JSONException e) {
                                }
                            }
                        });
                    } else {
                        // Plain EditTexts and CheckBoxes mark the form changed, switch to the
                        // show-result button and reparse on every change; Spinners use
                        // BroadCriteria.
                        if (formItem.get("Obj") instanceof EditText) {
                            ((EditText) formItem.get("Obj")).addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    isChange = true;
                                    btnResult.setVisibility(View.GONE);
                                    btnShowScanResult.setVisibility(View.VISIBLE);
                                    parseValue();
                                }
                            });
                        } else if (formItem.get("Obj") instanceof Spinner) {
                            ((Spinner) formItem.get("Obj")).setOnItemSelectedListener(new BroadCriteria(i, j));
                        } else if (formItem.get("Obj") instanceof CheckBox) {
                            ((CheckBox) formItem.get("Obj")).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    isChange = true;
                                    btnResult.setVisibility(View.GONE);
                                    btnShowScanResult.setVisibility(View.VISIBLE);
                                    parseValue();
                                }

                            });
                        }
                    }
                    // Runs inside the field loop, after that field's listeners are attached, so a
                    // swap here fires the new TextWatcher.
                    swapGrowthDecline((TextView) formObj.get("TitleView"));
                }
            }
        } catch (JSONException ex) {
            Log.e("Exception", ex.getMessage());
        }

    }

    /**
     * Spinner listener that also applies per-option enable/disable rules to sibling fields of the
     * same criterion. Only the form index is kept; the field index passed to the constructor is
     * not stored.
     */
    class BroadCriteria implements AdapterView.OnItemSelectedListener {
        /**
         * Spinners report their initial selection as soon as they are laid out; that first call
         * must not count as a user change.
         */
        private boolean isInitialed = true;
        private int formIndex;

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        public BroadCriteria(int i, int j) {
            this.formIndex = i;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (isInitialed)
                isInitialed = false;
            else
                isChange = true;
            String tagName = (String) parent.getContentDescription();
            Helper.log(4, "chg", "chg : " + tagName);
            String[] tagArr;
            String mRules = "";
            if (tagName != null) {
                // The content description is split with limit 3, so commas inside the JSON rules
                // in the third part stay intact.
                tagArr = tagName.split(",", 3);
                if (tagArr.length > 2)
                    mRules = tagArr[2];
            }
            if (drawer == null) {
                drawer = new ScanFormDrawer(ScanForm.this, loginData);
                drawer.setScanCode(criArray);
            }
            // Rules map the first character of the selected item's text to an array whose first
            // object gives CMD and P. For an item starting with "B", rules["B"][0] is read. CMD
            // "D" disables the field named P, unchecking it first if it is a CheckBox; any other
            // CMD enables it. A letter with no rule throws and is only logged, and the form is
            // still reparsed below.
            if (!mRules.trim().equals("") && !mRules.trim().equals("{}")) {
                try {
                    JSONObject jo = new JSONObject(mRules);
                    String criSelected = parent.getSelectedItem().toString().substring(0, 1);
                    String cmd = jo.getJSONArray(criSelected).getJSONObject(0).getString("CMD");
                    String refName = jo.getJSONArray(criSelected).getJSONObject(0).getString("P");
                    JSONArray formArr = drawer.getFormList().getJSONObject(this.formIndex).getJSONArray("F");
                    for (int idx = 0; idx < formArr.length(); idx++) {
                        JSONObject formObj = formArr.getJSONObject(idx);
                        if (formObj.getString("Name").equals(refName))
                            if (cmd.equals("D")) {
                                if(formObj.get("Obj") instanceof CheckBox)
                                    ((CheckBox) formObj.get("Obj")).setChecked(false);// clear value of the disabled field
                                ((View) formObj.get("Obj")).setEnabled(false);
                            } else
                                ((View) formObj.get("Obj")).setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            btnResult.setVisibility(View.GONE);
            btnShowScanResult.setVisibility(View.VISIBLE);
            parseValue();
        }
    }

    /**
     * True when scancode is null, or when both its UniqueField object and DuplicateField array are
     * empty. A missing key throws, which is logged and leaves the result false.
     */
    private boolean isEmptyCriteriaList() {
        boolean cri = false;
        try {
            cri = (scancode == null ||(scancode.getJSONObject("UniqueField").length() == 0) && (scancode.getJSONArray("DuplicateField").length() == 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Helper.lazyLog(cri + "");
        return cri;
    }

    /**
     * Copies widget values into criArray, rebuilds scancode without empty unique values and,
     * unless it is empty, asks the server through scanGo for the number of matches.
     */
    private void getCount() {
        parseValue();
        convertScancode(false);
        getMinRight();
        if (isEmptyCriteriaList())
            return;
        final String[] allright = Helper.loadArray("right_name", prefs);
        Arrays.asList(allright).indexOf("Dev");
        Arrays.asList(allright).indexOf("Tester");
        apiParams = new HashMap<String, Object>();
        apiParams.put("param", scancode);
        api.scanGo(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject object, AjaxStatus status) {
                // Only an HTTP 200 reply updates the count: "Count" on Success, otherwise "0". Any
                // other status leaves the previous number on screen.
                if (status.getCode() == 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Helper.log(4, "tag", "message : " + object.toString());
                                if (object.getBoolean("Success"))
                                    resultCount.setText(object.getString("Count"));
                                else
                                    resultCount.setText("0");
                            } catch (JSONException e) {
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Walks the drawer's form list and its "F" items in step with criArray[i].FieldList[j],
     * writing each widget's state into the field's "Value". Any mismatch in indices throws and
     * stops the walk, and the exception is only printed.
     */
    private void parseValue() {
        if (drawer == null) {
            drawer = new ScanFormDrawer(ScanForm.this, loginData);
            drawer.setScanCode(criArray);
        }
        JSONArray form = drawer.getFormList();
        JSONArray formList = null;
        JSONObject prevObj = null;
        try {
            for (int i = 0; i < form.length(); i++) {
                JSONObject formObj = form.getJSONObject(i);
                formList = formObj.getJSONArray("F");
                for (int j = 0; j < formList.length(); j++) {
                    JSONObject formItem = formList.getJSONObject(j);
                    final JSONObject tmp = criArray.getJSONObject(i).getJSONArray("FieldList").getJSONObject(j);
                    if (formItem.get("Obj") instanceof EditText) {
                        if (!formItem.getString("FType").equals("isComboBoxMultiSelect")) {
                            String value = ((EditText) formItem.get("Obj")).getText().toString();
                            // isGrowth is true when the title reads "Decline". Such values have
                            // commas stripped and are negated, so "1,200" is stored as "-1200.0".
                            boolean isGrowth = ((TextView) formObj.get("TitleView")).getText().toString().contains("Decline");
                            if (value.length() > 0 && isGrowth)
                                value = "" + Double.parseDouble(value.replace(",", "")) * -1;
                            Log.d("EditText", value);
                            tmp.put("Value", value);
                            // In Decline mode the two bounds at FieldList positions 1 and 2 are
                            // swapped after negation. Example: shown -10 and -5 become 10.0 and
                            // 5.0, then 5.0 and 10.0, so the stored range runs low to high.
                            if (isGrowth) {
                                if (j != 2) {
                                    prevObj = tmp;
                                } else {
                                    // a declined range keeps its bounds swapped
                                    String tmpVal = prevObj.getString("Value");
                                    prevObj.put("Value", tmp.getString("Value"));
                                    tmp.put("Value", tmpVal);
                                    criArray.getJSONObject(i).getJSONArray("FieldList").put(1, prevObj);
                                    criArray.getJSONObject(i).getJSONArray("FieldList").put(2, tmp);
                                }
                            } else
                                criArray.getJSONObject(i).getJSONArray("FieldList").put(j, tmp);
                        } else {//is Multi select.
                            // Multi-select text holds labels. Each label is mapped to its code
                            // through Data pairs of [code, label], and the codes are joined with
                            // commas. With Data [["1","A"],["2","B"]], the text "A,B" is stored as
                            // "1,2" and an empty text as "".
                            String[] selectedValue = ((EditText) formItem.get("Obj")).getText().toString().split(",");
                            try {
                                JSONArray data = criArray.getJSONObject(i).getJSONArray("FieldList").getJSONObject(j).getJSONArray("Data");
                                ArrayList<String> codeList = new ArrayList<String>();
                                ArrayList<String> labelList = new ArrayList<String>();
                                for (int k = 0; k < data.length(); k++) {
                                    JSONArray tmpData = data.getJSONArray(k);
                                    codeList.add(tmpData.getString(0));
                                    labelList.add(tmpData.getString(1));
                                }
                                StringBuilder sb = new StringBuilder();
                                for (int k = 0; k < selectedValue.length; k++) {
                                    Log.e("xxxx", selectedValue[k]);
                                    if (!selectedValue[k].trim().equals(""))
                                        sb.append(codeList.get(labelList.indexOf(selectedValue[k])) + ",");
                                }
                                if (sb.length() > 0)
                                    tmp.put("Value", sb.toString().substring(0, sb.length() - 1));
                                else
                                    tmp.put("Value", "");
                                criArray.getJSONObject(i).getJSONArray("FieldList").put(j, tmp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (formItem.get("Obj") instanceof Spinner) {
                        // Scope combos store the selected text itself; other spinners store the
                        // code at Data[position][0].
                        if (formItem.getString("FType").equals("isComboBoxScope")) {
                            tmp.put("Value", ((Spinner) formItem.get("Obj")).getSelectedItem().toString());
                            criArray.getJSONObject(i).getJSONArray("FieldList").put(j, tmp);
                        } else {
                            int pos = ((Spinner) formItem.get("Obj")).getSelectedItemPosition();
                            tmp.put("Value", tmp.getJSONArray("Data").getJSONArray(pos).getString(0));
                            criArray.getJSONObject(i).getJSONArray("FieldList").put(j, tmp);
                        }
                    } else if (formItem.get("Obj") instanceof CheckBox) {
                        // CheckBoxes store Data[1] when checked and Data[0] when unchecked.
                        boolean isChecked = ((CheckBox) formItem.get("Obj")).isChecked();
                        String checkValue = "";
                        if (isChecked) {
                            checkValue = tmp.getJSONArray("Data").getString(1);
                        } else {
                            checkValue = tmp.getJSONArray("Data").getString(0);
                        }
                        tmp.put("Value", checkValue);
                        criArray.getJSONObject(i).getJSONArray("FieldList").put(j, tmp);
                        Log.d("Spinner", isChecked + "");
                    }
                }
                // Re-applies image visibility after each criterion, because views may have changed
                // since the last call.
                setShowImage(ScanFormDrawer.showImage);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds scancode from criArray. Example: unique criterion "C1" with a="5" and b="" gives
     * {"C1":{"a":"5"}}, or {"C1":{"a":"5","b":""}} when isSave is true. Duplicate criterion "C2"
     * with x="1" adds {"x":"1","Cri":"C2"} to DuplicateField.
     */
    protected void convertScancode(boolean isSave) {
        JSONObject objResult = new JSONObject();
        JSONObject result = new JSONObject();
        JSONArray duplicate = new JSONArray();

        try {
            for (int i = 0; i < criArray.length(); i++) {
                JSONObject curObj = criArray.getJSONObject(i);
                if (curObj.getString("CriLoc").equals("UniqueField")) {
                    JSONArray items = curObj.getJSONArray("FieldList");
                    JSONObject list = new JSONObject();
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.getJSONObject(j);
                        if (isSave) {
                            if (item.has("Value") && item.getString("Value").length() > 0)
                                list.put(item.getString("Name"), item.getString("Value"));
                            else
                                list.put(item.getString("Name"), "");
                        } else {
                            if (item.has("Value") && item.getString("Value").length() > 0)
                                list.put(item.getString("Name"), item.getString("Value"));
                        }
                    }
                    result.put(curObj.getString("Name"), list);
                } else {
                    JSONArray items = curObj.getJSONArray("FieldList");
                    JSONObject list = new JSONObject();
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.getJSONObject(j);
                        if (item.has("Value"))
                            list.put(item.getString("Name"), item.getString("Value"));
                        // "Cri" is written inside the field loop, so a duplicate criterion with no
                        // fields adds an empty object without it.
                        list.put("Cri", curObj.getString("Name"));
                    }
                    duplicate.put(list);
                }
            }
            objResult.put("UniqueField", result);
            objResult.put("DuplicateField", duplicate);
            // scancode is replaced only when the whole conversion succeeds. Any exception,
            // including a null criArray, keeps the previous value.
            scancode = objResult;
            Log.i("SCANCODE", objResult.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * commit() writes synchronously, so the preference is stored before the handler returns.
     */
    private void saveShowImageStatus(boolean isShowImage) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IsShowImage", isShowImage);
        editor.commit();
    }

    private void updateButtonDisplayShowHideCriteriaImage(boolean showImage) {
        String s = getString(showImage ? R.string.hide : R.string.show);
        txtShowState.setText(s);
    }

    private void setShowImage(boolean showImg) {
        if (drawer == null) {
            drawer = new ScanFormDrawer(ScanForm.this, loginData);
            drawer.setScanCode(criArray);
        }
        JSONArray form = drawer.getFormList();
        try {
            for (int i = 0; i < form.length(); i++) {
                JSONObject formObj = form.getJSONObject(i);
                ImageView img = (ImageView) formObj.get("ImageObj");
                // Images are shown only when they actually hold a drawable; hiding applies to all
                // of them.
                if (showImg) {
                    if (img.getDrawable() != null)
                        img.setVisibility(View.VISIBLE);
                } else
                    img.setVisibility(View.GONE);
            }
        } catch (JSONException ex) {
            Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Returns the highest tier required by any criterion on the scale Free=0, ScanSilver=1,
     * ScanGold=2. For MinRights Free and ScanGold it returns 2. Unknown names give -1 and never
     * raise the result; a null criArray falls back to 0.
     */
    private int getMinRight() {
        List code = Arrays.asList("Free", "ScanSilver", "ScanGold");
        int max = 0;
        try {
            for (int i = 0; i < criArray.length(); i++) {
                if (code.indexOf(criArray.getJSONObject(i).getString("MinRight")) > max) {
                    max = code.indexOf(criArray.getJSONObject(i).getString("MinRight"));
                }
            }
        } catch (Exception ex) {
            max = 0;
        }
        return max;
    }

    private void showUpgradeDialog(int minRight) {
        showUpgradeDialogKS();
    }

    /**
     * DuplicateField criteria may be added any number of times. A UniqueField criterion counts as
     * a duplicate when criArray already has a UniqueField entry with the same Title. A
     * non-duplicate unique title is recorded in uniqName, and a JSON error counts as not
     * duplicate.
     */
    private boolean isDuplicate(JSONObject selectedCriteria) {
        try {
            if (selectedCriteria.getString("CriLoc").equals("DuplicateField"))
                return false;
            for (int i = 0; i < criArray.length(); i++) {
                if (criArray.getJSONObject(i).getString("CriLoc").equals("UniqueField")) {
                    if (criArray.getJSONObject(i).getString("Title").equals(selectedCriteria.getString("Title")))
                        return true;
                }
            }
            uniqName.add(selectedCriteria.getString("Title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Save overwrites a stored template, or falls back to the name dialog when its id is 0; Save
     * As always asks for a new name. Both first check the scan rights.
     */
    @SuppressWarnings("deprecation")
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Save template");
        String[] opts = new String[]{"Save", "Save As", "Cancel"};
        builder.setItems(opts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (!checkScanRightListOld()) {
                            showUpgradeDialogKS();
                        } else {

                            if (scanTemplate.getTemplateId() == 0) {
                                saveAsDialog();
                            } else {
                                saveTemplate();
                            }
                        }
                        break;
                    case 1:
                        if (!checkScanRightListOld()) {
                            showUpgradeDialogKS();
                        } else {
                            saveAsDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Passes only when every non-Free right in the drawer's list exists in the user's virtual
     * rights with DayExpire above 0.
     */
    private boolean checkScanRightList() {
        ArrayList<String> rightList = drawer.getMinRightList();
        HashMap<String, VirtualRightListModel> vRight = loginData.getVirtualRightList();
        Helper.log(4, "@@@@@@@@@@#", vRight.toString());
        Boolean canUse = true;
        for (int i = 0; i < rightList.size(); i++) {
            String rightName = rightList.get(i);
            if (!rightName.equals("Free")) {
                Helper.log(4, "@@@@@@@@@@!", rightName + " : " + vRight.containsKey(rightName));

                if (!vRight.containsKey(rightName)) {
                    canUse = false;
                } else {
                    Helper.log(4, "@@@@@@@@@@$", rightName + " : " + vRight.get(rightName).getDayExpire());

                    if (vRight.get(rightName).getDayExpire() <= 0) {
                        canUse = false;
                    }
                }
            }
        }
        return canUse;
    }

    private boolean checkScanRightListOld() {
        ArrayList<String> rightList = drawer.getMinRightList();
        HashMap<String, VirtualRightListModel> vRight = loginData.getVirtualRightList();

        Boolean isHaveSilver = true, isHaveGold = true;
        // A right counts as held only when it is present and DayExpire is above 0.
        isHaveSilver = ((vRight.containsKey("ScanSilver"))
                && (vRight.get("ScanSilver").getDayExpire() > 0));
        isHaveGold = ((vRight.containsKey("ScanGold")) && (vRight.get("ScanGold").getDayExpire() > 0));
        Helper.lazyLog(isHaveGold + ", " + isHaveSilver);
        Boolean canUse = true;
        for (int i = 0; i < rightList.size(); i++) {
            String rightName = rightList.get(i);
            Helper.lazyLog("rightList :" + rightName);
            if (!rightName.equals("Free")) {
                // A user holding neither right gets false from any non-Free entry. A list that is
                // empty or only Free returns true.
                if (isHaveSilver || isHaveGold) {
                    if (rightName.equals("ScanSilver")) {
                        canUse = true;
                    } else if (rightName.equals("ScanGold")) {
                        canUse = isHaveGold;
                    }

                } else {

                    canUse = false;
                }
            }

        }
        return canUse;
    }

    /**
     * Overwrites the stored template. Conversion with isSave true keeps empty values, so every
     * field name appears in the saved ScanCode. The local params shadows the intent extras field
     * inside this method.
     */
    private void saveTemplate() {
        try {
            convertScancode(true);
            JSONObject params = new JSONObject();
            apiParams = new HashMap<String, Object>();
            params.put("templateID", scanTemplate.getTemplateId());
            params.put("ScanCode", scancode == null ? "" : scancode.toString());
            params.put("RawCode", criArray.toString());
            params.put("Description", desc.getText());
            apiParams.put("param", params.toString());
            api.saveScanTemplate(apiParams, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (status.getCode() == 200) {
                        try {
                            // A nonzero postCallback result shows the upgrade dialog when rights
                            // fail, or the server message otherwise. Success clears isEditCriteria
                            // and shows a message whose OK closes the screen.
                            if (postCallback(object) != 0) {
                                if (!checkScanRightListOld()) {
                                    showUpgradeDialogKS();
                                } else {
                                    showMessageDialog(object.getString("Message"));
                                }
                            } else {
                                Helper.log(4, "################", object.toString());
                                showAlertDialog(object.getString("Message"));
                                isEditCriteria = false;
                            }
                        } catch (JSONException e) {
                            Log.e("Response Exception", e.getMessage());
                        }
                    }
                }
            });
            Log.d("SAVE", params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /** A save that failed keeps the form open, so the user can change it and save again. */
    private void showMessageDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create().show();
    }

    /**
     * Unlike showMessageDialog, pressing OK here closes the screen.
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * Always returns a string: "{}" when no conversion has produced a scancode.
     */
    private String getScanCode() {
        convertScancode(true);
        if (scancode == null)
            scancode = new JSONObject();
        return scancode.toString();
    }

    /**
     * Name dialog for creating a new template from the current criteria. The scancode is converted
     * (isSave true) before the dialog opens and is reused by Save.
     */
    private void saveAsDialog() {
        convertScancode(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(ScanForm.this);
        final EditText tb = new EditText(ScanForm.this);
        tb.setText("");
        builder.setTitle("Set Name");
        builder.setView(tb);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Helper.showLoadingDialog(ScanForm.this);
                // A blank name shows an error and closes the dialog; the loading indicator opened
                // on the same tap is closed on this path as well as on the rights and reply paths.
                if (tb.getText().toString().trim().equals("")) {
                    new AlertDialog.Builder(ScanForm.this)
                            .setTitle(Helper.getDialogTitleText(ScanForm.this))
                            .setMessage("Name connot be empty")
                            .setPositiveButton("OK", null)
                            .create().show();
                    dialog.dismiss();
                    Helper.closeLoadingDialog();
                } else {
                    try {

                        JSONObject params = new JSONObject();
                        apiParams = new HashMap<String, Object>();
                        params.put("templateName", tb.getText().toString());
                        params.put("ScanCode", scancode == null ? getScanCode() : scancode.toString());
                        // A null criArray is sent as an empty array.
                        params.put("RawCode", (criArray == null ? new JSONArray() : criArray).toString());
                        params.put("Description", desc.getText());
                        apiParams.put("param", params.toString());
                        // Rights are checked before the request, so a user without them never
                        // reaches the server.
                        if (!checkScanRightListOld()) {
                            Helper.closeLoadingDialog();
                            showUpgradeDialogKS();
                        } else {
                            api.saveScanTemplate(apiParams, new AjaxCallback<JSONObject>() {
                                @Override
                                public void callback(String url, JSONObject object, AjaxStatus status) {
                                    Helper.closeLoadingDialog();
                                    if (status.getCode() == 200) {
                                        try {
                                            if (postCallback(object) != 0) {
                                                showMessageDialog(object.getString("Message"));
                                            } else {
                                                Helper.log(4, "################", object.toString());
                                                new AlertDialog.Builder(ScanForm.this)
                                                        .setTitle(Helper.getDialogTitleText(ScanForm.this))
                                                        .setMessage(object.getString("Message"))
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // On a successful save the snapshot is refreshed and
                                                                // the screen closes.
                                                                criArrayBefore = (criArray == null ? new JSONArray() : criArray).toString();
                                                                isEditCriteria = false;
                                                                finish();
                                                            }
                                                        })
                                                        .create().show();
                                            }
                                        } catch (JSONException e) {
                                            Log.e("Response Exception", e.getMessage());
                                        }
                                    }
                                }
                            });
                        }
                        Log.d("SAVE", params.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
        tb.setSelectAllOnFocus(true);
        // The keyboard request is delayed 50 ms so it reaches the EditText after the dialog has
        // been shown.
        if (imm != null)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(tb, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 50);
    }

    /**
     * Second step of loading a stored template. It holds the UI definition from the first call,
     * because decoding the template's scan code into criteria needs both.
     */
    private class ScanTemplateCallBack extends AjaxCallback<JSONObject> {
        private JSONObject mainUIObj;

        public ScanTemplateCallBack(JSONObject mainUI) {
            this.mainUIObj = mainUI;
        }

        @Override
        public void callback(String url, JSONObject object,
                             AjaxStatus status) {
            if (status.getCode() == 200) {
                try {
                    // On success, the save and show-result buttons appear and the alert icon
                    // reflects whether the template id is in the "AdvanceScanList" preference.
                    // Non-owners lose the edit button.
                    if (postCallback(object) == 0) {
                        btnSave.setVisibility(View.VISIBLE);
                        btnShowScanResult.setVisibility(View.VISIBLE);
                        Helper.log(4, "AdvanceScanList", "2 " + prefs.getString("AdvanceScanList", "-"));
                        if (isAdvanceAlert("" + scanTemplate.getTemplateId())) {
                            txtAddAlert.setTextColor(getResources().getColor(R.color.scan_add_advance_alert_forground02));
                            iconAdd.setVisibility(View.GONE);
                            iconAdded.setVisibility(View.VISIBLE);
                        } else {
                            txtAddAlert.setTextColor(getResources().getColor(R.color.scan_add_advance_alert_forground01));
                            iconAdd.setVisibility(View.VISIBLE);
                            iconAdded.setVisibility(View.GONE);
                        }
                        if (!scanTemplate.getOwnerTypeText().equals("isMySelf")) {
                            editbtn.setVisibility(View.INVISIBLE);
                        }
                        String desp = object.getString("Description");
                        if (desp != null && desp.trim().length() > 0) {
                            desc.setText(desp);
                        }
                        btnAddAdvanceAlert.setVisibility(View.VISIBLE);
                        // The alert button is usable only when the server sets IsAllowAlert and
                        // the screen was not opened in the new-criteria flow.
                        if (object.getBoolean("IsAllowAlert") && !params.containsKey("create_new_criteria")) {
                            btnAddAdvanceAlert.setAlpha(1f);
                            btnAddAdvanceAlert.setClickable(true);
                        } else {
                            btnAddAdvanceAlert.setAlpha(0.3f);
                            btnAddAdvanceAlert.setClickable(false);
                        }
                        // The server returns ScanCode as a JSON string, so it is parsed into an
                        // object here.
                        scancode = new JSONObject(object.getString("ScanCode"));
                        if (scanTemplate.getShowTypeText().equals("Hidden") && !scanTemplate.getOwnerTypeText().equals("isMySelf")) {
                            Intent intent = new Intent(ScanForm.this, ScanResult.class);
                            intent.putExtra("scancode", scancode.toString());
                            intent.putExtra("templateId", scanTemplate.getTemplateId());
                            intent.putExtra("templateName", scanTemplate.getTemplateName());
                            startActivityForResult(intent, 200);
                            finish();
                        } else {
                            Log.d("scancode", scancode.toString());
                            Helper.log(4, "ls", "onElse");
                            // getRawCode turns the UI definition and saved scancode back into the
                            // criteria array string that drawForm draws.
                            drawForm(decoder.getRawCode(mainUIObj, scancode, false));
                        }
                    }
                } catch (JSONException e1) {
                    Log.e("JSONException(callback)", e1.getMessage());
                }
            }
            super.callback(url, object, status);
        }
    }

    /**
     * Returns a new array holding every element of jA except position idx. An idx outside the
     * array returns a full copy.
     */
    public static JSONArray RemoveJSONArray(JSONArray jA, int idx) {
        JSONArray jB = new JSONArray();
        try {
            for (int i = 0; i < jA.length(); i++)
                if (i != idx)
                    jB.put(jA.get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jB;
    }

    @Override
    public void onBackPressed() {
        backPressedProcess();
    }

    private void backPressedProcess() {
        // Closes any ScanResult this screen started with request code 200 before deciding whether
        // to leave.
        finishActivity(200);
        // With changes pending, the user chooses Save (same rules as the save chooser's Save),
        // Don't Save (close) or Cancel (stay). Without changes the screen closes at once.
        if (isCriteriaChanged()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ScanForm.this);

            builder.setTitle("Do you want to save this template?");
            String[] opts = new String[]{"Save", "Don't Save", "Cancel"};
            builder.setItems(opts, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            if (!checkScanRightListOld()) {
                                showUpgradeDialogKS();
                            } else {

                                if (scanTemplate.getTemplateId() == 0) {
                                    saveAsDialog();
                                } else {
                                    saveTemplate();
                                }
                            }
                            break;
                        case 1:
                            finish();
                            break;
                        case 2:
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.create().show();
        } else {
            finish();
        }
    }

    /**
     * Adds (isActive true) or deletes (IsDelete true) the server-side alert for this template,
     * after checking the package against the template's MinRight.
     */
    private void setAlert(final ScanTemplateModel scanTemplateModel, final boolean isActive) {
        JSONObject object = new JSONObject();
        try {
            object.put("TemplateID", scanTemplateModel.getTemplateId());
            object.put("IsActive", isActive);
            if (!isActive) {
                object.put("IsDelete", true);
            } else {
                object.put("IsDelete", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Helper.showLoadingDialog(ScanForm.this);
        apiParams = new HashMap<String, Object>();
        apiParams.put("ScanTemplateAlert", object.toString());
        // A failed package check closes the loading indicator before showing the upgrade dialog,
        // so it never stays on screen.
        if (!isAllowUse(scanTemplateModel)) {
            Helper.closeLoadingDialog();
            showUpgradeDialogKS();
        } else {
            api.setAlertPrice(apiParams, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    Helper.log(4, "@@@@@@ set Advance alert @@@@@", String.valueOf(object));
                    Helper.closeLoadingDialog();
                    if (status.getCode() == 200) {
                        try {
                            if (object.getBoolean("Success")) {
                                // On success the icon state and the stored id list are updated
                                // together, then AlertsSettingActivity opens on page 2 with
                                // request 100.
                                if (isActive) {
                                    txtAddAlert.setTextColor(getResources().getColor(R.color.scan_add_advance_alert_forground02));
                                    iconAdded.setVisibility(View.VISIBLE);
                                    iconAdd.setVisibility(View.GONE);
                                    addTemplateIdToPrefs(scanTemplateModel.getTemplateId() + "");
                                } else {
                                    txtAddAlert.setTextColor(getResources().getColor(R.color.scan_add_advance_alert_forground01));
                                    iconAdded.setVisibility(View.GONE);
                                    iconAdd.setVisibility(View.VISIBLE);
                                    removeTemplateIdFromPrefs(scanTemplateModel.getTemplateId() + "");
                                }
                                Intent intent = new Intent(ScanForm.this, AlertsSettingActivity.class);
                                intent.putExtra("defaultPage", 2);
                                startActivityForResult(intent, 100);
                            } else {
                                new AlertDialog.Builder(ScanForm.this)
                                        .setTitle(Helper.getDialogTitleText(ScanForm.this))
                                        .setMessage(object.optString("Message", ""))
                                        .setPositiveButton(R.string.ks_ok_th, null)
                                        .create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                    Helper.closeLoadingDialog();

                }
            });
        }
    }

    /**
     * "AdvanceScanList" is a comma-separated id list; the template counts as alerted when any
     * token equals its id exactly.
     */
    private boolean isAdvanceAlert(String templateID) {
        String value = prefs.getString("AdvanceScanList", "");
        String[] scanID = value.split(",");
        boolean result = false;
        for (int i = 0; i < scanID.length; i++) {
            if (scanID[i].equals(templateID)) {
                result = true;
            }
        }
        return result;
    }

    private void addTemplateIdToPrefs(String templateID) {
        String item = prefs.getString("AdvanceScanList", "");
        // No duplicate check. An empty list gains a leading comma, e.g. "" becomes ",12"; the
        // empty first token that split produces matches no id.
        String newValue = item + "," + templateID;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AdvanceScanList", newValue);
        editor.commit();
    }

    private void removeTemplateIdFromPrefs(String templateID) {
        String item = prefs.getString("AdvanceScanList", "");
        String[] scanID = item.split(",");
        String newValue = "";
        // Rebuilds the list without every token equal to the id. Example: ",12,7" minus "12"
        // builds ",,7", then ",7" after the leading comma is dropped.
        for (int i = 0; i < scanID.length; i++) {
            if (!scanID[i].equals(templateID)) {
                newValue += "," + scanID[i];
            }
        }
        // drop the leading separator
        newValue = (newValue.length() > 0) ? newValue.substring(1) : newValue;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AdvanceScanList", newValue);
        editor.commit();
    }

    /**
     * ScanSilver templates need a silver or gold package, ScanGold templates need gold, and any
     * other MinRight is allowed.
     */
    private boolean isAllowUse(ScanTemplateModel scanTemplateModel) {
        if (scanTemplateModel.getMinRight().equals("ScanSilver")) {
            if (!(getPackage().equals("normal"))) {
                return true;
            } else {
                return false;
            }
        } else if (scanTemplateModel.getMinRight().equals("ScanGold")) {
            if (getPackage().equals("gold")) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    private String getPackage() {
        String pack = "normal";
        Gson gson = new Gson();
        // Login data is read fresh from preferences. ScanGold "isAllow" wins over ScanSilver;
        // anything else is "normal".
        LoginDataModel dataModel = gson.fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        if (dataModel.getScanGold().equals("isAllow")) {
            pack = "gold";
        } else if (dataModel.getScanSilver().equals("isAllow")) {
            pack = "silver";
        } else {
            pack = "normal";
        }
        return pack;
    }

    /**
     * Sends an event through flurry.eventSender whose "type" is the template name followed by
     * "Added" or "Remove".
     */
    private void flurryKSECSender(String templateName, boolean isActive) {
        String action = isActive ? "Added" : "Remove";
        Map<String, String> param3 = new HashMap<String, String>();
        param3.put("type", templateName + " " + action);
        flurry.eventSender("click advance alert from scanner menu", param3, 2);
    }

    private void initLayout() {
    }
}
