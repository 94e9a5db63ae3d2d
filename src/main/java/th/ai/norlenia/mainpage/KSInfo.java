/*
 * A NewsMenu variant with its own layout: it binds research, favourite and news tab buttons, a
 * search button and a news grid, and routes their clicks. Research and news clicks log an
 * analytics event and restyle the three tabs so that only the chosen one looks active, while
 * search pushes StockSearch.
 */
package th.ai.norlenia.mainpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.mainpage.favorite.StockSearch;

public class KSInfo extends NewsMenu {

    private Button btnResearch;
    private Button btnFavorite;
    private Button btnNews;
    private ImageButton btnSearch;
    private GridView newsList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.ks_screen_news_main, container,
                false);
        // init runs right after inflation, so anything it reads from view sees this layout.
        init();
        return view;
    }

    @Override
    protected void initElement() {

        btnResearch = (Button) view.findViewById(R.id.btnTabResearch);
        btnFavorite = (Button) view.findViewById(R.id.btnTabFavorite);
        btnNews = (Button) view.findViewById(R.id.btnTabStockNews);
        btnSearch = (ImageButton) view.findViewById(R.id.menuSearch);

        newsList = (GridView) view.findViewById(R.id.newsList);
    }

    @Override
    protected void initElementListener() {

        // The favourite tab also gets this listener, but onClick has no case for it, so its clicks
        // reach default and do nothing here.
        btnResearch.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnNews.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        newsList.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTabResearch:
                clickResearchTab();
                break;
            case R.id.btnTabStockNews:
                clickNewsTab();
                break;
            case R.id.menuSearch:
                activityCallback.addPage(new StockSearch());
                break;
            default:
                break;
        }
    }

    private void clickNewsTab() {
        flurry.eventSender("click feed news", 2);
        ksecHeaderStyleToggle(1);
    }

    private void clickResearchTab() {
        flurry.eventSender("click feed research", 2);
        ksecHeaderStyleToggle(0);
    }

    /**
     * 0 is research, 1 news, 2 favourite; any other value leaves every style unchanged.
     */
    private void ksecHeaderStyleToggle(int tab) {
        switch (tab) {
            case 0:
                setBtnColor(btnResearch, true);
                setBtnColor(btnNews, false);
                setBtnColor(btnFavorite, false);
                break;
            case 1:
                setBtnColor(btnResearch, false);
                setBtnColor(btnNews, true);
                setBtnColor(btnFavorite, false);
                break;
            case 2:
                setBtnColor(btnResearch, false);
                setBtnColor(btnNews, false);
                setBtnColor(btnFavorite, true);
                break;
        }
    }

    /**
     * The suppression covers the deprecated getDrawable and getColor calls that take no theme.
     */
    @SuppressWarnings("deprecation")
    private void setBtnColor(Button btn, boolean isActive) {
        if (isActive) {
            btn.setBackground(getResources().getDrawable(R.drawable.mkt_tab_button_active));
            btn.setTextColor(getResources().getColor(R.color.topbar01));
        } else {
            btn.setBackground(getResources().getDrawable(R.drawable.mkt_tab_button_default));
            btn.setTextColor(getResources().getColor(R.color.topbartext01));
        }
    }
}
