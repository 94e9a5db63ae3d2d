/*
 * Fills in the benefit detail binding: it maps ten slots, keeps the included top bar as a child
 * binding, and copies six strings from the view model into text views. setViewModel() or
 * invalidateAll() sets a dirty bit and requests a rebind. executeBindings() then takes and clears
 * the bits under the lock, reads the six getters once, writes the texts and runs the top bar's
 * pass. The model is read only when it is set or on a full refresh: onFieldChange() observes
 * nothing, so later changes inside the model appear only after setViewModel() is called again.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.market_anyware.ksec.BR;
import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.mainpage.myBenefit.MyBenefitDetailViewModel;

public class KsScreenMyBenefitDetailBindingImpl extends KsScreenMyBenefitDetailBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ten slots: the root at 0, the six title texts at 1 to 6, the toolbar at 7, titleWrapper
        // at 8 and recyclerView at 9.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        // The included top bar is a child of the root (slot 0).
        sIncludes.setIncludes(0, new String[] {"toolbar_layout"}, new int[] {7}, new int[] {R.layout.toolbar_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.titleWrapper, 8);
        sViewsWithIds.put(R.id.recyclerView, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;

    public KsScreenMyBenefitDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private KsScreenMyBenefitDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (com.ai.market_anyware.ksec.databinding.ToolbarLayoutBinding) bindings[7]
            );
        // Registers the top bar as a child, so its rebind requests go through this binding.
        setContainedBinding(this.toolbarLayout);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slots 1 to 6 are the text views that executeBindings() fills, in this order: day, day of
        // week, month and year, stock, company, sign type.
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the refresh bit, separate from 0x1, which marks a new model. Either one
                // trips the 0x3 mask in executeBindings().
                mDirtyFlags = 0x2L;
        }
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
        // Pending work in the top bar counts as pending for this screen.
        if (toolbarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted, and any other id returns false so the caller knows it was
        // ignored. A value of another type fails the cast with ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((MyBenefitDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable MyBenefitDetailViewModel ViewModel) {
        // The field is written before the bit is set, so the pass that the bit triggers reads the
        // new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners of this binding that viewModel changed, then schedules the pass that
        // shows it.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the top bar follows the same lifecycle owner.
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
            // The bits are copied and cleared together under the lock. A setViewModel() call that
            // lands mid-pass therefore sets a fresh bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDisplayDay = null;
        java.lang.String viewModelDisplayDayOfWeek = null;
        java.lang.String viewModelDisplayMonthnYear = null;
        java.lang.String viewModelStockName = null;
        java.lang.String viewModelCompanyNameThai = null;
        java.lang.String viewModelSignType = null;
        MyBenefitDetailViewModel viewModel = mViewModel;

        // Example: after setViewModel() the flags are 0x1, and 0x1 & 0x3 is nonzero, so all six
        // getters run. With a null model the getters are skipped and every string stays null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getDisplayDay()
                    viewModelDisplayDay = viewModel.getDisplayDay();
                    // read viewModel.getDisplayDayOfWeek()
                    viewModelDisplayDayOfWeek = viewModel.getDisplayDayOfWeek();
                    // read viewModel.getDisplayMonthnYear()
                    viewModelDisplayMonthnYear = viewModel.getDisplayMonthnYear();
                    // read viewModel.getStockName()
                    viewModelStockName = viewModel.getStockName();
                    // read viewModel.getCompanyNameThai()
                    viewModelCompanyNameThai = viewModel.getCompanyNameThai();
                    // read viewModel.getSignType()
                    viewModelSignType = viewModel.getSignType();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // A null string blanks the text view. TextViewBindingAdapter.setText leaves the view
            // alone when the text is unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelDisplayDay);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelDisplayDayOfWeek);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelDisplayMonthnYear);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelStockName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, viewModelCompanyNameThai);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, viewModelSignType);
        }
        // Runs the top bar's pending bindings after this screen's own texts are written.
        executeBindingsOn(toolbarLayout);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
