/*
 * Hosts the demo login flow and decides on start-up whether to sign in at once, jump to the splash
 * screen with saved credentials, or show the LoginDemo form. login stores the given credentials in
 * the shared config preferences with is_demo set, then starts SplashScreenActivity with request
 * code 102. The result handler and Back handling finish the activity, and Back also clears the
 * demo flag.
 */
package th.ai.scbs.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norlenia.kschat.R;

import th.ai.norlenia.SplashScreenActivity;
import th.ai.norlenia.ctrl.BaseActivity;

public class LoginDemoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getExtras();
        prefs = this.getSharedPreferences( getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        // Extras carrying a username sign in directly, without showing the form.
        if(params != null && params.getString("username") != null){
            login(params);
        }else if(!prefs.getString("username", "").equals("") && !prefs.getString("password", "").equals("")){
            startActivityForResult(new Intent(this, SplashScreenActivity.class), 100);
            finish();
        }else{
            if(savedInstanceState == null){
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LoginDemo()).commit();
            }else{
                // After recreation the fragment manager has already restored the LoginDemo
                // instance, so it is looked up and reused instead of creating a new one.
                LoginDemo loginDemo = (LoginDemo)getSupportFragmentManager().findFragmentById(android.R.id.content);
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, loginDemo).commit();
            }
        }
        if(savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LoginDemo()).commit();
        }else{
            LoginDemo loginDemo = (LoginDemo)getSupportFragmentManager().findFragmentById(android.R.id.content);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, loginDemo).commit();
        }
    }

    public void login(Bundle bundle){
        SharedPreferences.Editor editor = prefs.edit();
        Log.e("Bundle", bundle.getString("username"));
        editor.putString("username", bundle.getString("username"));
        editor.putString("last_login_demo", bundle.getString("username"));
        editor.putString("password", bundle.getString("password"));
        // getInt returns 0 when the bundle has no socialType, which is what LoginDemo's pre-fill
        // check expects for plain logins.
        editor.putInt("socialType",bundle.getInt("socialType"));
        editor.putString("socialID",bundle.getString("socialID"));
        // Setting is_demo marks the stored credentials as demo ones. MainLogin's preConfig still
        // checks for saved credentials before it checks this flag.
        editor.putBoolean("is_demo",true);
        editor.commit();
        // Request code 102 is what onActivityResult matches to show the wrong-user message.
        startActivityForResult(new Intent(this, SplashScreenActivity.class), 102);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 500 ends this activity whatever the request was, and it is checked before
        // the 102 case.
        if(resultCode == 500) finish();
        else if(requestCode == 102 && resultCode == 4){
            Toast.makeText(this, getString(com.ai.market_anyware.ksec.R.string.wrong_user), 0).show();
        }
    }

    @Override
    public void onBackPressed(){
        // Clearing is_demo before leaving keeps MainLogin's preConfig from routing straight back
        // into the demo flow.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_demo", false);
        editor.commit();
        this.finish();
    }
}
