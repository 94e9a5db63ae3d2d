/*
 * Shows the signed-in user's submitted contact questions as a one-column list and opens a history
 * screen for the question that is tapped. When the view is created, init reads the stored login
 * JSON from shared preferences, wires the back button and asks ContactServiceModel for the list by
 * the user's id. The success callback builds a new RecyclerAdapter on every load. reloadList
 * repeats the same request. A row click goes through the adapter back to openQuestionHistory,
 * which starts QuestionHistoryActivity for a result.
 */
package th.ai.norlenia.mainpage.more.contactUs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.QuestionListRowsBinding;
import com.ai.market_anyware.ksec.databinding.QuestionListScreenFragmentBinding;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.TimeAgo;
import th.ai.norlenia.ctrl.model.ContactModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.service_model.ContactServiceModel;
import th.ai.norlenia.ctrl.util.SimpleDividerItemDecoration;

public class QuestionListFragment extends BaseFragment {

    private QuestionListScreenFragmentBinding binding;
    private LoginDataModel loginData;
    private ContactServiceModel contactServiceModel;

    /**
     * The super call runs first for every view; only the back button adds behaviour here, and it
     * closes the whole hosting activity.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.menuBack:
                getActivity().finish();
                break;
        }
    }

    /**
     * Public hook for refetching from outside; it sends the same request as init, so each call
     * replaces the adapter.
     */
    public void reloadList() {
        process();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToParent is false because the fragment framework attaches the returned root
        // itself.
        binding = DataBindingUtil.inflate(inflater,
                R.layout.question_list_screen_fragment, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init needs the binding made in onCreateView, so it can only run once the view exists.
        init();
    }

    @Override
    protected void init() {
        super.init();

        // Order matters: initParams sets loginData and contactServiceModel, and process reads
        // both, so calling process first would find them null.
        initParams();
        initListener();
        process();
    }

    private void initListener() {
        binding.menuBack.setOnClickListener(this);
    }

    private void initParams() {
        api = new Api(getContext());
        // The preferences file name comes from a string resource in another module's R class; api
        // and prefs are fields inherited from BaseFragment.
        prefs = getContext().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);

        // When "loginData" is absent, Gson returns null for the empty default, so process depends
        // on the key having been saved earlier.
        loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        contactServiceModel = new ContactServiceModel(getContext());
    }

    @Override
    protected void process() {
        // Only onSuccess is overridden, so nothing shown here runs for any other outcome of the
        // request.
        int id = loginData.getId();
        contactServiceModel.getContactList(id,
                new ContactServiceModel.OnGetContactList() {
                    @Override
                    public void onSuccess(ArrayList<ContactModel> contactList) {
                        updateAdapterView(contactList);
                    }
                });
    }

    private void updateAdapterView(ArrayList<ContactModel> contactList) {
        // A new adapter is created for each load instead of updating the old list, so a reload
        // redraws every row.
        RecyclerAdapter adapter = new RecyclerAdapter(getContext(), contactList);
        binding.listRecycler.setLayoutManager(new GridLayoutManager(getContext(), 1));
        binding.listRecycler.setAdapter(adapter);
        // The guard stops repeated loads from stacking a second divider on the same RecyclerView.
        if (binding.listRecycler.getItemDecorationCount() == 0) {
            binding.listRecycler.addItemDecoration(
                    new SimpleDividerItemDecoration());
        }
    }

    private void openQuestionHistory(ContactModel contactModel) {
        Intent intent = new Intent(getContext(), QuestionHistoryActivity.class);
        Bundle bundle = new Bundle();
        // The numeric id is turned into a string by concatenation, for example 42 becomes "42";
        // the three extras are read back by these keys.
        bundle.putString("contactid", "" + contactModel.getId());
        bundle.putString("questionText", contactModel.getQuestionText());
        bundle.putString("questionDate", contactModel.getQuestionDate());
        intent.putExtras(bundle);
        // Request code 100 identifies this launch to any onActivityResult that handles it.
        startActivityForResult(intent, 100);
    }

    /**
     * A non-static inner class, so it can call the fragment's openQuestionHistory. One adapter
     * instance is the click listener for every row, and each row's model travels in its view tag.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder>
            implements View.OnClickListener {

        /**
         * Holds only the binding that was last inflated or bound; onBindViewHolder fetches the
         * holder's own binding before using it.
         */
        protected QuestionListRowsBinding adapterBinding;
        private Context context;
        private ArrayList<ContactModel> contactModelList;
        private SimpleDateFormat format;
        private TimeAgo timeago;
        /**
         * Scratch value for the row being bound; clicks read the model from the view tag instead,
         * so this field never decides which row opens.
         */
        private ContactModel currentContactModel;

        public RecyclerAdapter(Context context, ArrayList<ContactModel> contactModelList) {
            super();
            this.contactModelList = contactModelList;
            this.context = context;

            // The pattern must match the questionDate strings the service returns; a mismatch
            // lands in the ParseException branch and leaves the date blank.
            format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            timeago = new TimeAgo();
        }

        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            adapterBinding = DataBindingUtil
                    .inflate(LayoutInflater.from(parent.getContext()),
                            R.layout.question_list_rows, parent, false);
            ViewHolder viewHolder = new ViewHolder(adapterBinding.getRoot());
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter.ViewHolder holder, int position) {
            // bind into the row of this holder, not the last inflated one
            adapterBinding = DataBindingUtil.getBinding(holder.view);
            currentContactModel = contactModelList.get(position);

            adapterBinding.subject.setText(currentContactModel.getReportType());
            adapterBinding.detail.setText(currentContactModel.getQuestionText());
            // The tag carries the model so the shared onClick can tell which row was tapped.
            adapterBinding.getRoot().setTag(currentContactModel);
            adapterBinding.getRoot().setOnClickListener(this);

            // A date that fails to parse is logged, and the date view is cleared.
            try {
                Date questionDate = format
                        .parse(currentContactModel.getQuestionDate());
                // The parsed date is converted to epoch milliseconds for TimeAgo, and its text
                // replaces the raw date string.
                adapterBinding.date.setText(timeago.timeAgo(questionDate.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                adapterBinding.date.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return contactModelList.size();
        }

        @Override
        public void onClick(View view) {
            // The cast depends on the tag set in onBindViewHolder; only row roots are given this
            // listener.
            ContactModel contactModel = (ContactModel) view.getTag();
            openQuestionHistory(contactModel);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Keeps the row root so onBindViewHolder can look up its data binding with
             * DataBindingUtil.getBinding.
             */
            public View view;

            public ViewHolder(View view) {
                super(view);
                this.view = view;
            }
        }
    }
}
