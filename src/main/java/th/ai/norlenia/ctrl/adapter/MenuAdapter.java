/*
 * Binds MenuModel items to menu cells. Ids 999 and 101 are drawn as special cells, and every other
 * id gets a title, an icon, a dimmed state, a badge and an optional number. getView fills each row
 * through its FeedListHolder and records the row's icon view in imageViews by position. After a
 * remote icon loads, changeColor walks that array to tint the icons. getItemViewType keeps the
 * three kinds of rows in separate recycle pools, and notifyDataChanged swaps the list and resizes
 * imageViews together so the position writes in getView stay in range.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.MenuModel;
import th.ai.norlenia.ctrl.util.BadgeUtil;
import th.ai.norlenia.ctrl.view.RelativeSquareLayout;

public class MenuAdapter extends ArrayAdapter<MenuModel> {

	/**
	 * layoutPadding is applied to all four sides of every menu icon; constructors without a
	 * padding argument leave it 0.
	 */
	int layoutResourceId, layoutPadding;
	Context context;
	List<MenuModel> data = null;
	int[] imgSrcId;
	/**
	 * Sized from the constructor's list. notifyDataChanged resizes this array to the new list.
	 */
	ImageView[] imageViews;
	boolean isWhite = false;
	/**
	 * Defaults to an empty array, so isInArr finds no match and no row is dimmed when a
	 * constructor takes no disabled ids.
	 */
	int[] imgDisableId = new int[] {};

	public MenuAdapter(Context context, int layoutResourceId, List<MenuModel> data) {
		super(context, layoutResourceId, data);
		this.layoutPadding = 0;
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		imageViews = new ImageView[data.size()];
	}

	public MenuAdapter(Context context, int layoutResourceId, List<MenuModel> data, int[] imgSrcId) {
		super(context, layoutResourceId, data);
		this.layoutPadding = 0;
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.imgSrcId = imgSrcId;
		imageViews = new ImageView[data.size()];
	}
	public MenuAdapter(Context context, int layoutResourceId, List<MenuModel> data, int[] imgSrcId, int layoutPadding) {
		super(context, layoutResourceId, data);
		this.layoutPadding = 0;
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.imgSrcId = imgSrcId;
		this.layoutPadding = layoutPadding;
		imageViews = new ImageView[data.size()];
	}

	public MenuAdapter(Context context, int layoutResourceId, List<MenuModel> data, int[] imgSrcId, int[] imgDisableId) {
		super(context, layoutResourceId, data);
		this.layoutPadding = 0;
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.imgSrcId = imgSrcId;
		this.imgDisableId = imgDisableId;
		imageViews = new ImageView[data.size()];
	}
	/**
	 * Takes both the disabled icon ids and the icon padding; an item is dimmed when its image
	 * resource id is in imgDisableId.
	 */
	public MenuAdapter(Context context, int layoutResourceId, List<MenuModel> data, int[] imgSrcId, int[] imgDisableId, int layoutPadding) {
		super(context, layoutResourceId, data);
		this.layoutPadding = 0;
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.imgSrcId = imgSrcId;
		this.imgDisableId = imgDisableId;
		this.layoutPadding = layoutPadding;
		imageViews = new ImageView[data.size()];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		FeedListHolder holder = null;
		// Rows are inflated once; recycled rows reuse their holder and are bound again.
		if (row == null) {
			// The cast requires the adapter's context to be an Activity.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new FeedListHolder();
			holder.menuRowWrapper = row.findViewById(R.id.space);
			holder.menuRowWrapper2 = (RelativeSquareLayout) row.findViewById(R.id.btnScanMenu);
			holder.parentWrapper = (LinearLayout) row.findViewById(com.norlenia.kschat.R.id.wrapper);
			holder.menuImage = (ImageView) row.findViewById(R.id.menuImage);
			holder.menuTitle = (TextView) row.findViewById(R.id.menuTitle);
			holder.badgeCount = (TextView) row.findViewById(R.id.badgeCount);
			holder.portNum = (TextView) row.findViewById(R.id.portNum);
			row.setTag(holder);
		}
		holder = (FeedListHolder) row.getTag();
		{
			// Every bound row is recorded here.
			imageViews[position] = holder.menuImage;
			MenuModel obj = data.get(position);
			// A 999 item hides the button wrapper and shows the spacer view instead, leaving its
			// title, image and badge unbound.
			if(obj.getId()==999) {
				holder.menuRowWrapper2.setVisibility(View.GONE);
				holder.menuRowWrapper.setVisibility(View.VISIBLE);
			}else if(obj.getId() == 101){
				// A 101 item only gets the background01 color; its title, icon and badge stay as
				// the layout defines them.
				holder.menuRowWrapper2.setBackgroundColor(context.getResources().getColor(R.color.background01));

			}else {
				holder.menuTitle.setText(obj.getTitle());
				if(obj.getImgPath() != null && obj.getImgPath().trim().length() > 0) {

					// Remote icons load from Api.BASE_URL_CTRL plus "/images/newsfeed/KS/" plus
					// the item's path; a failed load leaves the view as it was.
					Picasso.with(getContext()).load(Api.BASE_URL_CTRL + "/images/newsfeed/KS/" + obj.getImgPath()).into(holder.menuImage, new Callback() {
						@Override
						public void onSuccess() {
							// The tint covers every icon recorded so far, not just this one, since
							// changeColor walks the whole imageViews array.
							changeColor();
						}

						@Override
						public void onError() {

						}
					});
				}else{
					holder.menuImage.setImageResource(obj.getImageResourceId());

					try{

						// Only resource ids listed in AppConfig.needChangeColorIc get a copy
						// tinted with text_default; any exception while tinting is caught, so the
						// row keeps the untinted icon set just above.
						if(isInArr(AppConfig.needChangeColorIc, obj.getImageResourceId())){
							Drawable newIc = Helper.getColorDrawable(context.getResources().getDrawable(obj.getImageResourceId()),
									context.getResources().getColor(com.norlenia.kschat.R.color.text_default));
							holder.menuImage.setImageDrawable(newIc);
						}
					}catch (Exception e){
						e.getMessage();
					}


				}
				// Rows are recycled, so alpha is set in both branches: 0.4 when the icon id is in
				// imgDisableId, otherwise back to full opacity.
				if(isInArr(imgDisableId, obj.getImageResourceId())){
					holder.menuRowWrapper2.setAlpha((float) 0.4);
				}else{
					holder.menuRowWrapper2.setAlpha(1f);
				}
				if(obj.getTitle() == null){
					holder.menuRowWrapper2.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				}
				// The badge is shown only for a positive count. Otherwise it is hidden.
				if(obj.getBadge() > 0){
					holder.badgeCount.setVisibility(View.VISIBLE);
					String badge = BadgeUtil.getInstance().getDisplayBadgeNumber(obj.getBadge());
					holder.badgeCount.setText(badge);
				}else{
					holder.badgeCount.setVisibility(View.GONE);
				}
			}
			// Runs for every item kind; getOnShowNumber must not be null, and the string "-" hides
			// the number.
			if(!obj.getOnShowNumber().equals("-")){
				holder.portNum.setVisibility(View.VISIBLE);
				holder.portNum.setText(obj.getOnShowNumber());
			}else{
				holder.portNum.setVisibility(View.GONE);
			}
			holder.menuImage.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
		}

		row.setTag(holder);
		return row;
	}

	private void initIconColor() {
		if (imgSrcId == null) {
			return;
		}

		for (int i = 0; i < imgSrcId.length; i++) {
			Drawable iconDefault = context.getResources().getDrawable(imgSrcId[i]);
			int color = context.getResources().getColor(R.color.background01);

			iconDefault = Helper.getColorDrawable(iconDefault, color);
		}

	}

	/**
	 * Linear scan that stops at the first match: for arr {3, 7} and i 7 it returns true on the
	 * second element, and an empty array returns false.
	 */
	private boolean isInArr(int[] arr, int i) {
		boolean isInArr = false;
		for(int j = 0; j < arr.length; j++){
			if(arr[j] == i){
				isInArr = true;
				break;
			}
		}

		return isInArr;
	}



    /**
     * Converts with the screen's horizontal dpi instead of the density bucket, px = dp × xdpi /
     * 160, so 10 dp at an xdpi of 320 gives 20 px.
     */
    public static int dpToPx(int dp, Context ctx) {
    	Resources r = ctx.getResources();
    	DisplayMetrics metrics = r.getDisplayMetrics();
    	float pixel = metrics.xdpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    	return  Math.round((float)dp * pixel );
    }

    /**
     * Inverse of dpToPx with the same xdpi / 160 factor and rounding; 20 px at an xdpi of 320
     * gives 10 dp.
     */
    public static int pxToDp(int px, Context ctx) {
    	Resources r = ctx.getResources();
    	DisplayMetrics metrics = r.getDisplayMetrics();
    	float density = metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
    	return Math.round((float)px / density);
    }

	/**
	 * getView and getCount read the new list.
	 */
	public void notifyDataChanged(List<MenuModel> menuTemplateList) {
		// Only this field changes; the list given to the superclass stays, so inherited methods
		// such as getItem still read the constructor's list.
		this.data = menuTemplateList;
		imageViews = new ImageView[menuTemplateList.size()];
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	// Ids 999 and 101 change the row in ways a normal item does not undo, so each kind recycles
	// only its own rows.
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps id 999 to type 1, 101 to type 2 and all other ids to 0; each result must stay below
		// getViewTypeCount.
		int id = data.get(position).getId();
		return id == 999 ? 1 : id == 101 ? 2 : 0;
	}

	/**
	 * Caches the views found when a row is inflated so recycled rows skip the findViewById
	 * lookups.
	 */
	static class FeedListHolder {
		View menuRowWrapper;
		RelativeSquareLayout menuRowWrapper2;
		LinearLayout parentWrapper;
		ImageView menuImage;
		TextView menuTitle;
		TextView badgeCount;
		TextView portNum;
	}

	// Tints icons in order and stops at the first row without an image.
	private void changeColor(){
		for(int i=0; i < imageViews.length; i++){
			if(imageViews[i] == null || imageViews[i].getDrawable() == null){
				return;
			}
			Drawable iconDefault = imageViews[i].getDrawable();
			int color = context.getResources().getColor(com.norlenia.kschat.R.color.text_default);
			iconDefault=Helper.getColorDrawable(iconDefault, color);
			imageViews[i].setImageDrawable(iconDefault);
		}
	}
}
