/*
 * Exposes the seven views of the question_create_screen_fragment layout as final public fields. It
 * builds the binding either by inflating that layout or by wrapping a view already inflated from
 * it. The protected constructor sets each field once with the views the concrete subclass found,
 * so callers read views straight off the binding. The overloads that take no component use
 * DataBindingUtil's default one.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;

/**
 * View holder for layout question_create_screen_fragment: the form of a new question (sender,
 * email, phone, a subject that changes on each tap, the text) with its back and send
 * buttons.
 */
public abstract class QuestionCreateScreenFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSend;

  @NonNull
  public final EditText detailInput;

  @NonNull
  public final EditText edTextEmail;

  @NonNull
  public final EditText edTextFrom;

  @NonNull
  public final EditText edTextPhone;

  @NonNull
  public final ImageButton menuBack;

  @NonNull
  public final TextView subject;

  /**
   * Each view is stored as passed, with no checks, so the subclass must hand over the views of
   * this layout in this parameter order.
   */
  protected QuestionCreateScreenFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnSend, EditText detailInput, EditText edTextEmail,
      EditText edTextFrom, EditText edTextPhone, ImageButton menuBack, TextView subject) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSend = btnSend;
    this.detailInput = detailInput;
    this.edTextEmail = edTextEmail;
    this.edTextFrom = edTextFrom;
    this.edTextPhone = edTextPhone;
    this.menuBack = menuBack;
    this.subject = subject;
  }

  @NonNull
  public static QuestionCreateScreenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the form's root comes back unattached but with layout parameters
    // built from root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionCreateScreenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<QuestionCreateScreenFragmentBinding>inflateInternal(inflater, R.layout.question_create_screen_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static QuestionCreateScreenFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static QuestionCreateScreenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout_ attributes on the layout's root are not applied.
    return ViewDataBinding.<QuestionCreateScreenFragmentBinding>inflateInternal(inflater, R.layout.question_create_screen_fragment, null, false, component);
  }

  public static QuestionCreateScreenFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static QuestionCreateScreenFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the mapper which binding class to create for the view.
    return (QuestionCreateScreenFragmentBinding)bind(component, view, R.layout.question_create_screen_fragment);
  }
}
