/*
 * Binds a screen whose root is a CoordinatorLayout, with an AppBarLayout, two ImageButtons, an
 * EditText, a title TextView, a FrameLayout and a RecyclerView. The static table gives each id its
 * slot in the eight-entry array from mapBindings. The private constructor passes those views to
 * the parent in the parent's parameter order. No variable or observable field exists, so the one
 * dirty flag only records that a pass is due, and executeBindings clears it without changing any
 * view.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.market_anyware.ksec.R;

public class ProfillossPerformanceSecuritySelectedBindingImpl extends ProfillossPerformanceSecuritySelectedBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.menuBack, 2);
        sViewsWithIds.put(R.id.titleTextview, 3);
        sViewsWithIds.put(R.id.searchEditText, 4);
        sViewsWithIds.put(R.id.menuClear, 5);
        sViewsWithIds.put(R.id.touchInterceptor, 6);
        // Slots 1 to 7 follow this table; slot 0 is the root.
        sViewsWithIds.put(R.id.listRecycler, 7);
    }

    public ProfillossPerformanceSecuritySelectedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ProfillossPerformanceSecuritySelectedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order, not slot order; listRecycler is slot 7
        // but comes second, so adding an id means changing both this table and this list.
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.EditText) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.FrameLayout) bindings[6]
            );
        // The root is kept as the parent's mainContent rather than a local field; its tag is
        // cleared after mapBindings used it.
        this.mainContent.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones start value with the single full-rebind bit.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The value is ignored and true is returned for any id.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // No observable field is tracked, so no change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
