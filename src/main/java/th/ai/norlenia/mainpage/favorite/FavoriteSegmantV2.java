/*
 * Hosts six favorite-list pages in a swipeable pager and keeps one of them wired to the live
 * socket. initGlobalParams loads the stored favorite names and the saved favorite number from
 * shared preferences. getFavoriteViewFragment then builds all six FavoritePagerV2 pages up front,
 * and the pager adapter hands them out by index. Whenever a page becomes current, the other pages
 * lose their socket flag, and the current one gets the socket, voice setup, title and highlighted
 * tab dot. Each page reports socket state back through onSocketStateChange, which recolors the
 * status lamp.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.SelectiveViewPager;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.SocketCallBack;
import th.ai.norlenia.ctrl.model.FavoriteModel;

public class FavoriteSegmantV2 extends BaseFragment implements FavoritePagerV2.OnSocketStateChangeListener, SocketCallBack {

    private SelectiveViewPager favoritePager;
    private ImageButton backButton, searchButton;
    private ImageView socketStatus;

    /**
     * Pages and tab dots share the index range 0..5, and page i is built with favNo i+1.
     */
    private FavoritePagerV2[] pageLists = new FavoritePagerV2[6];
    private ImageView[] img_nav = new ImageView[6];
    private TextView favoriteName;
    /**
     * Static, so it holds whatever was last parsed from the "favoriteList" preference.
     * drawActivateTab reads a page's name from it by page index, so it needs an entry for each
     * page shown.
     */
    public static List<FavoriteModel>favoriteList = new ArrayList<FavoriteModel>();
    /**
     * 1-based favorite number read from the "favoriteNo" preference. The default 0 matches no page
     * index, so no page is set up on creation.
     */
    int favPosition;
    private ImageView menuSortImg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e) {
            // Fails fast when the host activity cannot take addPage calls, which the search button
            // relies on.
            throw new ClassCastException(activity.toString() + " must implement BaseActivityListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mka_screen_favorite_favoriteview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        favoritePager = (SelectiveViewPager) getView().findViewById(R.id.favoritePager);
        favoriteName = (TextView) getView().findViewById(R.id.favoriteName);
        socketStatus = (ImageView) getView().findViewById(R.id.socketStatus);
        backButton = (ImageButton) getView().findViewById(R.id.menuBack);
        searchButton = (ImageButton) getView().findViewById(R.id.menuSearch);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityCallback.addPage(new StockSearch());
            }
        });
        // Order matters here. Preferences and favoriteList must be loaded before the pager is
        // built, and the tab dots must be found before drawActivateTab runs inside initViewPager.
        initGlobalParams();
        initBundle();
        initViewAndListener();
        initViewPager();
    }

    private void initGlobalParams() {
        api = new Api(getActivity());
        params = getArguments();
        socket = new Socket(handler, this);
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // Parses the JSON array saved under "favoriteList". Gson returns null for the empty
        // default string.
        favoriteList = new Gson().fromJson(prefs.getString("favoriteList", ""), new TypeToken<List<FavoriteModel>>() {
        }.getType());
    }

    private void initBundle() {
        favPosition = prefs.getInt("favoriteNo", 0);
    }

    private void initViewAndListener() {
        img_nav[0] = (ImageView) view.findViewById(R.id.img_nav1);
        img_nav[1] = (ImageView) view.findViewById(R.id.img_nav2);
        img_nav[2] = (ImageView) view.findViewById(R.id.img_nav3);
        img_nav[3] = (ImageView) view.findViewById(R.id.img_nav4);
        img_nav[4] = (ImageView) view.findViewById(R.id.img_nav5);
        img_nav[5] = (ImageView) view.findViewById(R.id.img_nav6);

    }

    private void initViewPager() {
        getFavoriteViewFragment();
        favoritePager.setAdapter(null);
        favoritePager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // A second adapter instance serves only as the page-change listener. Its methods act on
        // the outer pageLists, so it sees the same pages as the displaying adapter.
        favoritePager.setOnPageChangeListener(new MyPagerAdapter(getChildFragmentManager()));
        // favPosition is 1-based, pager items are 0-based
        favoritePager.setCurrentItem(favPosition - 1);
    }

    private void getFavoriteViewFragment() {
        for (int index = 0; index < 6; index++) {
            FavoritePagerV2 favView = new FavoritePagerV2();
            Bundle bundle = new Bundle();
            bundle.putInt("favNo", index + 1);
            favView.setArguments(bundle);
            favView.setSocketStateChangeListener(this);
            pageLists[index] = favView;
            // Only the saved favorite gets socket setup here; for example, favPosition 3 selects
            // index 2.
            if (index == favPosition - 1) {
                initSelectedOnPage(index);
            }
        }
    }

    @Override
    public void onSocketStateChange(boolean state) {
        // true shows the green lamp, false the red one.
        if (state) {
            socketStatus.setImageResource(R.drawable.led_green);
        } else {
            socketStatus.setImageResource(R.drawable.led_red);
        }
    }

    private void initSelectedOnPage(int page) {
        // The flag, socket setup and voice config are applied to the object held in pageLists.
        // After a restore, instantiateItem must therefore swap in the live page first.
        pageLists[page].setIsSocketForThisPage(true);
        pageLists[page].setSocket();
        pageLists[page].reConfigRealVoice();
        drawActivateTab(page);
    }

    private void drawActivateTab(int page) {
        // The active tab dot uses nav_btn_2 and all others use nav_btn_1, so only the current
        // page's dot is highlighted.
        favoriteName.setText(favoriteList.get(page).getFavoriteName());
        for (int index = 0; index < img_nav.length; index++) {
            if (index == page) {
                img_nav[index].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.nav_btn_2));
            } else {
                img_nav[index].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.nav_btn_1));
            }
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Must match the length of pageLists and img_nav, since getItem and clearSocketForPage
         * index them directly.
         */
        private int NUM_ITEMS = 6;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            return pageLists[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the child manager may hand back a restored page instead of calling
            // getItem, so that page takes the place of the pre-built one.
            FavoritePagerV2 page = (FavoritePagerV2) super.instantiateItem(container, position);
            if (page != pageLists[position]) {
                page.setSocketStateChangeListener(FavoriteSegmantV2.this);
                pageLists[position] = page;
                // Only the page being shown is given the socket again; the other restored pages
                // just get the listener.
                if (position == favoritePager.getCurrentItem()) {
                    initSelectedOnPage(position);
                }
            }
            return page;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the 0-based position, so the first page is "Page 0".
            return "Page " + position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Clearing first and then setting up leaves only the newly selected page flagged for
            // the socket.
            clearSocketForPage(position);
            initSelectedOnPage(position);
        }

        private void clearSocketForPage(int pageExcept) {
            for (int index = 0; index < NUM_ITEMS; index++) {
                if (index != pageExcept) {
                    pageLists[index].setIsSocketForThisPage(false);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // Closes every socket through the static Socket call, not only the one created here,
        // before the fragment is torn down.
        Socket.closeAllSocket();
        super.onDestroy();
    }
}
