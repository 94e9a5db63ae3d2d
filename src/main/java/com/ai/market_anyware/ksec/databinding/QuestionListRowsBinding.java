/*
 * Holds typed handles to the three text views of question_list_rows, set once by the constructor,
 * and the static entry points that produce a binding of this type. Inflation goes through
 * inflateInternal with this layout id. bind wraps a view already inflated from the same layout and
 * casts the base result.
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
 * One question of the list: its subject, how long ago it was sent and its text.
 */
public abstract class QuestionListRowsBinding extends ViewDataBinding {
  @NonNull
  public final TextView date;

  @NonNull
  public final TextView detail;

  @NonNull
  public final TextView subject;

  /**
   * The argument order is date, detail, subject, and the subclass supplies slots 2, 3 and 1 of its
   * bindings array for them.
   */
  protected QuestionListRowsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView date, TextView detail, TextView subject) {
    super(_bindingComponent, _root, _localFieldCount);
    this.date = date;
    this.detail = detail;
    this.subject = subject;
  }

  /**
   * For a row placed in a list, passing the parent with attachToRoot false keeps the row's layout
   * parameters without adding the row to the parent.
   */
  @NonNull
  public static QuestionListRowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionListRowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<QuestionListRowsBinding>inflateInternal(inflater, R.layout.question_list_rows, root, attachToRoot, component);
  }

  @NonNull
  public static QuestionListRowsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionListRowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<QuestionListRowsBinding>inflateInternal(inflater, R.layout.question_list_rows, null, false, component);
  }

  /**
   * Uses the default component registered with DataBindingUtil, which is null when none has been
   * set.
   */
  public static QuestionListRowsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static QuestionListRowsBinding bind(@NonNull View view, @Nullable Object component) {
    return (QuestionListRowsBinding)bind(component, view, R.layout.question_list_rows);
  }
}
