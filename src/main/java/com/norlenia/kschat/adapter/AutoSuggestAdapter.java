/*
 * Adapter for stock-name suggestions in an auto-complete field. setStockNames supplies the list,
 * the filter republishes that whole list for any non-null input, and getView renders each entry
 * into a StockNameView showing its name and full name. convertResultToString makes a chosen
 * suggestion put the stock's name into the text field.
 */
package com.norlenia.kschat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.norlenia.kschat.dao.auto_suggestion.StockName;
import com.norlenia.kschat.view.StockNameView;

import java.util.List;

import timber.log.Timber;

public class AutoSuggestAdapter extends ArrayAdapter<StockName> {
    private List<StockName> stockNames;

    public AutoSuggestAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Only stores the reference; the adapter's items change when the filter next publishes. The
     * list must be set before filtering, because performFiltering reads its size.
     */
    public void setStockNames(List<StockName> stockNames) {
        this.stockNames = stockNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((StockName) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence incoming) {
            if (incoming != null) {
                FilterResults filterResults = new FilterResults();
                // The typed text is not used; the current list is returned whole.
                filterResults.values = stockNames;
                filterResults.count = stockNames.size();
                return filterResults;
            } else {
                return new FilterResults();
            }

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults != null && filterResults.count > 0) {
                clear();
                addAll(stockNames);
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent) {
        Timber.i("createViewFromResource position: " + position);

        StockName stockName;
        // Positions past the end of stockNames yield no entry. Such a row shows a blank new view,
        // or keeps whatever text a recycled view already held.
        if(position < stockNames.size()) {
            stockName = stockNames.get(position);
        } else {
            stockName = null;
        }

        StockNameView stockNameView;
        if (convertView != null) {
            stockNameView = (StockNameView) convertView;
        } else {
            stockNameView = new StockNameView(parent.getContext());
        }

        if(stockName != null) {
            stockNameView.setName(stockName.getName());
            stockNameView.setFullname(stockName.getFullname());
        }

        return stockNameView;

    }
}
