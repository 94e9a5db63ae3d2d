/*
 * Binds each StockModel to a square tile in a grid and treats a press held for about a second on a
 * tile as a request to remove that entry. getView fills the tile with name, last price, change and
 * percent change, adds a red label for each comma-separated flag and a market-open or
 * market-closed icon, tints the tile by percent change, and stores the row position in the view's
 * content description. onTouch and the delayed task it posts share longClickActive; when the task
 * fires with the flag still set, removeFavourite reads that position back, asks for confirmation,
 * calls the API and then asks the PortView to reload.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.view.RelativeSquareLayout;
import th.ai.norlenia.mainpage.favorite.PortView;

public class PortGridAdapter extends ArrayAdapter<StockModel> implements View.OnTouchListener {
	
	Context context;
	int layoutResourceId;
	List<StockModel> data = null;
	Handler handler = new Handler();
	boolean isWhite = false;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; the delayed task checks it
	 * when it runs, so removal only starts if the finger is still down after the delay.
	 */
	private boolean longClickActive=false;
	private long startClickTime;
	private static final int MIN_CLICK_DURATION = 1000;
	long clickDuration;
	private PortView fav;
	
	public PortGridAdapter(Context context, int layoutResourceId, List<StockModel> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}
	public PortGridAdapter(Context context, int layoutResourceId, List<StockModel> data, PortView fav) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.fav = fav;
		
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Positive numbers get a "+" and two decimals with grouping, while the "-#" subpattern
		// only supplies the negative prefix, so 1234.5 becomes "+1,234.50" and -0.5 becomes
		// "-0.50".
		DecimalFormat df = new DecimalFormat("+#,##0.00;-#");
		StockModel model = data.get(position);

		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, parent, false);

			holder = new Holder();
			holder.benefitLayout = (LinearLayout) convertView.findViewById(R.id.benefitLinear);
			holder.stockWrapper = (RelativeSquareLayout) convertView.findViewById(R.id.stockWrapper);
			holder.stockName = (TextView) convertView.findViewById(R.id.stockName);
			holder.stockLast = (TextView) convertView.findViewById(R.id.stockLast);
			holder.stockChange = (TextView) convertView.findViewById(R.id.stockChange);
			holder.stockPChange = (TextView) convertView.findViewById(R.id.stockPChange);
			holder.marketStatus = (ImageView) convertView.findViewById(R.id.marketStatus);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Recycled tiles still hold the flag labels of the row they showed before, so these are
		// cleared before new ones are added.
		if (holder.benefitLayout != null)
			holder.benefitLayout.removeAllViews();
			
			
			// The literal text "null" counts as no flags, and a value such as "a,b" adds two
			// labels.
			if (model.getAllFlag() != null && holder.benefitLayout != null && !model.getAllFlag().equals("null")) {

		        String[] items = model.getAllFlag().split(",");
		        for (int i = 0; i < items.length; ++i) {
		          TextView exampleText = new TextView(context);
		          pxtodp(5);
		          exampleText.setText(items[i]);
		          exampleText.setTextColor(context.getResources().getColor(android.R.color.white));
		          exampleText.setBackgroundColor(0xffff0000);
		          exampleText.setGravity(Gravity.CENTER);
		          holder.benefitLayout.addView(exampleText);
		        }
		      }
		
		if (holder.stockName != null) {
			 
			holder.stockName.setText(model.getName());
			
		}
		if (holder.stockLast != null) {
			 
			holder.stockLast.setText(model.getLast());
			holder.stockLast.setPadding(0,pxtodp(-4),0,0);
			
		}
		if (holder.stockChange != null) {
			// The "+" is removed before parsing and DecimalFormat adds it back, so "+1.5" is shown
			// as "+1.50"; Double.parseDouble throws NumberFormatException if the change text holds
			// commas or other non-numeric characters.
			holder.stockChange.setText(df.format(Double.parseDouble(model.getChange().replace("+", ""))));
			holder.stockChange.setPadding(0,0,0,0);
		}
		if (holder.stockPChange != null) {
			// The percent change keeps only its sign of "-", so "+2.35" is shown as "(2.35%)".
			holder.stockPChange.setText("("+model.getPChange().replace("+", "")+"%)");
			holder.stockPChange.setPadding(0,pxtodp(-4),0,0);
		}
		if (holder.stockChange != null) {
			holder.stockChange.setTextColor(
					context.getResources().getColor(Helper
							.getTextColorByPChange(Double.parseDouble(model.getPChange().replace(",",""))))
			);
		}
		if (holder.stockPChange != null) {
			holder.stockPChange.setTextColor(
					context.getResources().getColor(Helper
							.getTextColorByPChange(Double.parseDouble(model.getPChange().replace(",",""))))
			);
		}
		 
		
		if (holder.stockWrapper != null) {
			holder.stockWrapper.setBackgroundResource(
					Helper.getBgColorByPChange(Double.parseDouble(model.getPChange().replace(",","")))
			); 
		}
		
		if (holder.marketStatus != null) {
			// A null or literal "null" status hides the icon, "true" shows the open icon, and any
			// other value shows the closed icon.
			if (model.getMarketStatus() == null || model.getMarketStatus().equals("null")) {
				holder.marketStatus.setVisibility(View.GONE);
			} else {
				if (model.getMarketStatus().equals("true")){
					holder.marketStatus.setImageResource(R.drawable.ic_mkt_open);
				} else {
					holder.marketStatus.setImageResource(R.drawable.ic_mkt_close);
				}
					
		   }
		}
		// send position
		convertView.setContentDescription( ""+position );
		 
		return convertView;
	}

	
	/**
	 * Scales by the screen's horizontal dpi over 160, rounding to the nearest int, so on a 320 dpi
	 * screen pxtodp(-4) returns -8.
	 */
	private  int pxtodp(int p) { 
		 return Math.round( p*(getContext().getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT) ); 
	} 
	

	/**
	 * Cached in the tile's tag so lookups happen once per inflated view; any field is null when
	 * the layout lacks that id, which is why getView checks each one.
	 */
	static class Holder {
		RelativeSquareLayout stockWrapper;
		LinearLayout benefitLayout;
		TextView stockName;
		TextView stockLast;
		TextView stockChange;
		TextView stockPChange;
		ImageView marketStatus;
	}
	
	/**
	 * The index comes from the content description set in getView and selects both the name in the
	 * message and the id sent to the API.
	 */
	private void removeFavourite(View v) {
		final View view = v;
	    final int index = Integer.parseInt(view.getContentDescription().toString());

	    final Api api = new Api(context);

	    AlertDialog request = new AlertDialog.Builder(context)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle("Remove")
	        .setMessage("Are you sure you want remove " + data.get(index).getName() + " from favorite?")
	        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  HashMap<String, Object> params = new HashMap<String, Object>();
		  		  params.put("id", data.get(index).getId());
		  		  api.removeWatchFavorite(params, new AjaxCallback<JSONObject>(){
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// fav is only set by the four-argument constructor; the reload runs
						// whatever the response status.
						if (fav != null) {
							fav.reloadList();
						}
					}
					 
				});
	          }
	        })
	        .setNegativeButton("No", null)
	        .show();
	    
	}
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		    if(!longClickActive)
		    {
		        longClickActive=true;
		        startClickTime = Calendar.getInstance().getTimeInMillis();
		        // The task runs after 1000 ms on the handler's thread and does nothing if the
		        // press ended first.
		        handler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                if(longClickActive) {
		                	removeFavourite(v);
		                }
		            }
		        }, 1000);
		    }
		    break;
		
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
            longClickActive=false;
            break;
		}

		return true;
	}

	
}
