/*
 * Builds the favourites screen: a grid of favourite lists, market shortcuts and, when portfolios
 * are enabled, member portfolio tiles. init binds the views, creates the Api, prefs and service
 * model, then starts two independent async requests, one for favourite names and one for member
 * portfolios. Each successful callback rebuilds the whole grid through initFavoriteList, so the
 * grid reflects whichever data has arrived. A tapped tile is dispatched on its id: favourites open
 * or get renamed, market shortcuts store a "marketsActive" index in shared prefs before pushing a
 * page, and portfolio tiles open PortView. Edit mode and the favourite names are public static
 * fields, so they are visible beyond this fragment and outlive any one instance.
 */
package th.ai.norlenia.mainpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.adapter.MenuAdapter;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.FavoriteModel;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.MenuModel;
import th.ai.norlenia.ctrl.service_model.FavoriteServiceModel;
import th.ai.norlenia.mainpage.alert.AlertsSetting;
import th.ai.norlenia.mainpage.favorite.FavoriteView;
import th.ai.norlenia.mainpage.favorite.PortView;
import th.ai.norlenia.mainpage.favorite.StockSearch;
import th.ai.norlenia.mainpage.markets.GlobalList;
import th.ai.norlenia.mainpage.markets.MostList;
import th.ai.norlenia.mainpage.markets.SectorList;

public class FavouriteMenu extends BaseFragment {

