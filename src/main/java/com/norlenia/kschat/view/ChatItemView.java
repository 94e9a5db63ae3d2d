/*
 * Renders one chat message row: it inflates a fixed layout holding a user keyword bubble, a reply
 * bubble and several content sections (stock quote, investor summary, fundamentals, technicals,
 * calendar, news, research, top gainers/losers, how-to images, graph, error text). Callers fill
 * sections through the set* methods, which read the API data objects and turn numbers into display
 * strings through the NumberUtil, DateTimeUtil and colour-tag helpers. They then call exactly one
 * show*Visible method, which makes one section visible and hides the others. The set* methods hold
 * no state between calls apart from the stored user keyword, so a reused row must be re-bound
 * section by section.
 */
package com.norlenia.kschat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.chat.api.StockData;
import com.norlenia.kschat.dao.chat.api.calendar.EventypeList;
import com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList;
import com.norlenia.kschat.dao.chat.api.detail.EPSYearList;
import com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor;
import com.norlenia.kschat.dao.chat.api.detail.MarketSummary;
import com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor;
import com.norlenia.kschat.dao.chat.api.howto.Value;
import com.norlenia.kschat.dao.chat.api.research.Research;
import com.norlenia.kschat.dao.chat.api.top_gl.TopGainer;
import com.norlenia.kschat.dao.chat.api.top_gl.TopLoser;
import com.norlenia.kschat.dao.chat.store.StoreHowto;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.DateTimeUtil;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.NumberUtil;
import com.norlenia.kschat.utils.FundamentalAdvisorUtil;
import com.norlenia.kschat.utils.SetUtil;
import com.norlenia.kschat.utils.TechniccialAdvisorUtil;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import java.util.List;

import timber.log.Timber;

/**
 * Custom view group whose child references are all resolved once in initInflate and reused by
 * every setter for the life of the view.
 */
public class ChatItemView extends BaseCustomViewGroup {

    /**
     * Container toggled as one unit by the show* methods; the quote, investor, fundamental and
     * technical views are not toggled by those methods themselves.
     */
    private LinearLayout layoutStockDetail;

    private KeywordUserRequestView kvUser;
    private KeywordKsReplyView kvKasikorn;
    private GeneralDataView gdView;
    private SetTableView setView;
    private FundamentalsAdvisorDataView fadView;
    private TechnicialAdvisorDataView tadView;
    private CalendarFrameView calendarFrameView;
    private NewsItemView newsView;
    private ResearceItemView researchLayout;
    private TopGLItemView topGlView;
    private HowtoItemView howtoLayout;
    private GraphItemView graphView;
    private TextView tvErrorText;
    private LinearLayout greetingLayout;
    private View emptyView;

    /**
     * Only the user's keyword is kept here; setKeywordKsView never changes it.
     */
    private String keyword;

    /**
     * Every constructor ends in initInflate, so the child fields are non-null whichever
     * constructor the framework or code uses.
     */
    public ChatItemView(Context context) {
        super(context);
        initInflate();
    }

