/*
 * Shows stocks as rows of name and last price, inflating a fresh favorite stock row layout on
 * every getView call. The holder is filled by id lookups but not kept as a tag. Only name and last
 * are written, and the other found views keep what the layout defines.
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
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.List;

import th.ai.norlenia.ctrl.model.StockModel;

public class MostStocksGridAdapter extends ArrayAdapter<StockModel> {

	Context context;
	LayoutInflater inflater;
	List<StockModel> topGainerStockModelList;

	/**
	 * textViewResourceId only reaches the superclass; getView always inflates
	 * R.layout.mkt_rows_favorite_stocklist.
	 */
	public MostStocksGridAdapter(Context c, int textViewResourceId,
			List<StockModel> data) {      
		super(c, textViewResourceId, data);
		this.context = c;
		this.topGainerStockModelList = data;
	}

	@Override     
	public View getView(int position, View convertView, ViewGroup parent) {         
		// The row count comes from the superclass, which was given the same list object stored
		// here.
		StockModel stock = topGainerStockModelList.get(position);
		
		// convertView is ignored, so every call inflates a new row; the cast requires an Activity
		// context.
		inflater = ((Activity) context).getLayoutInflater();
		convertView = inflater.inflate(R.layout.mkt_rows_favorite_stocklist, parent,
				false);
		
		Holder holder = new Holder();
		
		holder.stockWrapper = (LinearLayout) convertView.findViewById(R.id.stockWrapper);
		holder.ksExtraRow = (TextView) convertView.findViewById(R.id.ksec_extrarow);
		holder.stockName = (TextView) convertView.findViewById(R.id.stockName);
		holder.stockLast = (TextView) convertView.findViewById(R.id.stockLast);
		holder.stockChange = (TextView) convertView.findViewById(R.id.stockChange);
		holder.stockPChange = (TextView) convertView.findViewById(R.id.stockPChange);
		holder.stockVolume = (TextView) convertView.findViewById(R.id.stockVolume);
		holder.stockValue = (TextView) convertView.findViewById(R.id.stockValue);
		holder.stockPClose = (TextView) convertView.findViewById(R.id.stockPClose);
		holder.stockPPrice = (TextView) convertView.findViewById(R.id.stockPPrice);
		holder.benefitLayout = (LinearLayout) convertView.findViewById(R.id.benefitLayout);
		holder.alertStatus = (ImageView) convertView.findViewById(R.id.alertStatus);

		// The null checks let a layout without these ids inflate without failing; missing views
		// are just skipped.
		if(holder.stockName != null) {
			holder.stockName.setText(stock.getName());
		}
		if(holder.stockLast != null) {
			holder.stockLast.setText(stock.getLast());
		}

		return convertView; } 
	static class Holder {
		LinearLayout stockWrapper;
		TextView ksExtraRow;		
		TextView stockName;
		TextView stockLast;
		TextView stockChange;
		TextView stockPChange;
		TextView stockVolume;
		TextView stockValue; 
		TextView stockPClose;
		TextView stockPPrice;
		LinearLayout benefitLayout;
		ImageView alertStatus;

	}
}
