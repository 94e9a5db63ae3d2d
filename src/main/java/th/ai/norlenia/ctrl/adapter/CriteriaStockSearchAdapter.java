/*
 * Lists stock search results held in an array, showing each result's name, and lets callers drop
 * an entry by position. remove rebuilds the array without the chosen item, and getCount reads the
 * array length, so the row count follows removals. getView reuses recycled rows through a holder
 * kept in the row's tag.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.LinkedList;
import java.util.List;

import th.ai.norlenia.ctrl.model.CriteriaStockSearchModel;

public class CriteriaStockSearchAdapter extends ArrayAdapter<CriteriaStockSearchModel> {

    int layoutResourceId;
    Context context;
    CriteriaStockSearchModel[] data = null;
    boolean canAdd = true;

    public CriteriaStockSearchAdapter(Context context, int layoutResourceId, CriteriaStockSearchModel[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    public CriteriaStockSearchAdapter(Context context, int layoutResourceId, CriteriaStockSearchModel[] data, boolean canAdd) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.canAdd = canAdd;
    }

    /**
     * Copies every element except one into a new list, then replaces the array. With isSubTitle
     * set, the index is shifted down by one, so position 3 removes data[2]; otherwise position 3
     * removes data[3]. A position that matches no index leaves the contents unchanged.
     */
    public void remove(int position, boolean isSubTitle) {
        List<CriteriaStockSearchModel> list = new LinkedList<CriteriaStockSearchModel>();
        for (int i = 0; i < data.length; i++) {
            if (isSubTitle) {
                if (i != position - 1)
                    list.add(data[i]);
            } else {
                if (i != position)
                    list.add(data[i]);
            }

        }
        data = list.toArray(new CriteriaStockSearchModel[0]);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Overridden so the count reflects the array replaced by remove rather than the one given
        // to the superclass.
        return data.length;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        WeatherHolder holder = null;

        // A recycled row already carries its holder as a tag, so only new rows are inflated and
        // have their views looked up.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new WeatherHolder();
            holder.name = (TextView) row.findViewById(R.id.txt_name);
            row.setTag(holder);
        } else {
            holder = (WeatherHolder) row.getTag();
        }

        CriteriaStockSearchModel weather = data[position];
        // A null entry, or a layout without txt_name, leaves the row's text as it was; on a
        // recycled row that is the previous item's name.
        if (weather != null && holder.name != null) {
            holder.name.setText(weather.name);
        }

        return row;
    }

    static class WeatherHolder {
        TextView name;
    }

}
