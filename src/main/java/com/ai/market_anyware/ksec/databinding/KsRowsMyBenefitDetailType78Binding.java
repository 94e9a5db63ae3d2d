/*
 * Gives typed access to the five views of the detail row layout for types 7 and 8: header text,
 * header marker image, header wrapper, label and value. The inflate and bind overloads without a
 * component pass DataBindingUtil's default component on, then use the layout id
 * ks_rows_my_benefit_detail_type_78 to reach ViewDataBinding. The concrete subclass finds all five
 * views by id and passes them to the protected constructor in the order of its parameters.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;

/**
 * A detail row of reference type 7 or 8: a section header (marker and title), shown on the
 * first row of a section, over a label and its value.
 */
public abstract class KsRowsMyBenefitDetailType78Binding extends ViewDataBinding {
  /**
   * The section header text, held inside headerWrapper.
   */
  @NonNull
  public final TextView header;

  /**
   * The header marker image. It is an ImageView, unlike the other four views.
   */
  @NonNull
  public final ImageView headerPoint;

  /**
   * The container of the marker and the header text. Callers that act on the whole header act on
   * this view.
   */
  @NonNull
  public final RelativeLayout headerWrapper;

  /**
   * The label of the row, set by callers because the binding has no variable that would fill it.
   */
  @NonNull
  public final TextView label;

  /**
   * The value of the row, set by callers in the same way as the label.
   */
  @NonNull
  public final TextView value;

  /**
   * This parameter order differs from the order of the slots in the bindings array, so the
   * subclass reads slots 3, 2, 1, 4 and 5 to fill these five parameters.
   */
  protected KsRowsMyBenefitDetailType78Binding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView header, ImageView headerPoint, RelativeLayout headerWrapper,
      TextView label, TextView value) {
    super(_bindingComponent, _root, _localFieldCount);
    this.header = header;
    this.headerPoint = headerPoint;
    this.headerWrapper = headerWrapper;
    this.label = label;
    this.value = value;
  }

  @NonNull
  public static KsRowsMyBenefitDetailType78Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsRowsMyBenefitDetailType78Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id lets the mappers pick the concrete binding. With attachToRoot false, root only
    // supplies layout parameters.
    return ViewDataBinding.<KsRowsMyBenefitDetailType78Binding>inflateInternal(inflater, R.layout.ks_rows_my_benefit_detail_type_78, root, attachToRoot, component);
  }

  @NonNull
  public static KsRowsMyBenefitDetailType78Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsRowsMyBenefitDetailType78Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated row comes back detached.
    return ViewDataBinding.<KsRowsMyBenefitDetailType78Binding>inflateInternal(inflater, R.layout.ks_rows_my_benefit_detail_type_78, null, false, component);
  }

  public static KsRowsMyBenefitDetailType78Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KsRowsMyBenefitDetailType78Binding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for this layout through the mappers and narrows it to this type.
    return (KsRowsMyBenefitDetailType78Binding)bind(component, view, R.layout.ks_rows_my_benefit_detail_type_78);
  }
}
