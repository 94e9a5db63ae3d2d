/*
 * Typed, final handles to the eight views of profilloss_performance_security_selected: an
 * AppBarLayout, a RecyclerView, a CoordinatorLayout, back and clear buttons, a search EditText, a
 * title TextView and a FrameLayout. Instances come only from the static inflate and bind
 * factories, which pass the layout resource to ViewDataBinding. It builds the concrete binding,
 * which fills every field once through the protected constructor. The overloads that take a
 * component are deprecated, and the others feed them DataBindingUtil's default component.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.google.android.material.appbar.AppBarLayout;

public abstract class ProfillossPerformanceSecuritySelectedBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  /**
   * Typed as RecyclerView, so an adapter and layout manager can be set on it directly.
   */
  @NonNull
  public final RecyclerView listRecycler;

  /**
   * Kept as its CoordinatorLayout type, so coordinator methods are reachable without a cast.
   */
  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final ImageButton menuBack;

  @NonNull
  public final ImageButton menuClear;

  /**
   * Typed as EditText, so its text and listeners are reached without a cast.
   */
  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final TextView titleTextview;

  @NonNull
  public final FrameLayout touchInterceptor;

  /**
   * The parameters are positional, so the concrete binding must pass the views in this order.
   * _localFieldCount is the number of observed fields that ViewDataBinding tracks.
   */
  protected ProfillossPerformanceSecuritySelectedBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appbar, RecyclerView listRecycler,
      CoordinatorLayout mainContent, ImageButton menuBack, ImageButton menuClear,
      EditText searchEditText, TextView titleTextview, FrameLayout touchInterceptor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.listRecycler = listRecycler;
    this.mainContent = mainContent;
    this.menuBack = menuBack;
    this.menuClear = menuClear;
    this.searchEditText = searchEditText;
    this.titleTextview = titleTextview;
    this.touchInterceptor = touchInterceptor;
  }

  /**
   * Delegates with DataBindingUtil's default component. With attachToRoot true the views become
   * children of root; with false, root only supplies layout parameters.
   */
  @NonNull
  public static ProfillossPerformanceSecuritySelectedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProfillossPerformanceSecuritySelectedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<ProfillossPerformanceSecuritySelectedBinding>inflateInternal(inflater, R.layout.profilloss_performance_security_selected, root, attachToRoot, component);
  }

  /**
   * With no parent, the caller must attach getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ProfillossPerformanceSecuritySelectedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProfillossPerformanceSecuritySelectedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ProfillossPerformanceSecuritySelectedBinding>inflateInternal(inflater, R.layout.profilloss_performance_security_selected, null, false, component);
  }

  /**
   * For a view that is already the root of this layout, such as one set with setContentView.
   */
  public static ProfillossPerformanceSecuritySelectedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProfillossPerformanceSecuritySelectedBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to build for the view, and the cast
    // narrows its general result to this type.
    return (ProfillossPerformanceSecuritySelectedBinding)bind(component, view, R.layout.profilloss_performance_security_selected);
  }
}
