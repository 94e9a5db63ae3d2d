/*
 * Builds every scan template row up front as a list of standalone views, rather than serving rows
 * through an adapter. getView loops over the model array in order, inflates one row per template
 * and sets it up like a list row. Ids above 99997 become label rows, while other ids show the
 * name, the description, a loaded icon and expand/collapse controls. Each row's outer wrapper
 * carries its template as a tag and shares the one click listener given to the constructor.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.ScanTemplateModel;

public class KSCustomScanTemplateAdapter2 {
	
	Context context;
	int resourceId;
	ScanTemplateModel[] model;
	/**
	 * Shared by all rows and attached to each row's wrapper, which is tagged with that row's
	 * ScanTemplateModel so the listener can tell which template was tapped.
	 */
	View.OnClickListener listener;
	
	public KSCustomScanTemplateAdapter2(Context context, int resourceId, ScanTemplateModel[] objects, View.OnClickListener listener) {
		this.context = context;
		this.resourceId = resourceId;
		model = objects;
		this.listener = listener;
	}

	/**
	 * Returns the rows in model order, and an empty array gives an empty list. Calling it again
	 * inflates a new set of views.
	 */
	public ArrayList<View> getView() {
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < model.length; i++) {
			// Inflated with no parent, so the row's root layout parameters are not resolved here
			// and the caller decides them when adding the view. The context must be an Activity
			// for the cast.
			View view = ((Activity) context).getLayoutInflater().inflate(resourceId, null, false);
			final Holder holder = new Holder();
			holder.header = (TextView) view.findViewById(R.id.textView1);
			holder.desc = (TextView) view.findViewById(R.id.textView2);
			holder.disclaimer = (TextView) view.findViewById(R.id.disclaimer);
			holder.editorial = (TextView) view.findViewById(R.id.editorial);
			holder.icon = (ImageView) view.findViewById(R.id.imageView1);
			holder.expand = (RelativeLayout) view.findViewById(R.id.expand_detail);
	        holder.collapse = (RelativeLayout) view.findViewById(R.id.hide_detail);
	        holder.wrapper1 = (LinearLayout) view.findViewById(R.id.wrapper1);
	        // This id comes from the com.norlenia.kschat R class, unlike the other ids. The row
	        // layout must contain it, because wrapper is used for every row below.
	        holder.wrapper = (RelativeLayout) view.findViewById(com.norlenia.kschat.R.id.wrapper);
			
			final ScanTemplateModel scanTemplate = model[i];
			
			if (scanTemplate.getTemplateId() > 99997) {  // Disclaimer --> Editorial picks --> Title

	            holder.wrapper1.setVisibility(LinearLayout.GONE);
	            holder.expand.setVisibility(RelativeLayout.GONE);
	            holder.collapse.setVisibility(RelativeLayout.GONE);

				if (scanTemplate.getTemplateId() == 99998) {  // Editorial picks
	                holder.editorial.setVisibility(TextView.VISIBLE);
					
				} else if (scanTemplate.getTemplateId() == 99999) {  // Disclaimer & Risk
	                holder.disclaimer.setVisibility(TextView.VISIBLE);
				
				}
				
			} else {
	            holder.wrapper1.setVisibility(LinearLayout.VISIBLE);
	            holder.header.setText(scanTemplate.getTemplateName());
	            holder.desc.setText(scanTemplate.getDesc());

				/**
				 * Template icon, tinted once loaded
				 */
				String urlPic = Api.BASE_URL_CTRL+"/Scan/TemplatePic/ScanTemplate/KS/"+scanTemplate.getTemplateId()+"@2x.png";
				// The URL ends in the template id plus "@2x.png", and the cached image is reused
				// for up to 360000 ms. The callback swaps in the drawable Helper.getColorDrawable
				// builds with scan_list_ic and pads it by 5dp.
				UrlImageViewHelper.setUrlDrawable(holder.icon, urlPic, null, 360000L, new UrlImageViewCallback() {
					@Override
					public void onLoaded(ImageView imageview, Bitmap bitmap, String url, boolean loadedFromCache) {
						imageview.setImageDrawable(Helper.getColorDrawable(
								new BitmapDrawable(context.getResources(), bitmap),
								context.getResources().getColor(R.color.scan_list_ic)));
						int dp = MenuAdapter.dpToPx(5, context);
						imageview.setPadding(dp, dp, dp, dp);
					}
				});
				
				/**
				 * EXPAND
				 */
				holder.expand.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Expanding lifts the limit to 100 lines and collapsing returns it to 2;
						// each click swaps which control is visible.
						holder.desc.setMaxLines(100);
						holder.collapse.setVisibility(RelativeLayout.VISIBLE);
						holder.expand.setVisibility(RelativeLayout.GONE);
					}
				});
				
				/**
				 * COLLAPSE
				 */
				holder.collapse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.desc.setMaxLines(2);
						holder.collapse.setVisibility(RelativeLayout.GONE);
						holder.expand.setVisibility(RelativeLayout.VISIBLE);
					}
				});
			}
			
			// This runs outside the id branch, so disclaimer and editorial label rows are also
			// tagged and clickable through the same listener.
			holder.wrapper.setTag(scanTemplate);
			holder.wrapper.setOnClickListener(listener);

			views.add(view);
		}

		return views;
	}
	
	public class Holder {
		TextView header;
		TextView desc;
		ImageView icon;
		RelativeLayout expand;
		RelativeLayout collapse;
		TextView disclaimer, editorial;
		LinearLayout wrapper1;
		RelativeLayout wrapper;
	}
}
