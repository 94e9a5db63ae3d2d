/*
 * Shows benefit events grouped by month in a scrolling list and keeps a month header at the top in
 * step with the scroll. init shows a loading dialog, reads accountType from the arguments and
 * requests the groups from MyBenefitServiceModel, with this fragment as the callback; both
 * callbacks close the dialog. On success the groups go to MyBenefitCalendarRecyclerAdapter, a
 * scroll listener updates the header, and after a short delay the list jumps to the current month.
 * Each header change also animates the month labels of the rows around the first visible one.
 */
package th.ai.norlenia.mainpage.myBenefit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.KsScreenMyBenefitBinding;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;

public class MyBenefitCalendar extends BaseFragment implements MyBenefitServiceModel.OnGetMyBenefits {

    private KsScreenMyBenefitBinding binding;
    private MyBenefitCalendarRecyclerAdapter adapter;

    private MyBenefitServiceModel serviceModel;
    Animation slideShowDown;
    Animation slideOutUp;
    /**
     * Set once in init to the current time; the scroll-to-current-month search compares each
     * group's month against it.
     */
    private Date currentDate;
    private int accountType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.ks_screen_my_benefit, container, false);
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

        // The dialog stays up until onSuccess or onFailure closes it.
        Helper.showLoadingDialog(getContext());
        initAnimation();
        // initData has to run before loadMyBenefits because the request uses accountType.
        initData();
        initActionBar();
        currentDate = Calendar.getInstance().getTime();
        serviceModel = new MyBenefitServiceModel(getContext());
        serviceModel.loadMyBenefits(accountType, MyBenefitCalendar.this);
    }

    private void initAnimation() {
        slideShowDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        slideOutUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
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

    private void initData() {
        Bundle bundle = getArguments();
        // getInt returns 0 when the key is absent; the arguments bundle itself must be set before
        // init runs.
        accountType = bundle.getInt("accountType");
    }

    private void updateRecycler(final List<MyBenefitGroupModel> myBenefitGroupModels) {
        adapter = new MyBenefitCalendarRecyclerAdapter(getContext(), myBenefitGroupModels);
        binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // The listener keeps a reference to this load's list, so the header always indexes the
        // same list the adapter was built from.
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                setNewDateTitle(myBenefitGroupModels);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        binding.recyclerView.setAdapter(adapter);

        // The 500 ms delay gives the RecyclerView time to lay out rows, because the header lookup
        // reads the visible positions.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    setNewDateTitle(myBenefitGroupModels);
                    getCurrentMonthInList(myBenefitGroupModels);
                } catch (ParseException e) {/* NOP */}
            }
        }, 500);
    }

    /**
     * Finds the first group whose month starts after now and scrolls to the group just before it.
     * For example, with months A < B < C and now inside B, A and B are not after now but C is, so
     * i = 2 and the list scrolls to position 1, which is B. If no month is after now, it scrolls
     * to the last group.
     */
    private void getCurrentMonthInList(List<MyBenefitGroupModel> myBenefitGroupModels) throws ParseException {
        for (int i=0; i<myBenefitGroupModels.size(); i++) {
            // "yyyy-MM" parses to midnight on the first day of the month, so the current month
            // never counts as after now.
            Date myBenefitDateModel = dateFormat.parse(myBenefitGroupModels.get(i).getMonthYear());
            if (currentDate.before(myBenefitDateModel)) {
                binding.recyclerView.scrollToPosition(i - 1);
                return;
            }
        }
        binding.recyclerView.scrollToPosition(myBenefitGroupModels.size() - 1);
    }

    /**
     * The first visible position at the last header update; repeated scroll callbacks on the same
     * row return early.
     */
    int lastPosition = -1;
    private void setNewDateTitle(List<MyBenefitGroupModel> myBenefitGroupModels) {
        GridLayoutManager layoutManager = (GridLayoutManager) binding.recyclerView.getLayoutManager();
        int currentPosition = layoutManager.findFirstVisibleItemPosition();
        if (lastPosition == currentPosition) {
            return;
        }
        lastPosition = currentPosition;

        MyBenefitGroupModel group = myBenefitGroupModels.get(currentPosition);
        binding.displayDate.setText(group.getMonthYearFormatted());

        // The header now shows the first visible row's month, so that row's own label is hidden
        // and its neighbours' labels are shown.
        initVisibleDateTextView(layoutManager, currentPosition, View.INVISIBLE);
        initVisibleDateTextView(layoutManager, currentPosition-1, View.VISIBLE);
        initVisibleDateTextView(layoutManager, currentPosition+1, View.VISIBLE);
    }

    /**
     * Position 0 is skipped because the adapter sets that row's label to GONE. For a position that
     * is not laid out, findViewByPosition gives null; the resulting exception is caught and
     * logged, and the method returns.
     */
    private void initVisibleDateTextView(GridLayoutManager layoutManager, int currentPosition, final int visible) {
        if(currentPosition == 0) {
            return;
        }

        TextView displayDate;
        try {
            displayDate = (TextView)
                    layoutManager.findViewByPosition(currentPosition).findViewById(R.id.displayDate);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Both branches return early when the label already has the target visibility, so an
        // animation only plays on a change.
        if(visible == View.VISIBLE) {
            if(displayDate.getVisibility() == View.VISIBLE) {
                return;
            }
            // reset rewinds the shared Animation object so it can start again on another view.
            slideShowDown.reset();
            displayDate.startAnimation(slideShowDown);
        } else {
            if(displayDate.getVisibility() == View.INVISIBLE) {
                return;
            }
            slideOutUp.reset();
            displayDate.startAnimation(slideOutUp);
        }
        displayDate.setVisibility(visible);
    }

    /**
     * Field initializers run when the fragment is constructed, before init, so
     * getCurrentMonthInList always finds this format set.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
    @Override
    public void onSuccess(List<MyBenefitGroupModel> myBenefitGroupModels, String updatedDate) {
        Helper.closeLoadingDialog();
        // A null list shows the no-data text and returns without showing the subtitle bar or
        // building the list.
        if(myBenefitGroupModels == null) {
            alertDialogEmptyData();
            return;
        }
        binding.subTitleBar.setVisibility(View.VISIBLE);

        updateRecycler(myBenefitGroupModels);
        // updatedDate is shown exactly as the service gives it, after the fixed "UPDATED: "
        // prefix.
        binding.updateDate.setText("UPDATED: " + updatedDate);
    }

    private void alertDialogEmptyData() {
        binding.dataNotExistTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(int statusCode, String responseString) {
        // A failure only dismisses the loading dialog; nothing else is shown.
        Helper.closeLoadingDialog();
    }
}
