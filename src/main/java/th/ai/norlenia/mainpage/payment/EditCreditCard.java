/*
 * Lets the user edit a saved card's holder name and expiry date, then sends the change to the
 * server. The card arrives as JSON in the intent extras and the login as JSON in shared
 * preferences. Both are parsed in init, and initDefaultValue fills the form from the card. The
 * edit button sends the login email, card id, name and split expiry through Api.editCreditCard. A
 * success reply closes the screen with EDIT_CREDITCARD_SUCCESS, and a server error is shown in a
 * dialog. The expiry watcher and changeFlag together keep the field in MM/YY form while the user
 * types.
 */
package th.ai.norlenia.mainpage.payment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.model.CreditCardModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class EditCreditCard extends BaseActivity
{
    /**
     * Result code handed to setResult only when the server reports success, so the caller can tell
     * a finished edit from a plain close.
     */
    public static final int EDIT_CREDITCARD_SUCCESS = 201;
    TextView cardNumber;
    EditText expireDate,firstName, lastName;
    /**
     * Shared between calls of the expiry watcher; it stops the nested call caused by the watcher's
     * own setText from reformatting again.
     */
    boolean changeFlag = false;
    CreditCardModel model;
    LoginDataModel login;
    Button edit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_omise_edit_card);
        init();
    }

    @Override
    protected void init()
    {
        api = new Api(this);
        socket  = new Socket(handler,this);
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        // The username from the stored login is sent as the "email" of the edit request.
        login = new Gson().fromJson(prefs.getString("loginData",""),LoginDataModel.class);
        model = new Gson().fromJson(params.getString("creditCardModel"),CreditCardModel.class);
        cardNumber = findViewById(R.id.cardNumber);
        expireDate = findViewById(R.id.expireDate);
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        edit = findViewById(R.id.edit);
        edit.setOnClickListener(this);
        // The watcher is attached before the form is filled, so the prefilled text passes through
        // it too; "12/27" has five characters and does not end in a slash, so it is left
        // unchanged.
        expireDate.addTextChangedListener(new checkDateInput());
        initDefaultValue();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.edit:
                editCreditCard();
                break;
        }
    }

    private void initDefaultValue()
    {
        // The first space-separated word is the first name and the rest the last name: "A B C" fills "A" and "B C".
        String[] nameArr = model.getName().split(" ", 2);
        cardNumber.setText(model.getBrand() + " " + model.getLast_digits());
        // The year keeps only its third and fourth characters, so month "12" and year "2027" are
        // shown as "12/27".
        expireDate.setText(model.getExpiration_month() + "/" + model.getExpiration_year().substring(2,4));
        firstName.setText(nameArr[0]);
        lastName.setText(nameArr.length > 1 ? nameArr[1] : "");
    }

    private void editCreditCard()
    {
        // split drops a trailing empty piece, so "12/" yields one part and is also refused.
        if(expireDate.getText().toString().split("/").length < 2)
        {
            expireDate.requestFocus();
            return;
        }
        apiParams = new HashMap<>();
        apiParams.put("email",login.getUsername());
        apiParams.put("cardId",model.getId());
        // An empty last name still adds the space, so "A" alone is sent as "A ".
        apiParams.put("name",firstName.getText() + " " + lastName.getText());
        apiParams.put("expirationMonth",getExpirationMonth());
        // A field of "12/27" sends month "12" and year "2027". Text without a month and year after
        // a slash is refused above, before any request is made.
        apiParams.put("expirationYear",getExpirationYear());
        api.editCreditCard(apiParams, new AjaxCallback<JSONObject>()
        {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status)
            {
                // Only HTTP 200 is handled; any other status leaves the screen open with no
                // message.
                if(status.getCode() == 200)
                {
                    try
                    {
                        if(json.getBoolean("success"))
                        {
                            setResult(EDIT_CREDITCARD_SUCCESS);
                            finish();
                        }
                        else
                        {
                            String msg = json.getJSONObject("error").getString("message");
                            disableDialog(msg);
                        }
                    }
                    catch (JSONException e)
                    {
                        // A reply missing "success" or the error message is only logged, and the
                        // screen stays open.
                        e.printStackTrace();
                    }
                }
            }
        });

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

    /**
     * Drops the last character; it is only reached with text just typed into, so the string is
     * never empty.
     */
    private String delSlash(String s)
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

    /**
     * Needs at least three characters and is only called at length three: "123" becomes "12/3",
     * while "12/" is returned unchanged.
     */
    private String autoInsertSlash(String s)
    {
        if(s.indexOf("/") == -1)
            return s.substring(0,2) + "/" + s.charAt(2);
        else
            return s;
    }

    private void disableDialog(String msg)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(msg);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton("OK",null);
        builder.create().show();
    }



    // Formats the expiry field as MM/YY: inserts the slash after the month, drops a typed one elsewhere
    class checkDateInput implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Fires when three characters are present after typing. setText runs this watcher
            // again, and the flag keeps that nested call from coming back here when the result is
            // still three characters long.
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

            // setText reports the whole old text as replaced, so before is above zero and the flag
            // is cleared once the nested call ends; a deletion clears it too.
            if(before > 0)
                changeFlag = false;
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }
}
