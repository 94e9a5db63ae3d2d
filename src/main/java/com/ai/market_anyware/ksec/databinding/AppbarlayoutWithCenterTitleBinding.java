/*
 * Gives typed access to the views of the layout appbarlayout_with_center_title and offers the ways
 * to obtain such a binding. Each inflate overload without a component argument passes
 * DataBindingUtil's default component to the overload that takes one. That overload inflates the
 * layout through ViewDataBinding.inflateInternal, and bind does the same for a view that is
 * already inflated. The concrete subclass finds the title view and hands it to the protected
 * constructor.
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
 * View holder for layout appbarlayout_with_center_title: an app bar with a centred title.
 */
public abstract class AppbarlayoutWithCenterTitleBinding extends ViewDataBinding {
  /**
   * The title view. It is found by its id when the inflated tree is scanned and is set once, in
   * the constructor.
   */
  @NonNull
  public final TextView titleTextview;

  /**
   * The local field count is passed on unchanged; this class adds only the title view on top of
   * ViewDataBinding.
   */
  protected AppbarlayoutWithCenterTitleBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView titleTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleTextview = titleTextview;
  }

  @NonNull
  public static AppbarlayoutWithCenterTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppbarlayoutWithCenterTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id lets the mappers pick the concrete binding class. With attachToRoot false,
    // root only supplies layout parameters and the new tree is not added to it.
    return ViewDataBinding.<AppbarlayoutWithCenterTitleBinding>inflateInternal(inflater, R.layout.appbarlayout_with_center_title, root, attachToRoot, component);
  }

  @NonNull
  public static AppbarlayoutWithCenterTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppbarlayoutWithCenterTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the overload above, but with no parent, so the inflated tree comes back detached.
    return ViewDataBinding.<AppbarlayoutWithCenterTitleBinding>inflateInternal(inflater, R.layout.appbarlayout_with_center_title, null, false, component);
  }

  public static AppbarlayoutWithCenterTitleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AppbarlayoutWithCenterTitleBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for this layout id through the mappers and narrows the result to this
    // type.
    return (AppbarlayoutWithCenterTitleBinding)bind(component, view, R.layout.appbarlayout_with_center_title);
  }
}
