/*
 * Declares the typed handle for the monthly benefit screen: four plain views, the list, and the
 * top bar, which is held as a nested ToolbarLayoutBinding rather than a View. The subclass passes
 * each view in through the protected constructor. Callers obtain an instance through the inflate
 * overloads, which all reach ViewDataBinding.inflateInternal with ks_screen_my_benefit, or through
 * bind() on a view already inflated from it.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;

/**
 * View holder for layout ks_screen_my_benefit: the included top bar, the month header with
 * the update time (hidden until data comes), the month list and the no-data text.
 */
public abstract class KsScreenMyBenefitBinding extends ViewDataBinding {
  @NonNull
  public final TextView dataNotExistTextView;

  @NonNull
  public final TextView displayDate;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout subTitleBar;

  /**
   * A binding of its own, so the top bar's views are reached through this object and its pending
   * work is run by the parent binding's passes.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarLayout;

  @NonNull
  public final TextView updateDate;

  protected KsScreenMyBenefitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dataNotExistTextView, TextView displayDate, RecyclerView recyclerView,
      RelativeLayout subTitleBar, ToolbarLayoutBinding toolbarLayout, TextView updateDate) {
    // _localFieldCount is the number of observed fields; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.dataNotExistTextView = dataNotExistTextView;
    this.displayDate = displayDate;
    this.recyclerView = recyclerView;
    this.subTitleBar = subTitleBar;
    this.toolbarLayout = toolbarLayout;
    this.updateDate = updateDate;
  }

  @NonNull
  public static KsScreenMyBenefitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component; the overload that takes a component is marked
    // deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsScreenMyBenefitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<KsScreenMyBenefitBinding>inflateInternal(inflater, R.layout.ks_screen_my_benefit, root, attachToRoot, component);
  }

  @NonNull
  public static KsScreenMyBenefitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsScreenMyBenefitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false leaves the returned root unattached, so the caller adds it to a
    // parent or sets it as content.
    return ViewDataBinding.<KsScreenMyBenefitBinding>inflateInternal(inflater, R.layout.ks_screen_my_benefit, null, false, component);
  }

  public static KsScreenMyBenefitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KsScreenMyBenefitBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from ks_screen_my_benefit.
    return (KsScreenMyBenefitBinding)bind(component, view, R.layout.ks_screen_my_benefit);
  }
}
