/*
 * Shows security types as a list of labels with a check mark on selected entries. The constructor
 * tints the check icon once, and each newly inflated row reuses that one drawable. getView then
 * sets the label and shows or hides the mark from isSelected. updateDataChanged swaps the list
 * that getView reads and redraws.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.List;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.SecurityTypeListModel;

public class MostActiveFilterAdapter  extends ArrayAdapter<SecurityTypeListModel> {

	
	List<SecurityTypeListModel> securityTypeListModelList;
	int resourceId;
	Context context;
	Drawable checkIconDrawable;

	public MostActiveFilterAdapter(Context context, int rsourceId, List<SecurityTypeListModel> securityTypeListModelList) {
		super(context, rsourceId, securityTypeListModelList);
		this.context = context;
		this.resourceId = rsourceId;
	
		this.securityTypeListModelList = securityTypeListModelList;
	
		// One tinted drawable is built here and set on the check view of every inflated row.
		Drawable checkIcon = context.getResources().getDrawable(R.drawable.ic_action_checked);
		checkIconDrawable = Helper.getColorDrawable(checkIcon,
				context.getResources().getColor(R.color.cri_category_list_icon_act));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				MostActiveListHolder holder = null;
				
				if(row == null)
				{
					// The cast requires the adapter's context to be an Activity.
					LayoutInflater inflater = ((Activity)context).getLayoutInflater();
					row = inflater.inflate(resourceId, parent, false);
					holder = new MostActiveListHolder();
							
					holder.label = (TextView) row.findViewById(R.id.label);
					holder.checkedIcon = (ImageView)row.findViewById(R.id.checkedIcon);
					holder.checkedIcon.setImageDrawable(checkIconDrawable);
					row.setTag(holder);
				}
				else
				{
					holder = (MostActiveListHolder)row.getTag();
				}

				SecurityTypeListModel m = securityTypeListModelList.get(position);
				holder.label.setText(m.getDescription());
				// Visibility is set in both branches because recycled rows keep the previous
				// item's state.
				if(m.isSelected()) {
					holder.checkedIcon.setVisibility(View.VISIBLE);
					
				} else {
					holder.checkedIcon.setVisibility(View.GONE);
				}

				
				return row;
	}
	
	public void updateDataChanged(List<SecurityTypeListModel> securityTypeListModelList) {
		// getCount is not overridden, so the number of rows still comes from the list given to the
		// constructor.
		this.securityTypeListModelList = securityTypeListModelList;
		notifyDataSetChanged();
	}
	
	protected class MostActiveListHolder{
		TextView label;
		ImageView checkedIcon;
	}
}
