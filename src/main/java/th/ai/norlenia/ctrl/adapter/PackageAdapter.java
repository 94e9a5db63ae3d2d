/*
 * Lists purchasable packages, where each item is either a header or a detail row in the same
 * inflated layout. getView inflates a new row on every call and shows the header or detail part by
 * isHead. Headers show the description with the days left. Detail rows show the name, the price
 * and an optional struck-out old price with a discount label.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.PackageModel;

public class PackageAdapter extends ArrayAdapter<PackageModel> {

	private List<PackageModel> data = null;
	
	private int layoutResourceId;
	private Context context;

	public PackageAdapter(Context context, int layoutResourceId,
			List<PackageModel> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		Holder holder = null;

		// convertView is not reused; each call inflates the layout and looks up its views anew.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		row = inflater.inflate(layoutResourceId, parent, false);

		holder = new Holder();

		holder.headerWrapper = (RelativeLayout) row
				.findViewById(R.id.headerWrapper);
		holder.detailWrapper = (RelativeLayout) row
				.findViewById(R.id.detailWrapper);

		holder.packageName = (TextView) row.findViewById(R.id.packageName);
		holder.displayName = (TextView) row.findViewById(R.id.displayName);
		holder.btnPurchase = (Button) row.findViewById(R.id.btnPurchase);
		holder.strikePrice = (TextView) row.findViewById(R.id.strikePrice);
		holder.percentOff = (TextView) row.findViewById(R.id.percentOff);

		row.setTag(holder);

		PackageModel m = data.get(position);

		if (m.isHead()) {
			holder.headerWrapper.setVisibility(View.VISIBLE);
			holder.detailWrapper.setVisibility(View.GONE);
			// A non-null dateLeft is parsed here, outside the try, so it must be an integer
			// string; a negative count shows the description alone.
			if (m.getDateLeft() != null && Integer.parseInt(m.getDateLeft()) >= 0) {
				// The pattern groups thousands, so 1500 days shows as "1,500".
				DecimalFormat df = new DecimalFormat("#,##0");
				try {
					holder.packageName.setText(m.getDescription() + "\n"
							+ context.getString(R.string.expire_in) + " "+ df.format(Integer.parseInt(m.getDateLeft()))
							+ " days");
				} catch (Exception e) {
					holder.packageName.setText(m.getDescription());
					
				}
			} else {
				holder.packageName.setText(m.getDescription());
			}
		} else {
			holder.headerWrapper.setVisibility(View.GONE);
			holder.detailWrapper.setVisibility(View.VISIBLE);
			holder.displayName.setText(m.getDisplayName());
			holder.btnPurchase.setText("$" + m.getPrice());
			
			// Matches "scan" anywhere in the product id regardless of case, so an id like
			// "basic_SCAN" gets the alternate button background.
			if (m.getProductId().toLowerCase(Locale.getDefault()).indexOf("scan") > -1) {
				holder.btnPurchase.setBackgroundResource(R.drawable.btn_custom02);
			}

			// The literal string "null" or an empty badge means no discount; getLblBadge itself
			// must be non-null.
			if (!"null".equals(m.getLblBadge()) && m.getLblBadge().length() > 0) {
				// The first token is the old price and the last two are joined for the discount:
				// "100 20% off" shows "100" struck through and "20%off". The badge needs at least
				// two tokens.
				String strikeLabel[] = m.getLblBadge().split(" ");
				
				Helper.log(1, "1111111111", Arrays.toString(strikeLabel));
				
				holder.strikePrice.setText(strikeLabel[0]);
				holder.strikePrice.setPaintFlags(holder.strikePrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
				
				holder.percentOff.setText(strikeLabel[strikeLabel.length - 2] + strikeLabel[strikeLabel.length - 1]);
			}
		}

		return row;
	}

	static class Holder {
		RelativeLayout headerWrapper;
		RelativeLayout detailWrapper;

		TextView packageName;

		TextView displayName;
		TextView strikePrice;
		TextView percentOff;
		Button btnPurchase;
	}
}
