/*
 * Opens the privacy policy page in WebViewActivity when the privacy policy view inside a root view
 * is tapped. A caller builds the listener from a root view and context, then calls
 * initPrivacyPolicywrapper so that onClick receives the tap.
 */
package th.ai.ksec.login2phrase;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.mainpage.share.WebViewActivity;

public class LoginBaseListener implements View.OnClickListener {
    private View view;
    private Context context;

    /**
     * Uses the activity's content root, so the activity must have set its layout before this
     * listener is built.
     */
    public LoginBaseListener(BaseActivity activity) {
        context = activity;
        view = activity.findViewById(android.R.id.content);
    }

    public LoginBaseListener(View view, Context context) {
        this.context= context;
        this.view= view;
    }

    public void initPrivacyPolicywrapper(){
        // Until this is called the listener is attached to nothing, and onClick never runs.
        view.findViewById(R.id.privacyPolicywrapper).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.privacyPolicywrapper:
                openPrivacyActivity();
                break;
        }
    }

    public void openPrivacyActivity(){
        // The URL and TITLE extras are read by WebViewActivity.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL", "https://www.broker-site.example/en/policy/app_privacy");
        intent.putExtra("TITLE", "Privacy Policy");
        context.startActivity(intent);
    }
}
