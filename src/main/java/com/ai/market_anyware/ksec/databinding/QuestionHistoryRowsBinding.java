/*
 * Gives the question_history_rows layout a binding with one view field, rowWrapper, which is the
 * layout's root LinearLayout. The binding is made either by inflating the layout or by wrapping a
 * view already inflated from it. Nothing here is bound to data. The overloads that take no
 * component use DataBindingUtil's default one.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;

/**
 * One message of a question's thread: a wrapper that takes the user's or the broker's
 * message bubble.
 */
public abstract class QuestionHistoryRowsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rowWrapper;

  /**
   * rowWrapper is the layout's root view, the one the subclass takes from slot 0.
   */
  protected QuestionHistoryRowsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rowWrapper) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowWrapper = rowWrapper;
  }

  @NonNull
  public static QuestionHistoryRowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters and the row is returned
    // unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionHistoryRowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<QuestionHistoryRowsBinding>inflateInternal(inflater, R.layout.question_history_rows, root, attachToRoot, component);
  }

  @NonNull
  public static QuestionHistoryRowsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionHistoryRowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout_ attributes on the layout's root are not applied.
    return ViewDataBinding.<QuestionHistoryRowsBinding>inflateInternal(inflater, R.layout.question_history_rows, null, false, component);
  }

  public static QuestionHistoryRowsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static QuestionHistoryRowsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must have been inflated from question_history_rows; the layout id picks the binding
    // class to create.
    return (QuestionHistoryRowsBinding)bind(component, view, R.layout.question_history_rows);
  }
}