    public ChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public ChatItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflate();
    }

    /**
     * This super constructor exists only from API 21, hence the annotation; callers on older
     * devices must use one of the other three.
     */
    @TargetApi(21)
    public ChatItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    /**
     * Wraps the parent's state in a BundleSavedState so that onRestoreInstanceState can cast it
     * back.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        BundleSavedState ss = new BundleSavedState(superState);

        return ss;
    }

    /**
     * The cast needs the exact type produced by onSaveInstanceState; the inner super state is
     * handed back to the parent so the base view restores as usual.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        BundleSavedState ss = (BundleSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        Bundle bundle = ss.getBundle();
    }

    /**
     * Inflates the layout with this view as parent and attaches it, so findViewById below searches
     * the inflated children; every setter relies on these lookups having found their ids.
     */
    private void initInflate() {
        inflate(getContext(), R.layout.view_chat_item, this);


        greetingLayout = findViewById(R.id.greetingLayout);
        kvUser = findViewById(R.id.kvUser);
        kvKasikorn = findViewById(R.id.kvKasikorn);
        gdView = findViewById(R.id.gdView);
        setView = findViewById(R.id.setView);
        fadView = findViewById(R.id.fadView);
        tadView = findViewById(R.id.tadView);
        calendarFrameView = findViewById(R.id.calendarFrameView);
        newsView = findViewById(R.id.newsView);
        researchLayout = findViewById(R.id.researchLayout);
        topGlView = findViewById(R.id.topGlView);
        howtoLayout = findViewById(R.id.howtoLayout);
        tvErrorText = findViewById(R.id.tvErrorText);
        graphView = findViewById(R.id.graphView);
        layoutStockDetail = findViewById(R.id.layoutStockDetail);
        emptyView = findViewById(R.id.emptyView);

    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Stores the keyword for getKeyword as well as showing it, so a caller can later ask which
     * request this row belongs to.
     */
    public void setKeywordUserView(String keyword, String date) {
        this.keyword = keyword;
        kvUser.setKeyword(keyword);
        kvUser.setDate(date);
        kvUser.setVisibility(VISIBLE);
    }

    /**
     * img is passed straight to the reply bubble's setImage; the keyword here is the reply text
     * and is not stored.
     */
    public void setKeywordKsView(int img, String keyword, String date) {
        kvKasikorn.setImage(img);
        kvKasikorn.setKeyword(keyword);
        kvKasikorn.setDate(date);
        kvKasikorn.setVisibility(VISIBLE);
    }

    /**
     * Shows the read-more link. setSETView and setFadView hide it again, so calling them after
     * this method leaves it hidden; calling this method last re-shows it.
     */
    public void setGeneralDataView(String symbol, double last, double priorClosePrice, double change, double percentChange, String vol, String value, String update) {
        gdView.setSymbol(symbol);
        gdView.setLast(last, percentChange);
        gdView.setPriorClosePrice(priorClosePrice);
        gdView.setChange(change, percentChange);
        gdView.setVol(vol);
        gdView.setValue(value);
        gdView.setUpdate(update);
        gdView.setReadMoreVisibillity(VISIBLE);
    }

    /**
     * A null summary hides the investor table and leaves the read-more link as it was.
     */
    public void setSETView(String symbol, MarketSummary marketSummary) {
        if (marketSummary != null) {
            String dateStr = marketSummary.getDateString();
            long instiBuy = marketSummary.getInstitutionsValueBuy();
            long instiSell = marketSummary.getInstitutionsValueSell();
            long instiNet = marketSummary.getInstitutionsNetValue();
            long proBuy = marketSummary.getTradingValueBuy();
            long proSell = marketSummary.getTradingValueSell();
            long proNet = marketSummary.getTradingNetValue();
            long foreignBuy = marketSummary.getForeignValueBuy();
            long foreignSell = marketSummary.getForeignValueSell();
            long foreignNet = marketSummary.getForeignNetValue();
            long individualBuy = marketSummary.getIndividualsValueBuy();
            long individualSell = marketSummary.getIndividualsValueSell();
            long individualNet = marketSummary.getIndividualsNetValue();
            long totalValue = marketSummary.getTotalTradeValue();


            // Buy and sell amounts are formatted as plain comma-grouped millions, while each net
            // value goes through SetUtil so it carries a colour tag, likely chosen by its sign.
            String instiBuyStr = NumberUtil.getInstance().millionCommaWithoutSuffix(instiBuy);
            String instiSellStr = NumberUtil.getInstance().millionCommaWithoutSuffix(instiSell);
            String instiNetStr = SetUtil.getInstance().addColorTag(getContext(), instiNet);

            String proBuyStr = NumberUtil.getInstance().millionCommaWithoutSuffix(proBuy);
            String proSellStr = NumberUtil.getInstance().millionCommaWithoutSuffix(proSell);
            String proNetStr = SetUtil.getInstance().addColorTag(getContext(), proNet);

            String foreignBuyStr = NumberUtil.getInstance().millionCommaWithoutSuffix(foreignBuy);
            String foreignSellStr = NumberUtil.getInstance().millionCommaWithoutSuffix(foreignSell);
            String foreignNetStr = SetUtil.getInstance().addColorTag(getContext(), foreignNet);

            String indBuyStr = NumberUtil.getInstance().millionCommaWithoutSuffix(individualBuy);
            String indSellStr = NumberUtil.getInstance().millionCommaWithoutSuffix(individualSell);
            String indNetStr = SetUtil.getInstance().addColorTag(getContext(), individualNet);

            // Rows are filled in a fixed order (header, institutions, proprietary trading,
            // foreign, domestic) with labels taken from string resources. The total trade value is
            // passed as a raw long for the table to format.
            setView.setSymbol(symbol);
            setView.setDateSet(DateTimeUtil.getInstance().getUpdateSetDateTime(getContext(), dateStr));
            setView.setTitleView(getContext().getString(R.string.investor), getContext().getString(R.string.buy),
                    getContext().getString(R.string.sell), getContext().getString(R.string.net));
            setView.setInstitutionsView(getContext().getString(R.string.institute), instiBuyStr, instiSellStr, instiNetStr);
            setView.setTradingView(getContext().getString(R.string.account_bl), proBuyStr, proSellStr, proNetStr);
            setView.setForeignView(getContext().getString(R.string.foreign), foreignBuyStr, foreignSellStr, foreignNetStr);
            setView.setIndividualsView(getContext().getString(R.string.domestic), indBuyStr, indSellStr, indNetStr);
            setView.setTotalTradeValue(totalValue);



            // Once investor data is shown, the quote's read-more link is hidden.
            gdView.setReadMoreVisibillity(GONE);
            setView.setVisibility(VISIBLE);
        } else {
            setView.setVisibility(GONE);
        }
    }

    /**
     * The recommendation block and the numeric fundamentals are handled separately. A missing
     * recommend object hides only the recommendation row, and the ratios, EPS lists and market cap
     * are still shown.
     */
    public void setFadView(FundamentalsAdvisor fundamentalsAdvisor, String symbol) {
        if (fundamentalsAdvisor != null) {
            if (fundamentalsAdvisor.getRecommend() != null) {
                String recommend = fundamentalsAdvisor.getRecommend().getRecommend();
                // The recommendation text is wrapped in a colour tag before display, and the
                // target price is passed as a raw double.
                String recommendStr = FundamentalAdvisorUtil.getInstance().addColorTag(getContext(), recommend);
                double targetPrice = fundamentalsAdvisor.getRecommend().getTargetPrice();
                fadView.setTargetPriceValue(targetPrice);
                fadView.setRecommendValue(recommendStr);
                fadView.setRecommendVisibillity(VISIBLE);
                gdView.setReadMoreVisibillity(GONE);
            } else {
                fadView.setRecommendVisibillity(GONE);
            }


            List<EPSQuaterList> epsQuaterList = fundamentalsAdvisor.getEPSQuaterList();
            List<EPSYearList> epsYearList = fundamentalsAdvisor.getEPSYearList();
            double roa = fundamentalsAdvisor.getROA();
            double roe = fundamentalsAdvisor.getROE();
            double de = fundamentalsAdvisor.getDE();
            double pe = fundamentalsAdvisor.getPE();
            double pbv = fundamentalsAdvisor.getPBV();
            double yield = fundamentalsAdvisor.getYield();
            long mktCap = fundamentalsAdvisor.getMarketCap();

            fadView.setEpsQuarter(epsQuaterList);
            fadView.setEpsYear(epsYearList);
            fadView.setRoaValue(roa);
            fadView.setRoeValue(roe);
            fadView.setDeValue(de);
            fadView.setPeValue(pe);
            fadView.setPbvValue(pbv);
            fadView.setYieldValue(yield);
            fadView.setMktCapValue(mktCap);
            // Any non-null advisor hides the quote's read-more link, even one with no
            // recommendation.
            fadView.setFundamentalsAdvisorViewVisibillity(VISIBLE);
            fadView.setSymbol(symbol);
            gdView.setReadMoreVisibillity(GONE);
        } else {
            fadView.setFundamentalsAdvisorViewVisibillity(GONE);
        }
    }

    /**
     * Each indicator string goes through the same colour-tag helper, so its colour comes from the
     * helper's reading of the text. A null advisor hides the whole technical section.
     */
    public void setTadView(TechnicialAdvisor technicialAdvisor, String symbol) {
        if (technicialAdvisor != null) {
            String ema5 = technicialAdvisor.getEMA5();
            String ema10 = technicialAdvisor.getEMA10();
            String ema25 = technicialAdvisor.getEMA25();
            String ema5c10 = technicialAdvisor.getEMA5crossEMA10();
            String ema10c25 = technicialAdvisor.getEMA10crossEMA25();
            String macd = technicialAdvisor.getMACD12269();
            String rsi = technicialAdvisor.getRSI14();

            tadView.setEma5Value(TechniccialAdvisorUtil.getInstance().addColorTag(getContext(), ema5));
            tadView.setEma10Value(TechniccialAdvisorUtil.getInstance().addColorTag(getContext(), ema10));
            tadView.setEma25Value(TechniccialAdvisorUtil.getInstance().addColorTag(getContext(), ema25));
            tadView.setEma5c10Value(TechniccialAdvisorUtil.getInstance().addColorTag(getContext(), ema5c10));
            tadView.setEma10c25Value(TechniccialAdvisorUtil.getInstance().addColorTag(getContext(), ema10c25));
            tadView.setMacdValue(TechniccialAdvisorUtil.getInstance().addColorTag(getContext(), macd));
            tadView.setRsiValue(TechniccialAdvisorUtil.getInstance().addColorTag(getContext(), rsi));
            tadView.setTechnicialAdvisorViewVisibillity(VISIBLE);
            tadView.setSymbol(symbol);
        } else {
            tadView.setTechnicialAdvisorViewVisibillity(GONE);
        }
    }

    /**
     * Expects stockData and its data to be non-null. A null event list leaves the previous
     * calendar untouched, and otherwise old items are removed before the new ones are added, so a
     * rebound row does not pile up items.
     */
    public void setCalendarView(StockData stockData, String symbolName) {
        List<EventypeList> eventypeList = stockData.getData().getEventype();
        if (eventypeList != null) {
            // The short symbol comes from the response data, while the full name comes from the
            // caller's argument.
            calendarFrameView.setSymbolName(stockData.getData().getSymbol());
            calendarFrameView.setSymbolFullName(symbolName);
            calendarFrameView.removeAllCalendarItem();
            for (int i = 0; i < eventypeList.size(); i++) {
                calendarFrameView.setCalendarItem(eventypeList.get(i));
            }
        }
    }

    public void setNewsView(StockData stockData, String symbol) {
        String header = stockData.getData().getNewsHeader();
        String detail = stockData.getData().getNewsDetail();
        List<String> hightLightKeywords = stockData.getData().getKeywords();
        long newsId = stockData.getData().getNewsID();
        long secId = stockData.getData().getSecurityNumber();

        String dateTimeStr = stockData.getData().getDateString();
        // The news timestamp goes through the same date helper that setTopGlView uses, here with
        // the response's date string.
        String dateFormat = DateTimeUtil.getInstance().getUpdateStockDateTimeBc(getContext(), dateTimeStr);
        // Builds an underlined HTML label that contains the symbol for the read-more link.
        String readMoreText = String.format("<u>อ่านข่าว %s เพิ่มเติม</u>", symbol);
        // Builds HTML with a bold header, a blank line, the detail, then the source line. For
        // header "H", detail "D" and formatted date "X" the text is "<b>H</b><br><br>D
        // <br><br>[Info quest: X]".
        String detailStr = String.format("<b>%1$s</b><br><br>%2$s <br><br>[Info quest: %3$s]", header, detail, dateFormat);

        // The highlight keywords travel with the detail so the news view can mark them. The
        // security number and news id are stored for the read-more action.
        newsView.setDetail(detailStr, hightLightKeywords);
        newsView.setSymbol(symbol);
        newsView.setSecurityNumber(secId);
        newsView.setNewsId(newsId);
        newsView.setReadMoreText(readMoreText);
    }

    /**
     * An empty list leaves the previous research items in place. Otherwise the layout is cleared
     * and rebuilt, and the read-more link uses the symbol of the first item only.
     */
    public void setResearchView(StockData stockData) {
        List<Research> researchList = stockData.getData().getResearch();

        if (researchList.size() > 0) {
            researchLayout.clearView();

            for (Research research : researchList) {
                researchLayout.addResearchView(research);
            }

            String symbol = researchList.get(0).getResearchSymbol();
            researchLayout.addReadMoreText(symbol);
        }

    }

    /**
     * Gainers and losers are each cleared before their null check, so a null list empties that
     * column rather than keeping stale rows.
     */
    public void setTopGlView(StockData stockData) {
        List<TopGainer> topGainerList = stockData.getData().getTopGainer();
        List<TopLoser> topLoserList = stockData.getData().getTopLoser();

        topGlView.removeGainerView();

        if (topGainerList != null) {
            for (TopGainer tg : topGainerList) {
                String symbol = tg.getSymbol();
                String price = String.format("%.2f", tg.getPrice());
                String value = NumberUtil.getInstance().mixCommaSuffixTopGL(tg.getValue());
                // Gainer changes get an explicit plus sign: a price change of 1.5 becomes "+1.50"
                // and a percent change of 3.456 becomes "+3.46%".
                String priceChange = String.format("+%.2f", tg.getPriceChange());
                String percentChange = String.format("+%.2f", tg.getPercentChange()) + "%";
                TopGLRowDataView topGLRowDataView = new TopGLRowDataView(getContext());
                topGLRowDataView.setSymbol(symbol);
                topGLRowDataView.setPrice(price);
                topGLRowDataView.setValue(value);
                topGLRowDataView.setPriceChange(priceChange);
                topGLRowDataView.setPercentChange(percentChange);
                topGlView.setGainerView(topGLRowDataView);
            }
        }

        topGlView.removeLoserView();

        if (topLoserList != null) {
            for (TopLoser tl : topLoserList) {
                String symbol = tl.getSymbol();
                String price = String.format("%.2f", tl.getPrice());
                String value = NumberUtil.getInstance().mixCommaSuffixTopGL(tl.getValue());
                // Loser changes get no added sign, so any minus comes from the value itself; -0.25
                // becomes "-0.25". These rows are also coloured red.
                String priceChange = String.format("%.2f", tl.getPriceChange());
                String percentChange = String.format("%.2f", tl.getPercentChange()) + "%";
                TopGLRowDataView topGLRowDataView = new TopGLRowDataView(getContext());
                topGLRowDataView.setSymbol(symbol);
                topGLRowDataView.setPrice(price);
                topGLRowDataView.setValue(value);
                topGLRowDataView.setPriceChange(priceChange);
                topGLRowDataView.setPercentChange(percentChange);
                topGLRowDataView.setTextColor(R.color.red_data);
                topGlView.setLoserView(topGLRowDataView);
            }

            // The update time is set only when a loser list is present. A null date string is
            // passed, so the helper itself decides which time to show.
            String dateFormat = DateTimeUtil.getInstance().getUpdateStockDateTimeBc(getContext(), null);
            topGlView.setUpdate(dateFormat);
        }


    }

    /**
     * Clears the how-to layout and adds one image per value, using its image and link. A null
     * store leaves the current images in place.
     */
    public void setHowtoView(StoreHowto storeHowto) {
        if (storeHowto != null) {
            List<Value> howtoValueList = storeHowto.getHowtoValues();
            howtoLayout.removeAllViews();
            for (Value value : howtoValueList) {
                howtoLayout.addHowtoImageView(value.getImg(), value.getUrl());
            }
        }
    }

    /**
     * Changes the existing layout params in place, so the new height in pixels takes effect when
     * the view is next laid out.
     */
    public void setEmptyView(int heightOffset) {
        emptyView.getLayoutParams().height = heightOffset;
    }

    public void setGraphView(String imgUrl) {
        graphView.setGraph(imgUrl);
    }

    /**
     * Reuses the how-to layout for a single greeting image with an empty link and shows that
     * layout. A null URL changes nothing apart from the log line.
     */
    public void setGreetingView(String imgUrl) {
        Timber.i("img: " + imgUrl);
        if (imgUrl != null) {
            howtoLayout.removeAllViews();
            howtoLayout.addHowtoImageView(imgUrl, "");
            howtoLayout.setVisibility(VISIBLE);
        }
    }

      /**
       * A null message falls back to the offline error string resource. The error text is then the
       * only content section left visible.
       */
      public void showErrorVisible(String message) {
        if (message == null) {
            String errStr = getResources().getString(R.string.error_offline_text);
            tvErrorText.setText(errStr);
        } else {
            tvErrorText.setText(message);
        }

        tvErrorText.setVisibility(VISIBLE);
        graphView.setVisibility(GONE);
        howtoLayout.setVisibility(GONE);
        newsView.setVisibility(GONE);
        layoutStockDetail.setVisibility(GONE);
        calendarFrameView.setVisibility(GONE);
        researchLayout.setVisibility(GONE);
        topGlView.setVisibility(GONE);
    }

    /**
     * Each show*Visible method makes one section VISIBLE and sets the other seven content sections
     * to GONE. None of them changes the greeting layout, the two keyword bubbles or the empty
     * spacer.
     */
    public void showGraphViewVisible() {
        graphView.setVisibility(VISIBLE);
        howtoLayout.setVisibility(GONE);
        tvErrorText.setVisibility(GONE);
        newsView.setVisibility(GONE);
        layoutStockDetail.setVisibility(GONE);
        calendarFrameView.setVisibility(GONE);
        researchLayout.setVisibility(GONE);
        topGlView.setVisibility(GONE);
    }

    public void showHowtoViewVisible() {
        howtoLayout.setVisibility(VISIBLE);
        graphView.setVisibility(GONE);
        tvErrorText.setVisibility(GONE);
        newsView.setVisibility(GONE);
        layoutStockDetail.setVisibility(GONE);
        calendarFrameView.setVisibility(GONE);
        researchLayout.setVisibility(GONE);
        topGlView.setVisibility(GONE);
    }

    public void showTopGlViewVisible() {
        topGlView.setVisibility(VISIBLE);
        graphView.setVisibility(GONE);
        tvErrorText.setVisibility(GONE);
        newsView.setVisibility(GONE);
        layoutStockDetail.setVisibility(GONE);
        calendarFrameView.setVisibility(GONE);
        researchLayout.setVisibility(GONE);
        howtoLayout.setVisibility(GONE);
    }

    public void showResearchViewVisible() {
        researchLayout.setVisibility(VISIBLE);
        graphView.setVisibility(GONE);
        tvErrorText.setVisibility(GONE);
        newsView.setVisibility(GONE);
        layoutStockDetail.setVisibility(GONE);
        calendarFrameView.setVisibility(GONE);
        topGlView.setVisibility(GONE);
        howtoLayout.setVisibility(GONE);
    }

    public void showNewsViewVisible() {
        newsView.setVisibility(VISIBLE);
        graphView.setVisibility(GONE);
        tvErrorText.setVisibility(GONE);
        layoutStockDetail.setVisibility(GONE);
        calendarFrameView.setVisibility(GONE);
        researchLayout.setVisibility(GONE);
        topGlView.setVisibility(GONE);
        howtoLayout.setVisibility(GONE);
    }

    public void showStockDetailViewVisible() {
        layoutStockDetail.setVisibility(VISIBLE);
        graphView.setVisibility(GONE);
        tvErrorText.setVisibility(GONE);
        newsView.setVisibility(GONE);
        calendarFrameView.setVisibility(GONE);
        researchLayout.setVisibility(GONE);
        topGlView.setVisibility(GONE);
        howtoLayout.setVisibility(GONE);
    }

    public void showStockCalendarViewVisible() {
        calendarFrameView.setVisibility(VISIBLE);
        graphView.setVisibility(GONE);
        tvErrorText.setVisibility(GONE);
        newsView.setVisibility(GONE);
        layoutStockDetail.setVisibility(GONE);
        researchLayout.setVisibility(GONE);
        topGlView.setVisibility(GONE);
        howtoLayout.setVisibility(GONE);

    }

}
