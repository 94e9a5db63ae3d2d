/*
 * Exposes the two TextViews of the question_history_rows_me layout, message and dateTime, as final
 * fields. It builds the binding by inflating that layout or by wrapping a view already inflated
 * from it. The protected constructor stores the views the subclass found, and nothing is bound to
 * data. The overloads without a component use DataBindingUtil's default one.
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
 * A message bubble of the user: the text and how long ago it was sent.
 */
public abstract class QuestionHistoryRowsMeBinding extends ViewDataBinding {
  @NonNull
  public final TextView dateTime;

  @NonNull
  public final TextView message;

  /**
   * dateTime comes before message in this parameter list, so the subclass passes slot 2 first and
   * slot 1 second.
   */
  protected QuestionHistoryRowsMeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dateTime, TextView message) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dateTime = dateTime;
    this.message = message;
  }

  @NonNull
  public static QuestionHistoryRowsMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the bubble is returned unattached, with layout parameters built
    // from root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionHistoryRowsMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<QuestionHistoryRowsMeBinding>inflateInternal(inflater, R.layout.question_history_rows_me, root, attachToRoot, component);
  }

  @NonNull
  public static QuestionHistoryRowsMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionHistoryRowsMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout_ attributes on the layout's root are not applied.
    return ViewDataBinding.<QuestionHistoryRowsMeBinding>inflateInternal(inflater, R.layout.question_history_rows_me, null, false, component);
  }

  public static QuestionHistoryRowsMeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static QuestionHistoryRowsMeBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks which binding class the mapper creates for the view.
    return (QuestionHistoryRowsMeBinding)bind(component, view, R.layout.question_history_rows_me);
  }
}
