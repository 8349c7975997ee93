/*
 * Wraps the inflated template detail layout so callers reach its views through typed fields
 * instead of repeated lookups. Callers get an instance from either inflate overload, which
 * inflates the layout and hands its root to bind, or by calling bind on a root already inflated
 * from that layout. bind resolves each required child in a fixed order, wraps the three included
 * sections in their own binding classes and passes everything to the private constructor. If any
 * required child is absent it throws instead of returning a partial object. Afterwards the fields
 * never change, and getRoot returns the FrameLayout at the top of the tree.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soltatec.R;

/**
 * Holds one final reference per view looked up in bind, plus the root; since every field is final
 * and only the private constructor assigns them, a binding stays tied to the single view tree it
 * was built from.
 */
public final class ActivityTemplateDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which is the accessor the ViewBinding interface
   * defines for the top of the inflated tree.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton btnFab;

  @NonNull
  public final MaterialButton btnTest;

  @NonNull
  public final CardView cardDetails;

  @NonNull
  public final CardView cardExtraInputs;

  @NonNull
  public final CardView cardQRCodeForm;

  @NonNull
  public final CardView cardReplacements;

  /**
   * cardViewImage, cardViewMaterial and cardViewPath are ConstraintLayout instances, unlike the
   * four fields above them, which are CardView, so CardView methods cannot be called on them.
   */
  @NonNull
  public final ConstraintLayout cardViewImage;

  @NonNull
  public final ConstraintLayout cardViewMaterial;

  @NonNull
  public final ConstraintLayout cardViewPath;

  @NonNull
  public final ImageView iconPrinterConnection;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The three tab fields are nested bindings for included layouts rather than plain views; the
   * views inside those sections are reached through them, for example tabExtraInputs followed by
   * one of LayoutExtraInputsBinding's fields.
   */
  @NonNull
  public final LayoutExtraInputsBinding tabExtraInputs;

  @NonNull
  public final LayoutQrCodeFormBinding tabQrCodeForm;

  @NonNull
  public final LayoutReplacementsBinding tabReplacements;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView22;

  @NonNull
  public final TextView textView23;

  @NonNull
  public final TextView textView27;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView txtDitheringType;

  @NonNull
  public final TextView txtEncoding;

  @NonNull
  public final TextView txtFile;

  @NonNull
  public final TextView txtGap;

  @NonNull
  public final TextView txtGapL;

  @NonNull
  public final TextView txtPath;

  @NonNull
  public final TextView txtPostAction;

  @NonNull
  public final TextView txtPrintDensityL;

  @NonNull
  public final TextView txtPrinterDpi;

  @NonNull
  public final TextView txtPrinterMode;

  @NonNull
  public final TextView txtPrinterModeL;

  @NonNull
  public final TextView txtPrinterName;

  @NonNull
  public final TextView txtSize;

  @NonNull
  public final TextView txtSizeL;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtUnZip;

  /**
   * Private, so the only route to an instance is bind, which has already checked that each
   * argument is non-null; the parameter order must match the call in bind exactly, because many
   * neighbouring parameters share a type and a swap would still compile yet wire the wrong view to
   * a field.
   */
  private ActivityTemplateDetailBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton btnFab, @NonNull MaterialButton btnTest,
      @NonNull CardView cardDetails, @NonNull CardView cardExtraInputs,
      @NonNull CardView cardQRCodeForm, @NonNull CardView cardReplacements,
      @NonNull ConstraintLayout cardViewImage, @NonNull ConstraintLayout cardViewMaterial,
      @NonNull ConstraintLayout cardViewPath, @NonNull ImageView iconPrinterConnection,
      @NonNull ImageView imageView2, @NonNull ImageView imageView3, @NonNull ImageView imageView5,
      @NonNull ProgressBar progressBar, @NonNull LayoutExtraInputsBinding tabExtraInputs,
      @NonNull LayoutQrCodeFormBinding tabQrCodeForm,
      @NonNull LayoutReplacementsBinding tabReplacements, @NonNull TextView textView,
      @NonNull TextView textView10, @NonNull TextView textView22, @NonNull TextView textView23,
      @NonNull TextView textView27, @NonNull TextView textView6, @NonNull TextView txtDitheringType,
      @NonNull TextView txtEncoding, @NonNull TextView txtFile, @NonNull TextView txtGap,
      @NonNull TextView txtGapL, @NonNull TextView txtPath, @NonNull TextView txtPostAction,
      @NonNull TextView txtPrintDensityL, @NonNull TextView txtPrinterDpi,
      @NonNull TextView txtPrinterMode, @NonNull TextView txtPrinterModeL,
      @NonNull TextView txtPrinterName, @NonNull TextView txtSize, @NonNull TextView txtSizeL,
      @NonNull TextView txtTitle, @NonNull TextView txtUnZip) {
    // Plain assignments with no checks of their own; the non-null guarantee comes entirely from
    // bind.
    this.rootView = rootView;
    this.btnFab = btnFab;
    this.btnTest = btnTest;
    this.cardDetails = cardDetails;
    this.cardExtraInputs = cardExtraInputs;
    this.cardQRCodeForm = cardQRCodeForm;
    this.cardReplacements = cardReplacements;
    this.cardViewImage = cardViewImage;
    this.cardViewMaterial = cardViewMaterial;
    this.cardViewPath = cardViewPath;
    this.iconPrinterConnection = iconPrinterConnection;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView5 = imageView5;
    this.progressBar = progressBar;
    this.tabExtraInputs = tabExtraInputs;
    this.tabQrCodeForm = tabQrCodeForm;
    this.tabReplacements = tabReplacements;
    this.textView = textView;
    this.textView10 = textView10;
    this.textView22 = textView22;
    this.textView23 = textView23;
    this.textView27 = textView27;
    this.textView6 = textView6;
    this.txtDitheringType = txtDitheringType;
    this.txtEncoding = txtEncoding;
    this.txtFile = txtFile;
    this.txtGap = txtGap;
    this.txtGapL = txtGapL;
    this.txtPath = txtPath;
    this.txtPostAction = txtPostAction;
    this.txtPrintDensityL = txtPrintDensityL;
    this.txtPrinterDpi = txtPrinterDpi;
    this.txtPrinterMode = txtPrinterMode;
    this.txtPrinterModeL = txtPrinterModeL;
    this.txtPrinterName = txtPrinterName;
    this.txtSize = txtSize;
    this.txtSizeL = txtSizeL;
    this.txtTitle = txtTitle;
    this.txtUnZip = txtUnZip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams suited to it, while attachment, if
    // requested, happens separately below; this keeps root as the inflated layout itself, whereas
    // LayoutInflater.inflate with attachment on returns the parent instead.
    View root = inflater.inflate(R.layout.activity_template_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so when a required view is missing the exception is thrown
    // after the tree has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateDetailBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    // Because each lookup stores its id before searching, id still holds the failing id when a
    // break happens: if btnFab and btnTest are found but cardDetails is not, id equals
    // R.id.cardDetails at the break and the message names that view.
    missingId: {
      id = R.id.btnFab;
      // findChildViewById searches rootView's descendants, and its generic result is cast to the
      // declared type on assignment, so a view with this id but another class fails with
      // ClassCastException rather than the missing-view exception.
      FloatingActionButton btnFab = ViewBindings.findChildViewById(rootView, id);
      if (btnFab == null) {
        break missingId;
      }

      id = R.id.btnTest;
      MaterialButton btnTest = ViewBindings.findChildViewById(rootView, id);
      if (btnTest == null) {
        break missingId;
      }

      id = R.id.cardDetails;
      CardView cardDetails = ViewBindings.findChildViewById(rootView, id);
      if (cardDetails == null) {
        break missingId;
      }

      id = R.id.cardExtraInputs;
      CardView cardExtraInputs = ViewBindings.findChildViewById(rootView, id);
      if (cardExtraInputs == null) {
        break missingId;
      }

      id = R.id.cardQRCodeForm;
      CardView cardQRCodeForm = ViewBindings.findChildViewById(rootView, id);
      if (cardQRCodeForm == null) {
        break missingId;
      }

      id = R.id.cardReplacements;
      CardView cardReplacements = ViewBindings.findChildViewById(rootView, id);
      if (cardReplacements == null) {
        break missingId;
      }

      id = R.id.cardViewImage;
      ConstraintLayout cardViewImage = ViewBindings.findChildViewById(rootView, id);
      if (cardViewImage == null) {
        break missingId;
      }

      id = R.id.cardViewMaterial;
      ConstraintLayout cardViewMaterial = ViewBindings.findChildViewById(rootView, id);
      if (cardViewMaterial == null) {
        break missingId;
      }

      id = R.id.cardViewPath;
      ConstraintLayout cardViewPath = ViewBindings.findChildViewById(rootView, id);
      if (cardViewPath == null) {
        break missingId;
      }

      id = R.id.iconPrinterConnection;
      ImageView iconPrinterConnection = ViewBindings.findChildViewById(rootView, id);
      if (iconPrinterConnection == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tabExtraInputs;
      // Include tags are looked up as plain View because the type of their content belongs to the
      // included layout; the nested bind call that follows resolves that layout's children, and
      // any exception it raises propagates from this method unchanged.
      View tabExtraInputs = ViewBindings.findChildViewById(rootView, id);
      if (tabExtraInputs == null) {
        break missingId;
      }
      LayoutExtraInputsBinding binding_tabExtraInputs = LayoutExtraInputsBinding.bind(tabExtraInputs);

      id = R.id.tabQrCodeForm;
      View tabQrCodeForm = ViewBindings.findChildViewById(rootView, id);
      if (tabQrCodeForm == null) {
        break missingId;
      }
      LayoutQrCodeFormBinding binding_tabQrCodeForm = LayoutQrCodeFormBinding.bind(tabQrCodeForm);

      id = R.id.tabReplacements;
      View tabReplacements = ViewBindings.findChildViewById(rootView, id);
      if (tabReplacements == null) {
        break missingId;
      }
      LayoutReplacementsBinding binding_tabReplacements = LayoutReplacementsBinding.bind(tabReplacements);

      // From here every lookup is a TextView; since only the first failure is reported, this order
      // decides which id appears in the message when several are missing.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView22;
      TextView textView22 = ViewBindings.findChildViewById(rootView, id);
      if (textView22 == null) {
        break missingId;
      }

      id = R.id.textView23;
      TextView textView23 = ViewBindings.findChildViewById(rootView, id);
      if (textView23 == null) {
        break missingId;
      }

      id = R.id.textView27;
      TextView textView27 = ViewBindings.findChildViewById(rootView, id);
      if (textView27 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.txtDitheringType;
      TextView txtDitheringType = ViewBindings.findChildViewById(rootView, id);
      if (txtDitheringType == null) {
        break missingId;
      }

      id = R.id.txtEncoding;
      TextView txtEncoding = ViewBindings.findChildViewById(rootView, id);
      if (txtEncoding == null) {
        break missingId;
      }

      id = R.id.txtFile;
      TextView txtFile = ViewBindings.findChildViewById(rootView, id);
      if (txtFile == null) {
        break missingId;
      }

      id = R.id.txtGap;
      TextView txtGap = ViewBindings.findChildViewById(rootView, id);
      if (txtGap == null) {
        break missingId;
      }

      id = R.id.txtGapL;
      TextView txtGapL = ViewBindings.findChildViewById(rootView, id);
      if (txtGapL == null) {
        break missingId;
      }

      id = R.id.txtPath;
      TextView txtPath = ViewBindings.findChildViewById(rootView, id);
      if (txtPath == null) {
        break missingId;
      }

      id = R.id.txtPostAction;
      TextView txtPostAction = ViewBindings.findChildViewById(rootView, id);
      if (txtPostAction == null) {
        break missingId;
      }

      id = R.id.txtPrintDensityL;
      TextView txtPrintDensityL = ViewBindings.findChildViewById(rootView, id);
      if (txtPrintDensityL == null) {
        break missingId;
      }

      id = R.id.txtPrinterDpi;
      TextView txtPrinterDpi = ViewBindings.findChildViewById(rootView, id);
      if (txtPrinterDpi == null) {
        break missingId;
      }

      id = R.id.txtPrinterMode;
      TextView txtPrinterMode = ViewBindings.findChildViewById(rootView, id);
      if (txtPrinterMode == null) {
        break missingId;
      }

      id = R.id.txtPrinterModeL;
      TextView txtPrinterModeL = ViewBindings.findChildViewById(rootView, id);
      if (txtPrinterModeL == null) {
        break missingId;
      }

      id = R.id.txtPrinterName;
      TextView txtPrinterName = ViewBindings.findChildViewById(rootView, id);
      if (txtPrinterName == null) {
        break missingId;
      }

      id = R.id.txtSize;
      TextView txtSize = ViewBindings.findChildViewById(rootView, id);
      if (txtSize == null) {
        break missingId;
      }

      id = R.id.txtSizeL;
      TextView txtSizeL = ViewBindings.findChildViewById(rootView, id);
      if (txtSizeL == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtUnZip;
      TextView txtUnZip = ViewBindings.findChildViewById(rootView, id);
      if (txtUnZip == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null; the three include views go in as
      // their nested bindings rather than as raw views.
      return new ActivityTemplateDetailBinding((FrameLayout) rootView, btnFab, btnTest, cardDetails,
          cardExtraInputs, cardQRCodeForm, cardReplacements, cardViewImage, cardViewMaterial,
          cardViewPath, iconPrinterConnection, imageView2, imageView3, imageView5, progressBar,
          binding_tabExtraInputs, binding_tabQrCodeForm, binding_tabReplacements, textView, textView10,
          textView22, textView23, textView27, textView6, txtDitheringType, txtEncoding, txtFile,
          txtGap, txtGapL, txtPath, txtPostAction, txtPrintDensityL, txtPrinterDpi, txtPrinterMode,
          txtPrinterModeL, txtPrinterName, txtSize, txtSizeL, txtTitle, txtUnZip);
    }
    // Reached only through a break, so id here is the id whose lookup returned null;
    // getResourceName turns that number into its full package:type/entry name for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with NullPointerException here means a layout lacking a required id is caught at
    // bind time, not later when a field would be null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
