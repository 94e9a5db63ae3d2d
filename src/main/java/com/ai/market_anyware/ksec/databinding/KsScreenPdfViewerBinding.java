/*
 * Declares the typed handle for the PDF screen and exposes the title text, the progress bar and
 * the PDFView from com.github.barteksc.pdfviewer as public final fields. The subclass passes the
 * views in. Callers get an instance from the inflate overloads, which all reach
 * ViewDataBinding.inflateInternal with ks_screen_pdf_viewer, or from bind() on a view already
 * inflated from it.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;
import com.github.barteksc.pdfviewer.PDFView;

/**
 * View holder for layout ks_screen_pdf_viewer: the title, the download progress and the
 * PDF view. The back button calls the activity's onBackPressed(View) from the layout.
 */
public abstract class KsScreenPdfViewerBinding extends ViewDataBinding {
  /**
   * A library view rather than a platform one; the subclass casts its slot to this exact type.
   */
  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  protected KsScreenPdfViewerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PDFView pdfView, ProgressBar progressBar, TextView titleText) {
    // The subclass passes 0 local fields, since nothing in this layout is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.pdfView = pdfView;
    this.progressBar = progressBar;
    this.titleText = titleText;
  }

  @NonNull
  public static KsScreenPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsScreenPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params for the new tree.
    return ViewDataBinding.<KsScreenPdfViewerBinding>inflateInternal(inflater, R.layout.ks_screen_pdf_viewer, root, attachToRoot, component);
  }

  @NonNull
  public static KsScreenPdfViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KsScreenPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<KsScreenPdfViewerBinding>inflateInternal(inflater, R.layout.ks_screen_pdf_viewer, null, false, component);
  }

  public static KsScreenPdfViewerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KsScreenPdfViewerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from ks_screen_pdf_viewer.
    return (KsScreenPdfViewerBinding)bind(component, view, R.layout.ks_screen_pdf_viewer);
  }
}
