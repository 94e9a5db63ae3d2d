/*
 * Shows a list of report categories, one title per row, reusing recycled rows through a Holder
 * kept as the row's tag.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.List;

import th.ai.norlenia.ctrl.model.KSReportCategoryModel;

public class KSFileReportCategoryListAdapter extends ArrayAdapter<KSReportCategoryModel> {
	
    Context context;
    int layoutResourceId;
    List<KSReportCategoryModel> data;
	
    public KSFileReportCategoryListAdapter(Context context, int layoutResourceId, List<KSReportCategoryModel> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = items;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		KSReportCategoryModel item = data.get(position);
        Holder holder = null;
        View row = convertView;
		
        // A new row is inflated only when nothing is recycled. Its Holder is built once and stored
        // as the tag, so recycled rows skip the findViewById lookups.
        if(row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new Holder(row);
            row.setTag(holder);
        }
        else {
            holder = (Holder) row.getTag();
        }
        // The check lets the adapter work with a layout that has no childTitle view.
        if(holder.title != null)
        	holder.title.setText(item.getTitle());
        
		// This is the position as text, e.g. "3" for the fourth row. It is reset on every bind
		// because the row may be recycled.
		row.setContentDescription(""+position);
        return row;
	}

    static class Holder {
        TextView title;
        ImageView openBtn;
        public Holder(View v){
        	title = (TextView)v.findViewById(R.id.childTitle);
        	openBtn = (ImageView)v.findViewById(R.id.open);
        }
    }
    
}
