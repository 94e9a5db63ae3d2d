/*
 * Binds a list of chat entries to a RecyclerView, with one ChatItemView per entry. Each row first
 * sets the user's keyword bubble and the reply bubble from the entry's stored keyword and
 * timestamps. It then picks one result panel (greeting, calendar, graph, research, top
 * gainers/losers, news, how-to or stock detail) from the response data and keyword text.
 * setStockStateDaos announces the new list as the old one plus one appended entry, and
 * setParentHeight supplies the padding height for the last row.
 */
package com.norlenia.kschat.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.adapter.standard.DataObjectHolder;
import com.norlenia.kschat.dao.chat.StockStateDao;
import com.norlenia.kschat.dao.chat.api.StockData;
import com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor;
import com.norlenia.kschat.dao.chat.api.detail.MarketSummary;
import com.norlenia.kschat.dao.chat.store.StoreChatDateTime;
import com.norlenia.kschat.dao.chat.store.StoreChatKeyword;
import com.norlenia.kschat.dao.chat.store.StoreHowto;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.DateTimeUtil;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.NumberUtil;
import com.norlenia.kschat.view.ChatItemView;

import java.util.List;

import timber.log.Timber;

public class StockDetailRecyclerViewAdapter extends RecyclerView.Adapter<DataObjectHolder> {
    /**
     * Held by reference, so changes the caller makes to this list are seen at the next bind.
     */
    private List<StockStateDao> stockStateDaos;
    /**
     * Height of the RecyclerView as given to setParentHeight; it is zero until that method is
     * called.
     */
    private int recyclerViewHeight;

    public StockDetailRecyclerViewAdapter(List<StockStateDao> stockStateDaos) {
        this.stockStateDaos = stockStateDaos;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Timber.i("onCreateViewHolder");
        // Each holder gets a ChatItemView built in code rather than inflated, sized to full width
        // with height wrapping its content.
        View itemView = new ChatItemView(viewGroup.getContext());
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DataObjectHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder dataObjectHolder, int position) {
        setDataToView(dataObjectHolder, position);
    }

    @Override
    public int getItemCount() {
        if (stockStateDaos == null) {
            return 0;
        }
        return stockStateDaos.size();
    }

    public void setStockStateDaos(List<StockStateDao> stockStateDaos) {
        this.stockStateDaos = stockStateDaos;

        // With two or more entries, the former last row is rebound so its bottom padding can drop
        // to zero, and the new last row is inserted. For example, with size 3, item 1 is changed
        // and item 2 is inserted; with one entry, index 0 is inserted.
        if (stockStateDaos.size() > 1) {
            notifyItemChanged(stockStateDaos.size() - 2);
            notifyItemInserted(stockStateDaos.size() - 1);
        } else {
            notifyItemInserted(stockStateDaos.size() - 1);
        }
    }

