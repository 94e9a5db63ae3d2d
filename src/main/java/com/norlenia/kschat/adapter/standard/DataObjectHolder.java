package com.norlenia.kschat.adapter.standard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

//  this is the ViewHolder class derived from RecyclerView.ViewHolder
//  and it is used by the RecyclerView to layout and display the rows in the table.
public class DataObjectHolder extends RecyclerView.ViewHolder {

    /**
     * constructor for this ViewHolder
     *
     * @param view the View being passed. This would normally be the row layout which holds all the
     *             row elements that make up this ViewHolder.
     */
    public DataObjectHolder(final View view) {
        // The row view is handed to the base class, which keeps it as itemView; this holder keeps
        // no per-row fields of its own.
        super(view);
    } // end of constructor()
} // end of class
