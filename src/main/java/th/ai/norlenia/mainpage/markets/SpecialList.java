/*
 * Base fragment for the market list screens. init wires up the API client, the socket, shared
 * preferences and the saved login, then runs the sort-key, animation and view hooks in that order,
 * so a subclass's view setup can already use the four slide animations. switchList shows a picker
 * of market list types. onSwitch records the chosen index under "marketsActive" and puts the
 * matching list fragment in the current tab's frame in place of the current one.
 */
package th.ai.norlenia.mainpage.markets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.norlenia.kschat.R;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class SpecialList extends BaseFragment {
    protected LoginDataModel login;

    protected SharedPreferences.Editor editor;
    /**
     * Holds the full string array read in switchList; dialog rows are mapped back to indexes in
     * this array, not to positions in the filtered list.
     */
    String[] markets_view_types;

    // Animation
    protected Animation slideLeft;
    protected Animation slideRight;
    protected Animation slideLeft2;
    protected Animation slideRight2;

    @Override
    protected void init() {
        api = new Api(getActivity());
        socket = new Socket(handler, this);
        prefs = getActivity().getSharedPreferences(getString(R.string.config_key),
                Context.MODE_PRIVATE);
        editor = prefs.edit();
        Gson gson = new Gson();
        String json = prefs.getString("loginData", "");
        // The login comes from the JSON text stored under "loginData", rebuilt into a
        // LoginDataModel with Gson.
        login = gson.fromJson(json, LoginDataModel.class);
        gesture = new GestureDetector(getActivity(), this, handler);

        // initSortKey and initViewAndListener are empty here for subclasses to override; the view
        // hook runs last, after the animations are loaded.
        initSortKey();
        initAnimaion();
        initViewAndListener();
    }

    protected void initViewAndListener() {}

    protected void initSortKey() {}

    /**
     * The four slide animations are loaded once per init from the market resources and kept in
     * protected fields so subclasses can start them.
     */
    protected void initAnimaion() {
        slideLeft = AnimationUtils.loadAnimation(getActivity(), com.ai.market_anyware.ksec.R.anim.slide_left);
        slideRight = AnimationUtils.loadAnimation(getActivity(), com.ai.market_anyware.ksec.R.anim.slide_right);
        slideLeft2 = AnimationUtils.loadAnimation(getActivity(), com.ai.market_anyware.ksec.R.anim.slide_left2);
        slideRight2 = AnimationUtils.loadAnimation(getActivity(), com.ai.market_anyware.ksec.R.anim.slide_right2);
    }

    /**
     * Each case first commits the index to "marketsActive" synchronously. It then pops the top
     * back-stack entry and adds the new list fragment to the frame of MainActivity.currentTab on a
     * fresh back-stack entry. Index 0 opens GlobalList, 1 opens SectorList, and 2 to 5 all open
     * MostList, so for those four the stored index is the only thing that differs. Any other value
     * does nothing at all.
     */
    private void onSwitch(int listNum) {
        switch (listNum) {
            case 0: {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("marketsActive", 0);
                editor.commit();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab),
                                new GlobalList()).addToBackStack(null).commit();
                break;
            }
            case 1: {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("marketsActive", 1);
                editor.commit();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab),
                                new SectorList()).addToBackStack(null).commit();
                break;
            }
            case 2: {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("marketsActive", 2);
                editor.commit();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab),
                                new MostList()).addToBackStack(null).commit();
                break;
            }
            case 3: {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("marketsActive", 3);
                editor.commit();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab),
                                new MostList()).addToBackStack(null).commit();
                break;
            }
            case 4: {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("marketsActive", 4);
                editor.commit();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab),
                                new MostList()).addToBackStack(null).commit();
                break;
            }
            case 5: {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("marketsActive", 5);
                editor.commit();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab),
                                new MostList()).addToBackStack(null).commit();
                break;
            }
        }
    }

    /**
     * Reads the names from resources on every call, so the dialog always reflects the current
     * resource array.
     */
    public void switchList() {
        markets_view_types = getResources().
                getStringArray(com.ai.market_anyware.ksec.R.array.markets_view_types);

        // Create new ArrayList to populate
        List markets_view_types_list = new ArrayList<String>();
        // finalMvtList keeps, for each row shown, its index in the full array, so a tap reaches
        // the right onSwitch case. For example, if "Global Markets" is at index 0 and
        // AppConfig.globalMarket is false, the first row shown is index 1 and tapping it calls
        // onSwitch(1).
        final List finalMvtList = new ArrayList<Integer>();
        for (int i = 0; i < markets_view_types.length; i++) {
            // The entry named "Global Markets" is kept only when AppConfig.globalMarket is true;
            // every other entry is kept.
            if (AppConfig.globalMarket || !markets_view_types[i].equals("Global Markets")) {
                markets_view_types_list.add(markets_view_types[i]);
                finalMvtList.add(i);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(
                (CharSequence[]) markets_view_types_list.toArray(
                        new String[markets_view_types_list.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row position in the filtered dialog, turned back into the
                        // full-array index here.
                        onSwitch((Integer) finalMvtList.get(which));
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
