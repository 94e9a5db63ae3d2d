/*
 * Shows one keyword as a menu row and, when the row is tapped, posts a MenuKeywordDao on the
 * default EventBus. The event carries the keyword, its symbol-free form and its position, and is
 * skipped for four fixed header labels. setKeyword must run before the row can be tapped, because
 * the click handler calls keyword.equals on the field it sets. The row's height is always forced
 * to one seventh of its width. setTitleBackground and setNormalBackground switch between the
 * header look and the selectable look.
 */
package com.norlenia.kschat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class KeywordMenuItemView extends BaseCustomViewGroup {

    private TextView tvKeyword;
    private RelativeLayout rootLayout;

    private String keyword;
    private String keywordWithoutSymbol;
    private int position;

    /**
     * Every constructor inflates the layout after super, so tvKeyword and rootLayout exist
     * whichever constructor the framework or caller uses.
     */
    public KeywordMenuItemView(Context context) {
        super(context);
        initInflate();
    }

    public KeywordMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public KeywordMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    /**
     * The four-argument View constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public KeywordMenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    // OVERRIDE METHOD : --------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplies before dividing, and integer division truncates: a width of 700 gives a
        // height of 100, and 704 also gives 100.
        int viewHeight = viewWidth*1/7;
        // Children are measured against the derived height with EXACTLY, so the parent's own
        // height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        // Replaces whatever super measured, so the view reports exactly the width and the
        // one-seventh height.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Wraps the parent state without adding fields, so keyword, symbol-free form and position are
     * not kept across recreation.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superParcelable = super.onSaveInstanceState();
        return new BundleSavedState(superParcelable);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the object built in onSaveInstanceState; any other Parcelable type
        // throws ClassCastException.
        BundleSavedState bundleSavedState = (BundleSavedState) state;

        super.onRestoreInstanceState(bundleSavedState.getSuperState());

        bundleSavedState.getBundle();
    }

    // CLASS METHOD : -----------------------------------------------------------------------------

    private void initInflate() {
        // Inflating with this as the root attaches the layout's children here, which is why
        // findViewById below finds them.
        inflate(getContext(), R.layout.view_keyword_menu_item, this);

        /* Setup variable */
        final EventBus bus = EventBus.getDefault();

        tvKeyword = (TextView) findViewById(R.id.tvKeyword);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        /* Post the selected keyword, except for the header keywords */
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuKeywordDao menuKeywordDao = new MenuKeywordDao();
                menuKeywordDao.setKeyword(keyword);
                menuKeywordDao.setKeywordWithoutSymbol(keywordWithoutSymbol);
                menuKeywordDao.setPosition(position);

                Timber.i("initInflate keyword: " + keyword);
                Timber.i("initInflate keywordWithoutSymbol: " + keywordWithoutSymbol);
                Timber.i("initInflate position: " + position);

                // The comparison is exact and case-sensitive. A row labelled "Index" posts
                // nothing, while "index" or any other text is posted.
                if (!keyword.equals("Info") && !keyword.equals("KS Research") && !keyword.equals("Index") && !keyword.equals("How To")) {
                    bus.post(menuKeywordDao);
                }

            }
        });
    }

    /**
     * Stores the values the click handler reads at tap time; only the keyword is shown.
     */
    public void setKeyword(String keyword, String keywordWithoutSymbol, int position) {
        this.keyword = keyword;
        this.keywordWithoutSymbol = keywordWithoutSymbol;
        this.position = position;

        tvKeyword.setText(keyword);
    }

    public void setTextColor(int color) {
        tvKeyword.setTextColor(color);
    }

    public void setTitleBackground() {
        rootLayout.setBackgroundResource(R.drawable.ic_header);
    }

    /**
     * The parent check keeps repeated calls from adding another ripple layer. After the first
     * create(), rootLayout's parent is a MaterialRippleLayout.
     */
    public void setNormalBackground() {
        if (!(rootLayout.getParent() instanceof MaterialRippleLayout))
            MaterialRippleLayout.on(rootLayout).create();

        rootLayout.setBackgroundResource(R.drawable.selector_keyword_menu);
    }

}
