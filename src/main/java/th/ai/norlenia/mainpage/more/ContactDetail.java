/*
 * Shows one contact thread as a list and lets the user add replies to it. onCreate inflates the
 * layout and calls init, which reads the launching intent's extras and wires the buttons. init
 * then calls process, which fetches the replies for the extra "contactid" and fills the list with
 * the question as its first row. Sending posts the trimmed text through the same api object and,
 * on success, clears the input and calls process again, so the whole list is rebuilt from the
 * server. Both requests share the apiParams map, which is replaced before each one.
 */
package th.ai.norlenia.mainpage.more;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.adapter.ReplyAdapter;
import th.ai.norlenia.ctrl.model.ReplyListModel;

public class ContactDetail extends BaseActivity {

    /**
     * Rebuilt on every successful load: index 0 holds the question passed in the intent, and the
     * later indices hold the server replies in the order received.
     */
    ReplyListModel[] replyList;

    ListView list;
    EditText txt_reply;
    Button btn_sent;
    ActionBar actionbar;
    Intent intent;
    SharedPreferences pre;
    JSONObject init_data = new JSONObject();
    private ImageButton menuBack;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.screen_settings_reply);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; every item, handled or not, is reported as consumed by returning
        // true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    protected void init() {
        api = new Api(ContactDetail.this);
        // params must carry "contactid" for both the load and the send; the question text and date
        // are read straight from the intent later.
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);

        list = (ListView) findViewById(R.id.list);
        txt_reply = (EditText) findViewById(R.id.txt_reply);
        btn_sent = (Button) findViewById(R.id.btn_sent);
        menuBack = (ImageButton) findViewById(R.id.menuBack);

        // Both listeners go to onClick in this class, which treats any id other than menuBack as a
        // send.
        menuBack.setOnClickListener(this);

        btn_sent.setOnClickListener(this);

        process();
    }

    protected void process() {

        apiParams = new HashMap<String, Object>();
        apiParams.put("contactid", params.getString("contactid"));

        api.getReply(apiParams, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(
                    String url,
                    JSONObject json,
                    AjaxStatus status) {

                JSONObject obj;
                JSONArray items;

                try {
                    if (status.getCode() == 200) {
                        // Read before postCallback, so a response without "items" throws here and
                        // is caught by the outer handler, which only logs it and leaves the list
                        // as it was.
                        items = json.getJSONArray("items");
                        int callbackCode = postCallback(json);
                        if (callbackCode == 0) {
                            // First row is the original question, followed by the replies
                            replyList = new ReplyListModel[items.length() + 1];
                            // With 3 replies the array has 4 slots: slot 0 for the question and
                            // slots 1 to 3 for the replies.
                            replyList[0] = new ReplyListModel();
                            replyList[0].setId("");
                            replyList[0].setMessage(getIntent().getStringExtra("questionText"));
                            replyList[0].setCdate(getIntent().getStringExtra("questionDate"));
                            replyList[0].setType("me");
                            replyList[0].setIsRead("true");
                            for (int i = 0; i < items.length(); i++) {
                                obj = items.getJSONObject(i);
                                try {
                                    // The model is created before its fields are read, so a reply
                                    // with a missing field stays in the list with only the fields
                                    // set before the failure, and the loop moves on.
                                    replyList[i + 1] = new ReplyListModel();
                                    replyList[i + 1].setId(obj.getString("Id"));
                                    replyList[i + 1].setMessage(obj.getString("Message"));
                                    replyList[i + 1].setCdate(obj.getString("CreatedDate"));
                                    replyList[i + 1].setType(obj.getString("UserType"));
                                    replyList[i + 1].setIsRead(obj.getString("IsRead"));

                                } catch (JSONException e) {
                                    continue;
                                }
                            }
                            ReplyAdapter adapter = new ReplyAdapter(ContactDetail.this,
                                    R.layout.row_setting_msgbox, replyList);
                            list.setAdapter(adapter);
                        }
                    } else {
                        // Only a non-200 HTTP status reaches the retry dialog; a 200 with a
                        // non-zero callback code leaves the screen unchanged.
                        retryDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.menuBack: {
                setResult(200);
                finish();
                break;
            }

            default: {
                onDefaultClick();
            }
        }
    }

    private void onDefaultClick() {
        // Trimmed first so whitespace-only input counts as empty: "  hi " is sent as "hi", and "
        // " sends nothing.
        String message = txt_reply.getText().toString().trim();

        if (!message.equals("")) {


            apiParams = new HashMap<String, Object>();
            apiParams.put("contactid", params.getString("contactid"));
            apiParams.put("message", message);
            // The reply is always posted with user type "me", the same type given to the question
            // row.
            apiParams.put("usertype", "me");

            api.addReply(apiParams, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(
                        String urlx,
                        JSONObject json,
                        AjaxStatus status
                ) {

                    if (status.getCode() == 200) {
                        try {
                            int callbackCode = postCallback(json);

                            if (callbackCode == 0) {
                                txt_reply.setText("");
                                // Reloads the whole thread so the new reply shows, instead of
                                // appending it locally.
                                process();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ContactDetail.this, "Sending error, Please try again",
                                Toast.LENGTH_LONG).show();
                    }

                    // Runs for every status, after the local handling above.
                    super.callback(urlx, json, status);
                }
            });
        }
    }
}