    private void setDataToView(DataObjectHolder dataObjectHolder, int position) {
        ChatItemView chatItemView = (ChatItemView) dataObjectHolder.itemView;
        StockStateDao stockStateDao = stockStateDaos.get(position);
        StockData stockData = stockStateDao.getStockData();

        StoreChatDateTime storeChatDateTime = stockStateDao.getStoreChatDateTime();
        StoreChatKeyword storeChatKeyword = stockStateDao.getStoreChatKeyword();

        // Empty defaults keep the contains checks below valid when the entry has no stored
        // keyword.
        String keyword = "";
        String symbol = "";
        String keywordSymbol = "";

        Timber.i("setDataToView getData: " + stockData.getData());

        if (storeChatKeyword != null) {
            setKeywordView(chatItemView, storeChatKeyword, storeChatDateTime);
            keyword = storeChatKeyword.getKeyword();
            symbol = storeChatKeyword.getSymbol();
            keywordSymbol = storeChatKeyword.getKeywordInSymbol();
        }

        // A missing payload or unsuccessful response shows the error panel with the response
        // message and skips panel selection.
        if(stockData.getData() == null || !stockData.isSuccess()) {
            chatItemView.showErrorVisible(stockData.getMessage());

        } else {
            String title = stockData.getData().getTitle();
            String newsHeader = stockData.getData().getNewsHeader();

            // The checks run in order and the first match wins: a title means a greeting, then
            // keyword matches for calendar, graph, research, top gainers/losers and news, then a
            // how-to payload, and lastly the stock detail view. For example, keyword "GRAPH NEWS"
            // shows the graph panel because GRAPH is checked first.
            if (title != null) {
                Timber.i("setDataToView title: " + title);
                showGreetingMessage(chatItemView, stockData.getData().getImg());

            } else if (keyword.contains("CALENDAR") || keywordSymbol.contains("CALENDAR")) {
                Timber.i("setDataToView showCalendarView");
                // This branch is reached only when storeChatKeyword is non-null, because otherwise
                // both keyword strings stay empty and cannot contain "CALENDAR".
                String fullname =  storeChatKeyword.getStockFullname();

                showCalendarView(chatItemView, stockData, fullname);

            } else if (keyword.contains("GRAPH") || keywordSymbol.contains("GRAPH")) {
                Timber.i("setDataToView showGraphView");
                showGraphView(chatItemView, symbol);

            } else if (keyword.contains("KSRESEARCH") || keywordSymbol.contains("KSRESEARCH")) {
                Timber.i("setDataToView showResearchView");
                showResearchView(chatItemView, stockData);

            } else if (keyword.contains("TOPGAINER / TOPLOSER") || symbol.contains("TOPGAINER") || symbol.contains("TOPLOSER")) {
                Timber.i("setDataToView showResearchView");
                // Without top-gainer data, a fixed Thai-language notice appears in the error panel
                // instead.
                if(stockData.getData().getTopGainer() != null) {
                    showTopGlView(chatItemView, stockData);
                } else {
                    chatItemView.showErrorVisible("ขณะนี้อยู่ระหว่างอัพเดทข้อมูล ท่านสามารถใช้งานได้ตั้งแต่เวลา 10:00 น. เป็นต้นไป");
                }

            } else if (keyword.contains("NEWS") || keywordSymbol.contains("NEWS") || newsHeader != null) {
                Timber.i("setDataToView showNewsView");
                showNewsView(chatItemView, stockData, symbol);

            } else if (stockData.getData().getStoreHowto() != null) {
                Timber.i("setDataToView showHowtoView");
                showHowtoView(chatItemView, stockData.getData().getStoreHowto());

            } else if (keyword.contains("SET") || keywordSymbol.contains("SET")) {
                Timber.i("setDataToView showStockDetailView SET");
                showStockDetailView(chatItemView, stockData);

            } else {
                Timber.i("setDataToView showStockDetailView");

                showStockDetailView(chatItemView, stockData);
            }

        }

        // Only the last row gets padding equal to the RecyclerView height; every other row is
        // reset to zero, which matters because views are recycled.
        if (position == stockStateDaos.size() - 1) {
            chatItemView.setEmptyView(recyclerViewHeight);
        } else {
            chatItemView.setEmptyView(0);
        }
    }

    private void showGreetingMessage(ChatItemView chatItemView, String img) {
        chatItemView.setGreetingView(img);
    }

    private void showHowtoView(ChatItemView chatItemView, StoreHowto storeHowto) {
        chatItemView.setHowtoView(storeHowto);
        chatItemView.showHowtoViewVisible();
    }

    private void showTopGlView(ChatItemView chatItemView, StockData stockData) {
        chatItemView.setTopGlView(stockData);
        chatItemView.showTopGlViewVisible();
    }

    private void showGraphView(ChatItemView chatItemView, String symbol) {
        chatItemView.setGraphView(symbol);
        chatItemView.showGraphViewVisible();
    }

    private void showResearchView(ChatItemView chatItemView, StockData stockData) {
        chatItemView.setResearchView(stockData);
        chatItemView.showResearchViewVisible();
    }

    private void showNewsView(ChatItemView chatItemView, StockData stockData, String keywordInSymbol) {
        chatItemView.setNewsView(stockData, keywordInSymbol);
        chatItemView.showNewsViewVisible();
    }

    private void showStockDetailView(ChatItemView chatItemView, StockData stockData) {
        setGeneralDataView(chatItemView, stockData);
        // Fills the price data, then the fundamentals or market summary panel, then the technical
        // advisor data, before making the detail panel visible.
        setFundamentalsAdvisorAnd_SET_View(chatItemView, stockData);
        setTechnicialAdvisorView(chatItemView, stockData);
        chatItemView.showStockDetailViewVisible();
    }

    private void showCalendarView(ChatItemView chatItemView, StockData stockData, String fullname) {
        chatItemView.setCalendarView(stockData, fullname);
        chatItemView.showStockCalendarViewVisible();
    }

