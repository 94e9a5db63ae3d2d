/*
 * Shows one purchasable package and buys it with a credit card. The package arrives as JSON in the
 * intent extras and the login as JSON in shared preferences. The "isEmptyCreditCard" extra selects
 * the screen. When it is set, the card registration form is shown, with watchers that format the
 * expiry and number as they are typed. Otherwise the saved card is shown as a single row. Tapping
 * purchase with a saved card uses that card's id as the token and posts the package, price and
 * token under one "param" JSON object. The reply callback ends the screen with a result code or
 * shows a failure dialog.
 */
package th.ai.norlenia.mainpage.payment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.model.CreditCardModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.PackageModel;

public class PackageDetail extends BaseActivity
{
    /**
     * Result codes for the caller: success is set only by the purchase callback, failure by the
     * system back press.
     */
    public static int PURCHASE_SUCCESS = 301;
    public static int PURCHASE_FAIL = 302;
    /**
     * Token sent as "cardToken"; the purchase click sets it to the saved card's id before the
     * request is built.
     */
    String creditCardToken;
    LinearLayout creditWrapper,registerWrapper,creditContainer;
    EditText expireDate,cvc, cardNumber,holderName,nicknameCard;
    /**
     * Shared across expiry watcher calls, the same way as the guard in the edit screen.
     */
    boolean changeFlag = false;
    /**
     * Set once a space has been appended after a full group of four digits, and cleared when the
     * digit count is no longer a multiple of four.
     */
    boolean cardNumberFlag = false;
    PackageModel package_model;
    CreditCardModel credit_model;
    LoginDataModel login;
    Button purchase;
    ImageButton back;
    TextView packageName,packagePrice, packageDetail;
    String omiseKey = "OMISE_PUBLIC_KEY";
    /**
     * Groups thousands and shows no decimals, so a price of 1500 is shown as "1,500".
     */
    DecimalFormat df = new DecimalFormat("#,##0");
    CheckBox isRemember;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_omise_package_detail);
        init();
    }

    @Override
    protected void init()
    {
        api = new Api(this);
        socket  = new Socket(handler,this);
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        package_model = new Gson().fromJson(params.getString("packageInfo"),PackageModel.class);
        login = new Gson().fromJson(prefs.getString("loginData",""),LoginDataModel.class);
        purchase = findViewById(R.id.btnPurchase);
        back = findViewById(R.id.backBtn);
        creditWrapper = findViewById(R.id.creditcard_wrapper);
        creditContainer = findViewById(R.id.creditcard_container);
        registerWrapper = findViewById(R.id.register_wrapper);
        packageName = findViewById(R.id.packageName);
        packagePrice = findViewById(R.id.packagePrice);
        packageDetail = findViewById(R.id.packageDescription);
        purchase.setOnClickListener(this);
        back.setOnClickListener(this);
        // The form's views are looked up on both paths, so isRemember is never null when the
        // purchase parameters read it.
        initRegisterLayout();
        initPackageLayout();

        // The flag defaults to false when missing, so a caller that omits it must pass
        // "creditCardInfo" or initCreditCardLayout fails.
        if(params.getBoolean("isEmptyCreditCard",false))
        {
            registerWrapper.setVisibility(View.VISIBLE);
            creditWrapper.setVisibility(View.GONE);
        }
        else
        {
            credit_model = new Gson().fromJson(params.getString("creditCardInfo"),CreditCardModel.class);
            initCreditCardLayout();
        }

    }

    private void initRegisterLayout()
    {
        cardNumber = findViewById(R.id.creditCardNumber);
        expireDate = findViewById(R.id.expireDate);
        cvc = findViewById(R.id.cvc);
        holderName = findViewById(R.id.holder_name);
        nicknameCard = findViewById(R.id.cardName);
        isRemember = findViewById(R.id.isRemember);
        expireDate.addTextChangedListener(new checkDateInput());
        cardNumber.addTextChangedListener(new checkCardNumberInput());
    }

    private void initPackageLayout()
    {
        String showDetail = package_model.getPackageName() + " " + package_model.getDisplayName();
        String showPrice = getString(R.string.baht_symbol) + " " + df.format(package_model.getPriceTH());
        packageDetail.setText(showDetail);
        packagePrice.setText(showPrice);
    }

    private void initCreditCardLayout()
    {
        // The row is inflated without a parent and then added to creditContainer, so it is the
        // only card shown.
        View view = getLayoutInflater().inflate(R.layout.mkt_row_omise_credit_card2,null);
        Holder2 holder = new Holder2();
        holder.cardDigit = view.findViewById(R.id.creditCardNumber);
        holder.cardName = view.findViewById(R.id.creditCardName);
        holder.cardImg = view.findViewById(R.id.creditCardImage);
        holder.cardSetting = view.findViewById(R.id.show_more_option);
        holder.cardName.setText(credit_model.getName());
        holder.cardDigit.setText("xxxx xxxx xxxx " +  credit_model.getLast_digits());
        // The row's settings button is hidden because this screen only displays the card.
        holder.cardSetting.setVisibility(View.GONE);
        // Any brand whose lower-cased name does not contain "visa" gets the Mastercard icon, so
        // "Visa" shows the Visa icon and "JCB" the Mastercard one.
        if(credit_model.getBrand().toLowerCase().indexOf("visa") == -1)
            holder.cardImg.setImageDrawable(getResources().getDrawable(R.drawable.mkt_ic_credit_master));
        else
            holder.cardImg.setImageDrawable(getResources().getDrawable(R.drawable.mkt_ic_credit_visa));
        creditContainer.addView(view);
    }

    private  String delSlash(String s)
    {
        return s.substring(0,s.length()-1);
    }

    private boolean isSlashInput(String s)
    {
        char compareStr = s.charAt(s.length()-1);
        if(compareStr == '/')
            return  true;
        else
            return  false;
    }

    private String autoInsertSlash(String s)
    {
        if(s.indexOf("/") == -1)
            return s.substring(0,2) + "/" + s.charAt(2);
        else
            return s;
    }

    private void purchaseItem()
    {
        // The loading dialog stays up until purchaseItemCallback closes it, whatever the reply.
        Helper.showLoadingDialog(this);
        apiParams = preparePurchaseParam();
        api.purchaseItem(apiParams,new purchaseItemCallback());
    }

    /**
     * The request carries a single key "param" holding a JSONObject. If a put fails, the exception
     * is only logged and the map may be returned without "param".
     */
    private HashMap<String, Object> preparePurchaseParam()
    {
        HashMap<String, Object> param = new HashMap<>();
        Helper.log(Log.INFO,"##################",new Gson().toJson(package_model));
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("email",login.getUsername());
            obj.put("platForm","android");
            obj.put("packageId",package_model.getId());
            obj.put("priceTH",package_model.getPriceTH());
            obj.put("cardToken",creditCardToken);
            // Whether the card is remembered comes from the checkbox, even on the saved-card path
            // where the form is hidden.
            obj.put("saveCreditCard",isRemember.isChecked());
            param.put("param",obj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return param;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case  R.id.backBtn:
                finish();
                break;
            case R.id.btnPurchase:
                // A purchase starts only when a saved card was passed in; on the registration path
                // this click sends nothing.
                if(!params.getBoolean("isEmptyCreditCard",false))
                {
                    creditCardToken = credit_model.getId();
                    purchaseItem();
                }
                break;
        }
    }

    private String getExpirationMonth()
    {
        String[] ary = expireDate.getText().toString().split("/");
        return ary[0];
    }

    private String getExpirationYear()
    {
        String[] ary = expireDate.getText().toString().split("/");
        return "20" + ary[1];
    }

    private void disableDialog(String msg)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK",null);
        builder.create().show();
    }

    @Override
    public void onBackPressed()
    {
        // Set before the default back handling finishes the activity, so the caller gets
        // PURCHASE_FAIL rather than no code.
        setResult(PURCHASE_FAIL);
        super.onBackPressed();
    }


    // Formats the expiry field as MM/YY: inserts the slash after the month, drops a typed one elsewhere
    class checkDateInput implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // "123" becomes "12/3" as in autoInsertSlash. The nested call from setText cannot come
            // back here while the flag is set, and a slash typed at any other length is removed by
            // the branch below.
            if(count > 0 && s.length() == 3 && !changeFlag)
            {
                changeFlag = true;
                expireDate.setText(autoInsertSlash(s.toString()));
                expireDate.setSelection(expireDate.getText().length());
            }
            else if(count > 0 && s.length() != 3 && isSlashInput(s.toString()))
            {
                expireDate.setText(delSlash(s.toString()));
                expireDate.setSelection(expireDate.getText().length());
            }

            // setText reports the old text as replaced, so before is above zero and the flag is
            // cleared after the nested call; deleting clears it as well.
            if(before > 0)
                changeFlag = false;
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    // Appends a space after every group of four digits in the card number
    class checkCardNumberInput implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Spaces are not counted, so "1234 5678" counts as eight digits.
            int length = s.toString().replace(" ","").length();
            // Typing the fourth digit turns "1234" into "1234 ". The nested call from setText
            // still counts four digits, but the set flag keeps it from appending a second space.
            if(count > 0 && length % 4 == 0 && !cardNumberFlag)
            {
                cardNumberFlag = true;
                cardNumber.setText(s+" ");
                cardNumber.setSelection(cardNumber.length());
            }
            else if(count > 0 && length % 4 != 0)
            {
                // The fifth digit makes the count five, so a space can be added again at eight.
                cardNumberFlag = false;

            }
        }

        @Override
        public void afterTextChanged(Editable s)  {}
    }

    class purchaseItemCallback extends AjaxCallback<JSONObject>
    {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status)
        {
            // Closed first so the dialog never outlives the request, even on a non-200 status.
            Helper.closeLoadingDialog();
            Helper.log(Log.INFO,"######################",String.valueOf(json));
            // Any status other than 200 only closes the loading dialog and leaves the screen open
            // with no message.
            if(status.getCode() == 200)
            {
                try
                {
                    if(json.getBoolean("success"))
                    {
                        setResult(PURCHASE_SUCCESS);
                        finish();
                    }
                    else
                    {
                        // The server's own error text is not shown here; the user always gets this
                        // fixed message.
                        disableDialog("Purchase fail. Please try again.");
                    }


                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the views of the inflated saved-card row while initCreditCardLayout fills them.
     */
    class Holder2
    {
        TextView cardDigit,cardName;
        ImageView cardImg;
        ImageButton cardSetting;
    }
}
