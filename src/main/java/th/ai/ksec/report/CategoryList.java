/*
 * Shows the list of report categories and opens a document list for the category the user taps.
 * Once the view exists, init wires the list and back button, reads the API client, arguments and
 * stored login data, and then requests the categories. The response callback parses each entry's
 * title and product code into modelList and hands that list to the adapter. modelList is shared
 * between that callback and the item-click handler, so a tapped position indexes the last parsed
 * list. A response whose success flag is false shows a dialog chosen by its response code; HTTP
 * statuses other than 200 are ignored.
 */
package th.ai.ksec.report;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.adapter.KSFileReportCategoryListAdapter;
import th.ai.norlenia.ctrl.model.KSReportCategoryModel;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class CategoryList extends BaseFragment {
    private ListView listView;
    private LoginDataModel loginData;
    private ImageButton menuBack;
    private LinearLayout dataDelayNotiLayout;
    /**
     * Replaced as a whole on each successful response rather than appended to, and it is the same
     * list the adapter shows, so row positions and list indexes stay aligned.
     */
    private ArrayList<KSReportCategoryModel> modelList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.view = inflater.inflate(R.layout.ksec_screen_report_list, container, false);

        return this.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init uses getView(), which only returns the inflated layout after onCreateView has
        // returned, so init runs here and not in onCreateView.
        init();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // redirectToDocumentList pushes pages through activityCallback, so a host that does not
        // implement BaseActivityListener fails here, at attach time, with a message naming the
        // activity.
        try {
            this.activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e ){
            throw new ClassCastException(activity.toString() + " must implement BaseActivityListener");
        }
    }

    @Override
    protected void init() {
        this.listView = this.getView().findViewById(R.id.listView);
        this.dataDelayNotiLayout = this.getView().findViewById(R.id.dataDelayNoti);
        this.menuBack = this.getView().findViewById(R.id.menuBack);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight to modelList because the adapter was built from that
                // same list in the same order.
                KSReportCategoryModel currentCategory = modelList.get(i);

                redirectToDocumentList(currentCategory.getProductCode(), currentCategory.getTitle());
            }
        });

        this.menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // The API client must exist before the request below, which calls this.api.
        this.initGlobalParams();
        this.getCategoryListData();
    }

    private void initGlobalParams() {
        this.api = new Api(this.getActivity());
        this.params = getArguments();
        this.prefs = this.getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // An absent "loginData" entry falls back to an empty string, which Gson turns into null
        // rather than an exception.
        this.loginData = new Gson().fromJson(this.prefs.getString("loginData", ""), LoginDataModel.class);
    }

    private void getCategoryListData() {
        Helper.showLoadingDialog(getActivity());
        // The delay notice is made visible when the request starts; nothing in this class hides it
        // again.
        this.dataDelayNotiLayout.setVisibility(View.VISIBLE);

        this.api.getCategoryReportKS(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The loading dialog closes before any check, so every outcome, including ignored
                // non-200 statuses and parse errors, leaves the screen usable.
                Helper.closeLoadingDialog();

                if (isNormalResponseCallback(status.getCode())) {
                    try {
                        if (isSuccessCallback(json)) {
                            JSONArray categoryListData = json.getJSONArray("data");
                            modelList = setDataToArrayList(categoryListData);

                            KSFileReportCategoryListAdapter adapter = new KSFileReportCategoryListAdapter(getActivity(), R.layout.ksec_row_report_category_item, modelList);
                            listView.setAdapter(adapter);
                        } else {
                            // A failed response carries a responseCode, which picks the dialog
                            // text in showResponseDialog.
                            String responseCode = json.getString("responseCode");
                            showResponseDialog(responseCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private boolean isSuccessCallback(JSONObject jsonObject) throws JSONException {
        // getBoolean throws JSONException when "success" is missing or cannot be read as a
        // boolean, and the caller's catch absorbs it.
        return jsonObject.getBoolean("success");
    }

    private KSReportCategoryModel setValueToModel(JSONObject jsonObject) throws JSONException {
        KSReportCategoryModel model = new KSReportCategoryModel();

        // The keys are capitalized "Title" and "ProductCode"; either one missing throws and aborts
        // the parse of the whole array.
        model.setTitle(jsonObject.getString("Title"));
        model.setProductCode(jsonObject.getString("ProductCode"));

        return model;
    }

    private ArrayList<KSReportCategoryModel> setDataToArrayList(JSONArray data) throws JSONException {
        ArrayList<KSReportCategoryModel> modelList = new ArrayList<>();

        // Server order is kept, so three entries become rows 0, 1 and 2 in the same order.
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject = data.getJSONObject(i);
            KSReportCategoryModel model = setValueToModel(jsonObject);

            modelList.add(model);
        }

        return modelList;
    }

    private void redirectToDocumentList(String productCode, String categoryName) {
        DocumentList fragment = new DocumentList();
        Bundle bundle = new Bundle();
        // DocumentList reads these two argument keys, "documentName" for its title and
        // "productCode" for its list request.
        bundle.putString("documentName", categoryName);
        bundle.putString("productCode", productCode);

        fragment.setArguments(bundle);

        this.activityCallback.addPage(fragment);
    }

    private boolean isNormalResponseCallback(int code) {
        // Only exactly 200 counts; 201 or 304, for example, are treated as failures and the
        // callback does nothing.
        return (code == 200 ) ? true : false;
    }

    class DialogActionCallback implements DialogInterface {
        @Override
        public void btnClickCallback(int index) {

        }

        @Override
        public void positiveClickCallback() {

        }

        @Override
        public void negativeClickCallback() {

        }
    }

    private void showResponseDialog(String code) {
        KSResponseMessageModel responseObj = Helper.getResponseMessageModel(this.getActivity(),
                code,
                "KSEC-GETREPORTGROUP");

        // Only a non-negative type opens a dialog; a negative type shows nothing.
        if(responseObj.getType() > -1) {
            HelperKSDialog.switchDialog(responseObj.getType(), this.getActivity(), responseObj.getMessage(), new DialogActionCallback());
        }
    }
}
