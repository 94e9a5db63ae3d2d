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

import th.ai.ksec.report.DocumentList;
import th.ai.norlenia.ctrl.model.KSReportFileModel;

/**
 * Report files grouped by cycle. A group header is shown on a row whose cycle differs from the
 * last cycle recorded.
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
		
		// The cycle must be non-null, or replace throws.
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
        
        
        // The check reads and updates the static DocumentList.COLUMNDATE. The outcome therefore
        // depends on the order in which rows are rendered, not on position, and two calls in a row
        // with the same cycle return true and then false.
        if(isShowGroupLabel(columnDate)){
        	holder.group.setVisibility(LinearLayout.VISIBLE);
        	holder.groupTitile.setText(columnDate);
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
     * Removes every "00:00" occurrence, e.g. "A 00:00" becomes "A " with the trailing space kept.
     */
    private String transformDateTimeLayoutLabel(String str){
    	str = str.replace("00:00", "");
    	return str;
    }
    
    /**
     * As a side effect, stores the cycle as the last seen value. Returns true only when it differs
     * from the stored one.
     */
    private boolean isShowGroupLabel(String cycle){
    	boolean isPass = false;
    	if(!cycle.equals(DocumentList.COLUMNDATE)){
    		DocumentList.COLUMNDATE = cycle;
    		return true;
    	}
    	return isPass;
    }
    
}
