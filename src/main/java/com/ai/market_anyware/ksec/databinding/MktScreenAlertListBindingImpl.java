/*
 * Concrete binding for mkt_screen_alert_list. It finds every view in one walk of the inflated
 * tree, casts the results into the parent's final fields, and keeps a dirty flag for the
 * ViewDataBinding rebind cycle. The static table sViewsWithIds tells mapBindings which array slot
 * each view id fills. The private constructor then reads the slots in the parent constructor's
 * parameter order. The layout has no variables or observed fields, so a rebind only clears the
 * flag.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.market_anyware.ksec.R;

public class MktScreenAlertListBindingImpl extends MktScreenAlertListBinding  {

    /**
     * No included layouts need their own binding, so mapBindings receives null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are slots in the bindings array. Slot 0 is kept for the
        // root, so ids take 1 to 32, and the size 33 passed to mapBindings must be one more than
        // the largest slot.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.topBar, 1);
        sViewsWithIds.put(R.id.menuBack, 2);
        sViewsWithIds.put(R.id.save, 3);
        sViewsWithIds.put(R.id.stockName, 4);
        sViewsWithIds.put(R.id.noti_setting, 5);
        sViewsWithIds.put(R.id.noti_price_setting, 6);
        sViewsWithIds.put(R.id.open_price_alert, 7);
        sViewsWithIds.put(R.id.price_alert_switch, 8);
        sViewsWithIds.put(R.id.price_alert_wrapper, 9);
        sViewsWithIds.put(R.id.noti_volume_setting, 10);
        sViewsWithIds.put(R.id.open_volume_alert, 11);
        sViewsWithIds.put(R.id.volume_alert_switch, 12);
        sViewsWithIds.put(R.id.volume_alert_wrapper, 13);
        sViewsWithIds.put(R.id.noti_news_setting, 14);
        sViewsWithIds.put(R.id.news_alert_switch, 15);
        sViewsWithIds.put(R.id.news_setting_wrapper, 16);
        sViewsWithIds.put(R.id.noti_coperate_setting, 17);
        sViewsWithIds.put(R.id.open_coperate_alert, 18);
        sViewsWithIds.put(R.id.coperate_alert_switch, 19);
        sViewsWithIds.put(R.id.coperate_setting_wrapper, 20);
        sViewsWithIds.put(R.id.noti_doc_setting, 21);
        sViewsWithIds.put(R.id.doc_alert_switch, 22);
        sViewsWithIds.put(R.id.doc_setting_wrapper, 23);
        sViewsWithIds.put(R.id.noti_financial_setting, 24);
        sViewsWithIds.put(R.id.financial_alert_switch, 25);
        sViewsWithIds.put(R.id.financial_setting_wrapper, 26);
        sViewsWithIds.put(R.id.noti_research_setting, 27);
        sViewsWithIds.put(R.id.research_alert_switch, 28);
        sViewsWithIds.put(R.id.research_setting_wrapper, 29);
        sViewsWithIds.put(R.id.delete_btn, 30);
        sViewsWithIds.put(R.id.imageView1, 31);
        sViewsWithIds.put(R.id.delete_message, 32);
    }

    /**
     * mapBindings runs in the this(...) call so that the views exist before super receives them.
     * For example, the view with R.id.coperate_alert_switch lands in bindings[19] and becomes
     * coperateAlertSwitch.
     */
    public MktScreenAlertListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private MktScreenAlertListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view's type in the layout, or construction throws
        // ClassCastException. The order must match the parent constructor: bindings[0], the root,
        // is the seventh view argument, rootLayout. The 0 means no observed fields.
        super(bindingComponent, root, 0
            , (android.widget.Switch) bindings[19]
            , (android.view.View) bindings[20]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.widget.TextView) bindings[32]
            , (android.widget.Switch) bindings[22]
            , (android.view.View) bindings[23]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.Switch) bindings[25]
            , (android.view.View) bindings[26]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.Switch) bindings[15]
            , (android.view.View) bindings[16]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.ImageButton) bindings[18]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.Switch) bindings[8]
            , (android.view.View) bindings[9]
            , (android.widget.Switch) bindings[28]
            , (android.view.View) bindings[29]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.Switch) bindings[12]
            , (android.view.View) bindings[13]
            );
        // Clears the tag that mapBindings read on the root view.
        this.rootLayout.setTag(null);
        // Records this binding on the root view so it can later be found from that view, for
        // example with DataBindingUtil.getBinding.
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
        invalidateAll();
    }

    /**
     * 0x1 is the only flag used, since no variable can change. requestRebind schedules
     * executeBindings instead of running it at once.
     */
    @Override
    public void invalidateAll() {
        // Locking on this makes every read and write of mDirtyFlags see the others across threads.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True from invalidateAll until executeBindings clears the flag.
     */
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
     * The layout declares no variables, so every id is reported as set and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Nothing is observed, so no field change ever causes a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clearing the flag is the whole rebind, and it ends the pending state that hasPendingBindings
     * reports.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set, so the binding counts as pending once its fields are initialized.
     * The constructor's invalidateAll then narrows it to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
