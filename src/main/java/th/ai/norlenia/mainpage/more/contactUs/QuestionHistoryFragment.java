/*
 * Shows the conversation for one contact question and lets the user post replies to it. Its
 * arguments must carry contactid, questionText and questionDate. init sets up the Api and the
 * click handlers, then process requests the replies for contactid. The response becomes a list
 * whose first row is the original question, followed by each returned reply, and it is shown
 * through a fresh RecyclerAdapter. Sending a non-empty reply posts it and, once the server accepts
 * it, clears the input and runs process again, so the whole conversation is reloaded.
 */
package th.ai.norlenia.mainpage.more.contactUs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.QuestionHistoryRowsBinding;
import com.ai.market_anyware.ksec.databinding.QuestionHistoryScreenFragmentBinding;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.TimeAgo;
import th.ai.norlenia.ctrl.model.ReplyListModel;

/**
 * <h1>QuestionHistoryFragment</h1>
 * <p>this will represent question reply screen</p>
 */
public class QuestionHistoryFragment extends BaseFragment {

    /**
     * Scratch references written for each bound row; after binding they point at the most recently
     * bound row only.
     */
    TextView currentDateView;
    TextView currentTextView;
    ReplyListModel currentReplyModel;
    QuestionHistoryScreenFragmentBinding binding;


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {
            case R.id.btn_sent:
                sendText();
                break;
            case R.id.menuBack:
                // Closes the hosting activity, not just this fragment.
                getActivity().finish();
                break;
            default : break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.question_history_screen_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        super.init();
        initParams();
        initListener();
        process();
    }

    private void initListener() {
        binding.btnSent.setOnClickListener(this);
        binding.menuBack.setOnClickListener(this);
    }

    private void initParams() {
        api = new Api(getContext());
    }

    @Override
    protected void process() {
        super.process();
        // Also called after each accepted reply, so it must stay safe to repeat; every call builds
        // a new list and a new adapter.
        requestReplyData(getArguments().getString("contactid"));
    }

    private void requestReplyData(String contactid) {
        // apiParams is an inherited field that is replaced on each request rather than cleared.
        apiParams = new HashMap<String, Object>();
        apiParams.put("contactid",contactid);
        api.getReply(apiParams, new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                int statusCode = status.getCode();
                switch (statusCode) {
                    case 200: updateReplyListData(json); break;
                    // Any status other than 200 offers a retry instead of showing data.
                    default: retryDialog(); break;
                }
            }
        });
    }

    private void updateReplyListData(JSONObject json) {
        try {
            // A return value of 0 from postCallback lets the payload be shown, and any other value
            // stops here. A JSONException is only logged, and the list is still built.
            switch (postCallback(json)) {
                case 0: break;
                default: return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray items = json.optJSONArray("items");
        List<ReplyListModel> replyList = new ArrayList<>();
        // The question itself becomes the first row. It is typed "me" so it is drawn with the
        // user's own layout, and the replies follow in response order, so two replies give three
        // rows.
        ReplyListModel model = new ReplyListModel();
        model.setMessage(getArguments().getString("questionText"));
        model.setCdate(getArguments().getString("questionDate"));
        model.setType("me");
        replyList.add(model);
        for(int i=0;i<items.length();i++) {
            replyList.add(new ReplyListModel(items.optJSONObject(i)));
        }
        updateAdapterView(replyList);
    }

    private void updateAdapterView(List<ReplyListModel> replyList) {
        RecyclerAdapter adapter = new RecyclerAdapter(getContext(),replyList);
        // A one-column grid, which lays rows out like a vertical list.
        binding.listRecycler.setLayoutManager(new GridLayoutManager(getContext(),1));
        binding.listRecycler.setAdapter(adapter);
    }

    private void sendText() {
        onSending(binding.txtReply.getText().toString());
    }

    private void onSending(final String message) {
        // An empty input sends nothing; whitespace-only text is still sent.
        if (!message.equals("")) {
            apiParams = new HashMap<String, Object>();
            apiParams.put("contactid",getArguments().getString("contactid"));
            apiParams.put("message",message);
            // Replies from this screen are always marked as the user's own, matching the "me" rows
            // in the list.
            apiParams.put("usertype","me");
            api.addReply(apiParams, new AjaxCallback<JSONObject>(){
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    switch (status.getCode()) {
                        case 200 :
                            try {
                                switch (postCallback(json)) {
                                    case 0:
                                        // The input is cleared only when the server accepts the
                                        // reply, so a rejected message stays editable.
                                        binding.txtReply.setText("");
                                        process();
                                        break;
                                    default: break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            Toast.makeText(getContext(),"Sending error, Please try again",
                                    Toast.LENGTH_LONG).show();
                            break;
                    }

                    // Hands the result to AjaxCallback's default handling after this screen has
                    // reacted.
                    super.callback(url, json, status);
                }
            });
        }
    }

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        private List<ReplyListModel> replyList;
        protected QuestionHistoryRowsBinding adapterBinding;
        private Context context;
        private int viewId;
        private TimeAgo timeago;
        private SimpleDateFormat format;

        public RecyclerAdapter(Context context, List<ReplyListModel> replyList) {
            this.replyList = replyList;
            this.context = context;
            this.timeago = new TimeAgo();
            // The pattern dd/MM/yyyy HH:mm:ss must match each row's cdate; it uses the device's
            // default locale and time zone.
            this.format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            adapterBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.question_history_rows, parent, false);
            return new ViewHolder(adapterBinding.getRoot());
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // use the binding of the holder being bound, not the last one created
            QuestionHistoryRowsBinding rowBinding = DataBindingUtil.getBinding(holder.view);

            // Holders are recycled, so the previous row's inflated child is removed before a new
            // one is added.
            rowBinding.rowWrapper.removeAllViews();

            View view = null;
            // The type is compared without regard to case, so "ME" and "me" both pick the user's
            // layout; every other type uses the other layout.
            if(replyList.get(position).getType().toLowerCase().equals("me")) {
                view = LayoutInflater.from(context).inflate(R.layout.question_history_rows_me, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.question_history_rows_other,
                        null);
            }

            currentReplyModel = replyList.get(position);

            currentTextView = (TextView)view.findViewById(R.id.message);
            currentDateView = (TextView)view.findViewById(R.id.dateTime);

            currentTextView.setText(currentReplyModel.getMessage());

            try {
                // TimeAgo turns the parsed time, in epoch milliseconds, into relative text. A
                // cdate that does not match the pattern is logged, and the date view keeps its
                // inflated text.
                Date date = format.parse(currentReplyModel.getCdate());
                currentDateView.setText(timeago.timeAgo(date.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            rowBinding.rowWrapper.addView(view);

        }
        @Override
        public int getItemCount() {
            return replyList.size();
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View view;
            public ViewHolder(View view) {
                super(view);
                this.view = view;
            }
        }
    }

}
