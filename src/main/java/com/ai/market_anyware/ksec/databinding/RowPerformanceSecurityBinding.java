/*
 * Holds the one text view of row_performance_security and offers the static ways to get a binding
 * for it. Inflation passes this layout id to inflateInternal. bind does the same through the base
 * bind and casts the result to this type.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;

/**
 * One security of the pick list: its name.
 */
public abstract class RowPerformanceSecurityBinding extends ViewDataBinding {
  @NonNull
  public final TextView securityName;

  /**
   * The subclass supplies securityName from slot 1 of its bindings array.
   */
  protected RowPerformanceSecurityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView securityName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.securityName = securityName;
  }

  /**
   * Give the parent with attachToRoot false to keep the row's layout parameters without adding the
   * row yet.
   */
  @NonNull
  public static RowPerformanceSecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowPerformanceSecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RowPerformanceSecurityBinding>inflateInternal(inflater, R.layout.row_performance_security, root, attachToRoot, component);
  }

  @NonNull
  public static RowPerformanceSecurityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Both deprecated overloads accept any Object as the component and forward it unchanged.
   */
  @NonNull
  @Deprecated
  public static RowPerformanceSecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RowPerformanceSecurityBinding>inflateInternal(inflater, R.layout.row_performance_security, null, false, component);
  }

  /**
   * The view is expected to come from row_performance_security, so that the cast in the deprecated
   * overload holds.
   */
  public static RowPerformanceSecurityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowPerformanceSecurityBinding bind(@NonNull View view, @Nullable Object component) {
    return (RowPerformanceSecurityBinding)bind(component, view, R.layout.row_performance_security);
  }
}
