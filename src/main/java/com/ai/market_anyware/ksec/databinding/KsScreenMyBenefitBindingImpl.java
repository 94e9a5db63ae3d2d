/*
 * Fills in the monthly benefit binding and keeps the included top bar in step with it. mapBindings
 * splits the tree into seven slots, with slot 1 built as a ToolbarLayoutBinding. The constructor
 * registers that child, and invalidateAll(), hasPendingBindings(), setLifecycleOwner() and
 * executeBindings() each pass the call on to it. The screen's own views bind no data, so the only
 * work in a pass is the child's.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.market_anyware.ksec.R;

public class KsScreenMyBenefitBindingImpl extends KsScreenMyBenefitBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seven slots: the root at 0, the toolbar at 1, then the five id-mapped views at 2 to 6.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        // The included top bar is a child of the root (slot 0).
        sIncludes.setIncludes(0, new String[] {"toolbar_layout"}, new int[] {1}, new int[] {R.layout.toolbar_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.subTitleBar, 2);
        sViewsWithIds.put(R.id.displayDate, 3);
        sViewsWithIds.put(R.id.updateDate, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
        sViewsWithIds.put(R.id.dataNotExistTextView, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public KsScreenMyBenefitBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private KsScreenMyBenefitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.ai.market_anyware.ksec.databinding.ToolbarLayoutBinding) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        // Registering the child ties it to this binding, so the top bar's rebind requests are
        // routed through this one.
        setContainedBinding(this.toolbarLayout);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The child is invalidated too, so a full refresh redraws the top bar as well.
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the top bar counts as pending for the whole screen.
        if (toolbarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The lifecycle owner is forwarded so the top bar follows the same owner.
        toolbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // This is where the top bar's pending bindings reach its views.
        executeBindingsOn(toolbarLayout);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
