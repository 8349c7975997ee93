/*
 * Binds the print-file layout to typed fields so callers can reach its views without id lookups.
 * inflate builds the tree from R.layout.activity_print_file and passes the root to bind. bind
 * looks up twelve child views by id in a fixed order: three choose buttons, three cards and six
 * text views, split into image, PDF and text groups. It throws on the first view it cannot find.
 * Callers either inflate a fresh tree or call bind on a tree that is already inflated, and because
 * every field is final a binding always refers to the same views.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.soltatec.R;

public final class ActivityPrintFileBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to ConstraintLayout, so the layout's top
   * element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnChooseImage;

  @NonNull
  public final MaterialButton btnChoosePdf;

  @NonNull
  public final MaterialButton btnChooseText;

  @NonNull
  public final CardView cardViewImageFile;

  @NonNull
  public final CardView cardViewPdfFile;

  @NonNull
  public final CardView cardViewTextFile;

  @NonNull
  public final TextView txtImageFile;

  @NonNull
  public final TextView txtImageFileExt;

  @NonNull
  public final TextView txtPdfFile;

  @NonNull
  public final TextView txtPdfFileExt;

  @NonNull
  public final TextView txtTextFile;

  @NonNull
  public final TextView txtTextFileExt;

  /**
   * Private, so the only instances are the ones bind creates after all twelve lookups return
   * views; each argument is stored unchanged.
   */
  private ActivityPrintFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnChooseImage, @NonNull MaterialButton btnChoosePdf,
      @NonNull MaterialButton btnChooseText, @NonNull CardView cardViewImageFile,
      @NonNull CardView cardViewPdfFile, @NonNull CardView cardViewTextFile,
      @NonNull TextView txtImageFile, @NonNull TextView txtImageFileExt,
      @NonNull TextView txtPdfFile, @NonNull TextView txtPdfFileExt, @NonNull TextView txtTextFile,
      @NonNull TextView txtTextFileExt) {
    this.rootView = rootView;
    this.btnChooseImage = btnChooseImage;
    this.btnChoosePdf = btnChoosePdf;
    this.btnChooseText = btnChooseText;
    this.cardViewImageFile = cardViewImageFile;
    this.cardViewPdfFile = cardViewPdfFile;
    this.cardViewTextFile = cardViewTextFile;
    this.txtImageFile = txtImageFile;
    this.txtImageFileExt = txtImageFileExt;
    this.txtPdfFile = txtPdfFile;
    this.txtPdfFileExt = txtPdfFileExt;
    this.txtTextFile = txtTextFile;
    this.txtTextFileExt = txtTextFileExt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached for the caller to place, for example with setContentView.
   */
  @NonNull
  public static ActivityPrintFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrintFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from it while
    // the adding is done below; when attachToParent is true, parent must not be null or addView
    // throws.
    View root = inflater.inflate(R.layout.activity_print_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrintFileBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it still names the view that
    // failed, and the code after the block reports that one.
    int id;
    // Each null result breaks out of this labeled block, so checking stops at the first missing
    // view in the listed order; if both btnChoosePdf and txtTextFile were absent, only
    // btnChoosePdf would be reported.
    missingId: {
      id = R.id.btnChooseImage;
      MaterialButton btnChooseImage = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseImage == null) {
        break missingId;
      }

      id = R.id.btnChoosePdf;
      MaterialButton btnChoosePdf = ViewBindings.findChildViewById(rootView, id);
      if (btnChoosePdf == null) {
        break missingId;
      }

      id = R.id.btnChooseText;
      MaterialButton btnChooseText = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseText == null) {
        break missingId;
      }

      id = R.id.cardViewImageFile;
      CardView cardViewImageFile = ViewBindings.findChildViewById(rootView, id);
      if (cardViewImageFile == null) {
        break missingId;
      }

      id = R.id.cardViewPdfFile;
      CardView cardViewPdfFile = ViewBindings.findChildViewById(rootView, id);
      if (cardViewPdfFile == null) {
        break missingId;
      }

      id = R.id.cardViewTextFile;
      CardView cardViewTextFile = ViewBindings.findChildViewById(rootView, id);
      if (cardViewTextFile == null) {
        break missingId;
      }

      id = R.id.txtImageFile;
      TextView txtImageFile = ViewBindings.findChildViewById(rootView, id);
      if (txtImageFile == null) {
        break missingId;
      }

      id = R.id.txtImageFileExt;
      TextView txtImageFileExt = ViewBindings.findChildViewById(rootView, id);
      if (txtImageFileExt == null) {
        break missingId;
      }

      id = R.id.txtPdfFile;
      TextView txtPdfFile = ViewBindings.findChildViewById(rootView, id);
      if (txtPdfFile == null) {
        break missingId;
      }

      id = R.id.txtPdfFileExt;
      TextView txtPdfFileExt = ViewBindings.findChildViewById(rootView, id);
      if (txtPdfFileExt == null) {
        break missingId;
      }

      id = R.id.txtTextFile;
      TextView txtTextFile = ViewBindings.findChildViewById(rootView, id);
      if (txtTextFile == null) {
        break missingId;
      }

      id = R.id.txtTextFileExt;
      TextView txtTextFileExt = ViewBindings.findChildViewById(rootView, id);
      if (txtTextFileExt == null) {
        break missingId;
      }

      // Reached only when none of the twelve lookups returned null; the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new ActivityPrintFileBinding((ConstraintLayout) rootView, btnChooseImage,
          btnChoosePdf, btnChooseText, cardViewImageFile, cardViewPdfFile, cardViewTextFile,
          txtImageFile, txtImageFileExt, txtPdfFile, txtPdfFileExt, txtTextFile, txtTextFileExt);
    }
    // Turns the numeric id into its package:type/entry name, such as
    // com.soltatec:id/txtPdfFile, so the message shows which view was missing. No partly bound
    // object is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
