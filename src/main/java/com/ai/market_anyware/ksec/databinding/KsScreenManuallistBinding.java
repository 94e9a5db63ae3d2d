/*
 * Declares the typed handle for the manual-list screen and exposes its RecyclerView as a public
 * final field. Every inflate overload ends in ViewDataBinding.inflateInternal with the
 * ks_screen_manuallist layout, and bind() wraps a view already inflated from that layout. The
 * overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;

/**
 * View holder for layout ks_screen_manuallist: the list of user manuals. The back button
 * calls the activity's onBackPressed(View) from the layout.
 */
public abstract class KsScreenManuallistBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  protected KsScreenManuallistBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    // Set once from the subclass's mapped slot, so it refers to the view found at creation for the
    // life of this binding.
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static KsScreenManuallistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new tree is added to root; with false, root only supplies layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsScreenManuallistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<KsScreenManuallistBinding>inflateInternal(inflater, R.layout.ks_screen_manuallist, root, attachToRoot, component);
  }

  @NonNull
  public static KsScreenManuallistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsScreenManuallistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller must place the returned root itself.
    return ViewDataBinding.<KsScreenManuallistBinding>inflateInternal(inflater, R.layout.ks_screen_manuallist, null, false, component);
  }

  public static KsScreenManuallistBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KsScreenManuallistBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from ks_screen_manuallist.
    return (KsScreenManuallistBinding)bind(component, view, R.layout.ks_screen_manuallist);
  }
}
