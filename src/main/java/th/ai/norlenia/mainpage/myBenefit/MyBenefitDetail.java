/*
 * Loads and shows the detail of one benefit that arrives as JSON. init shows a loading dialog,
 * parses the "myBenefitModel" argument and asks MyBenefitServiceModel for the detail, with this
 * fragment as the callback. On success it binds a MyBenefitDetailViewModel to the layout and lists
 * the sub-details in a one-column RecyclerView. It then reveals the title bar, gray for historical
 * benefits and green otherwise; a failure only closes the dialog.
 */
package th.ai.norlenia.mainpage.myBenefit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.KsScreenMyBenefitDetailBinding;
import com.google.gson.Gson;

import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;

public class MyBenefitDetail extends BaseFragment implements MyBenefitServiceModel.OnGetMyBenefitsDetail {

    private KsScreenMyBenefitDetailBinding binding;
    private MyBenefitDetailViewModel viewModel;
    private MyBenefitModel myBenefitModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.ks_screen_my_benefit_detail, container, false);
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

        Helper.showLoadingDialog(getContext());
        // initData has to run before initService, because the request is built from the parsed
        // myBenefitModel.
        initData();
        initService();
        initActionBar();
    }

    private void initViewModel(MyBenefitDetailModel myBenefitDetailModel) {
        viewModel = new MyBenefitDetailViewModel(myBenefitDetailModel);
        // The layout's data-binding expressions read their values from this view model.
        binding.setViewModel(viewModel);
    }

    private void initService() {
        MyBenefitServiceModel serviceModel = new MyBenefitServiceModel(getContext());
        serviceModel.loadMyBenefitsDetail(myBenefitModel, this);
    }

    private void initData() {
        Bundle bundle = getArguments();
        String myBenefitModelStr = bundle.getString("myBenefitModel");
        // Parses the JSON written by MyBenefitCalendarRecyclerAdapter; a missing key gives a null
        // string, and Gson returns null for it.
        myBenefitModel = new Gson().fromJson(myBenefitModelStr, MyBenefitModel.class);
    }

    private void updateRecycler(MyBenefitDetailModel detailModel) {
        MyBenefitDetailRecyclerAdapter adapter = new MyBenefitDetailRecyclerAdapter(getContext(), detailModel.getSubMyBenefitDetailVoList());
        binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        binding.recyclerView.setAdapter(adapter);
    }

    private void initActionBar() {
        binding.toolbarLayout.titleTextview.setText(getString(R.string.my_benefit_header));
        binding.toolbarLayout.menuBack.setVisibility(View.VISIBLE);
        binding.toolbarLayout.menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAttachedActivity();
            }
        });
    }

    @Override
    public void onSuccess(MyBenefitDetailModel myBenefitDetailModel) {
        Helper.closeLoadingDialog();
        updateView(myBenefitDetailModel);
    }

    private void updateView(MyBenefitDetailModel myBenefitDetailModel) {
        // initViewModel has to run first, because updateTitleBackgroundColor reads viewModel.
        initViewModel(myBenefitDetailModel);
        updateRecycler(myBenefitDetailModel);
        updateTitleBackgroundColor();
    }

    private void updateTitleBackgroundColor() {
        // The title bar becomes visible only after the detail data has arrived.
        binding.titleWrapper.setVisibility(View.VISIBLE);
        if(viewModel.isHistorical()) {
            binding.titleWrapper.setBackgroundResource(R.color.title_gray_bg);
        } else {
            binding.titleWrapper.setBackgroundResource(R.color.title_green_bg);
        }
    }

    @Override
    public void onFailure(int statusCode, String responseString) {
        Helper.closeLoadingDialog();
    }
}
