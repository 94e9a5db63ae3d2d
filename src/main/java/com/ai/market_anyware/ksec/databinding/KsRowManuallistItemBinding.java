/*
 * Gives typed access to the manual list row layout and holds its one variable, a
 * ManualListItemViewModel. The concrete subclass implements the abstract setViewModel: it stores
 * the value in mViewModel and schedules a rebind. getViewModel returns whatever was last set,
 * which is null until the first call. The inflate and bind overloads without a component forward
 * DataBindingUtil's default component to the overloads that take one.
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

import th.ai.norlenia.ctrl.service_model.ManualListItemViewModel;

/**
 * One row of the manual list. The row shows the title of its viewModel; the adapter reads
 * the viewModel back when the row is tapped.
 */
public abstract class KsRowManuallistItemBinding extends ViewDataBinding {
  @Bindable
  protected ManualListItemViewModel mViewModel;

  /**
   * No views are exposed here, so the constructor only passes the base values on.
   */
  protected KsRowManuallistItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations must store the value and request a rebind. The title reaches the row only
   * during the next bindings pass, not inside this call.
   */
  public abstract void setViewModel(@Nullable ManualListItemViewModel viewModel);

  @Nullable
  public ManualListItemViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static KsRowManuallistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsRowManuallistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id lets the mappers pick the concrete binding. With attachToRoot false, root only
    // supplies layout parameters.
    return ViewDataBinding.<KsRowManuallistItemBinding>inflateInternal(inflater, R.layout.ks_row_manuallist_item, root, attachToRoot, component);
  }

  @NonNull
  public static KsRowManuallistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsRowManuallistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated row comes back detached.
    return ViewDataBinding.<KsRowManuallistItemBinding>inflateInternal(inflater, R.layout.ks_row_manuallist_item, null, false, component);
  }

  public static KsRowManuallistItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KsRowManuallistItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for this layout through the mappers and narrows it to this type.
    return (KsRowManuallistItemBinding)bind(component, view, R.layout.ks_row_manuallist_item);
  }
}
