/*
 * Fragment showing two grids: the user's favorite lists and fixed market shortcuts. After the view
 * is created, it binds views, opens prefs and the Api, then creates FavoriteV2ViewModel and
 * requests the favorite list. The view model reports back through listFavoriteCallback, which
 * rebuilds both grid adapters. A favorite tap either opens a rename dialog (edit mode) or stores
 * the chosen favorite and the full list in prefs before opening FavoriteSegmantV2. A shortcut tap
 * stores a marketsActive code and opens the matching market page. A successful rename calls
 * process, which requests the list again.
 */
package th.ai.norlenia.mainpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.FavoriteMenuAdapter;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.FavoriteModel;
import th.ai.norlenia.ctrl.view.ExpandableHeightGridView;
import th.ai.norlenia.mainpage.alert.AlertsSetting;
import th.ai.norlenia.mainpage.favorite.FavoriteSegmantV2;
import th.ai.norlenia.mainpage.favorite.StockSearch;
import th.ai.norlenia.mainpage.markets.GlobalList;
import th.ai.norlenia.mainpage.markets.MostList;
import th.ai.norlenia.mainpage.markets.SectorList;

public class FavoriteV2Menu extends BaseFragment implements FavoriteV2ViewModel.ListFavoriteCallback {

    public ExpandableHeightGridView favoriteGridView, specialGridView;
    /**
     * Static, so its value is shared by every instance of this fragment and kept when the fragment
     * is recreated; onFavoriteItemListClick reads it to choose between rename and open.
     */
    public static boolean isEdit;
    public RelativeLayout alertSettingLay;
    public TextView txtMsg;
    public Button menuEdit;
    public ImageButton menuSearch;

    protected iFavoriteViewModel favoriteV2ViewModel;
    /**
     * Taken once from prefs in initGlobalParams and reused for every write; each write here is
     * followed by commit.
     */
    protected SharedPreferences.Editor editor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement BaseActivityListener fails at attach time, with a
            // message naming the activity.
            activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BaseActivityListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stored in the inherited view field; initView later finds its children through getView().
        view = inflater.inflate(R.layout.screen_favourite_main, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here rather than in onCreateView because initView needs getView(), which is
        // set only after onCreateView returns.
        init();
    }

    @Override
    protected void init() {
        initView();
        initGlobalParams();
        initFavoriteViewModel();
    }

