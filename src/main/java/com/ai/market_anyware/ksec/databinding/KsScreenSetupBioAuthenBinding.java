/*
 * Declares the typed handle for the biometric setup screen and exposes the fingerprint Switch and
 * the back ImageButton as public final fields. The subclass passes both views in. Callers get an
 * instance from the inflate overloads, which all reach ViewDataBinding.inflateInternal with
 * ks_screen_setup_bio_authen, or from bind() on a view already inflated from it.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;

/**
 * View holder for layout ks_screen_setup_bio_authen: the back button and the fingerprint
 * switch.
 */
public abstract class KsScreenSetupBioAuthenBinding extends ViewDataBinding {
  /**
   * A plain Switch; nothing in this type binds its checked state, so the code that owns this
   * binding sets and reads it.
   */
  @NonNull
  public final Switch fingerprintSwitch;

  @NonNull
  public final ImageButton menuBack;

  protected KsScreenSetupBioAuthenBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Switch fingerprintSwitch, ImageButton menuBack) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fingerprintSwitch = fingerprintSwitch;
    this.menuBack = menuBack;
  }

  @NonNull
  public static KsScreenSetupBioAuthenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component; the overloads that take a component are deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsScreenSetupBioAuthenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<KsScreenSetupBioAuthenBinding>inflateInternal(inflater, R.layout.ks_screen_setup_bio_authen, root, attachToRoot, component);
  }

  @NonNull
  public static KsScreenSetupBioAuthenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsScreenSetupBioAuthenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller places the returned root.
    return ViewDataBinding.<KsScreenSetupBioAuthenBinding>inflateInternal(inflater, R.layout.ks_screen_setup_bio_authen, null, false, component);
  }

  public static KsScreenSetupBioAuthenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KsScreenSetupBioAuthenBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from ks_screen_setup_bio_authen.
    return (KsScreenSetupBioAuthenBinding)bind(component, view, R.layout.ks_screen_setup_bio_authen);
  }
}
