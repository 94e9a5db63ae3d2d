/*
 * Builds stand-alone views for the scan criteria screen: a group header, a square grid cell and a
 * list-style row, each inflated from its own layout and filled from a CriteriaModel. Grid cells
 * and list rows compare the criterion's required right ("ScanGold" or "ScanSilver") with the
 * rights in the stored login data. Locked criteria get a gold or silver lock icon. The login data
 * is JSON stored under the "loginData" preference and parsed with Gson.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.model.CriteriaModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.view.RelativeSquareLayout;

public class CriteriaUIAdapter
{

	private Context context;
	private SharedPreferences prefs;
	/**
	 * Parsed once at construction; generateLinear checks rights against this copy.
	 */
	private LoginDataModel login;
	
	public CriteriaUIAdapter(Context context, SharedPreferences prefs)
	{
		this.context = context;
		this.prefs = prefs;
		login = new Gson().fromJson(prefs.getString("loginData",""),LoginDataModel.class);
	}
	
	public LinearLayout generateHeader(CriteriaModel model)
	{
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		HolderHeader header = new HolderHeader();
		LinearLayout row = null;
		// Inflated with no parent, so the layout's root params are not applied and the caller
		// attaches the view itself.
		row = (LinearLayout) inflater.inflate(R.layout.mkt_rows_scan_criteria_header, null, false);

		header.title = (TextView) row.findViewById(R.id.groupTitle);
		header.title.setText(model.getTitle());
		
		return row;
	}
	
	public RelativeSquareLayout generateGrid(CriteriaModel model)
	{
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		
		HolderGrid grid = new HolderGrid();
		RelativeSquareLayout row = (RelativeSquareLayout) inflater.inflate(R.layout.mkt_rows_scan_criteria_grid, null, false);
		// A width of 0 with weight 1.0 lets cells in a horizontal LinearLayout share its width
		// equally. The params are set here because inflating without a parent drops the layout's
		// own.
		row.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		grid.critiriaIcon = (ImageView) row.findViewById(R.id.scancriteriaicon);
		grid.desc = (TextView) row.findViewById(R.id.scantv1);
		grid.keys = (ImageView) row.findViewById(R.id.scancriterialock);
		
		// The icon URL is the control base URL, then the CriteriaPic path, then "S_" and the
		// model's image name. The last argument is the cache duration in milliseconds, which is
		// six minutes here.
		UrlImageViewHelper.setUrlDrawable(grid.critiriaIcon, Api.BASE_URL_CTRL+"/scan/CriteriaPic/Mobile1/S_"+model.getImg(), null, 360000L);
		
		// Parsed again on every call, so grid cells use the login stored at call time; this local
		// copy hides the field.
		LoginDataModel login =  new Gson().fromJson(prefs.getString("loginData",""),LoginDataModel.class);
		
		grid.desc.setText(model.getTitle().toUpperCase());
		grid.keys.setVisibility(View.GONE);

		// A gold criterion is unlocked only by the gold right, while a silver one is unlocked by
		// either silver or gold. A user allowed only ScanSilver sees a gold lock on ScanGold cells
		// and no lock on ScanSilver cells.
		if (model.getMinright().equals("ScanGold"))
		{
			if (!login.getScanGold().equals("isAllow"))
			{
				grid.keys.setVisibility(View.VISIBLE);
				grid.keys.setImageDrawable(((Activity) context).getResources().getDrawable(R.drawable.ic_lock_gold));
			}
		}
		else if(model.getMinright().equals("ScanSilver"))
		{
			if(!login.getScanSilver().equals("isAllow") && !login.getScanGold().equals("isAllow"))
			{
				grid.keys.setVisibility(View.VISIBLE);
				grid.keys.setImageDrawable(((Activity) context).getResources().getDrawable(R.drawable.ic_lock_silver));
			}
		}
		
		return row;
	}
	
	public RelativeLayout generateLinear(CriteriaModel model)
	{
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		
		HolderLinear linear = new HolderLinear();
		RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.mkt_row_scan_criteria_linear, null, false);
		linear.name = (TextView) row.findViewById(R.id.criteriaName);
		linear.desc = (TextView) row.findViewById(R.id.criteriaDesc);
		linear.add = (ImageView) row.findViewById(R.id.addImage);
		
		linear.name.setText(model.getTitle());
		linear.desc.setText(model.getDescription());
		
		
		// Uses the same right rules as generateGrid, but the lock replaces the add image instead
		// of showing a separate view; unlocked rows keep the layout's own image.
		if (model.getMinright().equals("ScanGold"))
		{
			if (!login.getScanGold().equals("isAllow"))
			{
				linear.add.setImageDrawable(((Activity) context).getResources().getDrawable(R.drawable.ic_lock_gold));
			}
		}
		else if(model.getMinright().equals("ScanSilver"))
		{
			if(!login.getScanSilver().equals("isAllow") && !login.getScanGold().equals("isAllow"))
			{
				linear.add.setImageDrawable(((Activity) context).getResources().getDrawable(R.drawable.ic_lock_silver));
			}
		}
		
		return row;
	}
	
	private class HolderHeader
	{
		TextView title;
	}

	private class HolderGrid
	{
		ImageView critiriaIcon;
		TextView desc;
		ImageView keys;
	}
	
	private class HolderLinear
	{
		TextView desc;
		TextView name;
		ImageView add;
	}
}
