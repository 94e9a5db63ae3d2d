/*
 * Binds each StockModel in a search result list to a row that shows its symbol and full name, plus
 * an add button that opens the FavouriteList screen for that stock. Rows are recycled through a
 * Holder kept in the view tag, so view lookups run once per inflated row. The context must be an
 * Activity, because inflation and the result launch both cast it. The four-argument constructor
 * can hide the add button on every row, and addFavouriteClass is a dialog listener that posts a
 * watch-list entry through Api and reports the outcome.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.favorite.FavouriteList;

public class StockSearchAdapter extends ArrayAdapter<StockModel> {
	Context context;
	int layoutResourceId;
	/**
	 * This is the same list handed to ArrayAdapter, and both getView and addFavouriteClass index
	 * into it by row position, so it must stay in step with the adapter's contents.
	 */
	List<StockModel> data = null;
	boolean isWhite =false;
	private boolean isHideAddFavourite = false;

	public StockSearchAdapter(Context context, int layoutResourceId, List<StockModel> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	public StockSearchAdapter(Context context, int layoutResourceId, List<StockModel> data, boolean isHideAddFavourite) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.isHideAddFavourite = isHideAddFavourite;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final Holder holder;
		// Only a fresh row is inflated and looked up. A recycled row reuses the Holder stored in
		// its tag, and every field below is rebound because the row may have shown another stock
		// before.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new Holder();
			holder.stockName = (TextView) row.findViewById(R.id.stockName);
			holder.stockFullName = (TextView) row.findViewById(R.id.stockFullName);
			holder.btnAddToFav = (ImageButton) row.findViewById(R.id.btnAddToFav);
			Log.d("TAG", "getView() called with: position = [" + position + "]");
			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}
		final StockModel stock = data.get(position);
		holder.stockName.setText(stock.getName());
		holder.stockFullName.setText(stock.getFullName());

		Drawable iconColor = Helper.getColorDrawable(context.getResources().getDrawable(R.drawable.ic_action_add), 
				context.getResources().getColor(R.color.inbox_list_ic));
		holder.btnAddToFav.setImageDrawable(iconColor);
		// Stores the row position as text so addFavouriteClass can parse it back to find the
		// stock; for example, row 3 stores "3".
		holder.btnAddToFav.setContentDescription(position+"");
		holder.btnAddToFav.setFocusable(false);

		final String stockId = stock.getId() + "";
		final String stockName = stock.getName();

		if(isHideAddFavourite){
			holder.btnAddToFav.setVisibility(View.GONE);
		}

		holder.btnAddToFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stock id and name are captured when the row is bound, so a click opens
				// FavouriteList for the stock this row shows. The result comes back to the
				// Activity's onActivityResult with request code 100.
				Intent setupFavourite = new Intent(getContext(), FavouriteList.class);
				setupFavourite.putExtra("stock_id", stockId);
				setupFavourite.putExtra("stock_name", stockName);
				((Activity) context).startActivityForResult(setupFavourite, 100);
			}
		});
		return row;
	}
	static class Holder {
		ImageButton btnAddToFav;
		TextView stockName;
		TextView stockFullName;
	}
	private class addFavouriteClass implements DialogInterface.OnClickListener{
		private View view;
		private addFavouriteClass(View v) {
			view =  v;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Api api = new Api(context);
			int position = Integer.parseInt(view.getContentDescription().toString());
			Map<String,Object> param =new HashMap<>();
			// The dialog's item index starts at zero, so the first choice (which = 0) is sent as
			// favorite 1.
			param.put("favorite", which+1);
			param.put("stockid", data.get(position).getId());

			api.addWatchFavorite(param, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					try {
						// On success this shows a confirmation dialog and plays a sound; otherwise
						// it shows the reply's message field in a dialog.
						if (json.getBoolean("success")){
							new AlertDialog.Builder(context)
									.setMessage(context.getString(R.string.stock_added))
									.setPositiveButton("OK", null)
									.create()
									.show();

							new Thread() {
								@Override
								public void run() {
									MediaPlayer mMediaPlayer = MediaPlayer.create(context, R.raw.sound);
									mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											// Releases the player once playback ends, since each
											// successful add creates a new MediaPlayer.
											mp.release();
										}
									});
									mMediaPlayer.start();
								}
							}.start();
						}else{
								new AlertDialog.Builder(context)
										.setMessage(json.getString("message"))
										.setPositiveButton("OK", null)
										.create()
										.show();
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
