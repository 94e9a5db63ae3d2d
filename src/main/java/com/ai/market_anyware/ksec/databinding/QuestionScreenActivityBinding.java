/*
 * Gives typed handles to the four views of question_screen_activity, including the
 * SlidingUpPanelLayout, and offers the static ways to inflate or bind that layout. The inflate
 * overloads pass this layout id to inflateInternal. bind passes the same id to the base bind and
 * casts the result. The fields are final and are set by the constructor from views the subclass
 * locates.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * View holder for layout question_screen_activity: a sliding panel layout whose content
 * frame takes the question list and whose panel, under the create button, takes the
 * create-question form.
 */
public abstract class QuestionScreenActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout contentFrameLayout;

  @NonNull
  public final Button createQuestion;

  @NonNull
  public final FrameLayout dragFrameLayout;

  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  /**
   * The subclass passes the root view itself as slidingLayout, so that field and getRoot() refer
   * to the same view.
   */
  protected QuestionScreenActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout contentFrameLayout, Button createQuestion,
      FrameLayout dragFrameLayout, SlidingUpPanelLayout slidingLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentFrameLayout = contentFrameLayout;
    this.createQuestion = createQuestion;
    this.dragFrameLayout = dragFrameLayout;
    this.slidingLayout = slidingLayout;
  }

  /**
   * Returns the binding, whose view is getRoot(). When attachToRoot is false, the caller adds that
   * view or sets it as content.
   */
  @NonNull
  public static QuestionScreenActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionScreenActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<QuestionScreenActivityBinding>inflateInternal(inflater, R.layout.question_screen_activity, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the root's layout_ attributes are not applied against a parent.
   */
  @NonNull
  public static QuestionScreenActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionScreenActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<QuestionScreenActivityBinding>inflateInternal(inflater, R.layout.question_screen_activity, null, false, component);
  }

  /**
   * Use this on a view already inflated from question_screen_activity, since that is the layout id
   * passed down.
   */
  public static QuestionScreenActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static QuestionScreenActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (QuestionScreenActivityBinding)bind(component, view, R.layout.question_screen_activity);
  }
}