    private void initView() {
        favoriteGridView = (ExpandableHeightGridView) getView().findViewById(R.id.favoriteList);
        specialGridView = (ExpandableHeightGridView) getView().findViewById(R.id.specialList);
        alertSettingLay = (RelativeLayout) getView().findViewById(R.id.alerts_setting_lay);
        txtMsg = (TextView) getView().findViewById(R.id.txtMsg);
        menuEdit = (Button) getView().findViewById(R.id.menuEdit);
        menuSearch = (ImageButton) getView().findViewById(R.id.menuSearch);

        alertSettingLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.addPage(new AlertsSetting());
            }
        });
        menuSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.addPage(new StockSearch());
            }
        });
        menuEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode shows the hint text and hides the shortcut grid and alert-settings
                // row; tapping again restores them and sets the label back to Edit.
                if (isEdit) {
                    isEdit = false;
                    ((Button) v).setText(getString(R.string.edit));
                    txtMsg.setVisibility(View.GONE);
                    specialGridView.setVisibility(View.VISIBLE);
                    alertSettingLay.setVisibility(View.VISIBLE);
                } else {
                    isEdit = true;
                    ((Button) v).setText(getString(R.string.done));
                    txtMsg.setVisibility(View.VISIBLE);
                    specialGridView.setVisibility(View.GONE);
                    alertSettingLay.setVisibility(View.GONE);
                }
            }
        });

        favoriteGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View mView, int position, long id) {
                onFavoriteItemListClick(position);
            }
        });
        specialGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSpecialItemListClick(position);
            }
        });
    }

    protected void initFavoriteViewModel() {
        favoriteV2ViewModel = new FavoriteV2ViewModel(getActivity());
        // The callback is registered before the request so the reply has a listener to fill the
        // grids.
        favoriteV2ViewModel.setListFavoriteCallback(this);
        favoriteV2ViewModel.requestFavoriteList();
    }

    private void initGlobalParams() {
        params = getArguments();
        api = new Api(getContext());
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    @Override
    public void listFavoriteCallback() {
        // Each reply replaces both adapters with fresh ones built from the view model's current
        // lists; both grids use the same icon set.
        invalidateFavoriteMenuGrid();
        invalidateSpecialMenuGrid();
    }

    @Override
    protected void process() {
        // Re-requests the favorite list so the grids refresh through listFavoriteCallback.
        favoriteV2ViewModel.requestFavoriteList();
        super.process();
    }

    private void invalidateFavoriteMenuGrid() {
        FavoriteMenuAdapter adapter = new FavoriteMenuAdapter(getActivity(), R.layout.cell_grid_menu,
                favoriteV2ViewModel.getFavoriteMenuList(), BrokeConfig.favoriteIcon);
        favoriteGridView.setAdapter(adapter);
    }

    private void invalidateSpecialMenuGrid() {
        FavoriteMenuAdapter adapter = new FavoriteMenuAdapter(getActivity(), R.layout.cell_grid_menu,
                favoriteV2ViewModel.getSpecialMenuList(), BrokeConfig.favoriteIcon);
        specialGridView.setAdapter(adapter);
    }

    public void onFavoriteItemListClick(int position) {
        if (isEdit) {
            onEditFavoriteItemList(position);
        } else {
            // The grid position is used as an index into getFavoriteList(), so the favorite grid
            // must list items in the same order as that list.
            editor.putInt("favoriteNo", favoriteV2ViewModel.getFavoriteList().get(position).getFvoriteId());
            // The whole list is stored as Gson JSON next to the selected id.
            editor.putString("favoriteList", new Gson().toJson(favoriteV2ViewModel.getFavoriteList()));
            editor.commit();

            activityCallback.addPage(new FavoriteSegmantV2());
        }
    }

    private void onEditFavoriteItemList(int position) {
        showEditDialog(position);
    }

    public void onSpecialItemListClick(int position) {
        // Positions 0 to 5 follow the fixed order of the shortcut grid. Positions 2 to 5 all open
        // MostList and differ only in the marketsActive value written first; any other position
        // does nothing.
        switch (position) {
            case 0:
                editor.putInt("marketsActive", MarketsMenu.MARKETS_GLOBAL);
                editor.commit();
                flurrySpecialItemSender("global");
                activityCallback.addPage(new GlobalList());
                break;
            case 1:
                editor.putInt("marketsActive", MarketsMenu.MARKETS_SECTORS);
                editor.commit();
                flurrySpecialItemSender("sector");
                activityCallback.addPage(new SectorList());
                break;
            case 2:
                editor.putInt("marketsActive", MarketsMenu.MARKETS_ACTIVE_VALUE);
                editor.commit();
                flurrySpecialItemSender("most active value");
                activityCallback.addPage(new MostList());
                break;
            case 3:
                editor.putInt("marketsActive", MarketsMenu.MARKETS_ACTIVE_VOLUME);
                editor.commit();
                flurrySpecialItemSender("most active volume");
                activityCallback.addPage(new MostList());
                break;
            case 4:
                editor.putInt("marketsActive", MarketsMenu.MARKETS_TOP_GAINER);
                editor.commit();
                flurrySpecialItemSender("top gainer");
                activityCallback.addPage(new MostList());
                break;
            case 5:
                editor.putInt("marketsActive", MarketsMenu.MARKETS_TOP_LOSER);
                editor.commit();
                flurrySpecialItemSender("top loser");
                activityCallback.addPage(new MostList());
                break;
        }
    }

    protected void flurrySpecialItemSender(String typeTitle) {
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("type", typeTitle);
        // The same event and parameters are sent twice, with 2 and then 1 as the last argument.
        flurry.eventSender("click market", articleParams, 2);
        flurry.eventSender("click market", articleParams, 1);
    }

    protected void showEditDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Captured as final so the Save handler renames the favorite that was tapped, even if the
        // list changes meanwhile.
        final FavoriteModel favoriteModel = favoriteV2ViewModel.getFavoriteList().get(position);
        final EditText editText = new EditText(getActivity());
        editText.setText(favoriteModel.getFavoriteName());
        editText.setSingleLine(true);
        // Places the cursor after the current name.
        editText.setSelection(editText.getText().length());
        builder.setTitle("Edit Name")
                .setView(editText)
                .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name shows the required-name alert and makes no request.
                        if (editText.getText().toString().isEmpty()) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(Helper.getDialogTitleText(getActivity()))
                                    .setMessage(getString(R.string.favorite_name_required))
                                    .setPositiveButton(getString(R.string.ok), null).create().show();
                        } else {
                            changeFavoriteName(favoriteModel, editText);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }

    private void changeFavoriteName(FavoriteModel favoriteModel, final EditText editText) {
        // A new map replaces apiParams on each rename.
        apiParams = new HashMap<>();
        apiParams.put("id", favoriteModel.getId());
        apiParams.put("name", editText.getText().toString());
        api.changeFavoriteName(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The page has been left before the reply: there is nothing to tell or reload.
                if (!isAdded()) return;
                // Replies with any status other than 200 are dropped without a message.
                if (status.getCode() == 200) {
                    try {
                        // postCallback returning non-zero means the server rejected the rename,
                        // and the server's own message is shown; zero means success.
                        if (postCallback(json) != 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(Helper.getDialogTitleText(getActivity()))
                                    .setMessage(json.getString("message"))
                                    .setPositiveButton(getString(R.string.ok), null).create().show();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(Helper.getDialogTitleText(getActivity()))
                                    .setMessage(getString(R.string.update_completed))
                                    .setPositiveButton(getString(R.string.ok), null)
                                    .create().show();
                            // Reloads the list so the grid shows the new name.
                            process();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
