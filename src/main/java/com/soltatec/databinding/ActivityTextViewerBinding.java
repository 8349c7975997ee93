/*
 * Inflates or wraps the activity_text_viewer layout and exposes its root ConstraintLayout and five
 * child views as final fields. inflate always hands the view to bind. bind searches under the root
 * for each id in turn and returns a binding only when all five are present. Otherwise it throws,
 * naming the first id it did not find.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class ActivityTextViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnPrint;

  /**
   * bind assigns the found view to a CardView variable, so a view with this id of another class
   * fails there with ClassCastException.
   */
  @NonNull
  public final CardView linearLayout2;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TextView textView;

  private ActivityTextViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnPrint, @NonNull CardView linearLayout2,
      @NonNull ProgressBar progressBar, @NonNull Spinner spinner, @NonNull TextView textView) {
    this.rootView = rootView;
    this.btnPrint = btnPrint;
    this.linearLayout2 = linearLayout2;
    this.progressBar = progressBar;
    this.spinner = spinner;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_text_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextViewerBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The lookup order only decides which id is reported when several are absent. Views already
    // found are discarded as soon as a later lookup fails.
    missingId: {
      id = R.id.btnPrint;
      ImageButton btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      CardView linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. getRoot later returns this same view,
      // cast to ConstraintLayout.
      return new ActivityTextViewerBinding((ConstraintLayout) rootView, btnPrint, linearLayout2,
          progressBar, spinner, textView);
    }
    // getResourceName turns the numeric id into a readable name, such as package:id/spinner, for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
