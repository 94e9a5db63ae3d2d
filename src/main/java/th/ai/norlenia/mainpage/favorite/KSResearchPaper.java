/*
 * StockNews screen narrowed to research papers for one stock. init hides the source tabs and
 * picker and shows a fixed header. Both the first load and pull-to-refresh request up to 99 items
 * from news sources 6 and 7 for the stock id. When loading fails, a not-covered notice is shown
 * instead.
 */
package th.ai.norlenia.mainpage.favorite;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

public class KSResearchPaper extends StockNews{
    private TextView headerText;
    private LinearLayout headerTabWrapper;
    private RelativeLayout ksDoesNotCoverWrapper;

    @Override
    protected void init() {
        ksDoesNotCoverWrapper = (RelativeLayout) findViewById(R.id.ks_not_cover_layout);
        super.init();


        headerTabWrapper = (LinearLayout) findViewById(R.id.header_tab_wrapper);
        headerText = (TextView) findViewById(R.id.header_txt);
        headerTabWrapper.setVisibility(View.GONE);
        btnSelectSource.setVisibility(View.GONE);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText(getString(R.string.ks_research_paper));

        stockName.setText(params.getString("stockName"));
        stockFullName.setText(params.getString("stockFullName"));
    }

    protected void processKSResearchPaper() {
        // Hidden at the start of each load and shown again only by onFailureLoadData.
        ksDoesNotCoverWrapper.setVisibility(View.GONE);
        apiParams.put("start", "0");
        apiParams.put("limit", "99");
        apiParams.put("newsSourseIds", "6,7");
        // Defaults to 0 when no stockId extra was given.
        apiParams.put("stockId", params.getInt("stockId", 0));
        api.getNewsBySourceIdOrStockId(apiParams, new OnGetNewsListCallback());
    }

    @Override
    protected void process(){
        processKSResearchPaper();
    }

    @Override
    protected void processPullToRefresh() {
        processKSResearchPaper();
    }

    @Override
    protected void onFailureLoadData() {
        ksDoesNotCoverWrapper.setVisibility(View.VISIBLE);
    }
}
