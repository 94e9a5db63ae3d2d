/*
 * Builds a scan-menu screen: a grid of scan templates fetched from the server, with controls to
 * reload, start a new scan or go back. Each onResume shows a loading dialog and reruns init, which
 * rebinds the views, reads the arguments bundle and calls process; the gen_menu callback fills
 * menulist and closes the dialog. The fromAdvanceAlert argument switches modes: it hides the start
 * control, shows the back button, drops the first server entry and sends taps to a template
 * selection screen. A tap replaces params with the item's id and name, sends analytics events and
 * pushes the chosen fragment through activityCallback, which onAttach requires the host activity
 * to provide.
 */
package th.ai.norlenia.mainpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.ScanMenuAdapter;
import th.ai.norlenia.ctrl.model.ScanMenuModel;
import th.ai.norlenia.ctrl.view.ExpandableHeightGridView;
import th.ai.norlenia.mainpage.alert.AlertsSetting;
import th.ai.norlenia.mainpage.scan.ScanFormActivity;
import th.ai.norlenia.mainpage.scan.ScanTemplateFragment;
import th.ai.norlenia.mainpage.scan.SelectScanTemplate;

public class ScanMenu extends BaseFragment {
    ExpandableHeightGridView menulist;
    ExpandableHeightGridView portList;
    ImageButton reloadBtn, menuBack;
    RelativeLayout start_scan;
    /**
     * Rebuilt on each usable reply and handed to the adapter as is.
     */
    ScanMenuModel[] scanmodel;
    boolean isFromAdvanceAlert;

    Handler handler;

    View view;
    /**
     * Static, so the most recent parsed list is shared by every instance and outlives this
     * fragment.
     */
    public static String[] templateList;

