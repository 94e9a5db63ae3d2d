/*
 * Shows the demo-account sign-in screen as a fragment hosted by LoginDemoActivity. When inflated,
 * it reads the shared config preferences, binds the form widgets and pre-fills the last demo
 * username. Sign-in passes the trimmed credentials to the host activity's login method. The other
 * buttons open account creation, password recovery, or MainLogin for a real account. A static flag
 * stops repeated sign-in taps from starting more than one login until the fragment resumes again.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;

public class LoginDemo extends BaseFragment {
    // Debug name
    private static final String TAG = "LoginDemo";
    /**
     * Guard against double sign-in, shared by all instances because it is static; set on the first
     * accepted tap and cleared only in onResume, so a second tap before the fragment resumes is
     * ignored.
     */
    private static boolean isCall = false;
    private static final String demoPassword = "SCBSDemo";
    private EditText tb_username, tb_password;
    private Button btnSignIn, btnFacebook, btnLoginNow;
    private LinearLayout btnCreateNew, btnForgotPass;
    private View view;
    private SocialData socialData = new SocialData();
    private boolean isFetching = false;

    private class SocialData {
        String id, name, email;
        int type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because init looks up every widget through it, so init must run only
        // after this inflate.
        view = inflater.inflate(R.layout.scbs_login_demo, container, false);
        init();
        return view;
    }

    @Override
    protected void init() {
        // Opens the same preferences file that LoginDemoActivity and MainLogin use, so the keys
        // written here (is_demo) and read here (socialType, last_login_demo) are shared with those
        // screens.
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        api = new Api(getActivity());
        tb_username = (EditText) view.findViewById(R.id.tb_username);
        tb_password = (EditText) view.findViewById(R.id.tb_password);
        btnSignIn = (Button) view.findViewById(R.id.btn_signin);
        btnFacebook = (Button) view.findViewById(R.id.btn_connect_facebook);
        btnLoginNow = (Button) view.findViewById(R.id.btn_login_now);
        btnForgotPass = (LinearLayout) view.findViewById(R.id.btn_forgot);
        btnCreateNew = (LinearLayout) view.findViewById(R.id.btn_createnew);
        // The fragment itself is the listener for all four clickable views, and onClick tells them
        // apart by view id.
        btnSignIn.setOnClickListener(this);
        btnLoginNow.setOnClickListener(this);
        btnCreateNew.setOnClickListener(this);
        btnForgotPass.setOnClickListener(this);
        //check login pref
        if(prefs.getInt("socialType", 0) == 0){
            tb_username.setText(prefs.getString("last_login_demo", ""));
        }

        initIconColor();
    }

    private void initIconColor() {
        //change icon background
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back), getResources().getColor(R.color.topbartext02));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.scbs_login_createnew_w), getResources().getColor(R.color.scbs_loginbgcolor));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.scbs_login_forgotpass_w), getResources().getColor(R.color.scbs_loginbgcolor));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin:
                // validate shows its own alert on failure, so nothing more is needed here when it
                // returns false.
                if (validate()) {
                    // Example: two quick taps on sign-in both pass validate, but only the first
                    // finds isCall false, so login runs once.
                    if(!isCall) {
                        isCall = true;
                        // Both values are trimmed, so surrounding spaces never reach the stored
                        // credentials. The host cast below needs the fragment to be attached to
                        // LoginDemoActivity, otherwise it throws ClassCastException.
                        Bundle params = new Bundle();
                        params.putString("username", tb_username.getText().toString().trim());
                        params.putString("password", tb_password.getText().toString().trim());
                        ((LoginDemoActivity) getActivity()).login(params);
                    }
                }
                break;
            case R.id.btn_createnew:
                startActivityForResult(new Intent(getActivity(), CreateDemoActivity.class), 100);
                break;
            case R.id.btn_forgot:
                Intent forgotPW = new Intent(getActivity(), ForgotPasswordDemo.class);
                // Marks the recovery screen as opened from the demo flow, unlike MainLogin, which
                // starts ForgotPassword without this extra.
                forgotPW.putExtra("isBroke", true);
                startActivityForResult(forgotPW, 100);
                break;
            case R.id.btn_login_now:
                Intent i = new Intent(getActivity(),MainLogin.class);
                i.putExtra("FromDemo", true);
                // is_demo is cleared and written synchronously with commit before MainLogin
                // starts, because MainLogin's preConfig sends the user back to LoginDemoActivity
                // while the flag is true.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_demo",false);
                editor.commit();
                startActivityForResult(i,100);
                // Finishing the host removes the demo screen from the back stack, so Back from
                // MainLogin does not return here.
                getActivity().finish();

                break;
        }
    }

    /**
     * Checks username first, then password, and shows one alert for the first empty field only.
     * Whitespace-only input counts as empty because of trim, for example "  " fails.
     */
    private boolean validate() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        if (tb_username.getText().toString().trim().equals("")) {
            alert.setMessage("Please input username");
            alert.setPositiveButton("OK", null);
            alert.create().show();
            return false;
        }else if (tb_password.getText().toString().trim().equals("")) {
            alert.setMessage("Please input password");
            alert.setPositiveButton("OK", null);
            alert.create().show();
            return false;
        } else {
            return true;
        }
    }

    public void onResume() {
        super.onResume();
        // Clearing the static guard here re-enables sign-in each time the fragment comes back into
        // view, for example after returning from the splash screen.
        isCall = false;
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    private void regist(String id_or_email, final String password, final boolean isSocial) {
        Log.d("REGIST", "CALL "+ id_or_email);
        apiParams = new HashMap<String, Object>();
        apiParams.put("password", password);
        apiParams.put("mobile", "");
        apiParams.put("email", id_or_email);
        if(isSocial) {
            apiParams.put("username", socialData.id);
            apiParams.put("firstname",""+socialData.name);
            apiParams.put("socialType",socialData.type);
            apiParams.put("socialID", socialData.id != null ? socialData.id: "");
        }else{
            apiParams.put("username", id_or_email);
            apiParams.put("firstname", id_or_email);
        }

        Helper.showLoadingDialog(getActivity());
        api.BrokeRegist(apiParams, new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status){
                Helper.closeLoadingDialog();
                if(status.getCode() == 200){
                    try{
                        Log.d("Data#####", object.toString());
                        if(object.getBoolean("success") == true) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("is_demo",true);
                            editor.commit();

                            if(isSocial){
                                Intent intent =new Intent(getActivity(), LoginDemoActivity.class);
                                intent.putExtra("username",socialData.id);
                                intent.putExtra("password",password);
                                intent.putExtra("socialType",socialData.type);
                                intent.putExtra("socialID",socialData.id);
                                getActivity().startActivityForResult(intent, 100);
                                getActivity().finish();
                            }else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                alert.setCancelable(false);
                                alert.setMessage("Please check email for active yor account")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent =new Intent(getActivity(), LoginDemoActivity.class);
                                                getActivity().startActivityForResult(intent, 100);
                                                getActivity().finish();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        }else{
                            if(isSocial)
                            {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("is_demo",true);
                                editor.commit();
                                Intent intent =new Intent(getActivity(), LoginDemoActivity.class);
                                intent.putExtra("username",socialData.id);
                                intent.putExtra("password",password);
                                intent.putExtra("socialType",socialData.type);
                                intent.putExtra("socialID",socialData.id);
                                getActivity().startActivityForResult(intent, 100);
                                getActivity().finish();
                            }
                            else
                            {
                                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                alert.setMessage(object.getString("message"))
                                        .setPositiveButton("OK", null)
                                        .create()
                                        .show();
                            }
                        }
                    }catch (JSONException e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
