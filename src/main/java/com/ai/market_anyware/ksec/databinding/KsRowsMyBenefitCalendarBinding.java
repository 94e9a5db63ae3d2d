/*
 * Gives typed access to the views of the benefit calendar's month layout: the displayDate text and
 * the wraper container. The inflate and bind overloads without a component forward
 * DataBindingUtil's default component to the overloads that take one. Those overloads reach
 * ViewDataBinding with the layout id ks_rows_my_benefit_calendar. The concrete subclass finds both
 * views and passes them to the protected constructor.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;

/**
 * One month of the benefit calendar: the month label and the wrapper that takes one row per
 * benefit.
 */
public abstract class KsRowsMyBenefitCalendarBinding extends ViewDataBinding {
  /**
   * The month label text. It is found by its id when the layout is scanned and set once, in the
   * constructor.
   */
  @NonNull
  public final TextView displayDate;

  /**
   * The container that callers fill with child views. Nothing in the binding adds or removes its
   * children.
   */
  @NonNull
  public final LinearLayout wraper;

  /**
   * The parameter order must match the order in which the subclass passes the views from its
   * bindings array.
   */
  protected KsRowsMyBenefitCalendarBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView displayDate, LinearLayout wraper) {
    super(_bindingComponent, _root, _localFieldCount);
    this.displayDate = displayDate;
    this.wraper = wraper;
  }

  @NonNull
  public static KsRowsMyBenefitCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsRowsMyBenefitCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id lets the mappers pick the concrete binding. With attachToRoot false, root only
    // supplies layout parameters.
    return ViewDataBinding.<KsRowsMyBenefitCalendarBinding>inflateInternal(inflater, R.layout.ks_rows_my_benefit_calendar, root, attachToRoot, component);
  }

  @NonNull
  public static KsRowsMyBenefitCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsRowsMyBenefitCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated month comes back detached.
    return ViewDataBinding.<KsRowsMyBenefitCalendarBinding>inflateInternal(inflater, R.layout.ks_rows_my_benefit_calendar, null, false, component);
  }

  public static KsRowsMyBenefitCalendarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KsRowsMyBenefitCalendarBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for this layout through the mappers and narrows it to this type.
    return (KsRowsMyBenefitCalendarBinding)bind(component, view, R.layout.ks_rows_my_benefit_calendar);
  }
}
