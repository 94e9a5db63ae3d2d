/*
 * Holds the ContactModel for the mkt_rows_more_contactlist layout and builds the binding in one of
 * two ways: by inflating that layout, or by wrapping a view already inflated from it. The concrete
 * subclass's setViewModel writes the field and decides how a new value reaches the views, and
 * getViewModel reads it back. Each overload without a component falls back to DataBindingUtil's
 * default component.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.model.ContactModel;

/**
 * One past question of the feedback screen. The row shows its viewModel's subject, date
 * and text.
 */
public abstract class MktRowsMoreContactlistBinding extends ViewDataBinding {
  @Bindable
  protected ContactModel mViewModel;

  protected MktRowsMoreContactlistBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable ContactModel viewModel);

  @Nullable
  public ContactModel getViewModel() {
    // Null until setViewModel has been called, or after null was set.
    return mViewModel;
  }

  @NonNull
  public static MktRowsMoreContactlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the row is returned
    // unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MktRowsMoreContactlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MktRowsMoreContactlistBinding>inflateInternal(inflater, R.layout.mkt_rows_more_contactlist, root, attachToRoot, component);
  }

  @NonNull
  public static MktRowsMoreContactlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MktRowsMoreContactlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout_ attributes on the layout's root are not applied.
    return ViewDataBinding.<MktRowsMoreContactlistBinding>inflateInternal(inflater, R.layout.mkt_rows_more_contactlist, null, false, component);
  }

  public static MktRowsMoreContactlistBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MktRowsMoreContactlistBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the mapper which binding class to create for this view, which is why the
    // cast to this type holds.
    return (MktRowsMoreContactlistBinding)bind(component, view, R.layout.mkt_rows_more_contactlist);
  }
}
