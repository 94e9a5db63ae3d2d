/*
 * Shows a web event page for the email passed in the intent extras, replacing the parent
 * OpenAccount setup. init builds the Api, reads the stored loginData JSON into a LoginDataModel,
 * binds the views and loads the page with the email URL-encoded; both buttons just close the
 * screen.
 */
package th.ai.ksec.login2phrase;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import th.ai.ksec.login.OpenAccount;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class OpenAccountChild extends OpenAccount {

    @Override
    protected void init() {
        api = new Api(this);
        params = getIntent().getExtras();
        login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);

        webView = (WebView) findViewById(R.id.webView);
        okBtn = (Button) findViewById(R.id.okBtn);
        menuBack = (ImageButton) findViewById(R.id.menuBack);

        // A missing email extra becomes an empty string, so the URL then ends with "email=".
        String email = params.getString("email", "");

        okBtn.setOnClickListener(this);
        menuBack.setOnClickListener(this);

        initWebViewSetting();

        webView.loadUrl(Api.BASE_URL_CTRL + "/BrokerLogin/EventPage/KS/CountDown/default.aspx?AutoSend=true&email=" + Uri.encode(email));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.okBtn:
                finish();
                break;
            case R.id.menuBack:
                finish();
                break;
        }
    }


}