    private void setTechnicialAdvisorView(ChatItemView chatItemView, StockData stockData) {
        chatItemView.setTadView(stockData.getData().getTechnicialAdvisor(), stockData.getData().getSymbol());
    }

    private void setFundamentalsAdvisorAnd_SET_View(ChatItemView chatItemView, StockData stockData) {
        FundamentalsAdvisor fundamentalsAdvisor = stockData.getData().getFundamentalsAdvisor();
        String symbol = stockData.getData().getSymbol();

        MarketSummary set = stockData.getData().getMarketSummary();
        // Fundamentals take precedence over the market summary, and in every branch the panel not
        // chosen is passed nulls.
        if (fundamentalsAdvisor != null) {
            chatItemView.setFadView(fundamentalsAdvisor, symbol);
            chatItemView.setSETView(symbol, null);
        } else if (set != null) {
            chatItemView.setSETView(symbol, set);
            chatItemView.setFadView(null, null);
        } else {
            chatItemView.setFadView(null, null);
            chatItemView.setSETView(symbol, null);
        }
    }

    private void setGeneralDataView(ChatItemView chatItemView, StockData stockData) {
        double last = stockData.getData().getLast();
        double close = stockData.getData().getPriorClosePrice();
        double change = stockData.getData().getPriceChange();
        double percentChange = stockData.getData().getPercentChange();
        long volume = stockData.getData().getVolume();
        long value = stockData.getData().getValue();
        String dateTime = stockData.getData().getDateString();

        // Volume is formatted with commas only, value uses the mixed comma-and-suffix format, and
        // the date string goes through DateTimeUtil with the view's context.
        String strVolume = NumberUtil.getInstance().commaWithoutSuffix(volume);
        String strValue = NumberUtil.getInstance().mixCommaSuffix(value);
        String strDateTime = DateTimeUtil.getInstance().getUpdateStockDateTimeBc(chatItemView.getContext(), dateTime);

        chatItemView.setGeneralDataView(stockData.getData().getSymbol(), last,
                close, change, percentChange, strVolume, strValue, strDateTime);
    }

    private void setKeywordView(ChatItemView chatItemView, StoreChatKeyword storeChatKeyword, StoreChatDateTime storeChatDateTime) {
        Timber.i("storeChatKeyword: " + storeChatKeyword);
        String dateTimeUser = null;
        String dateTimeApi = null;
        String keyword = storeChatKeyword.getKeyword();
        String tempKeyword = storeChatKeyword.getTempKeyword();
        String symbol = storeChatKeyword.getSymbol();

        // A null or empty keyword falls back to the keyword-in-symbol text plus a trailing space,
        // so joining it with the symbol below gives two words.
        if (keyword == null) {
            keyword = storeChatKeyword.getKeywordInSymbol() + " ";
        } else if (keyword.equals("")) {
            keyword = storeChatKeyword.getKeywordInSymbol() + " ";
        }

        // A missing date-time record throws a NullPointerException here, which is caught and
        // logged; both times then stay null and the finally block still fills the bubbles.
        try {
            dateTimeUser = storeChatDateTime.getRequestDateTime();
            dateTimeApi = storeChatDateTime.getReplyDateTime();
        } catch (NullPointerException ex) {
            Timber.i("stockDetailDao ex: " + ex);
        } finally {
            // With no temporary keyword, both bubbles show the keyword and symbol joined and
            // upper-cased; for example, fallback "news " and symbol "abc" give "NEWS ABC".
            // Otherwise both bubbles show only the upper-cased symbol.
            if (tempKeyword == null && !keyword.equalsIgnoreCase("")) {
                String uppercaseUser = (keyword + symbol).toUpperCase();
                chatItemView.setKeywordUserView(uppercaseUser, dateTimeUser);

                String uppercaseAPI = (keyword + symbol).toUpperCase();
                chatItemView.setKeywordKsView(R.drawable.ic_ks_logo, uppercaseAPI, dateTimeApi);
            } else {
                chatItemView.setKeywordUserView(symbol.toUpperCase(), dateTimeUser);
                chatItemView.setKeywordKsView(R.drawable.ic_ks_logo, symbol.toUpperCase(), dateTimeApi);
            }
        }
    }

    /**
     * Rows bound before this call keep their old padding until they are rebound.
     */
    public void setParentHeight(int recyclerViewHeight) {
        this.recyclerViewHeight = recyclerViewHeight;
    }
}
