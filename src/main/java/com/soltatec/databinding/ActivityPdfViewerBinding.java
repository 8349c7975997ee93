package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

/**
 * Binds R.layout.activity_pdf_viewer: btnPrint, etPageRange, pdfRecyclerView, progressBar, templateSpinner.
 * Every view is required: bind throws if one of these ids is missing from the layout.
 */
public final class ActivityPdfViewerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnPrint;

  @NonNull
  public final EditText etPageRange;

  @NonNull
  public final RecyclerView pdfRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Spinner templateSpinner;

  private ActivityPdfViewerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnPrint,
      @NonNull EditText etPageRange, @NonNull RecyclerView pdfRecyclerView,
      @NonNull ProgressBar progressBar, @NonNull Spinner templateSpinner) {
    this.rootView = rootView;
    this.btnPrint = btnPrint;
    this.etPageRange = etPageRange;
    this.pdfRecyclerView = pdfRecyclerView;
    this.progressBar = progressBar;
    this.templateSpinner = templateSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_pdf_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPdfViewerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a break reports the first missing view.
    int id;
    missingId: {
      id = R.id.btnPrint;
      ImageButton btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.etPageRange;
      EditText etPageRange = ViewBindings.findChildViewById(rootView, id);
      if (etPageRange == null) {
        break missingId;
      }

      id = R.id.pdfRecyclerView;
      RecyclerView pdfRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pdfRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.templateSpinner;
      Spinner templateSpinner = ViewBindings.findChildViewById(rootView, id);
      if (templateSpinner == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityPdfViewerBinding((LinearLayout) rootView, btnPrint, etPageRange,
          pdfRecyclerView, progressBar, templateSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
