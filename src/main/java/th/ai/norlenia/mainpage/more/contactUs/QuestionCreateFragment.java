/*
 * Collects a contact question in a form, sends it through ContactServiceModel and tells its
 * listener when the form should close. init runs once the view exists: it reads the stored login
 * data, builds the view model and the service, wires the clicks and, when the right group is 0,
 * fills the name, email and phone fields. Send copies the fields into the view model and posts
 * them while a loading dialog is shown. On success an alert appears and its OK button clears the
 * form and reports true, while back clears it and reports false. A listener must be set before any
 * send or back click.
 */
package th.ai.norlenia.mainpage.more.contactUs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.QuestionCreateScreenFragmentBinding;
import com.google.gson.Gson;

import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MetaDataModel;
import th.ai.norlenia.ctrl.service_model.ContactServiceModel;

/**
 * <h1>QuestionCreateFragment</h1>
 * this class represent custom question fragment will show over back screen
 */

public class QuestionCreateFragment extends BaseFragment {

    private QuestionCreatedListener createdListener;
    private QuestionCreateScreenFragmentBinding binding;
    private QuestionCreateViewModel viewModel;
    private LoginDataModel loginData;
    private ContactServiceModel contactServiceModel;

    /**
     * this will trigger when user click on button
     * @param view this is the view that user click on
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.subject:
                toggleSubjectText();
                break;
            case R.id.btnSend:
                updateViewModelAndSendData();
                break;
            case R.id.menuBack:
                clearData();
                // false tells the host that nothing was sent, so it collapses the panel without
                // reloading its list.
                createdListener.onQuestionCreated(false);
            default:
                break;
        }
    }

    private void toggleSubjectText() {
        // The view model decides the order of subject values; each tap shows the next one.
        binding.subject.setText(viewModel.nextSubjectType());
    }

    private void updateViewModelAndSendData() {
        // The dialog is closed in both callbacks, so it stays up until the request answers.
        Helper.showLoadingDialog(getContext());
        viewModel.updateData(
                binding.edTextFrom.getText().toString(),
                binding.edTextEmail.getText().toString(),
                binding.edTextPhone.getText().toString(),
                binding.subject.getText().toString(),
                binding.detailInput.getText().toString());
        contactServiceModel.sendContact(viewModel, new ContactServiceModel.OnSendedQuestion() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // The alert is built before the loading dialog closes; the form contents stay in
                // place until its OK button is pressed.
                oepnAlertSecessDialog();
                Helper.closeLoadingDialog();
            }

            @Override
            public void onFailure(MetaDataModel metaData) {
                super.onFailure(metaData);
                // On failure the form keeps what was typed so the user can send again; no message
                // is shown here.
                Helper.closeLoadingDialog();
            }
        });
    }

    /**
     * Clears email, phone and detail only; the From field and the selected subject keep their
     * text.
     */
    private void clearData() {
        binding.edTextEmail.setText("");
        binding.edTextPhone.setText("");
        binding.detailInput.setText("");
    }

    private void oepnAlertSecessDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(Helper.getDialogTitleText(getContext()))
                .setMessage("Your message has been sent")
                .setPositiveButton(getString(R.string.ok), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearData();
                        // true asks the host to reload its question list before it collapses the
                        // panel.
                        createdListener.onQuestionCreated(true);
                    }
                })
                .create()
                .show();
    }

    /**
     * inflate the fragment layout with data binding
     * @param inflater this is the layout inflater
     * @param container this is container that this fragment will add to
     * @param savedInstanceState this is the instance state
     * @return View this will return when inflate complete
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.question_create_screen_fragment,
                container, false);
        return binding.getRoot();
    }

    /**
     * this will trigger when fragment success create the view
     * @param view View that just created
     * @param savedInstanceState Instance of that state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreateView because init reads and wires the binding's
        // views.
        init();
    }

    @Override
    protected void init() {
        super.init();
        // Order matters: initParams sets loginData, which initDisplayValue reads.
        initParams();
        initListener();
        initDisplayValue();
    }

    private void initDisplayValue() {
        if (loginData.getRightGroup()==0) {
            binding.edTextFrom.setText(loginData.getName());
            binding.edTextEmail.setText(loginData.getUsername());
            binding.edTextPhone.setText(loginData.getMobileNumber());
        }
    }

    private void initParams() {
        prefs = getContext().getSharedPreferences(getString(R.string.config_key),Context.MODE_PRIVATE);
        // Requires a stored "loginData" JSON entry; the parsed model supplies the user id for the
        // view model and the prefilled fields.
        loginData = new Gson().fromJson(prefs.getString("loginData",""), LoginDataModel.class);
        viewModel = new QuestionCreateViewModel(getContext(), loginData.getId());
        contactServiceModel = new ContactServiceModel(getContext());
    }

    private void initListener() {
        binding.btnSend.setOnClickListener(this);
        binding.menuBack.setOnClickListener(this);
        binding.subject.setOnClickListener(this);
    }

    public QuestionCreatedListener getCreatedListener() {
        return createdListener;
    }

    public void setCreatedListener(QuestionCreatedListener createdListener) {
        this.createdListener = createdListener;
    }

    /**
     * Package-private, so only hosts in this package, such as QuestionActivity, can implement it.
     */
    interface QuestionCreatedListener {
        void onQuestionCreated(boolean isNeedRefresh);
    }
}
