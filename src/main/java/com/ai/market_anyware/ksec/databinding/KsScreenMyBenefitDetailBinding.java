/*
 * Declares the typed handle for the benefit detail screen: the list, the title block, the nested
 * top bar and one data variable, a MyBenefitDetailViewModel. The subclass supplies the views and
 * implements setViewModel(), which stores the model and schedules a pass that copies its strings
 * into the title text views. Instances come from the inflate overloads, which all reach
 * ViewDataBinding.inflateInternal with ks_screen_my_benefit_detail, or from bind() on an inflated
 * view.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.mainpage.myBenefit.MyBenefitDetailViewModel;

/**
 * View holder for layout ks_screen_my_benefit_detail: the included top bar, the title block
 * (hidden until the detail is loaded) that shows the viewModel's date, stock, company and
 * sign type, and the list of detail rows.
 */
public abstract class KsScreenMyBenefitDetailBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout titleWrapper;

  @NonNull
  public final ToolbarLayoutBinding toolbarLayout;

  @Bindable
  protected MyBenefitDetailViewModel mViewModel;

  protected KsScreenMyBenefitDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView, LinearLayout titleWrapper,
      ToolbarLayoutBinding toolbarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.titleWrapper = titleWrapper;
    this.toolbarLayout = toolbarLayout;
  }

  /**
   * The implementation stores the model, marks it dirty and requests a rebind. Null is accepted
   * and clears the bound texts on the next pass.
   */
  public abstract void setViewModel(@Nullable MyBenefitDetailViewModel viewModel);

  @Nullable
  public MyBenefitDetailViewModel getViewModel() {
    // Returns null until a model has been set.
    return mViewModel;
  }

  @NonNull
  public static KsScreenMyBenefitDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsScreenMyBenefitDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<KsScreenMyBenefitDetailBinding>inflateInternal(inflater, R.layout.ks_screen_my_benefit_detail, root, attachToRoot, component);
  }

  @NonNull
  public static KsScreenMyBenefitDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsScreenMyBenefitDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller places the returned root.
    return ViewDataBinding.<KsScreenMyBenefitDetailBinding>inflateInternal(inflater, R.layout.ks_screen_my_benefit_detail, null, false, component);
  }

  public static KsScreenMyBenefitDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KsScreenMyBenefitDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from ks_screen_my_benefit_detail.
    return (KsScreenMyBenefitDetailBinding)bind(component, view, R.layout.ks_screen_my_benefit_detail);
  }
}
