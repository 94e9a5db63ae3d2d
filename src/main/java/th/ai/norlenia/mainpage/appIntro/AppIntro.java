/*
 * Shows a full-screen intro dialog with one swipeable page per image id in
 * BrokeConfig.AppIntroImageList and a row of dots under the pages. On view creation, init binds
 * the buttons, builds one dot per image, and then builds one AppIntroPage fragment per image for
 * the pager. The inner PagerAdapter also listens for page changes, so every page switch goes
 * through updateSelectNavPointAt. That method highlights the matching dot and swaps Next/Skip for
 * Done on the last page. Skip and Done both close the dialog.
 */
package th.ai.norlenia.mainpage.appIntro;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ai.market_anyware.ksec.R;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.SelectiveViewPager;
import th.ai.norlenia.ctrl.conf.BrokeConfig;

public class AppIntro extends DialogFragment {

    private SelectiveViewPager selectiveViewPager;
    private LinearLayout bottomBar;
    private View nextButton, skipButton, doneButton;

    /**
     * One dot per intro image, in page order. Its size is also what updateSelectNavPointAt uses to
     * decide which index is the last page.
     */
    List<ImageView> navPoints = new ArrayList<>();
    /**
     * Fragments are built once in initPagerAdapter. The adapter hands out these same instances by
     * position instead of creating new ones.
     */
    List<AppIntroPage> appIntroPageList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen theme without a title bar so the intro covers the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_appintro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Dialog dialog = getDialog();
        // Stretches the dialog window to fill the screen in both directions.
        if (dialog != null)
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        init();
    }

    /**
     * The order matters. initView must bind the buttons first, because initBottomBar calls
     * updateSelectNavPointAt, which changes their visibility. The dots also exist before the
     * adapter starts reporting page selections.
     */
    protected void init() {
        initView();
        initBottomBar();
        initPagerAdapter();
    }

    private void initView(){
        selectiveViewPager = (SelectiveViewPager) getView().findViewById(R.id.selectiveViewPager);
        bottomBar = (LinearLayout) getView().findViewById(R.id.bottomBar);
        nextButton = getView().findViewById(R.id.nextButton);
        skipButton = getView().findViewById(R.id.skipButton);
        doneButton = getView().findViewById(R.id.doneButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page forward. The pager's change listener then updates the dots and
                // buttons. This button is hidden on the last page.
                selectiveViewPager.setCurrentItem(selectiveViewPager.getCurrentItem() + 1);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip closes the dialog at once; nothing is recorded about how far the user got.
                dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initPagerAdapter(){
        // Builds one page per configured image, so page i carries AppIntroImageList[i].
        for (int i=0; i<BrokeConfig.AppIntroImageList.length; i++) {
            appIntroPageList.add(createAppIntroPage(i));
        }

        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
        selectiveViewPager.setAdapter(adapter);
        // The adapter doubles as the page change listener, which keeps the dots in step with both
        // swipes and Next clicks.
        selectiveViewPager.setOnPageChangeListener(adapter);
        // Keeps up to three pages on each side of the current one alive. With four images, for
        // example, every page stays created.
        selectiveViewPager.setOffscreenPageLimit(3);
    }

    private void initBottomBar(){
        createPageCountPointOnBottomBar(BrokeConfig.AppIntroImageList.length);
        // Marks page 0 as selected before any page change event arrives.
        updateSelectNavPointAt(0);
    }

    private void createPageCountPointOnBottomBar(int countPage) {
        for (int i=0; i<countPage; i++) {
            bottomBar.addView(createNavPoint());
        }
    }

    private ImageView createNavPoint() {
        // The converted value is used for both width and height, which makes each dot a square
        // view.
        int size = Helper.convertDpToPixel(10);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        ImageView navPoint = new ImageView(getContext());
        navPoint.setLayoutParams(lp);
        // Every dot starts with the selected drawable. The updateSelectNavPointAt(0) call in
        // initBottomBar then resets all but the first to nav_btn_1.
        navPoint.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_2));
        // Adding here, in creation order, is what lines dot i up with page i.
        navPoints.add(navPoint);
        return navPoint;
    }

    /**
     * Highlights the dot at index with nav_btn_2 and gives all others nav_btn_1, then sets the
     * buttons. Example: with four images, index 3 equals size minus 1, so only Done shows. Any
     * index from 0 to 2 shows Next and Skip. With no images, size minus 1 is -1, so index 0 still
     * shows Next and Skip.
     */
    private void updateSelectNavPointAt(int index) {
        for (int i=0; i<navPoints.size(); i++) {
            if (i==index) navPoints.get(i).setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_2));
            else navPoints.get(i).setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_1));
        }

        if (navPoints.size()-1==index) {
            //ที่หน้าสุดท้าย
            doneButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
        }else{
            //ไม่ใช่หน้าสุดท้าย
            doneButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    private AppIntroPage createAppIntroPage(int index){
        AppIntroPage appIntroPage = new AppIntroPage();
        Bundle bundle = new Bundle();
        // The key "AppIntroImage" must match the one AppIntroPage reads back in its init.
        bundle.putInt("AppIntroImage", BrokeConfig.AppIntroImageList[index]);
        appIntroPage.setArguments(bundle);
        return appIntroPage;
    }

    public class PagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Uses the same array that sized appIntroPageList, so every position from 0 to length
            // minus 1 exists in the list.
            return BrokeConfig.AppIntroImageList.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built fragment instead of a new one, so each page keeps the image id
            // set in createAppIntroPage.
            return appIntroPageList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Gives titles such as "Page 0" and "Page 1", numbered from zero.
            return "Page " + position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            // Runs for swipes and for programmatic moves from nextButton alike.
            updateSelectNavPointAt(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    }

}
