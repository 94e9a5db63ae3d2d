/*
 * Gives typed handles to the four views of question_history_screen_fragment and offers static ways
 * to obtain such a binding. A binding can come from inflating the layout or from binding a view
 * already inflated from it. Each inflate overload ends in inflateInternal with this layout id.
 * bind ends in the base bind with the same id and then casts the result to this type. The view
 * fields are final and are set once, by the constructor.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;

/**
 * View holder for layout question_history_screen_fragment: the back button, the thread of a
 * question and the reply field with its send button.
 */
public abstract class QuestionHistoryScreenFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSent;

  @NonNull
  public final RecyclerView listRecycler;

  @NonNull
  public final ImageButton menuBack;

  @NonNull
  public final EditText txtReply;

  /**
   * Receives views the subclass has already found. _localFieldCount is the number of observed
   * fields the base class tracks, and it is passed through unchanged.
   */
  protected QuestionHistoryScreenFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnSent, RecyclerView listRecycler, ImageButton menuBack,
      EditText txtReply) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSent = btnSent;
    this.listRecycler = listRecycler;
    this.menuBack = menuBack;
    this.txtReply = txtReply;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters for the new root view. With
   * true, the new view is also added to root.
   */
  @NonNull
  public static QuestionHistoryScreenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionHistoryScreenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<QuestionHistoryScreenFragmentBinding>inflateInternal(inflater, R.layout.question_history_screen_fragment, root, attachToRoot, component);
  }

  /**
   * Passes a null parent, so the layout_ attributes on the layout's top element have no parent to
   * resolve against.
   */
  @NonNull
  public static QuestionHistoryScreenFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionHistoryScreenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<QuestionHistoryScreenFragmentBinding>inflateInternal(inflater, R.layout.question_history_screen_fragment, null, false, component);
  }

  /**
   * The view is expected to be the root of a view inflated from question_history_screen_fragment.
   */
  public static QuestionHistoryScreenFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static QuestionHistoryScreenFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (QuestionHistoryScreenFragmentBinding)bind(component, view, R.layout.question_history_screen_fragment);
  }
}
