/*
 * Runs the package store: it loads package groups from the server, flattens them into one list for
 * a GridView, and starts a purchase for the chosen package. process reads the stored loginData and
 * requests the package list; onItemClick then either opens a group's detail page, asks a
 * non-member to log in or sign up, or shows a payment-choice panel. The buy path opens PaymentPage
 * with request 101. linePayPurchase opens an external app whose confirm and cancel URL schemes
 * bring the user back to this activity, where init reads the intent data. onActivityResult and the
 * LinePay callback both reload the list after a completed purchase.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.PackageAdapter;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.PackageModel;

public class Store extends BaseActivity {
    private ImageButton menuBack;
    private GridView packageList;
    /**
     * Flattened rows: each group's head entry is followed by its package entries, and GridView
     * positions index straight into this list.
     */
    private List<PackageModel> packageDataList = new ArrayList<>();
    private FrameLayout purchaseLayout;
    /**
     * Parsed from prefs in process and reused later by onItemClick, buy and getLinePayParams, so
     * process must run before any of them.
     */
    private LoginDataModel loginData;
    // LinePay
    int linePaySupportedVersion = 230;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_more_store);

        init();
    }

    @Override
    public void onStop() {
    	// The Cancel_Upgrade event is sent every time the activity stops.
    	super.onStop();
    	flurry.eventSender("Cancel_Upgrade");
    }


    @Override
    protected void init() {
        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);

        menuBack = (ImageButton) findViewById(R.id.menuBack);
        packageList = (GridView) findViewById(R.id.packageList);
        // Container for the inflated payment-card view; createCardDialog shows it and onClick
        // hides it again.
        purchaseLayout = (FrameLayout) findViewById(R.id.payment_framelayout);

        menuBack.setOnClickListener(this);
        packageList.setOnItemClickListener(this);


        // A launch through the confirm or cancel URL scheme set in getLinePayParams carries its
        // data URI here.
        Uri uri = getIntent().getData();
        // check uri from linepay callback
        if (uri != null) {
            showLinePayCallbackDialog(uri);
        }

        // The package list is requested on every start, even when a callback dialog is also
        // showing.
        process();
    }

    public void showLinePayCallbackDialog(Uri uri) {
        Helper.lazyLog("callback linepay uri : " + uri.toString());
        // The transaction id is read from the launching intent itself, which is the same URI that
        // init passes in. The cancel scheme return has no transactionId and falls to the else
        // branch.
        String transactionId = getIntent().getData().getQueryParameter("transactionId");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (transactionId != null) {
            Helper.showLoadingDialog(this);
            apiParams = new HashMap<>();
            apiParams.put("transactionId", transactionId);
            api.confirmLinePayTransaction(apiParams, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    Helper.closeLoadingDialog();
                    // Only an HTTP 200 result shows the completion dialog and reloads the list.
                    // The dialog cannot be dismissed by back; its OK button calls relogin.
                    if (status.getCode() == 200) {
                        builder.setMessage(getString(R.string.purchase_complete));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                relogin();
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();

                        process();
                    }
                }
            });
        } else {
            builder.setMessage(R.string.purchase_cancel);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    @Override
    protected void process() {
        Helper.showLoadingDialog(this);
        final Gson json = new Gson();
        // Expects a JSON LoginDataModel under "loginData" in prefs; its display field decides
        // whether the email is sent.
        loginData = json.fromJson(prefs.getString("loginData",""), LoginDataModel.class);

        apiParams = new HashMap<>();
        apiParams.put("version", "pro");
        // Only accounts whose display is not "GENERAL" send the stored username as email, so the
        // server can return user-specific fields such as dateLeft.
        if (!loginData.getDisplay().equals("GENERAL")) {
            apiParams.put("email", prefs.getString("username", ""));
        }

        apiParams.put("platForm", AppConfig.platform);
        apiParams.put("appVersion", getString(AppConfig.storeVersion));

        Helper.showLoadingDialog(this);

        api.getPackageList(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        // Only a zero postCallback result rebuilds the list; the old list is
                        // replaced with a new ArrayList instead of being cleared.
                        if (postCallback(object)==0) {
                            JSONArray data = object.getJSONArray("data");
                            Helper.log(4, "sss", data.toString());
                            packageDataList = new ArrayList<PackageModel>();
                            // Example: groups A with 3 packages and B with 1 give 6 rows: head A,
                            // three children, head B, one child. Positions 0 and 4 are heads.
                            for (int i = 0 ; i < data.length() ; i++) {
                                PackageModel mHead = new PackageModel();
                                JSONArray packageA = data.getJSONObject(i).getJSONArray("package");
                                mHead.setHead(true);
                                mHead.setId(data.getJSONObject(i).getString("_id"));
                                mHead.setPackageName(data.getJSONObject(i).getString("packageName"));
                                mHead.setDescription(data.getJSONObject(i).getString("description"));
                                mHead.setShow(data.getJSONObject(i).getBoolean("showPro"));
                                mHead.setEnable(data.getJSONObject(i).getBoolean("enablePro"));
                                mHead.setPriority(data.getJSONObject(i).getInt("priority"));
                                mHead.setMessage(data.getJSONObject(i).getString("messagePro"));
                                mHead.setInfoImage(data.getJSONObject(i).getString("infoImagePro"));
                                // dateLeft is optional and is set only when the server sends it;
                                // every other key is required, and a missing one throws into the
                                // catch below.
                                if (data.getJSONObject(i).has("dateLeft"))
                                    mHead.setDateLeft(data.getJSONObject(i).getString("dateLeft"));
                                packageDataList.add(mHead);

                                for (int j = 0 ; j < packageA.length() ; j++) {
                                    PackageModel m = new PackageModel();
                                    m.setHead(false);
                                    m.setId(packageA.getJSONObject(j).getString("id"));
                                    m.setProductId(packageA.getJSONObject(j).getString("productIdPaypal"));
                                    m.setDisplayName(packageA.getJSONObject(j).getString("displayName"));
                                    m.setDuration(packageA.getJSONObject(j).getInt("duration"));
                                    m.setPrice(packageA.getJSONObject(j).getDouble("price"));
                                    m.setPriceTH(packageA.getJSONObject(j).getDouble("priceTH"));
                                    m.setLblBadge(packageA.getJSONObject(j).getString("lblBadge"));
                                    // Each child copies enablePro, messagePro and packageName from
                                    // its group, so the enabled check and disabled message in
                                    // onItemClick work the same for head and child rows.
                                    m.setEnable(data.getJSONObject(i).getBoolean("enablePro"));
                                    m.setMessage(data.getJSONObject(i).getString("messagePro"));
                                    m.setPackageName(data.getJSONObject(i).getString("packageName"));
                                    packageDataList.add(m);
                                }

                            }

                            // The adapter gets the whole flattened list, and each item's head flag
                            // tells a group header from a package.
                            PackageAdapter adapter = new PackageAdapter(Store.this, R.layout.mkt_rows_more_package, packageDataList);

                            packageList.setAdapter(adapter);
                            Helper.closeLoadingDialog();
                        }
                    } catch (JSONException e) {
                        Helper.closeLoadingDialog();
                        e.printStackTrace();
                    }
                } else {
                    // A failed request closes the loading dialog and offers a retry, which calls
                    // process again.
                    Helper.log(4, "code", "status.getCode() +" + status.getCode());
                    Helper.closeLoadingDialog();
                    retryDialog();
                }
            }
        });
    }

    @Override
    protected void retryDialog() {
        // The dialog cannot be cancelled, so the user must either retry the load or leave with
        // result 200.
        new AlertDialog.Builder(Store.this)
                .setTitle("Connection error")
                .setMessage("Please check your network connection")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        process();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(200);
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            // Each card carries the row position as its tag (set in createCardDialog), so the cast
            // unboxes the Integer back to an index into packageDataList.
            case R.id.card_view_paypal:
                int posPaypal = ((int) view.getTag());
                buy(packageDataList.get(posPaypal), "Paypal");
                // The panel is hidden right after the payment flow starts, whatever that flow's
                // outcome.
                purchaseLayout.setVisibility(View.GONE);
                break;
            case R.id.card_view_linepay:
                linePayPurchase(((int) view.getTag()));
                purchaseLayout.setVisibility(View.GONE);
                break;
            case R.id.menuBack:
                setResult(200);
                finish();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Helper.log(Log.VERBOSE, "Login Data", prefs.getString("loginData", "xxx"));
        // Head rows open the group's info image in StoreDetail, while child rows are purchasable
        // packages.
        if (packageDataList.get(position).isHead()) {
            Intent intent = new Intent(this, StoreDetail.class);
            intent.putExtra("url", packageDataList.get(position).getInfoImage());
            intent.putExtra("title", "Detail");
            startActivityForResult(intent, 100);
        } else {
            // Any display other than "MEMBER" must log in or register first. Both choices use
            // request 100, so a SignUp result of 500 comes back as 100/500 in onActivityResult.
            if (!loginData.getDisplay().equals("MEMBER")) {
                new AlertDialog.Builder(Store.this)
                        .setTitle(getString(R.string.new_to_norlenia))
                        .setItems(new String[] {getString(R.string.no_i_already_have_an_account), getString(R.string.yes_register_new_account)}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index in the items array: 0 is the "already have an
                                // account" entry and 1 is the register entry.
                                if (which == 0) {
                                    flurry.eventSender("Click_Package", "Login");
                                    Intent intent = new Intent(Store.this, LoginForm.class);
                                    startActivityForResult(intent, 100);
                                } else if (which == 1) {
                                    flurry.eventSender("Click_Package", "SignUp");
                                    Intent intent = new Intent(Store.this, SignUp.class);
                                    startActivityForResult(intent, 100);
                                }
                            }
                        })
                        .create()
                        .show();
            } else {
                flurry.eventSender("Click_Package", packageDataList.get(position).getPackageName() + " : " + packageDataList.get(position).getPrice() );
                // A disabled row shows its copied messagePro text instead of the payment choices.
                if (packageDataList.get(position).isEnable())
                    createCardDialog(position);
                else
                    disableDialog(packageDataList.get(position).getMessage());
            }
        }
    }

    private void createCardDialog(int pos) {
        LayoutInflater layoutInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new card view is inflated on each call and added to purchaseLayout, and all three
        // cards share this activity as their listener.
        View inflator=layoutInflater.inflate(R.layout.mkt_more_purchase_dialog_card, null);

        CardView linepay = (CardView) inflator.findViewById(R.id.card_view_linepay);
        CardView omise = (CardView) inflator.findViewById(R.id.card_view_omise);
        CardView paypal = (CardView) inflator.findViewById(R.id.card_view_paypal);

        linepay.setOnClickListener(this);
        omise.setOnClickListener(this);
        paypal.setOnClickListener(this);

        // The tag is the only link from a card click back to the selected row.
        linepay.setTag(pos);
        omise.setTag(pos);
        paypal.setTag(pos);

        purchaseLayout.addView(inflator);
        showPurchaseLayout();
    }

    public void showPurchaseLayout() {
        purchaseLayout.setVisibility(View.VISIBLE);
    }

    private void createPaymentDialog(final int pos) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.mkt_more_purchase_dialog_layout);
        dialog.setTitle(getString(R.string.select_payment_type));

        Button creditCard = (Button) dialog.findViewById(R.id.creditCard);
        Button paypal = (Button) dialog.findViewById(R.id.paypal);
        Button linepay = (Button) dialog.findViewById(R.id.linepay);
        Button omise = (Button) dialog.findViewById(R.id.omise);

        creditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy(packageDataList.get(pos), "creaditCard");
                dialog.dismiss();
            }
        });
        paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy(packageDataList.get(pos), "Paypal");
                dialog.dismiss();
            }
        });
        linepay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linePayPurchase(pos);
                dialog.dismiss();
            }
        });
        omise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        dialog.show();
    }

    private void disableDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 covers LoginForm, SignUp, StoreDetail, TermOfUse and external app launches.
        // 400 reloads the list, and 500 (from SignUp after registration) ends this screen with
        // 600.
        if (requestCode == 100 && resultCode == 400) {
            process();
        } else if(requestCode == 100 && resultCode == 500) {
            setResult(600);
            finish();
        } else if(requestCode == 101) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (resultCode == 200) {
                builder.setMessage(getString(R.string.purchase_complete));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        relogin();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();

                // The list reloads at once, while relogin runs only when the user taps OK.
                process();
            } else {
                builder.setMessage(R.string.purchase_cancel);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    private void linePayPurchase(int pos) {
        try {
            Helper.showLoadingDialog(this);
            // Builds the nested request from the chosen row. getLinePayParams throws JSONException
            // before any request is sent, in which case the loading dialog stays open.
            apiParams = getLinePayParams(packageDataList.get(pos));
            api.getLinePayUrl(apiParams, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    try {
                        if (status.getCode() == 200) {
                            Helper.closeLoadingDialog();
                            // The URL to open is read from data.paymentUrl.app in the response.
                            String linePayUrl = object.getJSONObject("data").getJSONObject("paymentUrl").getString("app");
                            try {
                                PackageInfo packageInfo = getPackageManager().getPackageInfo("jp.naver.line.android", 0);
                                // Example: an installed versionCode of 229 is below 230 and shows
                                // the install prompt, while 230 or higher opens the payment URL. A
                                // missing app lands in the NameNotFoundException branch with the
                                // same prompt.
                                int appVersionCode = packageInfo.versionCode;
                                if (linePaySupportedVersion <= appVersionCode) {
                                    launchUri(linePayUrl);
                                } else {
                                    confirmLineInstall(Store.this);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                confirmLineInstall(Store.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private HashMap<String, Object> getLinePayParams(PackageModel pkg) throws JSONException {
        HashMap<String, Object> params = new HashMap<>();
        // The server gets a single "params" entry holding a JSON object. The package details
        // inside it are serialized to a string rather than nested as an object.
        JSONObject subParams = new JSONObject();
        subParams.put("email", loginData.getUsername());
        subParams.put("platForm", "android");

        // These schemes bring the user back to this activity, where init passes the URI to
        // showLinePayCallbackDialog.
        subParams.put("confirmUrlScheme", "mkalinepay://linepay/confirm");
        subParams.put("cancelUrlScheme", "mkalinepay://linepay/cancel");
        subParams.put("appPackageName", getApplicationContext().getPackageName());

        JSONObject pk = new JSONObject();
        pk.put("packageId", pkg.getId());
        pk.put("packageName", pkg.getPackageName());
        pk.put("duration", pkg.getDuration());
        // This path sends priceTH, while buy sends price.
        pk.put("price", pkg.getPriceTH());
        subParams.put("package", pk.toString());

        params.put("params", subParams);
        return params;
    }

    private void confirmLineInstall(Context context) {
        // The dialog cannot be cancelled. Install opens the app's store page through a market URI,
        // and cancel just closes the dialog.
        new AlertDialog.Builder(context).setTitle("LINE Pay")
                .setMessage(getString(R.string.linepay_confirm))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.linepay_install), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchUri("market://details?id=jp.naver.line.android");
                    }
                })
                .setNegativeButton(getString(R.string.linepay_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    private void launchUri(String uri) {
        Uri lineUri = Uri.parse(uri);
        Intent lineIntent = new Intent(Intent.ACTION_VIEW, lineUri);
        // Launched with request 100, so its return lands in onActivityResult, where only result
        // codes 400 and 500 cause any action.
        startActivityForResult(lineIntent, 100);
    }

    private void buy(PackageModel pkg, String payType) {
        // The progress dialog cannot be cancelled by the user and is dismissed in every callback
        // branch.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "Please wait", true);
        apiParams = new HashMap<>();
        apiParams.put("email", loginData.getUsername());
        apiParams.put("packageName", pkg.getPackageName());
        // duration is an int and price a double; the map holds Objects, so both are boxed.
        apiParams.put("duration", pkg.getDuration());
        apiParams.put("price", pkg.getPrice());
        apiParams.put("payType", payType);

        // An empty stored username ends the screen with a toast and sends no request.
        if (!loginData.getUsername().equals("")) {
            api.getPaymentUrl(apiParams, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    try {
                        Log.i("payment return", object.toString());
                        // Success requires HTTP 200 plus a true "success" flag; a JSONException
                        // from reading the response gets the same toast as a failure.
                        if (status.getCode() == 200 && object.has("success") && object.getBoolean("success")) {
                            dialog.dismiss();
                            final Store m = Store.this;
                            Intent intent = new Intent(m, PaymentPage.class);
                            intent.putExtra("payment_url", object.getString("url"));
                            intent.putExtra("title", "Payment");
                            // Request 101 routes the result to the purchase-complete or
                            // purchase-cancel branch of onActivityResult.
                            m.startActivityForResult(intent, 101);
                        } else {
                            dialog.dismiss();
                            Toast.makeText(Store.this, getString(R.string.error_occur), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(Store.this, getString(R.string.error_occur), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.somethine_wrong), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
