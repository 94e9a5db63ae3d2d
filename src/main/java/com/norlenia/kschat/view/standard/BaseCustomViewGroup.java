/*
 * Keeps the saved state of each direct child inside this view's own state instead of the
 * window-wide container. onSaveInstanceState stores each child's hierarchy under its id in a
 * Bundle carried by BundleSavedState, and onRestoreInstanceState hands those arrays back to the
 * matching children. The two dispatch overrides stop the framework from also saving the children
 * by id, so two instances whose children share ids do not overwrite each other's state.
 */
package com.norlenia.kschat.view.standard;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.norlenia.kschat.view.standard.state.BundleSavedState;

public class BaseCustomViewGroup extends LinearLayout {
    public BaseCustomViewGroup(Context context) {
        super(context);
    }

    public BaseCustomViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCustomViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseCustomViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Keys are the child id as a string; children with no id (0) are skipped because a restore
        // could not match them back.
        Bundle childrenStates = new Bundle();
        for (int i = 0; i < getChildCount(); ++i) {
            int id = getChildAt(i).getId();
            if (id != 0) {
                // Each child gets its own array, so ids inside that child's subtree only need to
                // be unique within it.
                SparseArray<Parcelable> wrappedState = new SparseArray<>();
                getChildAt(i).saveHierarchyState(wrappedState);
                childrenStates.putSparseParcelableArray(String.valueOf(id), wrappedState);
            }
        }

        BundleSavedState bundleSavedState = new BundleSavedState(superState);
        bundleSavedState.getBundle().putBundle("childrenStates", childrenStates); // save our custom states bundle to the one managed by BundleState
        return bundleSavedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above; the parent's state is
        // restored first and the child states after it.
        BundleSavedState ss = (BundleSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        Bundle childrenStates = ss.getBundle().getBundle("childrenStates");
        for (int i = 0; i < getChildCount(); ++i) {
            int id = getChildAt(i).getId();
            // Children added since the save, or with no id, are left as they are.
            if (id != 0 && childrenStates.containsKey(String.valueOf(id))) {
                SparseArray<Parcelable> sparseArray = childrenStates.getSparseParcelableArray(String.valueOf(id));
                getChildAt(i).restoreHierarchyState(sparseArray);
            }
        }
    }

    // children states are kept in our own bundle, so only this view is frozen here
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }
}
