/*
 * Concrete binding for mkt_screen_news_newslist. It locates six views in one pass with
 * mapBindings, hands five to the parent's fields, and keeps the root RelativeLayout privately. Its
 * only state is a dirty flag, set by invalidateAll and cleared by executeBindings, because the
 * layout has no variables or observed fields.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.market_anyware.ksec.R;

public class MktScreenNewsNewslistBindingImpl extends MktScreenNewsNewslistBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots run from 1 to 5 because slot 0 is the root, so mapBindings is given size 6.
        sViewsWithIds.put(R.id.topBar, 1);
        sViewsWithIds.put(R.id.menuBack, 2);
        sViewsWithIds.put(R.id.pageTitle, 3);
        sViewsWithIds.put(R.id.menuSetting, 4);
        sViewsWithIds.put(R.id.newsListGrid, 5);
    }
    /**
     * The root is held here because the parent declares no field for it.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public MktScreenNewsNewslistBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    /**
     * Casts follow the parent constructor's order. For example, bindings[2] becomes menuBack and
     * bindings[5] becomes the grid; a type mismatch throws ClassCastException.
     */
    private MktScreenNewsNewslistBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.ImageButton) bindings[4]
            , (com.handmark.pulltorefresh.library.PullToRefreshGridView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag that mapBindings read on the root, then records this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No variables exist, yet every id is reported as set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Every bit stays set until the constructor's invalidateAll replaces it with 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
