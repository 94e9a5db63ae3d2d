/*
 * Gives typed access to the two views of the benefit detail row layout: a label text and a value
 * text. The inflate and bind overloads without a component pass DataBindingUtil's default
 * component on, then use the layout id ks_rows_my_benefit_detail to reach ViewDataBinding. The
 * concrete subclass locates both views and passes them to the protected constructor.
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
 * A detail row of a benefit: a label and its value.
 */
public abstract class KsRowsMyBenefitDetailBinding extends ViewDataBinding {
  /**
   * The label view. It is found by its id during the scan and fixed in the constructor.
   */
  @NonNull
  public final TextView label;

  /**
   * The value view. It is found by its id during the scan and fixed in the constructor.
   */
  @NonNull
  public final TextView value;

  /**
   * Callers set the texts of both views directly, because this binding has no variable that would
   * fill them.
   */
  protected KsRowsMyBenefitDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView label, TextView value) {
    super(_bindingComponent, _root, _localFieldCount);
    this.label = label;
    this.value = value;
  }

  @NonNull
  public static KsRowsMyBenefitDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsRowsMyBenefitDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id lets the mappers pick the concrete binding. With attachToRoot false, root only
    // supplies layout parameters.
    return ViewDataBinding.<KsRowsMyBenefitDetailBinding>inflateInternal(inflater, R.layout.ks_rows_my_benefit_detail, root, attachToRoot, component);
  }

  @NonNull
  public static KsRowsMyBenefitDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsRowsMyBenefitDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated row comes back detached.
    return ViewDataBinding.<KsRowsMyBenefitDetailBinding>inflateInternal(inflater, R.layout.ks_rows_my_benefit_detail, null, false, component);
  }

  public static KsRowsMyBenefitDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KsRowsMyBenefitDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for this layout through the mappers and narrows it to this type.
    return (KsRowsMyBenefitDetailBinding)bind(component, view, R.layout.ks_rows_my_benefit_detail);
  }
}
