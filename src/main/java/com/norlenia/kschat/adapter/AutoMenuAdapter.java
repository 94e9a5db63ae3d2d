/*
 * Supplies the rows for an auto-complete menu of keywords: a fixed list read from the keywords
 * string array, optionally followed by a "How To" header and a sorted list of extra keywords
 * passed to setKeyword. Two parallel lists stay index-aligned, one holding display text (some
 * entries altered with the symbol string) and one holding the plain array text. getView reads both
 * at the same position and hands them to a KeywordMenuItemView. The filter does not narrow by the
 * typed text: for any non-null input it republishes the whole display list.
 */
package com.norlenia.kschat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.norlenia.kschat.R;
import com.norlenia.kschat.view.KeywordMenuItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AutoMenuAdapter extends ArrayAdapter<String> {
    /**
     * Reads from the display list, not the adapter's own items, so row text relies on
     * totalKeywords matching the positions the adapter reports.
     */
    private String getPersonName(int position) {
        return totalKeywords.get(position);
    }

    /**
     * Display strings; index i pairs with keywordWithoutSymbolList at i, because every add below
     * appends to both lists together.
     */
    private List<String> totalKeywords;
    private List<String> keywordWithoutSymbolList;

    /**
     * Extra keywords from setKeyword; getHowtoList sorts this list in place, so the caller's list
     * is reordered.
     */
    private List<String> howtoKeyword;
    private String[] keywordArray;
    private String symbol;

    public AutoMenuAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        initInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence incoming) {
            if (incoming != null) {
                FilterResults filterResults = new FilterResults();
                // Returns the full list whatever was typed; an empty list gives count 0, which
                // publishResults ignores.
                filterResults.values = totalKeywords;
                filterResults.count = totalKeywords.size();
                return filterResults;
            } else {
                return new FilterResults();
            }

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults != null && filterResults.count > 0) {
                // Replaces the adapter's items with totalKeywords, so the adapter's count matches
                // the list getView reads from.
                clear();
                addAll(totalKeywords);
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent) {
        String keyword = getPersonName(position);

        KeywordMenuItemView itemView;
        if (convertView != null) {
            itemView = (KeywordMenuItemView) convertView;
        } else {
            itemView = new KeywordMenuItemView(parent.getContext());
        }

        // These four labels get the header background and every other row gets the normal one.
        if (keyword.equals("Info") || keyword.equals("KS Research")
        || keyword.equals("Index") || keyword.equals("How To")) {
            itemView.setTitleBackground();
        } else {
            itemView.setNormalBackground();
        }

        // Both lists are read at the same index, relying on their alignment.
        itemView.setKeyword(getPersonName(position), keywordWithoutSymbolList.get(position), position);
        return itemView;

    }

    public void setKeyword(List<String> howtoKeyword) {
        this.howtoKeyword = howtoKeyword;
        getKeywords();
    }

    private void initInstance() {
        totalKeywords = new ArrayList<>();
        keywordWithoutSymbolList = new ArrayList<>();
        // Resources are read once here; the lists stay empty until getKeywords runs, directly or
        // through setKeyword.
        keywordArray = getContext().getResources().getStringArray(R.array.keywords);
        symbol = getContext().getString(R.string.symbol);
    }

    public void getKeywords() {
        if(totalKeywords != null) {
            // Both lists are emptied before rebuilding, so repeated setKeyword calls do not
            // duplicate entries.
            totalKeywords.clear();
        }
        if(keywordWithoutSymbolList != null) {
            keywordWithoutSymbolList.clear();
        }
        keywordWithoutSymbolList.clear();

        getKeywordList(keywordArray);

        if(howtoKeyword != null && howtoKeyword.size() > 0) {
            getHowtoList();
        }
    }

    private void getKeywordList(String[] array) {
        String text;
        String textWithoutSymbol;
        for (int i = 0; i < array.length; i++) {
            text = array[i];
            textWithoutSymbol = array[i];
            // Index 1 shows only the symbol, and indices 2 to 4 and 6 get the symbol appended
            // after a space; for example, entry "A" at index 3 with symbol "X" becomes "A X".
            // Indices 0, 5 and 7 onward keep the raw text.
            if (i == 1) {
                text = symbol;
            } else if ((i > 1) && (i <= 4) || (i == 6)) {
                text = array[i] + " " + symbol;
            }
            totalKeywords.add(text);
            keywordWithoutSymbolList.add(textWithoutSymbol);
        }
    }

    private void getHowtoList() {
        totalKeywords.add("How To");
        keywordWithoutSymbolList.add("How To");

        // Uses natural String order, which is case-sensitive, so uppercase entries sort before
        // lowercase ones.
        Collections.sort(howtoKeyword, new Comparator<String>() {
            @Override
            public int compare(String t1, String t2) {
                return t1.compareTo(t2);
            }
        });

        totalKeywords.addAll(howtoKeyword);
        keywordWithoutSymbolList.addAll(howtoKeyword);
    }
}
