/*
 * Hosts the contact-us question list in the content area and a question form in a sliding-up
 * panel. The create button expands the panel. The form reports back through onQuestionCreated,
 * which reloads the list when asked and then collapses the panel. Back first collapses an expanded
 * panel before it leaves the screen.
 */
package th.ai.norlenia.mainpage.more.contactUs;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.QuestionScreenActivityBinding;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import th.ai.norlenia.ctrl.BaseActivity;

/**
 * <h1>QuestionActivity</h1>
 * <p>this will represent Question List Screen</p>
 */
public class QuestionActivity extends BaseActivity implements QuestionCreateFragment
        .QuestionCreatedListener {

    private QuestionListFragment questionListFragment;
    private QuestionCreateFragment questionCreateFragment;
    private QuestionScreenActivityBinding binding;

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first for every click; only the create button is handled
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.createQuestion:
                binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onQuestionCreated(boolean isNeedRefresh) {
        if (isNeedRefresh) {
            // Runs only after a successful send; cancelling the form passes false and keeps the
            // current list.
            questionListFragment.reloadList();
        }
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.question_screen_activity);
        init();
    }

    @Override
    protected void init() {
        super.init();
        initFragment();
        initListener();
    }

    private void initListener() {
        binding.createQuestion.setOnClickListener(this);
    }

    /**
     * After a recreation the fragment manager already holds both fragments, so they are looked up
     * first and only missing ones are created and added, which avoids stacking duplicates in the
     * frames.
     */
    private void initFragment() {
        questionListFragment = (QuestionListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrameLayout);
        questionCreateFragment = (QuestionCreateFragment) getSupportFragmentManager()
                .findFragmentById(R.id.dragFrameLayout);
        boolean addCreate = questionCreateFragment == null;
        boolean addList = questionListFragment == null;
        if (addCreate) {
            questionCreateFragment = new QuestionCreateFragment();
        }
        if (addList) {
            questionListFragment = new QuestionListFragment();
        }
        // Set on every init, including for a restored form fragment, because the listener lives in
        // a plain field that a recreated fragment does not keep.
        questionCreateFragment.setCreatedListener(this);
        // The form goes in the drag panel and the list in the content area. commit() is
        // asynchronous, so a newly added fragment is not attached yet when init() returns.
        if (addCreate) {
            getSupportFragmentManager().beginTransaction().add(R.id.dragFrameLayout,
                    questionCreateFragment).commit();
        }
        if (addList) {
            getSupportFragmentManager().beginTransaction().add(R.id.contentFrameLayout,
                    questionListFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // While the form is open, back only collapses it; otherwise normal back handling finishes
        // the activity.
        if (binding.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
