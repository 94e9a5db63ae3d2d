/*
 * Holds a set of tappable images, each added by addHowtoImageView with an image URL and a target
 * web URL. Glide loads the picture into a new ImageView, and the URL pair is stored in that view's
 * tag. One shared click listener reads the tag back and posts a HowtoUrlDao with both URLs on the
 * default EventBus. No layout is inflated; the images are added directly as children of this view
 * group.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.norlenia.kschat.dao.eventbus_dao.HowtoUrlDao;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.DisplayUtil;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import org.greenrobot.eventbus.EventBus;

public class HowtoItemView extends BaseCustomViewGroup {

    public HowtoItemView(Context context) {
        super(context);
        initInflate();
    }

    public HowtoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public HowtoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    public HowtoItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        BundleSavedState bundleSavedState = new BundleSavedState(parcelable);
        return bundleSavedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        BundleSavedState bundleSavedState = (BundleSavedState) state;
        super.onRestoreInstanceState(bundleSavedState.getSuperState());
    }

    private void initInflate() { }

    public void addHowtoImageView(String imgUrl, String webUrl) {
        // Index 0 is the image URL and index 1 the web URL; the click listener reads them back in
        // that order.
        String[] urls = {imgUrl, webUrl};
        ImageView imageView = new ImageView(getContext());
        // LinearLayout.LayoutParams with wrap-content size; the 10dp margin on every side is
        // converted to pixels for the device density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingValue = DisplayUtil.getInstance().dpToPixel(getContext(),10);
        params.setMargins(paddingValue,paddingValue,paddingValue,paddingValue);//(left, top, right, bottom)
        imageView.setLayoutParams(params);
        // Adjusting view bounds lets the wrap-content ImageView keep the loaded picture's aspect
        // ratio.
        imageView.setAdjustViewBounds(true);//รูปปรับตัว
        Glide.with(getContext())
                .load(imgUrl)
                .into(imageView);

        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }

        imageView.setTag(urls);//set URL to tag
        addView(imageView);//ไม่เก็บ ImageView ไม่มีการใช้ฉะนั้น ไม่ต้องอิง instance
        // Every image shares the same listener instance; it tells them apart only by each view's
        // tag.
        imageView.setOnClickListener(onClickListener);
    }

    /**
     * Relies on the tag being the two-element String[] set in addHowtoImageView; any other tag
     * makes the cast or the index access throw.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            String[] urls = (String[]) view.getTag();
            EventBus eventBus = EventBus.getDefault();
            HowtoUrlDao howtoUrlDao = new HowtoUrlDao();
            howtoUrlDao.setImgUrl(urls[0]);
            howtoUrlDao.setWebUrl(urls[1]);
            eventBus.post(howtoUrlDao);
        }
    };
}
