/*
 * Shows a sign-up form for a demo account and sends it to the server. init binds the fields and
 * fills the name with the last demo login when the saved socialType is 0. The create button runs
 * validate, then regist with the trimmed email and password. regist posts the details through
 * BrokeRegist and, on success, stores "is_demo" = true, then opens LoginDemoActivity and finishes
 * the host activity. In the form path this happens after a confirmation dialog; with isSocial
 * true, the values in socialData are sent and passed on instead.
 */
package th.ai.scbs.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;

public class CreateDemo extends BaseFragment {


    private EditText tb_name, tb_email, tb_password, tb_password_confirm;
    private Button btnCreate, btnFacebook;
    private ImageButton menuBack;
    private static final String demoPassword = "SCBSDemo";
    /**
     * Read by regist only when isSocial is true, for username, socialType, socialID and firstname;
     * the form path just sets type to 0.
     */
    private SocialData socialData = new SocialData();

    private boolean isFetching = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.scbs_login_create_demo, container, false);



        init();
        return view;
    }

    @Override
    protected void init() {
        Log.d("BaseFragment", "init() called with: " + "Hi");
        api = new Api(getActivity());
        prefs = getActivity().getSharedPreferences(
                getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        tb_name = (EditText) view.findViewById(R.id.tb_name);
        tb_email = (EditText) view.findViewById(R.id.tb_email);
        tb_password = (EditText) view.findViewById(R.id.tb_password);
        tb_password_confirm = (EditText) view.findViewById(R.id.tb_password_confirm);
        btnCreate = (Button) view.findViewById(R.id.btn_create);
        btnFacebook = (Button) view.findViewById(R.id.btn_connect_facebook);
        menuBack = (ImageButton) view.findViewById(R.id.menuBack);

        // The name is filled only when socialType is 0 or was never stored, since 0 is the
        // default.
        if(prefs.getInt("socialType",0) == 0){
            tb_name.setText(prefs.getString("last_login_demo", ""));
        }

        btnCreate.setOnClickListener(this);
        menuBack.setOnClickListener(this);


        initIconColor();
    }

    private void initIconColor() {

        // Each of the four drawables goes to Helper.getColorDrawable with white; the returned
        // values are not kept.
        Helper.getColorDrawable(getResources().getDrawable(
                R.drawable.scbs_login_freetrial_w),  getResources().getColor(android.R.color.white));

        Helper.getColorDrawable(getResources().getDrawable(
                R.drawable.scbs_login_createnew_w),  getResources().getColor(android.R.color.white));

        Helper.getColorDrawable(getResources().getDrawable(
                R.drawable.scbs_login_forgotpass_w),  getResources().getColor(android.R.color.white));

        Helper.getColorDrawable(getResources().getDrawable(
                R.drawable.ic_action_back),  getResources().getColor(android.R.color.white));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btn_create:
            {
                if(validate())
                {
                    // The form path sends socialType 0 and calls regist with isSocial false, so
                    // socialData's id and name are not read.
                    socialData.type = 0;
                    regist(tb_email.getText().toString().trim(), tb_password.getText().toString().trim(), false);
                }

                break;
            }

            case R.id.menuBack:
            {
                // Back finishes the whole host activity instead of popping this fragment.
                getActivity().finish();
                break;
            }
        }
    }

    /**
     * Fields are checked in order and the method stops at the first problem, showing a single
     * dialog. The two password fields are each checked for being non-blank, then against each other.
     */
    private boolean validate()
    {

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        // Each field is trimmed first, so a value of only spaces counts as empty.
        if(tb_name.getText().toString().trim().equals(""))
        {
            b.setMessage("Please input name");
            b.setPositiveButton("OK", null);
            b.create().show();
            return false;
        }

        if(tb_email.getText().toString().trim().equals(""))
        {
            b.setMessage("Please input username");
            b.setPositiveButton("OK", null);
            b.create().show();
            return false;
        }

        if(tb_password.getText().toString().trim().equals(""))
        {
            b.setMessage("Please input password");
            b.setPositiveButton("OK", null);
            b.create().show();
            return false;
        }

        if(tb_password_confirm.getText().toString().trim().equals(""))
        {
            b.setMessage("Please input password confirm");
            b.setPositiveButton("OK", null);
            b.create().show();
            return false;
        }

        // Both passwords are compared after trimming, so "abc " and "abc" match.
        if(!tb_password.getText().toString().trim().equals(tb_password_confirm.getText().toString().trim()))
        {
            b.setMessage("Password are not match");
            b.setPositiveButton("OK", null);
            b.create().show();
            return false;
        }

        // The email format is checked last, so an empty email still gets the "Please input
        // username" message first.
        if(!emailValidate(tb_email.getText().toString().trim()))
        {
            b.setMessage("Invalid email format");
            b.setPositiveButton("OK", null);
            b.create().show();
            return false;
        }

        return true;
    }


    public boolean emailValidate(final String Email)
    {

        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher m = pattern.matcher(Email);
        return m.matches();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Every request sends password, email and an empty mobile. username and firstname come from
     * the form or from socialData, depending on isSocial.
     */
    private void regist(final String email, final String password , final boolean isSocial){
        Log.d("REGIST", "CALL " + email);
        apiParams = new HashMap<>();
        apiParams.put("password",password);
        apiParams.put("mobile", "");
        apiParams.put("email", email);

        if(isSocial){
            apiParams.put("username", socialData.id);
            apiParams.put("socialType", socialData.type);
            // socialID becomes an empty string when socialData.id is null.
            apiParams.put("socialID", socialData.id == null ? "" : socialData.id);
            apiParams.put("firstname", ""+socialData.name);
        }else{
            // username is read again from the email field, trimmed, so it matches the email
            // argument passed in from onClick.
            apiParams.put("username", tb_email.getText().toString().trim());
            apiParams.put("firstname", ""+tb_name.getText().toString().trim() );
        }

        Helper.showLoadingDialog(getActivity());
        api.BrokeRegist(apiParams, new AjaxCallback<JSONObject>()
        {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status)
            {

                // The dialog closes before the status is checked, so any reply removes it. A
                // non-200 status shows nothing else.
                Helper.closeLoadingDialog();
                if (status.getCode() == 200)
                {
                    try {
                        Log.d("Data#####", object.toString());
                        if(object.getBoolean("success")){


                            // commit writes the flag at once, before the host activity is
                            // switched.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("is_demo", true);
                            editor.commit();

                            if(isSocial){
                                Intent i = new Intent(getActivity(), LoginDemoActivity.class);
                                i.putExtra("username", socialData.id);
                                i.putExtra("password", password);
                                i.putExtra("socialType", socialData.type);
                                i.putExtra("socialID", socialData.id);

                                // Request code 100 is used for every start of LoginDemoActivity in
                                // this class, and the host activity finishes straight after.
                                getActivity().startActivityForResult(i, 100);
                                getActivity().finish();
                            }else{
                                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                                // The dialog cannot be cancelled, so only OK leads on, and it
                                // opens LoginDemoActivity without extras.
                                b.setCancelable(false);
                                b.setMessage("Please check email to active your account")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                Intent i = new Intent(getActivity(), LoginDemoActivity.class);
                                                getActivity().startActivityForResult(i, 100);
                                                getActivity().finish();
                                            }
                                        })
                                        .create().show();
                            }




                        }else{

                            // For a social sign-up, a reply without success takes the same steps
                            // as a successful one: it sets the demo flag and moves on to
                            // LoginDemoActivity with the same extras.
                            if(isSocial){

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("is_demo", true);
                                editor.commit();
                                Intent i = new Intent(getActivity(), LoginDemoActivity.class);

                                i.putExtra("username", socialData.id);
                                i.putExtra("password", password);
                                i.putExtra("socialType", socialData.type);
                                i.putExtra("socialID", socialData.id);

                                getActivity().startActivityForResult(i, 100);
                                getActivity().finish();

                            }else{
                                // In the form path the server's "message" is shown. If that key is
                                // missing, the JSONException goes to the toast below.
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(object.getString("message"))
                                        .setPositiveButton("OK", null)
                                        .create().show();
                            }


                        }
                    } catch (JSONException e) {
                        // Any JSON error in the reply is shown as a short toast with the
                        // exception's message.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }




    /**
     * Holds the social account values that regist sends and passes on when isSocial is true.
     */
    private class SocialData{
        int type;
        String id;
        String name;
        String email;
    }
}
