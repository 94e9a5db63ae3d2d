/*
 * Binds StockModel holdings into list rows that show name, last price, average cost, volume,
 * market value, profit or loss and percent gain, with the gain computed from last price against
 * average buy price. That percent also picks the text colours, the volume icon and the row
 * background. showKey selects which optional group of views drawShowKey reveals after each row is
 * bound; setShowKey only affects rows bound after the change. buyAVPrice, buyVolume, lastPrice and
 * profitloss hold the numbers of the row being bound and are overwritten on every getView call.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.text.DecimalFormat;
import java.util.List;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.StockModel;

public class PortListAdapter extends ArrayAdapter<StockModel> {

	/**
	 * drawShowKey only reacts to KEY_PCHG, KEY_PSL and KEY_VAL; any other key leaves every
	 * optional group hidden.
	 */
	public final static int KEY_PCHG = 0;
	public final static int KEY_VAL = 1;
	public final static int KEY_VOL = 2;
	public final static int KEY_PSL = 3;
	public final static int KEY_CHG = 4;
	public final static int KEY_NAME = 5;

	protected int layoutResourceId;
	protected Context context;
	protected List<StockModel> data = null;
	protected double buyAVPrice;
	protected double buyVolume;
	protected double lastPrice;
	protected double profitloss;
	
	/**
	 * Rows show cost and profit or loss unless a constructor or setShowKey picks another key.
	 */
	protected int showKey = KEY_PSL; 
	
	protected String stringbuff = "";

	public PortListAdapter(Context context, int layoutResourceId, List<StockModel> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}
	
	public PortListAdapter(final Context context, 
			final int layoutResourceId, final List<StockModel> data, final int key) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.showKey = key;
	}
	
	/**
	 * Uses the fixed favourite portfolio row layout instead of a caller-supplied one.
	 */
	public PortListAdapter(final Context context, 
			final List<StockModel> data, final int key) {
		super(context, R.layout.mkt_rows_favorite_portlist, data);
		this.layoutResourceId = R.layout.mkt_rows_favorite_portlist;
		this.context = context;
		this.data = data;
		this.showKey = key;
	}

	public int getShowKey() {
		return showKey;
	}

	public void setShowKey(int showKey) {
		this.showKey = showKey;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// "+#,##0.00;-#" formats 12.5 as "+12.50" and -3 as "-3.00"; the negative pattern only
		// supplies the prefix.
		DecimalFormat df = new DecimalFormat("+#,##0.00;-#");
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, parent, false);

			holder = new Holder();
			holder.lastPriceLayout = (RelativeLayout) convertView.findViewById(R.id.lastPriceLayout);
			holder.valVolLayout = (RelativeLayout) convertView.findViewById(R.id.valVolLayout);
			holder.profitLossLay = (RelativeLayout) convertView.findViewById(R.id.profitLossLay);
			holder.pChangeLay = (RelativeLayout) convertView.findViewById(R.id.pChangeLay);
			holder.profitLossText = (TextView) convertView.findViewById(R.id.profitLossText);
			holder.stockWrapper = (LinearLayout) convertView.findViewById(R.id.stockWrapper);
			holder.buyPriceIcon = (ImageView) convertView.findViewById(R.id.buyPriceIcon);
			holder.stockName = (TextView) convertView.findViewById(R.id.stockName);
			holder.stockLast = (TextView) convertView.findViewById(R.id.stockLast);
			holder.stockValueText = (TextView) convertView.findViewById(R.id.stockValueText);
			holder.stockValue = (TextView) convertView.findViewById(R.id.stockValue);
			holder.stockLastText = (TextView) convertView.findViewById(R.id.stockLastText);
			holder.stockBuyPrice = (TextView) convertView.findViewById(R.id.stockBuyPrice);
			holder.costText = (TextView) convertView.findViewById(R.id.costText);
			holder.buyAVPrice = (TextView) convertView.findViewById(R.id.buyAVPrice);
			holder.profitLoss = (TextView) convertView.findViewById(R.id.profitLoss);
			holder.pChangeText = (TextView) convertView.findViewById(R.id.pChangeText);
			holder.pChange = (TextView) convertView.findViewById(R.id.pChange);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		StockModel model = data.get(position);
		Helper.log(4,"tag",""+model.getBuyAVPrice());
		if (holder.stockName != null) {
			 
			holder.stockName.setText(model.getName());
			
		}
		if (holder.stockLast != null) {
			 
			holder.stockLast.setText(model.getLast());
			
		}

		// Both strings must be numeric: a null string throws NullPointerException and any other
		// text throws NumberFormatException.
		buyAVPrice = Double.parseDouble(model.getBuyAVPrice());
		profitloss = Double.parseDouble(model.getProfitLoss());
		if (holder.buyAVPrice != null) {

			// The sign and grouping are stripped, so 1234.5 is shown as "1234.50".
			holder.buyAVPrice.setText(
					df.format(buyAVPrice).replace("+", "").replace(",", "")

			);
		}
		
		if (holder.stockValue != null) {

			String val =model.getValue(); 
			// A value without an "M" or "B" suffix is divided by 1000 and given an "M", so "2,500"
			// becomes "2.50M".
			if (val.indexOf("M")==-1 && val.indexOf("B")==-1) {
					val = df.format( Double.parseDouble( model.getValue().replace(",", "")) / 1000 ).replace("+", "") + "M";
			}
			holder.stockValue.setText(val);
		}
		
		// With zero minimum decimals a whole volume of 1500 is shown as "1500", while 1500.5 still
		// shows "1500.5"; the minimum is set back to 2 before later amounts are formatted.
		df.setMinimumFractionDigits(0);
		
		buyVolume = Double.parseDouble(model.getBuyVolume());
		lastPrice = Double.parseDouble(model.getLast());
		if (holder.stockBuyPrice != null) {
					
			holder.stockBuyPrice.setText( 
					df.format( buyVolume ).replace("+", "").replace(",", "")
				);
			 
		}
		df.setMinimumFractionDigits(2);
		
		// A zero last price shows dashes; the market value, colours and background below are still
		// computed from it.
		if (lastPrice == (double) 0) {
			holder.profitLoss.setText("-");
			holder.pChange.setText("-");
			holder.pChange.setText("-");
		} else {
			
			stringbuff = "";
			if ( (lastPrice - buyAVPrice ) > 0) {
				stringbuff += "+" ;
			} 
			// The profit or loss is (last minus average) times volume, so last 12, average 10 and
			// volume 100 give "+200.00".
			holder.profitLoss.setText( 
						df.format(  
								(lastPrice - buyAVPrice) * buyVolume
					)
				);
			
			// With the same numbers, (12 - 10) / 10 * 100 = 20 is shown as "20.00%" after the "+"
			// and commas are removed.
			holder.pChange.setText( 
						(df.format( 
													((lastPrice - buyAVPrice) / buyAVPrice) * 100
										) + "%"
									
					).replace("+","").replace(",", "")
			
			);
			
			if ( holder.pChange.getText().toString().equals("+0.00%") ) {
					holder.pChange.setText(
								
						holder.profitLoss.getText().toString().replace(
									"+0.00"
								,"0.00"
							)
									
					);
			} 
			
			holder.profitLoss.setText(holder.profitLoss.getText().toString());
			
		}
		

		// This replaces the value text set earlier with the market value, so last 12 and volume
		// 100 give "1,200.00" with the grouping kept.
		holder.stockValue.setText( 
				df.format( (lastPrice*buyVolume)  ).replace("+", "")
		);
		
		// valArt colours the numbers and labelArt their captions, both picked from the same
		// percent; a zero average price does not throw here because double division gives Infinity
		// or NaN.
		int valArt = context.getResources().getColor( 
				Helper.getTextColorByPChange(
						  ((lastPrice - buyAVPrice) / buyAVPrice ) * 100
				)
		);
		
		int labelArt = context.getResources().getColor(
				Helper.getTextColorAlphaByPChange(
						(((lastPrice - buyAVPrice) / buyAVPrice) * 100)
				)
		);
		
		
		// Uses this class's getTextColorByPChange, which returns one of three drawable ids.
		holder.buyPriceIcon.setImageDrawable(
				
				context.getResources().getDrawable(
						getTextColorByPChange(
								(lastPrice - buyAVPrice) / buyAVPrice * 100	
						)
				)
									
		);
		
		
		holder.profitLoss.setTextColor(valArt);
		holder.pChange.setTextColor(valArt);
		holder.stockValue.setTextColor(valArt);
		holder.costText.setTextColor(valArt);
		
		
		
		holder.stockValueText.setTextColor(labelArt);
		holder.stockLastText.setTextColor(labelArt);
		holder.profitLossText.setTextColor(labelArt);
		holder.pChangeText.setTextColor(labelArt);
		
		// Runs after every bind so a recycled row shows the groups for the current key.
		drawShowKey(holder, showKey);
		

		if (holder.stockWrapper != null) {
			holder.stockWrapper.getPaddingTop();
			Helper.log(4, "pcg", "" + Double.parseDouble(model.getPChange().replace(",", "")));
			// The tint comes from the computed percent gain; the model's own percent change is
			// only logged.
			holder.stockWrapper.setBackgroundResource(Helper
					.getBgColorByPChange(((lastPrice - buyAVPrice) / buyAVPrice) * 100)
			);
		}

		return convertView;
	}

	
	/**
	 * All seven optional views are hidden first and then only the group for the key is shown; none
	 * of the holder fields are null-checked, so the layout must contain every id used here.
	 */
	protected void drawShowKey(Holder holder, int key) {

		holder.buyPriceIcon.setVisibility(View.GONE);
		holder.pChangeLay.setVisibility(View.GONE);
		holder.valVolLayout.setVisibility(View.GONE);
		holder.costText.setVisibility(View.GONE);
		holder.buyAVPrice.setVisibility(View.GONE);
		holder.stockBuyPrice.setVisibility(View.GONE);
		holder.profitLossLay.setVisibility(View.GONE);
		
		switch (key) {
		case KEY_PCHG:
			holder.costText.setVisibility(View.VISIBLE);
			holder.buyAVPrice.setVisibility(View.VISIBLE);
			
			holder.pChangeLay.setVisibility(View.VISIBLE);
			break;
		case KEY_PSL:
			holder.costText.setVisibility(View.VISIBLE);
			holder.buyAVPrice.setVisibility(View.VISIBLE);
			
			holder.profitLossLay.setVisibility(View.VISIBLE);
			break;
		case KEY_VAL:
			holder.buyPriceIcon.setVisibility(View.VISIBLE);
			holder.stockBuyPrice.setVisibility(View.VISIBLE);
			
			holder.valVolLayout.setVisibility(View.VISIBLE);
			break;		
		default:
				break;
		}
		
	
	}
	
	
	static class Holder {
		LinearLayout stockWrapper;
		RelativeLayout lastPriceLayout;
		RelativeLayout valVolLayout;
		TextView stockName;
		TextView stockLast;
		TextView pChange;
		TextView pChangeText;
		RelativeLayout pChangeLay;
		TextView stockValueText;
		TextView stockBuyPrice;
		TextView stockValue;
		TextView stockLastText;
		TextView profitLoss;
		RelativeLayout profitLossLay;
		TextView profitLossText;
		TextView costText;
		ImageView buyPriceIcon;
		TextView buyAVPrice;
		 
	}

	/**
	 * Compares against AppConfig.BG_SCALE[0][2], then [0][3], with strict greater-than, and the
	 * first test that passes wins; NaN fails both tests and gets the last drawable.
	 */
	protected int getTextColorByPChange(double val) {

		if (val > AppConfig.BG_SCALE[0][2]) {
			return R.drawable.ic_ic_your_vol1x;
		} else if (val > AppConfig.BG_SCALE[0][3]) {
			return R.drawable.ic_ic_your_vol2x;
		} 
		
		return R.drawable.ic_ic_your_vol3x;
	}
}
