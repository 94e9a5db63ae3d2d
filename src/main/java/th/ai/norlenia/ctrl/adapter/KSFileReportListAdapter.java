/*
 * getView binds one report file per row and decides, for each position, whether to show its group
 * header. It does this by comparing the row's cleaned cycle label with the previous row's. Rows
 * are recycled, so header visibility is set on every bind.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.List;

import th.ai.norlenia.ctrl.model.KSReportFileModel;

/**
 * Report files grouped by cycle. A group header is shown on the first row and on a row whose
 * cycle differs from the previous row's.
 */
public class KSFileReportListAdapter extends ArrayAdapter<KSReportFileModel> {
    Context context;
    int layoutResourceId;
    List<KSReportFileModel> data = null;
	
    public KSFileReportListAdapter(Context context, int layoutResourceId, List<KSReportFileModel> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = items;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		KSReportFileModel item = data.get(position);
		
		// getCycle must not return null, since the helper calls replace on it.
		String columnDate = transformDateTimeLayoutLabel(item.getCycle());
		
        Holder holder = null;
        View row = convertView;
		
        if(row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new Holder();
            
            holder.child = (RelativeLayout)row.findViewById(R.id.child);
            holder.group = (LinearLayout)row.findViewById(R.id.group);
            
            holder.childTextTitle = (TextView)row.findViewById(R.id.childTitle);
            holder.time = (TextView)row.findViewById(androidx.media.R.id.time);
            holder.groupTitile = (TextView)row.findViewById(R.id.groupTitle);
            
            row.setTag(holder);
        }
        else {
            holder = (Holder) row.getTag();
        }
        if(holder.childTextTitle != null)
        	holder.childTextTitle.setText(item.getFileTitle());
        
        
        // Both branches set visibility because a recycled row may still carry the previous header
        // state. Example: cycles "Q1 00:00", "Q1 00:00" and "Q2 00:00" show headers at positions 0
        // and 2 only.
        if(isShowGroupLabel(position, columnDate)){
        	holder.group.setVisibility(LinearLayout.VISIBLE);
        	holder.groupTitile.setText(columnDate);
        }
        else {
        	holder.group.setVisibility(LinearLayout.GONE);
        }

		row.setContentDescription(""+position);
        return row;
	}
	
    static class Holder {
        RelativeLayout child;
        LinearLayout group;
        TextView childTextTitle;
        TextView time;
        TextView groupTitile;
        ProgressBar progressBar;
    }
    
    /**
     * Removes every "00:00" occurrence and nothing else, so "Q1 00:00" becomes "Q1 " with its
     * trailing space kept. The same result is used both for the header text and for comparisons.
     */
    private String transformDateTimeLayoutLabel(String str){
    	str = str.replace("00:00", "");
    	return str;
    }
    
    /**
     * Returns true for the first row and for a row whose cycle differs from the previous row's.
     */
    private boolean isShowGroupLabel(int position, String cycle){
    	// Position 0 short-circuits before data.get(-1) could run. Both sides pass through the
    	// same transform, so two cycles that differ only by a "00:00" part count as one group.
    	return position == 0 || !cycle.equals(transformDateTimeLayoutLabel(data.get(position - 1).getCycle()));
    }
    
}
