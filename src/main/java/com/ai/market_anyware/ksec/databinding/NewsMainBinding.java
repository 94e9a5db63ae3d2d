/*
 * Typed, final handles to the four views of news_main: a top bar, a page title, a NestedScrollView
 * and an ExpandableHeightGridView. Code gets an instance only through the static inflate and bind
 * factories. These route the news_main resource through ViewDataBinding to a concrete subclass,
 * which fills the fields once.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.view.ExpandableHeightGridView;

public abstract class NewsMainBinding extends ViewDataBinding {
  /**
   * Typed as ExpandableHeightGridView, so its own methods are reachable without a cast.
   */
  @NonNull
  public final ExpandableHeightGridView listView;

  @NonNull
  public final NestedScrollView nestedSv;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * The views arrive positionally in this order, and the subclass passes 0 for _localFieldCount.
   */
  protected NewsMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ExpandableHeightGridView listView, NestedScrollView nestedSv, TextView pageTitle,
      RelativeLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listView = listView;
    this.nestedSv = nestedSv;
    this.pageTitle = pageTitle;
    this.topBar = topBar;
  }

  @NonNull
  public static NewsMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component. attachToRoot decides whether root
    // becomes the parent of the views.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NewsMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NewsMainBinding>inflateInternal(inflater, R.layout.news_main, root, attachToRoot, component);
  }

  @NonNull
  public static NewsMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NewsMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root view comes back detached.
    return ViewDataBinding.<NewsMainBinding>inflateInternal(inflater, R.layout.news_main, null, false, component);
  }

  public static NewsMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NewsMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must already be the root of news_main. The cast narrows the general ViewDataBinding
    // result.
    return (NewsMainBinding)bind(component, view, R.layout.news_main);
  }
}
