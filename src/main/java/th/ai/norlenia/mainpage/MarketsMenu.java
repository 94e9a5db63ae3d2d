/*
 * Shows a grid of market list categories plus a search button, and opens the matching page when
 * one is tapped. onCreateView inflates the layout and calls init, which builds six menu entries,
 * binds the grid and button to this fragment as listeners, and then calls process, which does
 * nothing. A grid tap stores a category code under "marketsActive" in shared preferences and then
 * asks the host activity to push a new page. onAttach must run before any tap so activityCallback
 * is set.
 */
package th.ai.norlenia.mainpage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.adapter.MenuAdapter;
import th.ai.norlenia.ctrl.model.MenuModel;
import th.ai.norlenia.mainpage.favorite.StockSearch;
import th.ai.norlenia.mainpage.markets.GlobalList;
import th.ai.norlenia.mainpage.markets.MostList;
import th.ai.norlenia.mainpage.markets.SectorList;

public class MarketsMenu extends BaseFragment{
    public static final String TAG = "MarketsMenu";

    /**
     * Category codes that onItemClick stores under "marketsActive"; menu ids 1 to 6 map to codes 0
     * to 5.
     */
    public static final int MARKETS_GLOBAL = 0;
    public static final int MARKETS_SECTORS = 1;
    public static final int MARKETS_ACTIVE_VALUE = 2;
    public static final int MARKETS_ACTIVE_VOLUME = 3;
    public static final int MARKETS_TOP_GAINER = 4;
    public static final int MARKETS_TOP_LOSER = 5;
    public static final int MARKETS_DW11_GAINER = 6;
    public static final int MARKETS_DW11_LOSER = 7;
    public static final int MARKETS_DW11_VALUE = 8;

    public static int animateDirection;

    /**
     * Kept as a field, so it survives when the view is rebuilt; grid positions follow the order of
     * this list.
     */
    private List<MenuModel> menuDataList = new ArrayList<>();
    private GridView marketsList;
    private ImageButton menuSearch;

    public MarketsMenu(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.mkt_screen_markets_main, container, false);
        // init looks up child views inside view, so the layout must be inflated and assigned
        // first.
        init();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast if the host does not implement BaseActivityListener, since every tap
            // handler calls addPage on activityCallback.
            activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BaseActivityListener");
        }
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        // This is the preferences file that onItemClick writes "marketsActive" to.
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);

        marketsList = (GridView)view.findViewById(R.id.marketsList);
        menuSearch = (ImageButton)view.findViewById(R.id.menuSearch);

        // Clearing first stops the entries being added twice when onCreateView runs again on the
        // same fragment instance.
        menuDataList.clear();
        // The first argument is the id that onItemClick switches on; it is independent of the
        // entry's grid position.
        menuDataList.add(new MenuModel(1, getString(R.string.global_markets), R.drawable.mkt_markets_global));
        menuDataList.add(new MenuModel(2, getString(R.string.sectors), R.drawable.mkt_markets_sector));
        menuDataList.add(new MenuModel(3, getString(R.string.most_active_value), R.drawable.mkt_markets_value));
        menuDataList.add(new MenuModel(4, getString(R.string.most_active_volume), R.drawable.mkt_markets_volume));
        menuDataList.add(new MenuModel(5, getString(R.string.top_gainer), R.drawable.mkt_markets_gainer));
        menuDataList.add(new MenuModel(6, getString(R.string.top_loser), R.drawable.mkt_markets_loser));

        MenuAdapter adapter = new MenuAdapter(getActivity(), R.layout.mkt_rows_menu_grid, menuDataList);
        marketsList.setAdapter(adapter);
        marketsList.setOnItemClickListener(this);
        menuSearch.setOnClickListener(this);

        process();
    }

    @Override
    protected void process() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SharedPreferences.Editor editor;
            // The position is mapped to an entry id, not used directly. For example, tapping
            // position 3 gives id 4, which stores MARKETS_ACTIVE_VOLUME (3) and opens a MostList.
            // Ids 3 to 6 all open a MostList and differ only in the stored code. Any other id does
            // nothing.
            switch (menuDataList.get(i).getId()){

                case 1:
                    editor = prefs.edit();
                    editor.putInt("marketsActive", MARKETS_GLOBAL);
                    // commit writes synchronously, so the code is saved before addPage creates the
                    // next page.
                    editor.commit();
                    activityCallback.addPage(new GlobalList());
                    break;

                case 2:
                    editor = prefs.edit();
                    editor.putInt("marketsActive", MARKETS_SECTORS);
                    editor.commit();
                    activityCallback.addPage(new SectorList());
                    break;

                case 3:
                    editor = prefs.edit();
                    editor.putInt("marketsActive", MARKETS_ACTIVE_VALUE);
                    editor.commit();
                    activityCallback.addPage(new MostList());
                    break;

                case 4:
                    editor = prefs.edit();
                    editor.putInt("marketsActive", MARKETS_ACTIVE_VOLUME);
                    editor.commit();
                    activityCallback.addPage(new MostList());
                    break;

                case 5:
                    editor = prefs.edit();
                    editor.putInt("marketsActive", MARKETS_TOP_GAINER);
                    editor.commit();
                    activityCallback.addPage(new MostList());
                    break;

                case 6:
                    editor = prefs.edit();
                    editor.putInt("marketsActive", MARKETS_TOP_LOSER);
                    editor.commit();
                    activityCallback.addPage(new MostList());
                    break;
            }

    }

    @Override
    public void onClick(View v) {
        // Only the search button is handled here; clicks from any other view are ignored.
        switch (v.getId()){

            case R.id.menuSearch:
                activityCallback.addPage(new StockSearch());
                break;
        }
    }
}