    /**
     * Optional listener notified from onDestroy; stays null unless setOnCloseDialog was called.
     */
    private OnCloseDialog onCloseDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates here; view lookups happen in init, which onResume reruns each time the
        // screen comes back.
        this.view = inflater.inflate(R.layout.mkt_screen_scan_menu, container, false);
        return this.view;
    }

    @Override
    public void onResume() {
        // The dialog opened here is closed in gen_menu, so each resume depends on one reply
        // arriving.
        Helper.showLoadingDialog(getActivity());
        init();
        super.onResume();
    }

    @Override
    public void init() {
        api = new Api(this.getActivity());
        prefs = getActivity().getSharedPreferences(
                getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // The caller must supply arguments, since the reads below use this bundle directly.
        params = getArguments();

        handler = new Handler();

        portList = (ExpandableHeightGridView) view.findViewById(R.id.port_list);
        menulist = (ExpandableHeightGridView) view.findViewById(R.id.menu_list);
        start_scan = (RelativeLayout) view.findViewById(R.id.start_scan);
        reloadBtn = (ImageButton) view.findViewById(R.id.reloadBtn);
        menuBack = (ImageButton) view.findViewById(R.id.menuBack);

        changeImageButtonColor(reloadBtn, R.color.textHighlight);

        reloadBtn.setOnClickListener(this);
        start_scan.setOnClickListener(this);
        menulist.setOnItemClickListener(this);
        portList.setOnItemClickListener(this);
        menuBack.setOnClickListener(this);

        // Splits the comma-separated advanceScanList argument, so "3,7" gives two entries.
        templateList = params.getString("advanceScanList", "").split(",");

        isFromAdvanceAlert = params.getBoolean("fromAdvanceAlert", false);
        // Advance-alert mode hides the start control and shows the back button.
        if (isFromAdvanceAlert) {
            start_scan.setVisibility(View.GONE);
            menuBack.setVisibility(View.VISIBLE);
        }

        process();
    }

    @Override
    public void process() {

        api.getScanMenu(new gen_menu());

    }

    public class gen_menu extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            // Any status other than 200 leaves the grid with its previous adapter.
            if (status.getCode() == 200) {

                try {
                    if (postCallback(json) == 0) {
                        JSONArray lists = json.getJSONArray("Data");
                        if (json != null) {
                            if (isFromAdvanceAlert) {
                                // the first entry is skipped for advance alerts
                                int A = 1;
                                // The first entry is skipped, so a Data array of length 5 yields 4
                                // models. An empty array yields no models.
                                scanmodel = new ScanMenuModel[Math.max(0, lists.length() - A)];
                                for (int i = A; i < lists.length(); i++) {
                                    try {
                                        scanmodel[i-A] = new ScanMenuModel(lists.getJSONObject(i));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Normal mode keeps every entry; an element whose JSON object
                                // cannot be read stays null in the array.
                                scanmodel = new ScanMenuModel[lists.length()];
                                for (int i = 0; i < lists.length(); i++) {
                                    try {
                                        scanmodel[i] = new ScanMenuModel(lists.getJSONObject(i));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // A new adapter is built from the fresh array on every usable reply.
                            ScanMenuAdapter adapter = new ScanMenuAdapter(getActivity(), R.layout.mkt_row_scan_menu, scanmodel);
                            menulist.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs for every status, pairing with the dialog shown in onResume.
            Helper.closeLoadingDialog();
            super.callback(url, json, status);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reloadBtn:
                // Reload reuses onResume, which shows the dialog, rebinds the views and fetches
                // the menu again.
                onResume();
                break;
            case R.id.menuBack:
                // Scans the fragments this manager holds for an AlertsSetting; if several match,
                // the last one wins.
                List<Fragment> mFragments = getFragmentManager().getFragments();
                // fall back to a plain Fragment when no AlertsSetting is found
                Fragment refreshFragment = new Fragment();
                for (int i = 0; i < mFragments.size(); i++) {
                    if (mFragments.get(i) instanceof AlertsSetting) {
                        refreshFragment = mFragments.get(i);
                    }
                }

                // Only a MainActivity host is asked to refresh that fragment before the back stack
                // is popped.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).refresh(refreshFragment);
                }

                // back execute previous page
                getFragmentManager().popBackStack();
                break;
            // Every other click reaching here comes from start_scan, the only other view
            // registered, and opens the scan form with create_new_criteria set and an empty JSON
            // object as data.
            default:
                flurry.eventSender("click start your scanner", 2);
                flurry.eventSender("click start your scanner", 1);

                Intent intent = new Intent(getActivity(), ScanFormActivity.class);
                intent.putExtra("create_new_criteria", true);
                intent.putExtra("data", "{}");
                startActivityForResult(intent, 100);
                break;
        }
    }

    /**
     * Chooses the fragment pushed for a tapped template, ScanTemplateFragment normally and
     * SelectScanTemplate in advance-alert mode; either one receives the params bundle just built
     * in onItemClick, and subclasses override this to change the choice.
     */
    protected Fragment selectedItemClickFragment(String templateId) {
        Fragment pushFrag = null;

        if (!isFromAdvanceAlert) {
            pushFrag = new ScanTemplateFragment();
        } else {
            pushFrag = new SelectScanTemplate();
        }
        pushFrag.setArguments(params);

        pushFrag.setHasOptionsMenu(false);

        return pushFrag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's content description carries "id,name", so "4,abc" gives id "4" and name "abc";
        // fewer than two parts or a non-numeric id throws here.
        String[] selectedData = view.getContentDescription().toString().split(",");

        // A fresh bundle replaces params, so the pushed fragment sees only id and name, not
        // advanceScanList or fromAdvanceAlert.
        params = new Bundle();
        params.putString("id", selectedData[0]);
        params.putString("name", selectedData[1]);

        eventFlurryMatching(Integer.parseInt(selectedData[0]));
        eventFlurryKSECMatching(Integer.parseInt(selectedData[0]), selectedData[1]);
        eventFlurrySCBSMatching(Integer.parseInt(selectedData[0]), selectedData[1]);
        testFlurry(selectedData[1]);

        // activityCallback is the host activity cast in onAttach.
        activityCallback.addPage(selectedItemClickFragment(selectedData[0]));

        super.onItemClick(parent, view, position, id);
    }

    /**
     * Sends one event with the template name under "group"; the event name depends on the mode.
     */
    private void eventFlurryKSECMatching(int id, String scanId) {
        Map<String, String> scan = new HashMap<String, String>();
        scan.put("group", scanId);
        if (isFromAdvanceAlert) {
            flurry.eventSender("set advance alert", scan, 2);
        } else {
            flurry.eventSender("click scan", scan, 2);
        }
    }

    private void testFlurry(String name) {
        Map<String, String> scan = new HashMap<String, String>();
        scan.put("category", name);
        flurry.eventSender("scanner : click templates", scan, 2);
    }

    private void eventFlurrySCBSMatching(int id, String scanId) {
        Map<String, String> scan = new HashMap<String, String>();
        scan.put("group", scanId);
        flurry.eventSender("click scan", scan, 1);
    }

    /**
     * Maps a template id to a named event; ids with no case, such as 5 or 25, send nothing.
     */
    private void eventFlurryMatching(int id) {
        switch (id) {
            case 1:
                flurry.eventSender("Click_Start_Your_Scanner");
                break;
            case 2:
                flurry.eventSender("Click_Ema_Cross_Over");
                break;
            case 3:
                flurry.eventSender("Click_Macd_Signal");
                break;
            case 4:
                flurry.eventSender("Click_Rsi_Signal");
                break;
            case 7:
                flurry.eventSender("Click_Asset_Hilight");
                break;
            case 8:
                flurry.eventSender("Click_Income_Hilight");
                break;
            case 10:
                flurry.eventSender("Click_Foreign_Action");
                break;
            case 11:
                flurry.eventSender("Click_Volume_Hilight");
                break;
            case 15:
                flurry.eventSender("Click_Dividend_Stock_Picks");
                break;
            case 17:
                flurry.eventSender("Click_Price_Performance");
                break;
            case 18:
                flurry.eventSender("Click_Momentum_Detection");
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a ClassCastException naming the activity when it does not implement
            // BaseActivityListener.
            activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BaseActivityListener");
        }
    }

    private void openAlertsSetting() {
        AlertsSetting pushFrag = new AlertsSetting();
        Bundle bundle = new Bundle();
        bundle.putInt("defaultPage", 2);
        pushFrag.setArguments(bundle);

        getFragmentManager().popBackStack();
        activityCallback.addPage(pushFrag);
    }

    @Override
    public void onDestroy() {
        // Tells a registered listener the scan screen is going away before the fragment tears
        // down.
        if (onCloseDialog != null)
            onCloseDialog.onCloseScanDialog();

        super.onDestroy();
    }

    public void setOnCloseDialog(OnCloseDialog onCloseDialog) {
        this.onCloseDialog = onCloseDialog;
    }

    public interface OnCloseDialog {
        void onCloseScanDialog();
    }
}
