/*
 * Builds one list row per scan template for an ArrayAdapter-backed list. getView inflates a fresh
 * row, gathers its views in a Holder, and picks one of two looks from the template id. Ids above
 * 99997 become bare label rows for editorial picks or the disclaimer. Other ids show the name, the
 * description and a remotely loaded icon. The expand and collapse controls toggle each other and
 * change how many description lines are visible.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.ScanTemplateModel;

public class KSCustomScanTemplateAdapter extends ArrayAdapter<ScanTemplateModel> {
	
	Context context;
	int resourceId;
	/**
	 * The same array handed to the super constructor; getView reads rows from it directly by
	 * position, so it must match the adapter's contents.
	 */
	ScanTemplateModel[] model;
	
	public KSCustomScanTemplateAdapter(Context context, int resourceId, ScanTemplateModel[] objects) {
		super(context, resourceId, objects);
		this.context = context;
		this.resourceId = resourceId;
		model = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast requires the context passed to the constructor to be an Activity; any other
		// Context throws ClassCastException here.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// A new row is inflated on every call and convertView is not used, so each row starts from
		// the layout's default visibilities and only the changes below apply.
		View row = inflater.inflate(resourceId, parent, false);
		final Holder holder = new Holder();
		holder.header = (TextView) row.findViewById(R.id.textView1);
		holder.desc = (TextView) row.findViewById(R.id.textView2);
		holder.disclaimer = (TextView) row.findViewById(R.id.disclaimer);
		holder.editorial = (TextView) row.findViewById(R.id.editorial);
		holder.icon = (ImageView) row.findViewById(R.id.imageView1);
		holder.expand = (RelativeLayout) row.findViewById(R.id.expand_detail);
        holder.collapse = (RelativeLayout) row.findViewById(R.id.hide_detail);
        holder.wrapper1 = (LinearLayout) row.findViewById(R.id.wrapper1);
		
		final ScanTemplateModel scanTemplate = model[position];
		
		if (scanTemplate.getTemplateId() > 99997) {  // Disclaimer --> Editorial picks --> Title

            // An id of 100000 or more still hides these three views but shows neither label, since
            // only 99998 and 99999 are matched below.
            holder.wrapper1.setVisibility(LinearLayout.GONE);
            holder.expand.setVisibility(RelativeLayout.GONE);
            holder.collapse.setVisibility(RelativeLayout.GONE);

			if (scanTemplate.getTemplateId() == 99998) {  // Editorial picks
                holder.editorial.setVisibility(TextView.VISIBLE);
				
			} else if (scanTemplate.getTemplateId() == 99999) {  // Disclaimer & Risk
                holder.disclaimer.setVisibility(TextView.VISIBLE);
			
			}
			
		} else {
            holder.header.setText(scanTemplate.getTemplateName());
            holder.desc.setText(scanTemplate.getDesc());

			/**
			 * Template icon, tinted once loaded
			 */
			String urlPic = Api.BASE_URL_CTRL+"/Scan/TemplatePic/ScanTemplate/KS/"+scanTemplate.getTemplateId()+"@2x.png";
			UrlImageViewHelper.setUrlDrawable(holder.icon, urlPic, null, 360000L, new UrlImageViewCallback() {
				@Override
				public void onLoaded(ImageView imageview, Bitmap bitmap, String url, boolean loadedFromCache) {
					// Runs once the bitmap arrives and replaces it with the drawable
					// Helper.getColorDrawable builds from it and the scan_list_ic color, then pads
					// the image by 5dp on each side.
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
					// 100 lines serves as the expanded limit and collapse restores 2; the two
					// controls swap visibility so only one shows at a time.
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

		return row;
	}
	
	/**
	 * A plain bundle of one row's views, created on each getView call and captured by the click
	 * listeners; it is not stored as a view tag.
	 */
	public class Holder {
		TextView header;
		TextView desc;
		ImageView icon;
		RelativeLayout expand;
		RelativeLayout collapse;
		TextView disclaimer, editorial;
		LinearLayout wrapper1;
	}
}
