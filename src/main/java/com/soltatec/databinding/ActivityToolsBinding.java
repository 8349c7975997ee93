/*
 * Inflates or wraps the activity_tools layout, whose root is a FrameLayout, and exposes
 * thirty-five child views as public final fields. These are buttons, radio buttons and their
 * groups, linear layouts, a scroll view, and text inputs with their layouts. Control always ends
 * in bind, which looks up each id under the root in a fixed order. It calls the private
 * constructor only when every lookup succeeds. A missing id aborts the whole binding with a
 * NullPointerException naming that id, so callers never receive a partly filled object.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soltatec.R;

/**
 * Holds view references only. It reads no text or checked state and keeps no other state, so
 * callers read values through these fields.
 */
public final class ActivityToolsBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, whose FrameLayout return type narrows the View
   * declared by ViewBinding.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCalibrateTspl;

  @NonNull
  public final Button btnCalibrateZpl;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final Button btnTest;

  /**
   * bind looks up each TextInputLayout and each TextInputEditText as a separate id and never
   * checks how they are nested in the layout.
   */
  @NonNull
  public final TextInputLayout layoutBth;

  /**
   * The LinearLayout fields are containers, so a caller can change a whole group of inputs at
   * once, for example through setVisibility.
   */
  @NonNull
  public final LinearLayout layoutCalibrate;

  @NonNull
  public final TextInputLayout layoutEth;

  @NonNull
  public final LinearLayout layoutGap;

  @NonNull
  public final LinearLayout layoutSize;

  @NonNull
  public final TextInputLayout layoutUsb;

  /**
   * The nine RadioButton fields are bound independently of the three RadioGroup fields. Which
   * group holds which button is set by the layout, not here.
   */
  @NonNull
  public final RadioButton rbtnBlackMarkMt;

  @NonNull
  public final RadioButton rbtnBth;

  @NonNull
  public final RadioButton rbtnContinuousMt;

  @NonNull
  public final RadioButton rbtnEth;

  @NonNull
  public final RadioButton rbtnGapMt;

  @NonNull
  public final RadioButton rbtnLabelMode;

  @NonNull
  public final RadioButton rbtnNoneMode;

  @NonNull
  public final RadioButton rbtnReceiptMode;

  @NonNull
  public final RadioButton rbtnUsb;

  @NonNull
  public final RadioGroup rgrupConn;

  @NonNull
  public final RadioGroup rgrupMediaType;

  @NonNull
  public final RadioGroup rgrupPrinterMode;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextInputEditText txtBth;

  @NonNull
  public final TextInputEditText txtDpi;

  /**
   * R.id.txtDpiLayout is the same app-wide id constant that ActivityTemplateTextInyectionBinding
   * uses. Each bind searches only under its own root, so the two bindings never pick up each
   * other's view.
   */
  @NonNull
  public final TextInputLayout txtDpiLayout;

  @NonNull
  public final TextInputEditText txtGap;

  @NonNull
  public final TextInputLayout txtGapLayout;

  @NonNull
  public final TextInputEditText txtHeight;

  @NonNull
  public final TextInputLayout txtHeightLayout;

  @NonNull
  public final TextInputEditText txtIp;

  @NonNull
  public final TextInputEditText txtTerminal;

  @NonNull
  public final TextInputEditText txtUsb;

  @NonNull
  public final TextInputEditText txtWidth;

  @NonNull
  public final TextInputLayout txtWidthLayout;

  /**
   * Parameters follow the same alphabetical order as the fields. Many share a type, so swapping
   * two Button or TextInputEditText arguments would still compile yet bind the wrong views.
   */
  private ActivityToolsBinding(@NonNull FrameLayout rootView, @NonNull Button btnCalibrateTspl,
      @NonNull Button btnCalibrateZpl, @NonNull Button btnSend, @NonNull Button btnTest,
      @NonNull TextInputLayout layoutBth, @NonNull LinearLayout layoutCalibrate,
      @NonNull TextInputLayout layoutEth, @NonNull LinearLayout layoutGap,
      @NonNull LinearLayout layoutSize, @NonNull TextInputLayout layoutUsb,
      @NonNull RadioButton rbtnBlackMarkMt, @NonNull RadioButton rbtnBth,
      @NonNull RadioButton rbtnContinuousMt, @NonNull RadioButton rbtnEth,
      @NonNull RadioButton rbtnGapMt, @NonNull RadioButton rbtnLabelMode,
      @NonNull RadioButton rbtnNoneMode, @NonNull RadioButton rbtnReceiptMode,
      @NonNull RadioButton rbtnUsb, @NonNull RadioGroup rgrupConn,
      @NonNull RadioGroup rgrupMediaType, @NonNull RadioGroup rgrupPrinterMode,
      @NonNull ScrollView scrollView, @NonNull TextInputEditText txtBth,
      @NonNull TextInputEditText txtDpi, @NonNull TextInputLayout txtDpiLayout,
      @NonNull TextInputEditText txtGap, @NonNull TextInputLayout txtGapLayout,
      @NonNull TextInputEditText txtHeight, @NonNull TextInputLayout txtHeightLayout,
      @NonNull TextInputEditText txtIp, @NonNull TextInputEditText txtTerminal,
      @NonNull TextInputEditText txtUsb, @NonNull TextInputEditText txtWidth,
      @NonNull TextInputLayout txtWidthLayout) {
    // Plain assignments with no null checks; bind ensures every argument is non-null before this
    // runs.
    this.rootView = rootView;
    this.btnCalibrateTspl = btnCalibrateTspl;
    this.btnCalibrateZpl = btnCalibrateZpl;
    this.btnSend = btnSend;
    this.btnTest = btnTest;
    this.layoutBth = layoutBth;
    this.layoutCalibrate = layoutCalibrate;
    this.layoutEth = layoutEth;
    this.layoutGap = layoutGap;
    this.layoutSize = layoutSize;
    this.layoutUsb = layoutUsb;
    this.rbtnBlackMarkMt = rbtnBlackMarkMt;
    this.rbtnBth = rbtnBth;
    this.rbtnContinuousMt = rbtnContinuousMt;
    this.rbtnEth = rbtnEth;
    this.rbtnGapMt = rbtnGapMt;
    this.rbtnLabelMode = rbtnLabelMode;
    this.rbtnNoneMode = rbtnNoneMode;
    this.rbtnReceiptMode = rbtnReceiptMode;
    this.rbtnUsb = rbtnUsb;
    this.rgrupConn = rgrupConn;
    this.rgrupMediaType = rgrupMediaType;
    this.rgrupPrinterMode = rgrupPrinterMode;
    this.scrollView = scrollView;
    this.txtBth = txtBth;
    this.txtDpi = txtDpi;
    this.txtDpiLayout = txtDpiLayout;
    this.txtGap = txtGap;
    this.txtGapLayout = txtGapLayout;
    this.txtHeight = txtHeight;
    this.txtHeightLayout = txtHeightLayout;
    this.txtIp = txtIp;
    this.txtTerminal = txtTerminal;
    this.txtUsb = txtUsb;
    this.txtWidth = txtWidth;
    this.txtWidthLayout = txtWidthLayout;
  }

  /**
   * Returns exactly the root given to bind, so binding.getRoot() can be passed to setContentView
   * or added to a container.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityToolsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, which leaves the root without layout parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation so that bind always receives the inflated
    // FrameLayout, never the parent. With attachToParent true, the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityToolsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The search covers every level below the root but not the root view itself. id is set before
    // each lookup so that, after a break, it names exactly the view that was absent.
    missingId: {
      id = R.id.btnCalibrateTspl;
      Button btnCalibrateTspl = ViewBindings.findChildViewById(rootView, id);
      if (btnCalibrateTspl == null) {
        break missingId;
      }

      id = R.id.btnCalibrateZpl;
      Button btnCalibrateZpl = ViewBindings.findChildViewById(rootView, id);
      if (btnCalibrateZpl == null) {
        break missingId;
      }

      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnTest;
      Button btnTest = ViewBindings.findChildViewById(rootView, id);
      if (btnTest == null) {
        break missingId;
      }

      // Like every other lookup, the result goes into a typed local. A view with this id but
      // another class throws ClassCastException here instead of yielding null.
      id = R.id.layoutBth;
      TextInputLayout layoutBth = ViewBindings.findChildViewById(rootView, id);
      if (layoutBth == null) {
        break missingId;
      }

      id = R.id.layoutCalibrate;
      LinearLayout layoutCalibrate = ViewBindings.findChildViewById(rootView, id);
      if (layoutCalibrate == null) {
        break missingId;
      }

      id = R.id.layoutEth;
      TextInputLayout layoutEth = ViewBindings.findChildViewById(rootView, id);
      if (layoutEth == null) {
        break missingId;
      }

      id = R.id.layoutGap;
      LinearLayout layoutGap = ViewBindings.findChildViewById(rootView, id);
      if (layoutGap == null) {
        break missingId;
      }

      id = R.id.layoutSize;
      LinearLayout layoutSize = ViewBindings.findChildViewById(rootView, id);
      if (layoutSize == null) {
        break missingId;
      }

      id = R.id.layoutUsb;
      TextInputLayout layoutUsb = ViewBindings.findChildViewById(rootView, id);
      if (layoutUsb == null) {
        break missingId;
      }

      id = R.id.rbtnBlackMarkMt;
      RadioButton rbtnBlackMarkMt = ViewBindings.findChildViewById(rootView, id);
      if (rbtnBlackMarkMt == null) {
        break missingId;
      }

      id = R.id.rbtnBth;
      RadioButton rbtnBth = ViewBindings.findChildViewById(rootView, id);
      if (rbtnBth == null) {
        break missingId;
      }

      id = R.id.rbtnContinuousMt;
      RadioButton rbtnContinuousMt = ViewBindings.findChildViewById(rootView, id);
      if (rbtnContinuousMt == null) {
        break missingId;
      }

      id = R.id.rbtnEth;
      RadioButton rbtnEth = ViewBindings.findChildViewById(rootView, id);
      if (rbtnEth == null) {
        break missingId;
      }

      id = R.id.rbtnGapMt;
      RadioButton rbtnGapMt = ViewBindings.findChildViewById(rootView, id);
      if (rbtnGapMt == null) {
        break missingId;
      }

      id = R.id.rbtnLabelMode;
      RadioButton rbtnLabelMode = ViewBindings.findChildViewById(rootView, id);
      if (rbtnLabelMode == null) {
        break missingId;
      }

      id = R.id.rbtnNoneMode;
      RadioButton rbtnNoneMode = ViewBindings.findChildViewById(rootView, id);
      if (rbtnNoneMode == null) {
        break missingId;
      }

      id = R.id.rbtnReceiptMode;
      RadioButton rbtnReceiptMode = ViewBindings.findChildViewById(rootView, id);
      if (rbtnReceiptMode == null) {
        break missingId;
      }

      id = R.id.rbtnUsb;
      RadioButton rbtnUsb = ViewBindings.findChildViewById(rootView, id);
      if (rbtnUsb == null) {
        break missingId;
      }

      // A RadioGroup can report its checked child through getCheckedRadioButtonId, so the caller
      // can use either the group or the individual buttons bound here.
      id = R.id.rgrupConn;
      RadioGroup rgrupConn = ViewBindings.findChildViewById(rootView, id);
      if (rgrupConn == null) {
        break missingId;
      }

      id = R.id.rgrupMediaType;
      RadioGroup rgrupMediaType = ViewBindings.findChildViewById(rootView, id);
      if (rgrupMediaType == null) {
        break missingId;
      }

      id = R.id.rgrupPrinterMode;
      RadioGroup rgrupPrinterMode = ViewBindings.findChildViewById(rootView, id);
      if (rgrupPrinterMode == null) {
        break missingId;
      }

      // Views inside the ScrollView are still found by the later lookups, because the search
      // descends through nested containers.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.txtBth;
      TextInputEditText txtBth = ViewBindings.findChildViewById(rootView, id);
      if (txtBth == null) {
        break missingId;
      }

      id = R.id.txtDpi;
      TextInputEditText txtDpi = ViewBindings.findChildViewById(rootView, id);
      if (txtDpi == null) {
        break missingId;
      }

      id = R.id.txtDpiLayout;
      TextInputLayout txtDpiLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtDpiLayout == null) {
        break missingId;
      }

      id = R.id.txtGap;
      TextInputEditText txtGap = ViewBindings.findChildViewById(rootView, id);
      if (txtGap == null) {
        break missingId;
      }

      id = R.id.txtGapLayout;
      TextInputLayout txtGapLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtGapLayout == null) {
        break missingId;
      }

      id = R.id.txtHeight;
      TextInputEditText txtHeight = ViewBindings.findChildViewById(rootView, id);
      if (txtHeight == null) {
        break missingId;
      }

      id = R.id.txtHeightLayout;
      TextInputLayout txtHeightLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtHeightLayout == null) {
        break missingId;
      }

      id = R.id.txtIp;
      TextInputEditText txtIp = ViewBindings.findChildViewById(rootView, id);
      if (txtIp == null) {
        break missingId;
      }

      id = R.id.txtTerminal;
      TextInputEditText txtTerminal = ViewBindings.findChildViewById(rootView, id);
      if (txtTerminal == null) {
        break missingId;
      }

      id = R.id.txtUsb;
      TextInputEditText txtUsb = ViewBindings.findChildViewById(rootView, id);
      if (txtUsb == null) {
        break missingId;
      }

      id = R.id.txtWidth;
      TextInputEditText txtWidth = ViewBindings.findChildViewById(rootView, id);
      if (txtWidth == null) {
        break missingId;
      }

      // The last lookup. Only after it succeeds can the constructor below be reached.
      id = R.id.txtWidthLayout;
      TextInputLayout txtWidthLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtWidthLayout == null) {
        break missingId;
      }

      // Every local here is non-null, since reaching this line means no break was taken. The
      // FrameLayout cast throws ClassCastException if the layout's root is another type.
      return new ActivityToolsBinding((FrameLayout) rootView, btnCalibrateTspl, btnCalibrateZpl,
          btnSend, btnTest, layoutBth, layoutCalibrate, layoutEth, layoutGap, layoutSize, layoutUsb,
          rbtnBlackMarkMt, rbtnBth, rbtnContinuousMt, rbtnEth, rbtnGapMt, rbtnLabelMode,
          rbtnNoneMode, rbtnReceiptMode, rbtnUsb, rgrupConn, rgrupMediaType, rgrupPrinterMode,
          scrollView, txtBth, txtDpi, txtDpiLayout, txtGap, txtGapLayout, txtHeight,
          txtHeightLayout, txtIp, txtTerminal, txtUsb, txtWidth, txtWidthLayout);
    }
    // Example: if every view through rgrupMediaType is found but rgrupPrinterMode is not, id holds
    // R.id.rgrupPrinterMode, and the message ends with its resource name in the form
    // package:id/rgrupPrinterMode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
