/*
 * Shows one ContactModel in a row of three TextViews. setViewModel stores the model, marks bit 0x1
 * dirty and schedules a rebind. executeBindings later reads the model's report type, question date
 * and question text into views 1, 2 and 3. The views carry no ids, so mapBindings finds them by
 * their layout tags. Bit 0x2 is the full rebind that invalidateAll sets, and executeBindings acts
 * when either bit is set.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.market_anyware.ksec.BR;

import th.ai.norlenia.ctrl.model.ContactModel;

public class MktRowsMoreContactlistBindingImpl extends MktRowsMoreContactlistBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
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

    public MktRowsMoreContactlistBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots hold the root LinearLayout and the three bound TextViews; both tables are
        // null because nothing is included and no view is looked up by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private MktRowsMoreContactlistBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 alone, dropping the all-ones start value, so the first pass binds every
        // view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Only the viewModel variable is known, and any other id returns false; a value of another
        // type makes the cast throw ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((ContactModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable ContactModel ViewModel) {
        // The field is written before the flag is set, so a pass that sees bit 0x1 also sees the
        // new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on this binding that viewModel changed; the views themselves are
        // refreshed later by the scheduled pass.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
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
            // Flags are copied and cleared under the lock, so a setViewModel that arrives during
            // this pass sets fresh bits and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelReportType = null;
        java.lang.String viewModelQuestionDate = null;
        java.lang.String viewModelQuestionText = null;
        // Read once into a local, so all three texts come from the same model even if the field
        // changes mid-pass.
        ContactModel viewModel = mViewModel;

        // 0x3 covers both bits. For example, invalidateAll (0x2) followed by setViewModel (0x1)
        // leaves 0x3, and the three getters run once.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null model the three strings stay null, and the views are cleared below.
                if (viewModel != null) {
                    // read viewModel.getReportType()
                    viewModelReportType = viewModel.getReportType();
                    // read viewModel.getQuestionDate()
                    viewModelQuestionDate = viewModel.getQuestionDate();
                    // read viewModel.getQuestionText()
                    viewModelQuestionText = viewModel.getQuestionText();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // A null text empties the TextView, and the adapter skips the write when the text is
            // unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelReportType);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelQuestionDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelQuestionText);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
