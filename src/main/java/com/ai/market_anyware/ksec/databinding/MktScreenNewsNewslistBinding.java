/*
 * Typed, final handles to the five views of mkt_screen_news_newslist: a top bar, a page title,
 * back and setting buttons, and a PullToRefreshGridView. The static inflate and bind factories
 * pass the layout resource to ViewDataBinding. It builds the concrete subclass, which fills these
 * fields through the protected constructor. The deprecated overloads take a component, and the
 * others feed them DataBindingUtil's default component.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public abstract class MktScreenNewsNewslistBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton menuBack;

  @NonNull
  public final ImageButton menuSetting;

  /**
   * Typed as PullToRefreshGridView, so callers reach its own methods without a cast.
   */
  @NonNull
  public final PullToRefreshGridView newsListGrid;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * The views are positional, so the subclass passes them in this order and 0 for
   * _localFieldCount.
   */
  protected MktScreenNewsNewslistBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton menuBack, ImageButton menuSetting, PullToRefreshGridView newsListGrid,
      TextView pageTitle, RelativeLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.menuBack = menuBack;
    this.menuSetting = menuSetting;
    this.newsListGrid = newsListGrid;
    this.pageTitle = pageTitle;
    this.topBar = topBar;
  }

  /**
   * As with LayoutInflater, attachToRoot decides whether root becomes the parent of the inflated
   * views.
   */
  @NonNull
  public static MktScreenNewsNewslistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MktScreenNewsNewslistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MktScreenNewsNewslistBinding>inflateInternal(inflater, R.layout.mkt_screen_news_newslist, root, attachToRoot, component);
  }

  /**
   * With no parent, the root view comes back detached until the caller adds it.
   */
  @NonNull
  public static MktScreenNewsNewslistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MktScreenNewsNewslistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MktScreenNewsNewslistBinding>inflateInternal(inflater, R.layout.mkt_screen_news_newslist, null, false, component);
  }

  /**
   * The view must already be the root of an inflated mkt_screen_news_newslist layout.
   */
  public static MktScreenNewsNewslistBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MktScreenNewsNewslistBinding bind(@NonNull View view, @Nullable Object component) {
    return (MktScreenNewsNewslistBinding)bind(component, view, R.layout.mkt_screen_news_newslist);
  }
}
