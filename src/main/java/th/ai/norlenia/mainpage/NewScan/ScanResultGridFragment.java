/*
 * Shows scan results as a swipeable set of grid pages, with a "first-last of total" counter label.
 * The fragment reads the results and the key list as JSON strings from its arguments and loads
 * them into ScanResultGridFViewModel. It then attaches an inner adapter that builds one
 * ScanResultGridPage per page and also listens for page changes. Each page receives only its slice
 * of stocks, turned back into JSON in its own arguments, plus the alert id list, which starts
 * empty here.
 */
package th.ai.norlenia.mainpage.NewScan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.SelectiveViewPager;
import th.ai.norlenia.ctrl.model.ScanResultModel;

public class ScanResultGridFragment extends BaseFragment {

    private ScanResultGridFViewModel scanResultGridFViewModel = null;
    private SelectiveViewPager viewPager;
    private TextView currentPositionIndexTextView;
    private ScanResultPagerAdapter scanResultPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.screen_scan_grid_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        viewPager = getView().findViewById(R.id.viewPager);
        currentPositionIndexTextView = getView().findViewById(R.id.currentPositionIndexTextView);
        initDefaultParams();
        initViewModel();

        process();
    }

    private void initDefaultParams() {
        params = getArguments();
    }

    /**
     * Expects "ScanDataList" and "KeyList" arguments holding JSON arrays. This must run before
     * process, because the adapter's page count and the counter both read this view model.
     */
    private void initViewModel(){
        scanResultGridFViewModel = new ScanResultGridFViewModel();
        String scanDataList = params.getString("ScanDataList");
        String keyListString = params.getString("KeyList");

        Type scanResultModelListType = new TypeToken<List<ScanResultModel>>() {}.getType();
        Type keyListType = new TypeToken<List<String>>() {}.getType();
        List<ScanResultModel> list = new Gson().fromJson(scanDataList, scanResultModelListType);
        List<String> keyList = new Gson().fromJson(keyListString, keyListType);
        List<String> alertIdList = new ArrayList<>();
        // setScanResultModels also computes the page count from the list size, so it needs a
        // non-null list; Gson returns null when the ScanDataList string is null.
        scanResultGridFViewModel.setScanResultModels(list);
        scanResultGridFViewModel.setKeyList(keyList);
        scanResultGridFViewModel.setAlertIdList(alertIdList);
    }

    @Override
    protected void process() {
        super.process();

        scanResultPagerAdapter = new ScanResultPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(scanResultPagerAdapter);
        // The same adapter object is the page-change listener, so swiping updates the counter.
        viewPager.setOnPageChangeListener(scanResultPagerAdapter);

        // Fills the counter for the first page, since later changes only reach it through
        // onPageSelected.
        bindPositionIndex(0);
    }

    /**
     * Builds a 1-based label; with 23 results, page 2 shows "21-23 of 23". The Math.min turns an
     * empty list into "0-0 of 0" instead of "1-0 of 0".
     */
    private void bindPositionIndex(int position){
        currentPositionIndexTextView.setText(Math.min(scanResultGridFViewModel.getStartStockInPagerFromPosition(position)+1,
                scanResultGridFViewModel.getEndStockInPagerFromPosition(position))
                +"-"+scanResultGridFViewModel.getEndStockInPagerFromPosition(position)
                +" of "+scanResultGridFViewModel.getScanResultModels().size());
    }

    /**
     * FragmentStatePagerAdapter creates page fragments through getItem and may destroy and
     * recreate them. For that reason, each page carries everything it needs in its arguments.
     */
    class ScanResultPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public ScanResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return scanResultGridFViewModel.getMaxPage();
        }

        @Override
        public Fragment getItem(int position) {

            // Each page's slice is worked out from its position on demand rather than stored.
            int start = scanResultGridFViewModel.getStartStockInPagerFromPosition(position);
            int end = scanResultGridFViewModel.getEndStockInPagerFromPosition(position);

            Fragment tab = new ScanResultGridPage();
            Bundle i = new Bundle();
            // Only the StockModel of each result is passed to the page, not the whole
            // ScanResultModel.
            i.putString("Data", new Gson().toJson(scanResultGridFViewModel.getStockModelListFrom(start, end)));
            i.putString("AlertID", new Gson().toJson(scanResultGridFViewModel.getAlertIdList()));
            tab.setArguments(i);
            return tab;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles count from zero.
            return "Page " + position;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {}

        @Override
        public void onPageSelected(int i) {
            // Keeps the counter in step with the page the user swiped to.
            bindPositionIndex(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {}
    }

}
