/*
 * Shows a news item's HTML text and turns each given pattern string into a bold, underlined,
 * tappable link. After the first layout, text longer than three lines is cut and given an
 * ellipsis. Tapping a link posts a STOCKDETAIL LinkingParamDao with the clicked text as stockName.
 * Tapping the read-more text posts a NEWS event built from symbol, newsId and securityNumber. The
 * three setters for those fields should be called before read-more can be tapped.
 */
package com.norlenia.kschat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.TextUtil;
import com.norlenia.kschat.utils.OnCallToActonListener;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class NewsItemView extends BaseCustomViewGroup {

    private TextView tvNewsDetail, tvReadMore;
    private String symbol;
    /**
     * Sent as a parameter only when securityNumber is 0.
     */
    private long newsId;
    private long securityNumber;

    public NewsItemView(Context context) {
        super(context);
        initInflate();
    }

    public NewsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public NewsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    @TargetApi(21)
    public NewsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    // OVERRIDE METHOD : --------------------------------------------------------------------------

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superParcelable = super.onSaveInstanceState();
        return new BundleSavedState(superParcelable);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        BundleSavedState bundleSavedState = (BundleSavedState) state;

        super.onRestoreInstanceState(bundleSavedState.getSuperState());

        bundleSavedState.getBundle();
    }

    // CLASS METHOD : -----------------------------------------------------------------------------

    private void initInflate() {
        inflate(getContext(), R.layout.view_news_item, this);

        tvNewsDetail = (TextView) findViewById(R.id.tvNewsDetail);
        tvReadMore = (TextView) findViewById(R.id.tvReadMore);
    }

    public void setDetail(String newsDetail, final List<String> newsRegexes) {
        // TextUtil.replaceXmlString rewrites the raw detail first, and the result is then parsed
        // as HTML.
        String replacedStringXml = TextUtil.getInstance().replaceXmlString(newsDetail);

        tvNewsDetail.setText(Html.fromHtml(replacedStringXml));

        // Line count and layout are known only after a layout pass, so trimming and linking are
        // deferred to a global layout listener.
        ViewTreeObserver treeObserver = tvNewsDetail.getViewTreeObserver();

        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the work runs once; the setText calls below would otherwise
                // cause further layout passes that re-run it.
                tvNewsDetail.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (tvNewsDetail.getLineCount() > 3) {
                    try {
                        // Cuts at the end of line index 15 and then drops three more characters.
                        // If that line ends at offset 800, offsets 0 to 796 are kept and "..." is
                        // added. An IndexOutOfBoundsException from this lookup or the cut leaves
                        // the full text in place.
                        int lastDisplayed = tvNewsDetail.getLayout().getLineEnd(15);
                        CharSequence newsDetailTrim = tvNewsDetail.getText().subSequence(0, lastDisplayed - 3);
                        // TextUtils.concat keeps the spans from Html.fromHtml, so formatting
                        // survives the trim.
                        CharSequence newsDetail = TextUtils.concat(newsDetailTrim, "...");
                        tvNewsDetail.setText(newsDetail);
                    } catch (IndexOutOfBoundsException e) { }
                }

                // The links are built after trimming, so they apply to the text actually shown.
                List<Link> linkes = getLinks(newsRegexes);

                if (linkes.size() > 0) {
                    LinkBuilder.on(tvNewsDetail)
                            .addLinks(linkes)
                            .build();
                }
            }
        });
    }

    /**
     * Builds one Link per string in newsRegexes, so an empty list yields no links and LinkBuilder
     * is skipped.
     */
    private List<Link> getLinks(List<String> newsRegexes) {
        List<Link> linkes = new ArrayList<>();

        for (String newsRegex : newsRegexes) {
            Link followMeLink = new Link(newsRegex);
            followMeLink.setUnderlined(false);
            followMeLink.setBold(true);
            // The later call wins, so every link ends up underlined.
            followMeLink.setUnderlined(true);
            followMeLink.setTextColor(ContextCompat.getColor(getContext(), R.color.news_regex));
            followMeLink.setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String clickedText) {
                    LinkingParamDao linkingParamDao = new LinkingParamDao();

                    Map<String, String> params = new HashMap<>();
                    // The tapped text itself becomes stockName, so the receiver sees exactly the
                    // matched words.
                    params.put("stockName", clickedText);

                    linkingParamDao.setActionType(OnCallToActonListener.ActionType.STOCKDETAIL);
                    linkingParamDao.setParams(params);

                    EventBus.getDefault().post(linkingParamDao);
                }
            });

            linkes.add(followMeLink);
        }

        return linkes;
    }

    /**
     * The label is parsed as HTML, and a tap goes through onClickedReadMore.
     */
    public void setReadMoreText(final String readMoreText) {
        tvReadMore.setText(Html.fromHtml(readMoreText));
        tvReadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickedReadMore();
            }
        });
    }

    public void onClickedReadMore() {

        EventBus bus = EventBus.getDefault();

        LinkingParamDao linkingParamDao = new LinkingParamDao();

        Map<String, String> params = new HashMap<>();
        params.put("stockName", symbol);
        // A securityNumber of 0 with newsId 42 sends stockName and newsId "42". A securityNumber
        // of 1234 sends stockName only.
        if( securityNumber == 0 )
            params.put("newsId", String.valueOf(newsId));

        linkingParamDao.setActionType(OnCallToActonListener.ActionType.NEWS);
        linkingParamDao.setParams(params);

        bus.post(linkingParamDao);

    }

    public void setSymbol(String symbol) {
        Timber.i("symbol: " + symbol);
        this.symbol = symbol;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;

        Timber.i("newsId: " + newsId);
    }

    public void setSecurityNumber(long securityNumber) {

        Timber.i("securityNumber: " + securityNumber);
        this.securityNumber = securityNumber;
    }
}
