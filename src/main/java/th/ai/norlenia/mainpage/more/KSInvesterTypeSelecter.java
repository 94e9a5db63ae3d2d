/*
 * Shows investor types from the investers_type string array as tappable rows. Tapping a row
 * highlights it, picks the questionnaire answer at the row's tag, and reveals the submit button.
 * Submit sends that answer through ksecSetQuestionare. When postCallback returns 0, the returned
 * InvesterTypeID is written into the cached loginData JSON in prefs, and a dialog that cannot be
 * cancelled closes the screen.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class KSInvesterTypeSelecter extends BaseActivity {

    /**
     * Five row views; process fills only as many as investers_type has entries, so that array can
     * hold at most five.
     */
    private List<TextView> textSelect = new ArrayList<>();
    private ImageButton menuBack;
    private RelativeLayout submit;

    // questionnaire answer sent for each selectable item, indexed by the item's tag
    private String[] questionaireAnswerArr = new String[]{"[\"1,0,0\"]", "[\"0,1,0\"]", "[\"0,0,1\"]"};
    /**
     * Set by onListClick and sent by setQuestionare.
     */
    private String questionaireAns = "";
    private LoginDataModel loginData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_more_investerselecter);
        this.init();
    }

    @Override
    protected void init() {
        this.api = new Api(this);
        prefs = getSharedPreferences(getString(R.string.config_key), MODE_PRIVATE);

        // Kept so the update after a successful submit can be saved back under the same
        // "loginData" key.
        loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);

        submit = (RelativeLayout) findViewById(R.id.submit);
        textSelect.add((TextView) findViewById(R.id.textSelect01));
        textSelect.add((TextView) findViewById(R.id.textSelect02));
        textSelect.add((TextView) findViewById(R.id.textSelect03));
        textSelect.add((TextView) findViewById(R.id.textSelect04));
        textSelect.add((TextView) findViewById(R.id.textSelect05));

        menuBack = (ImageButton) findViewById(R.id.menuBack);


        this.menuBack.setOnClickListener(new onBack());
        this.submit.setOnClickListener(new onSubmit());


        process();

    }

    @Override
    protected void process() {
        String[] arr = getResources().getStringArray(R.array.investers_type);
        for (int i = 0; i < arr.length; i++) {
            this.textSelect.get(i).setText(arr[i]);
            // The tag is the row's index and becomes the answer index in onListClick.
            this.textSelect.get(i).setTag(new Integer(i));
            this.textSelect.get(i).setVisibility(View.VISIBLE);
            this.textSelect.get(i).setOnClickListener(new onListClick());
        }
        super.process();
    }


    private class onBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }


    private class onListClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Resets all rows first so only the tapped row remains highlighted.
            for (int i = 0; i < textSelect.size(); i++) {
                textSelect.get(i).setBackgroundColor(getResources().getColor(R.color.fillBg));
            }


            questionaireAns = questionaireAnswerArr[(Integer) v.getTag()];
            Log.d("BaseActivity", "onClick() called with: v = [" + questionaireAns + "]" + v.getTag());


            v.setBackgroundColor(getResources().getColor(R.color.highlight_color01));

            // Submit is made visible after a choice, so questionaireAns is set before it can be
            // sent.
            submit.setVisibility(View.VISIBLE);
        }
    }

    private class onSubmit implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setQuestionare();
        }

    }

    private void setQuestionare() {
        apiParams = new HashMap<>();
        apiParams.put("questionaire", questionaireAns);
        Helper.showLoadingDialog(this);
        // The loading dialog opens before the request and is closed first in the callback,
        // whatever the status.
        this.api.ksecSetQuestionare(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Helper.closeLoadingDialog();
                if (status.getCode() == 200) {
                    try {
                        if (postCallback(json) == 0) {
                            // Only InvesterTypeID changes; the rest of loginData is written back
                            // as it was read.
                            loginData.setInvesterTypeID(json.getJSONObject("data").getInt("InvesterTypeID"));
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("loginData", new Gson().toJson(loginData));
                            editor.commit();
                            dismissDialogQuestionare(getString(R.string.app_name), getString(R.string.success_change_invester_type_ms), getString(R.string.agree_th));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * setCancelable(false) leaves the button as the only way out, and it closes the screen.
     */
    protected void dismissDialogQuestionare(String title, String message, String labelbtn) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(labelbtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        dialog.show();
    }
}
