/*
 * Holds the back button and title view of toolbar_layout, and offers the static ways to inflate
 * that layout or bind a view made from it. Every path passes toolbar_layout's id down to the base
 * class and returns this type. Both view fields are final, so a binding always points at the views
 * it was built with.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;

/**
 * View holder for layout toolbar_layout, the top bar that screens include: a centred title
 * and a back button that is hidden until a screen shows it.
 */
public abstract class ToolbarLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton menuBack;

  @NonNull
  public final TextView titleTextview;

  /**
   * menuBack and titleTextview arrive as slots 1 and 2 of the subclass's bindings array.
   */
  protected ToolbarLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton menuBack, TextView titleTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.menuBack = menuBack;
    this.titleTextview = titleTextview;
  }

  /**
   * When the toolbar goes into a container, attachToRoot true adds it at once; false leaves the
   * adding to the caller.
   */
  @NonNull
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ToolbarLayoutBinding>inflateInternal(inflater, R.layout.toolbar_layout, root, attachToRoot, component);
  }

  /**
   * Without a parent, the toolbar's root takes no layout parameters from one.
   */
  @NonNull
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ToolbarLayoutBinding>inflateInternal(inflater, R.layout.toolbar_layout, null, false, component);
  }

  /**
   * Returns the binding for a view inflated from toolbar_layout, using the default component.
   */
  public static ToolbarLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ToolbarLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ToolbarLayoutBinding)bind(component, view, R.layout.toolbar_layout);
  }
}
