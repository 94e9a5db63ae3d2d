/*
 * Holds typed handles to the back button and the recycler of question_list_screen_fragment, and
 * offers the static ways to get this binding. The four inflate overloads differ only in the
 * parent, attach flag and component they pass to inflateInternal. The two overloads without a
 * component use DataBindingUtil's default. bind casts the base result, so it expects a view from
 * this same layout.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;

/**
 * View holder for layout question_list_screen_fragment: the back button and the list of
 * the user's questions.
 */
public abstract class QuestionListScreenFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView listRecycler;

  @NonNull
  public final ImageButton menuBack;

  /**
   * Only stores references; no adapter or layout manager is given to the recycler here.
   */
  protected QuestionListScreenFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView listRecycler, ImageButton menuBack) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listRecycler = listRecycler;
    this.menuBack = menuBack;
  }

  @NonNull
  public static QuestionListScreenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionListScreenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<QuestionListScreenFragmentBinding>inflateInternal(inflater, R.layout.question_list_screen_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static QuestionListScreenFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With a null parent and no attaching, the caller must add getRoot() to a container itself.
   */
  @NonNull
  @Deprecated
  public static QuestionListScreenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<QuestionListScreenFragmentBinding>inflateInternal(inflater, R.layout.question_list_screen_fragment, null, false, component);
  }

  /**
   * Pairs with a view inflated elsewhere, such as by a plain LayoutInflater call on the same
   * layout.
   */
  public static QuestionListScreenFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static QuestionListScreenFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (QuestionListScreenFragmentBinding)bind(component, view, R.layout.question_list_screen_fragment);
  }
}