    /**
     * Replaced as a whole by RequestFavoriteNameListCallback and indexed by favourite number minus
     * one; the static showFavoriteList reads it without a fragment instance.
     */
    public static List<String> favoriteNameList = new ArrayList<String>();
    public static List<FavoriteModel> favoriteList = new ArrayList<FavoriteModel>();
    private RelativeLayout alertBtn;
    private ImageButton backBtn;
    private RelativeLayout topBar;
    private ImageView alertIcon;
    private ImageButton searchBtn;
    private Button editBtn;
    private GridView listView;
    private TextView headerTitle;
    /**
     * Static, so the edit state outlives a recreated fragment within the same process; the edit
     * button flips it and buildMenuModelList receives it.
     */
    public static boolean isEditingFavoriteMode = false;
    /* Main Objects */
    protected View view;
    private ArrayList<MenuModel> menuModelList = new ArrayList<MenuModel>();
    private MenuAdapter menuAdapter;
    /**
     * Stays null until the favourite list request succeeds; until then showEditFavoriteNameDialog
     * opens nothing.
     */
    private ArrayList<FavoriteModel> favoriteModelList;
    private LinearLayout portLoadingBar;
    private ProgressBar progress;
    /**
     * Holds the "items" object of the member-port response; openPortView does nothing while it is
     * null.
     */
    private JSONObject jsonMemberPort = null;
    /**
     * Sorted keys of the member-port items; buildPortList makes one tile per entry.
     */
    private ArrayList<String> titleList;
    private TextView editFavoriteMessage; // Edit Fav Msg when toggle
    private TextView loadingText;
    private FavoriteServiceModel favoriteServiceModel;
    /**
     * Set once favourites have loaded, so a failed member-port response re-requests them only when
     * they are still missing.
     */
    private boolean isFavoriteDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.mkt_screen_favourite_main, container,
                false);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because initView looks up views through getView(),
        // which is only set after onCreateView returns.
        init();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails fast with a readable message when the host activity cannot receive addPage
            // calls.
            activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BaseActivityListener");
        }
    }

    /**
     * Order matters: views must be bound before colours and layout use them, and initGlobalParams
     * must run before the requests because it creates api, params and favoriteServiceModel.
     */
    @Override
    protected void init() {
        // Skips all setup when the fragment is not added, since getActivity() and getView() would
        // not be usable.
        if (isFragmentAttach()) {
            initView();
            initGlobalParams();
            initIconColor();
            configureLayout();
            favoriteServiceModel.getFavoriteList(getActivity(), new RequestFavoriteNameListCallback());
            requestMemberPort();
        }
    }

    private void initView() {
        listView = (GridView) getView().findViewById(R.id.scbsfavouriteList);
        editFavoriteMessage = (TextView) getView().findViewById(R.id.txtMsg);
        headerTitle = (TextView) getView().findViewById(R.id.titleText);
        loadingText = (TextView) getView().findViewById(R.id.LoadingText);
        editBtn = (Button) getView().findViewById(R.id.menuEdit);
        alertIcon = (ImageView) getView().findViewById(R.id.alert_icon);
        searchBtn = (ImageButton) getView().findViewById(R.id.menuSearch);
        backBtn = (ImageButton) getView().findViewById(R.id.menuBack);
        alertBtn = (RelativeLayout) getView().findViewById(R.id.alerts_setting);
        topBar = (RelativeLayout) getView().findViewById(R.id.topBar);
        portLoadingBar = (LinearLayout) getView().findViewById(R.id.portLoadingBar);
        progress = (ProgressBar) getView().findViewById(R.id.progress);

        alertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlertSetting();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.addPage(new StockSearch());
            }
        });

        // The loading label doubles as the retry control once a member-port request has failed.
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reInitMemberPort();
            }
        });

        // Flips the shared flag, relabels the button and rebuilds the grid, because
        // buildMenuModelList produces different tiles for edit mode.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* change edit mode */
                if (isEditingFavoriteMode) {
                    isEditingFavoriteMode = false;
                } else {
                    isEditingFavoriteMode = true;
                }
                updateEditInterface();
                initFavoriteList();
            }
        });

        // favouriteList
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes menuModelList, which initFavoriteList always replaces together
                // with the adapter, so both stay in step.
                MenuModel menuModel = menuModelList.get(position);

                // Ids up to 6 are favourites: edit mode renames them, otherwise they open. Padding
                // cells use id 101, which matches no branch, so tapping them does nothing.
                if (menuModel.getId() <= 6) { // for normal fav
                    if (isEditingFavoriteMode) {
                        showEditFavoriteNameDialog(menuModel.getId());
                    } else {
                        openFavorite(menuModel.getId());
                    }
                } else if (menuModel.getId() == 7) { // global
                    openGlobalList();
                } else if (menuModel.getId() == 8) { // sector
                    openSector();
                } else if (menuModel.getId() == 9) { // most active value
                    openMostActiveValue();
                } else if (menuModel.getId() == 10) { // most active volume
                    openMostActiveVolume();
                } else if (menuModel.getId() == 11) { // top gainer
                    openTopGainer();
                } else if (menuModel.getId() == 12) { // top loser
                    openTopLoser();
                } else if (menuModel.getId() == 13) { // dw11 top gainer
                    openDW11Gainer();
                } else if (menuModel.getId() == 14) { // dw11 top loser
                    openDW11Loser();
                } else if (menuModel.getId() == 15) { // dw11 top value
                    openDW11TopValue();
                } else if (menuModel.getId() == 777) { // member port
                    openPortView(position);
                }
            }
        });
    }

    private void initGlobalParams() {
        this.api = new Api(getActivity()); // Main APIS
        params = getArguments();
        // The prefs file name comes from a string resource in a different R class than the
        // layouts.
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),
                Context.MODE_PRIVATE); // Main SharePref
        favoriteServiceModel = new FavoriteServiceModel();
        flurry.startSession();
    }

    private boolean isFragmentAttach() {
        return isAdded();
    }

    private void initIconColor() {
        changeImageButtonColor(searchBtn, R.color.topbar_icon01);
        changeImageButtonColor(backBtn, R.color.topbar_icon01);
        changeImageButtonColor(alertIcon, R.color.topbartext02);
        editBtn.setTextColor(getResources().getColor(R.color.topbar_icon01));
    }

    private void configureLayout() {
        if (!isShowHeader()) {
            topBar.setVisibility(View.GONE);
        }
        updateEditInterface();
    }

    /**
     * Shows the header unless the arguments explicitly set "isShowHeader" to false.
     */
    private boolean isShowHeader() {

        return params.containsKey("isShowHeader") ? params.getBoolean("isShowHeader") : true;
    }

    /**
     * Detaches the adapter, merges portfolio tiles, favourite names and the edit flag into a fresh
     * menu list, and attaches a new adapter. Every callback that changes this data ends by calling
     * it.
     */
    private void initFavoriteList() {
        listView.setAdapter(null);
        menuModelList.clear();
        // Null when no portfolio titles are loaded yet.
        ArrayList<MenuModel> menuModelList2 = buildPortList();
        menuModelList = new MenuModel().buildMenuModelList(getActivity(), menuModelList2,
                favoriteNameList, isEditingFavoriteMode);
        menuAdapter = new MenuAdapter(getActivity(), R.layout.mkt_rows_menu_grid, menuModelList, BrokeConfig.favoriteIcon);
        listView.setAdapter(menuAdapter);
    }

    private void updateEditInterface() {
        if (isEditingFavoriteMode) {
            editBtn.setText(getString(R.string.done));
            editFavoriteMessage.setVisibility(View.VISIBLE);
        } else {
            editBtn.setText(getString(R.string.edit));
            editFavoriteMessage.setVisibility(View.GONE);
        }
    }

    /* Open */
    private void openAlertSetting() {
        // Each open* method below follows the same pattern: the analytics event is sent twice with
        // a different last argument, then the page is pushed.
        Map<String, String> dataSend = new HashMap<>();
        dataSend.put("fromView", "favourite");
        flurry.eventSender("click alert setting", dataSend, 2);
        flurry.eventSender("click alert setting", dataSend, 1);
        activityCallback.addPage(new AlertsSetting());
    }

    /**
     * Stores the same number under both keys, and commit() writes synchronously so the value is in
     * prefs before FavoriteView is created.
     */
    private void openFavorite(int favorite) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("favoriteNo", favorite);
        editor.putInt("favoriteID", favorite);
        editor.commit();
        activityCallback.addPage(new FavoriteView());
    }

    /**
     * marketsActive selects the market view: 0 global, 1 sector, 2 to 8 the MostList variants,
     * i.e. tile id minus 7 (id 9 gives 2, id 15 gives 8).
     */
    private void openGlobalList() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("marketsActive", 0);
        editor.commit();

        Map<String, String> data = new HashMap<>();
        data.put("type", "global");
        flurry.eventSender("click market", data, 2);
        flurry.eventSender("click market", data, 1);

        activityCallback.addPage(new GlobalList());
    }

    private void openSector() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("marketsActive", 1);
        editor.commit();

        Map<String, String> data = new HashMap<>();
        data.put("type", "sector");
        flurry.eventSender("click market", data, 2);
        flurry.eventSender("click market", data, 1);

        activityCallback.addPage(new SectorList());
    }

    /**
     * MostList serves ids 9 to 15 and tells them apart only by the marketsActive value committed
     * here.
     */
    private void openMostActiveValue() {
        /* For using in most class */
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("marketsActive", 2);
        editor.commit();

        Map<String, String> data = new HashMap<>();
        data.put("type", "most active value");
        flurry.eventSender("click market", data, 2);
        flurry.eventSender("click market", data, 1);

        activityCallback.addPage(new MostList());
    }

    private void openMostActiveVolume() {
        /* For using in most class */
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("marketsActive", 3);
        editor.commit();

        Map<String, String> data = new HashMap<>();
        data.put("type", "most active volume");
        flurry.eventSender("click market", data, 2);
        flurry.eventSender("click market", data, 1);

        activityCallback.addPage(new MostList());
    }

    private void openTopGainer() {
        /* For using in most class */
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("marketsActive", 4);
        editor.commit();

        Map<String, String> data = new HashMap<>();
        data.put("type", "top gainer");
        flurry.eventSender("click market", data, 2);
        flurry.eventSender("click market", data, 1);

        activityCallback.addPage(new MostList());
    }

    private void openTopLoser() {
        /* For using in most class */
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("marketsActive", 5);
        editor.commit();

        Map<String, String> data = new HashMap<>();
        data.put("type", "top loser");
        flurry.eventSender("click market", data, 2);
        flurry.eventSender("click market", data, 1);

        activityCallback.addPage(new MostList());
    }

    private void openDW11Gainer() {
        /* For using in most class */
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("marketsActive", 6);
        editor.commit();

        Map<String, String> data = new HashMap<>();
        data.put("type", "dw11 top gainer");
        flurry.eventSender("click market", data, 2);
        flurry.eventSender("click market", data, 1);

        activityCallback.addPage(new MostList());
    }

    private void openDW11Loser() {
        /* For using in most class */
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("marketsActive", 7);
        editor.commit();

        Map<String, String> data = new HashMap<>();
        data.put("type", "dw11 top loser");
        flurry.eventSender("click market", data, 2);
        flurry.eventSender("click market", data, 1);

        activityCallback.addPage(new MostList());
    }

    private void openDW11TopValue() {
        /* For using in most class */
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("marketsActive", 8);
        editor.commit();

        Map<String, String> data = new HashMap<>();
        data.put("type", "dw11 top value");
        flurry.eventSender("click market", data, 2);
        flurry.eventSender("click market", data, 1);

        activityCallback.addPage(new MostList());
    }

    /**
     * Hands PortView the tapped tile's string id and the whole items object as a string; taps
     * before the member ports load are ignored.
     */
    private void openPortView(int position) {
        PortView port = new PortView();
        Bundle args = new Bundle();

        if (jsonMemberPort != null) {
            Helper.log(4, "sss", jsonMemberPort.toString());
            args.putString("portId", menuModelList.get(position).getStrId());
            args.putString("jso", jsonMemberPort.toString());
            port.setArguments(args);
            activityCallback.addPage(port);
        }
    }

    //========================Edit Favorite Name============================//
    private void showEditAlertsFavouriteProhibitedDialog() {
        // Looks up the message by code; the empty callbacks mean the dialog only informs and then
        // closes.
        KSResponseMessageModel messageModel = Helper.getResponseMessageModel(getActivity(), "NOCHG_ALERT_FAV", "CLI-APP");
        HelperKSDialog.switchDialog(messageModel.getType(), getActivity(), messageModel.getMessage(), new DialogInterface() {

            public void positiveClickCallback() {
            }

            public void negativeClickCallback() {
            }

            public void btnClickCallback(int id) {
            }
        });
    }

    /**
     * favorite is 1-based: favourite 3 reads index 2 from both lists. Favourite 6 cannot be
     * renamed, and the update call sends the model's own id alongside the number.
     */
    private void showEditFavoriteNameDialog(final int favorite) {

        if (isAlertsFavourite(favorite)) {
            showEditAlertsFavouriteProhibitedDialog();
        } else if (favoriteModelList != null) {
            final int favouriteId = favoriteModelList.get(favorite - 1).getId();
            final EditText editFavNameField = createEditFavNameField(favoriteNameList.get(favorite - 1));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Edit Favorite");
            builder.setView(editFavNameField);
            builder.setPositiveButton(getString(R.string.save),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog,
                                            int which) {
                            final String newFavoriteName = editFavNameField.getText().toString();
                            // Only an empty name is rejected; a name of spaces passes this length
                            // check.
                            if (newFavoriteName.length() < 1) {
                                showErrorDialog("Favorite name require");
                            } else {
                                favoriteServiceModel.updateFavoriteName(getActivity(),
                                        favorite, favouriteId, newFavoriteName,
                                        new UpdateFavoriteNameCallback());
                            }
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.create().show();
        }
    }

    private boolean isAlertsFavourite(final int favorite) {
        return (favorite == 6);
    }

    /**
     * On success the name is written into the static list at number minus one, the user is told
     * and the grid rebuilt; on failure nothing happens.
     */
    class UpdateFavoriteNameCallback implements
            FavoriteServiceModel.UpdateFavoriteNameCallback {
        @Override
        public void callback(boolean status, final int favoriteNumber,
                             final String newFavoriteName) {
            if (status) {
                favoriteNameList.set(favoriteNumber - 1, newFavoriteName);
                showUpdateCompleteDialog();
                initFavoriteList();
            }
        }
    }

    private void showUpdateCompleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Helper.getDialogTitleText(getActivity()));
        builder.setMessage(getString(R.string.update_completed));
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.create().show();
    }

    private void showErrorDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.error));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), null).create().show();
    }

    /**
     * Starts the cursor after the current name so typing appends to it.
     */
    private EditText createEditFavNameField(final String oldFavoriteName) {
        EditText editFavoriteNameField = new EditText(getActivity());
        editFavoriteNameField.setText(oldFavoriteName);
        editFavoriteNameField.setSingleLine();
        editFavoriteNameField.setSelection(oldFavoriteName.length());
        return editFavoriteNameField;
    }

    /**
     * Replaces both lists and marks favourites done, but rebuilds the grid only if the fragment is
     * still added; a failed status leaves everything unchanged.
     */
    class RequestFavoriteNameListCallback implements
            FavoriteServiceModel.GetFavoriteNameListCallback {

        @Override
        public void callback(boolean status,
                             final ArrayList<FavoriteModel> favoriteModelList,
                             final ArrayList<String> favoriteNameList) {
            if (status) {
                FavouriteMenu.this.favoriteModelList = favoriteModelList;
                FavouriteMenu.favoriteNameList = favoriteNameList;
                isFavoriteDone = true;
                if (isFragmentAttach()) {
                    initFavoriteList();
                }
            }
        }
    }


    /**
     * Lists whatever names are currently loaded; before the first successful load the dialog has
     * no items. The listener receives the tapped index.
     */
    public static void showFavoriteList(Context context, android.content.DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setItems(
                favoriteNameList.toArray(new String[favoriteNameList.size()]),
                listener);
        dialog.create().show();
    }


    /**
     * Perform click edit button for receiving edit event.
     */
    public void performEditClick() {
        // Only valid after init has bound the views.
        editBtn.performClick();
    }

    /**
     * Perform click search button for receiving search event.
     */
    public void performSearchClick() {
        // Only valid after init has bound the views.
        searchBtn.performClick();
    }


    /**
     * The loading bar is hidden first and shown only when portfolios are enabled, so a disabled
     * feature leaves no bar. Tiles appear only when postCallback returns 0 and "items" parses; a
     * non-200 status or a JSONException turns the label into "Try Again", which retries through
     * reInitMemberPort.
     */
    private void requestMemberPort() {
        portLoadingBar.setVisibility(View.GONE);
        if (AppConfig.portfolio) {
            portLoadingBar.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            loadingText.setText("Loading...");
            @SuppressWarnings("unchecked")
            AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json,
                                     AjaxStatus status) {
                    // Responses arriving after the fragment is removed are dropped, since the
                    // views and resources would no longer be usable.
                    if (!isFragmentAttach()) {
                        return;
                    }
                    if (status.getCode() == 200) {
                        try {
                            if (postCallback(json) == 0) {
                                titleList = new ArrayList<String>();
                                JSONObject jsonItems = json.getJSONObject("items");
                                jsonMemberPort = jsonItems;

                                Iterator<String> iter = jsonItems.keys();
                                while (iter.hasNext()) {
                                    String title = iter.next();
                                    titleList.add(title);
                                }
                                // String order, so "10" sorts before "9".
                                Collections.sort(titleList);
                                portLoadingBar.setVisibility(View.GONE);
                                initFavoriteList();
                            }
                        } catch (JSONException e) {
                            progress.setVisibility(View.GONE);
                            loadingText.setText("Try Again");
                            loadingText.setTextColor(getResources().getColor(R.color.textHighlight));
                            e.printStackTrace();
                        }
                    } else {
                        progress.setVisibility(View.GONE);
                        loadingText.setText("Try Again");
                        loadingText.setTextColor(getResources().getColor(R.color.textHighlight));
                        // A failed port request also retries the favourite list if that has not
                        // loaded yet.
                        if (!isFavoriteDone){
                            favoriteServiceModel.getFavoriteList(getActivity(), new RequestFavoriteNameListCallback());
                        }
                    }
                }
            };
            api.getMemberPort(apiParams, ajaxCallback);
        }
    }


    /**
     * Shows a reloading message and retries after one second on the base handler.
     */
    private void reInitMemberPort() {
        loadingText.setTextColor(getResources().getColor(R.color.topbartext01));
        loadingText.setText("Try To Reloading");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestMemberPort();
            }
        }, 1000);
    }

    /**
     * Makes one tile per title, labelled by cut2LastPut2x, with string id i + 1. Returns null when
     * there are no titles.
     */
    private ArrayList<MenuModel> buildPortList() {
        ArrayList<MenuModel> list = new ArrayList<MenuModel>();

        if (titleList != null && titleList.size() >= 1) {
            for (int i = 0; i < titleList.size(); i++) {
                list.add(new MenuModel(
                        titleList.get(i),
                        cut2LastPut2x(titleList.get(i)),
                        R.drawable.ic_grid_my_portfolio,
                        (i + 1) + ""));
            }
            // pad the last grid row with blank cells
            if (titleList.size() % 3 != 0) {
                // Four titles give 4 % 3 = 1, so two blanks are added for six cells; three titles
                // add none.
                for (int i = 0; i < (3 - titleList.size() % 3); i++) {
                    list.add(new MenuModel(101, "", R.drawable.mkt_fav6));
                }
            }
        } else {
            return null;
        }

        return list;
    }

    private String cut2LastPut2x(String str) {
        // Replaces the last two characters with "xx": "12345678" becomes "123456xx". A title
        // shorter than two characters makes substring throw.
        return str.substring(0, str.length() - 2) + "xx";
    }
}
