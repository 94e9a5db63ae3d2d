/*
 * Abstract data-binding class for the webview_activity layout, holding direct references to its
 * back button, title text, top bar and web view. The static inflate and bind overloads without a
 * component argument pass DataBindingUtil's default component to the matching overload that takes
 * one. That overload then calls ViewDataBinding.inflateInternal or bind with
 * R.layout.webview_activity, which returns the concrete subclass.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;

public abstract class WebviewActivityBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final WebView webView;

  /**
   * Receives views already located by the concrete subclass; the local field count goes to
   * ViewDataBinding, which sizes its observable-field tracking by it.
   */
  protected WebviewActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton backBtn, TextView titleText, RelativeLayout topBar, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.titleText = titleText;
    this.topBar = topBar;
    this.webView = webView;
  }

  @NonNull
  public static WebviewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WebviewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<WebviewActivityBinding>inflateInternal(inflater, R.layout.webview_activity, root, attachToRoot, component);
  }

  @NonNull
  public static WebviewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WebviewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent given, the inflated root is not attached and receives no layout params from a
    // parent.
    return ViewDataBinding.<WebviewActivityBinding>inflateInternal(inflater, R.layout.webview_activity, null, false, component);
  }

  public static WebviewActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WebviewActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from webview_activity.
    return (WebviewActivityBinding)bind(component, view, R.layout.webview_activity);
  }
}
