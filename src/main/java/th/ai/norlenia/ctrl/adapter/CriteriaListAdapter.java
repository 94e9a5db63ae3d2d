/*
 * Renders a mixed list of scan criteria in which each item is either a group heading or a
 * criterion entry. Every row layout holds both a group section and a criteria section. getView
 * inflates the layout, takes the model at the position and hides whichever section does not apply.
 * It then fills in the heading title, or the criterion's name and title.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.List;

import th.ai.norlenia.ctrl.model.CriteriaModel;

public class CriteriaListAdapter extends ArrayAdapter<CriteriaModel> {

    int layoutResourceId;
    Context context;
    List<CriteriaModel> data = null;
    boolean isWhite = false;

    public CriteriaListAdapter(Context context, int layoutResourceId, List<CriteriaModel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View _v, ViewGroup parent) {

        // A fresh row is inflated on every call instead of reusing the recycled view, so a section
        // hidden for one position never stays hidden for another.
        View row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
        Holder holder = new Holder();
        holder.group = (LinearLayout) row.findViewById(R.id.group);
        holder.criteria = (RelativeLayout) row.findViewById(R.id.criteria);

        holder.groupTitle = (TextView) row.findViewById(R.id.groupTitle);

        holder.criteriaName = (TextView) row.findViewById(R.id.criteriaName);
        holder.criteriaDesc = (TextView) row.findViewById(R.id.criteriaDesc);

        row.setTag(holder);

        CriteriaModel model = data.get(position);

        // Group items show only their title; other items show their name, with the title as the
        // description line.
        if (model.isGroup()) {
            holder.criteria.setVisibility(View.GONE);
            holder.groupTitle.setText(model.getTitle());
        } else {
            holder.group.setVisibility(View.GONE);

            holder.criteriaName.setText(model.getName());
            holder.criteriaDesc.setText(model.getTitle());
        }

        return row;
    }

    static class Holder {
        LinearLayout group;
        RelativeLayout criteria;

        TextView groupTitle;

        TextView criteriaName;
        TextView criteriaDesc;
    }
}
