/*
 * Binds the views of the activity_template_form layout to typed final fields so callers reach each
 * child without repeated lookups. Callers either inflate the layout through one of the two inflate
 * methods, which both end in bind, or hand an already inflated root straight to bind. bind
 * resolves each required child id in a fixed order, and the first one it cannot find aborts the
 * whole binding with an exception naming that id, so a returned instance has every field set. The
 * root must be a FrameLayout, since bind casts it, and the object holds no state beyond fields
 * assigned once in the private constructor.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soltatec.R;

/**
 * Implements ViewBinding so code that only knows the interface can still reach the root through
 * getRoot. Instances come only from bind, since the constructor is private, and every field is
 * final, so a binding keeps the same view references for its whole life.
 */
public final class ActivityTemplateFormBinding implements ViewBinding {
  /**
   * Top-level view of the inflated layout, kept private and exposed only through getRoot; every
   * other field refers to a view somewhere beneath it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field holds the child whose R.id name matches the field name exactly, as bind
   * looks it up with that same id; renaming an id in the layout means renaming the field and the
   * lookup together.
   */
  @NonNull
  public final Button btnAdvancedConf;

  @NonNull
  public final FloatingActionButton btnSave;

  @NonNull
  public final CheckBox chckLanShared;

  @NonNull
  public final CheckBox chckUnzip;

  @NonNull
  public final LinearLayout layoutAdvancedConf;

  @NonNull
  public final TextInputLayout layoutBth;

  @NonNull
  public final TextInputLayout layoutEth;

  @NonNull
  public final LinearLayout layoutGap;

  @NonNull
  public final LinearLayout layoutSize;

  @NonNull
  public final TextInputLayout layoutUsb;

  /**
   * Plain TextView rather than an input field, so it is bound and cast as TextView in bind.
   */
  @NonNull
  public final TextView lblLanShared;

  @NonNull
  public final LinearLayout linearLayoutAutoPrint;

  /**
   * Radio buttons are bound on their own, not reached through their RadioGroup fields, because
   * bind finds every view by id anywhere under the root.
   */
  @NonNull
  public final RadioButton rbtnBth;

  @NonNull
  public final RadioButton rbtnContinuos;

  @NonNull
  public final RadioButton rbtnDelete;

  @NonNull
  public final RadioButton rbtnDithering;

  @NonNull
  public final RadioButton rbtnEth;

  @NonNull
  public final RadioButton rbtnGap;

  @NonNull
  public final RadioButton rbtnGrayScale;

  @NonNull
  public final RadioButton rbtnLabelMode;

  @NonNull
  public final RadioButton rbtnMonochrome;

  @NonNull
  public final RadioButton rbtnNoneMode;

  @NonNull
  public final RadioButton rbtnPostChangeExt;

  @NonNull
  public final RadioButton rbtnReceiptMode;

  @NonNull
  public final RadioButton rbtnUsb;

  /**
   * A group's checked button can be matched against the ids of the rbtn fields, because both are
   * bound from the same inflated tree.
   */
  @NonNull
  public final RadioGroup rgrupConn;

  @NonNull
  public final RadioGroup rgrupGap;

  @NonNull
  public final RadioGroup rgrupImageFilter;

  @NonNull
  public final RadioGroup rgrupPostFileAction;

  @NonNull
  public final RadioGroup rgrupPrinterMode;

  /**
   * Most txt fields are TextInputEditText, while the fields ending in Layout are TextInputLayout;
   * the two kinds are looked up separately and must keep their declared types for the casts in
   * bind to succeed.
   */
  @NonNull
  public final TextInputEditText txtBth;

  @NonNull
  public final TextInputEditText txtDpi;

  @NonNull
  public final TextInputLayout txtDpiLayout;

  @NonNull
  public final TextInputEditText txtEnc;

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

  /**
   * Unlike the neighbouring txt fields this is a plain TextView, so calls specific to
   * TextInputEditText are not available on it.
   */
  @NonNull
  public final TextView txtListenPort;

  @NonNull
  public final TextInputEditText txtLookFileExt;

  @NonNull
  public final TextInputEditText txtLookFileName;

  @NonNull
  public final TextInputEditText txtName;

  @NonNull
  public final TextInputEditText txtPath;

  @NonNull
  public final TextInputEditText txtPostChangeExt;

  @NonNull
  public final TextInputEditText txtPrefix;

  @NonNull
  public final TextInputEditText txtSuffix;

  @NonNull
  public final TextInputEditText txtThreshold;

  @NonNull
  public final TextInputEditText txtUsb;

  @NonNull
  public final TextInputEditText txtWidth;

  @NonNull
  public final TextInputLayout txtWidthLayout;

  /**
   * Last field and last lookup in bind; like the txt fields ending in Layout it is a
   * TextInputLayout.
   */
  @NonNull
  public final TextInputLayout umbralLayout;

  /**
   * Only bind calls this, and only after every lookup returned a view, which is why every
   * parameter can be marked non-null. Many parameters share a type, so swapping two of the same
   * type in the call would still compile yet bind each field to the wrong view; the argument order
   * in bind must follow this list.
   */
  private ActivityTemplateFormBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnAdvancedConf, @NonNull FloatingActionButton btnSave,
      @NonNull CheckBox chckLanShared, @NonNull CheckBox chckUnzip,
      @NonNull LinearLayout layoutAdvancedConf, @NonNull TextInputLayout layoutBth,
      @NonNull TextInputLayout layoutEth, @NonNull LinearLayout layoutGap,
      @NonNull LinearLayout layoutSize, @NonNull TextInputLayout layoutUsb,
      @NonNull TextView lblLanShared, @NonNull LinearLayout linearLayoutAutoPrint,
      @NonNull RadioButton rbtnBth, @NonNull RadioButton rbtnContinuos,
      @NonNull RadioButton rbtnDelete, @NonNull RadioButton rbtnDithering,
      @NonNull RadioButton rbtnEth, @NonNull RadioButton rbtnGap,
      @NonNull RadioButton rbtnGrayScale, @NonNull RadioButton rbtnLabelMode,
      @NonNull RadioButton rbtnMonochrome, @NonNull RadioButton rbtnNoneMode,
      @NonNull RadioButton rbtnPostChangeExt, @NonNull RadioButton rbtnReceiptMode,
      @NonNull RadioButton rbtnUsb, @NonNull RadioGroup rgrupConn, @NonNull RadioGroup rgrupGap,
      @NonNull RadioGroup rgrupImageFilter, @NonNull RadioGroup rgrupPostFileAction,
      @NonNull RadioGroup rgrupPrinterMode, @NonNull TextInputEditText txtBth,
      @NonNull TextInputEditText txtDpi, @NonNull TextInputLayout txtDpiLayout,
      @NonNull TextInputEditText txtEnc, @NonNull TextInputEditText txtGap,
      @NonNull TextInputLayout txtGapLayout, @NonNull TextInputEditText txtHeight,
      @NonNull TextInputLayout txtHeightLayout, @NonNull TextInputEditText txtIp,
      @NonNull TextView txtListenPort, @NonNull TextInputEditText txtLookFileExt,
      @NonNull TextInputEditText txtLookFileName, @NonNull TextInputEditText txtName,
      @NonNull TextInputEditText txtPath, @NonNull TextInputEditText txtPostChangeExt,
      @NonNull TextInputEditText txtPrefix, @NonNull TextInputEditText txtSuffix,
      @NonNull TextInputEditText txtThreshold, @NonNull TextInputEditText txtUsb,
      @NonNull TextInputEditText txtWidth, @NonNull TextInputLayout txtWidthLayout,
      @NonNull TextInputLayout umbralLayout) {
    // Plain assignments with no checks, relying on bind having already rejected missing views.
    this.rootView = rootView;
    this.btnAdvancedConf = btnAdvancedConf;
    this.btnSave = btnSave;
    this.chckLanShared = chckLanShared;
    this.chckUnzip = chckUnzip;
    this.layoutAdvancedConf = layoutAdvancedConf;
    this.layoutBth = layoutBth;
    this.layoutEth = layoutEth;
    this.layoutGap = layoutGap;
    this.layoutSize = layoutSize;
    this.layoutUsb = layoutUsb;
    this.lblLanShared = lblLanShared;
    this.linearLayoutAutoPrint = linearLayoutAutoPrint;
    this.rbtnBth = rbtnBth;
    this.rbtnContinuos = rbtnContinuos;
    this.rbtnDelete = rbtnDelete;
    this.rbtnDithering = rbtnDithering;
    this.rbtnEth = rbtnEth;
    this.rbtnGap = rbtnGap;
    this.rbtnGrayScale = rbtnGrayScale;
    this.rbtnLabelMode = rbtnLabelMode;
    this.rbtnMonochrome = rbtnMonochrome;
    this.rbtnNoneMode = rbtnNoneMode;
    this.rbtnPostChangeExt = rbtnPostChangeExt;
    this.rbtnReceiptMode = rbtnReceiptMode;
    this.rbtnUsb = rbtnUsb;
    this.rgrupConn = rgrupConn;
    this.rgrupGap = rgrupGap;
    this.rgrupImageFilter = rgrupImageFilter;
    this.rgrupPostFileAction = rgrupPostFileAction;
    this.rgrupPrinterMode = rgrupPrinterMode;
    this.txtBth = txtBth;
    this.txtDpi = txtDpi;
    this.txtDpiLayout = txtDpiLayout;
    this.txtEnc = txtEnc;
    this.txtGap = txtGap;
    this.txtGapLayout = txtGapLayout;
    this.txtHeight = txtHeight;
    this.txtHeightLayout = txtHeightLayout;
    this.txtIp = txtIp;
    this.txtListenPort = txtListenPort;
    this.txtLookFileExt = txtLookFileExt;
    this.txtLookFileName = txtLookFileName;
    this.txtName = txtName;
    this.txtPath = txtPath;
    this.txtPostChangeExt = txtPostChangeExt;
    this.txtPrefix = txtPrefix;
    this.txtSuffix = txtSuffix;
    this.txtThreshold = txtThreshold;
    this.txtUsb = txtUsb;
    this.txtWidth = txtWidth;
    this.txtWidthLayout = txtWidthLayout;
    this.umbralLayout = umbralLayout;
  }

  /**
   * Narrows the interface's View return type to FrameLayout, so callers can use FrameLayout
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching; with a null parent the inflater does not turn the
   * root's layout_ attributes into LayoutParams, so the result suits a caller that installs the
   * root itself.
   */
  @NonNull
  public static ActivityTemplateFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Shared path for both inflate variants; the parent, when given, lets the inflater build
   * LayoutParams for the root from its layout_ attributes.
   */
  @NonNull
  public static ActivityTemplateFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater even when attaching is requested: with true the inflater
    // returns the parent instead of the layout's root, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.activity_template_form, parent, false);
    // Attaching is done here by hand instead, so a call with attachToParent true and a null parent
    // fails on addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view surfaces from bind as an exception, after the root may already have been
    // added to the parent above.
    return bind(root);
  }

  /**
   * Expects the root of activity_template_form: a different view either lacks one of the ids and
   * hits the exception below, or has them all but is not a FrameLayout and fails at the cast in
   * the constructor call.
   */
  @NonNull
  public static ActivityTemplateFormBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Labeled block used as an early exit: any break skips the return and lands on the exception
    // code below, with id still holding the lookup that failed. For example, if txtIp is absent,
    // id equals R.id.txtIp, none of the later lookups run, and the message names txtIp.
    missingId: {
      // Lookups follow the field declaration order; the order only decides which id is reported
      // when several views are missing at once.
      id = R.id.btnAdvancedConf;
      // findChildViewById is generic, so the assignment casts the found view to the declared type;
      // a view with this id but another class raises ClassCastException here rather than taking
      // the missing-id path.
      Button btnAdvancedConf = ViewBindings.findChildViewById(rootView, id);
      if (btnAdvancedConf == null) {
        break missingId;
      }

      id = R.id.btnSave;
      FloatingActionButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.chckLanShared;
      CheckBox chckLanShared = ViewBindings.findChildViewById(rootView, id);
      if (chckLanShared == null) {
        break missingId;
      }

      id = R.id.chckUnzip;
      CheckBox chckUnzip = ViewBindings.findChildViewById(rootView, id);
      if (chckUnzip == null) {
        break missingId;
      }

      id = R.id.layoutAdvancedConf;
      LinearLayout layoutAdvancedConf = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdvancedConf == null) {
        break missingId;
      }

      id = R.id.layoutBth;
      TextInputLayout layoutBth = ViewBindings.findChildViewById(rootView, id);
      if (layoutBth == null) {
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

      id = R.id.lblLanShared;
      TextView lblLanShared = ViewBindings.findChildViewById(rootView, id);
      if (lblLanShared == null) {
        break missingId;
      }

      id = R.id.linearLayoutAutoPrint;
      LinearLayout linearLayoutAutoPrint = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAutoPrint == null) {
        break missingId;
      }

      // Start of the radio button lookups, each also cast to RadioButton by the assignment.
      id = R.id.rbtnBth;
      RadioButton rbtnBth = ViewBindings.findChildViewById(rootView, id);
      if (rbtnBth == null) {
        break missingId;
      }

      id = R.id.rbtnContinuos;
      RadioButton rbtnContinuos = ViewBindings.findChildViewById(rootView, id);
      if (rbtnContinuos == null) {
        break missingId;
      }

      id = R.id.rbtnDelete;
      RadioButton rbtnDelete = ViewBindings.findChildViewById(rootView, id);
      if (rbtnDelete == null) {
        break missingId;
      }

      id = R.id.rbtnDithering;
      RadioButton rbtnDithering = ViewBindings.findChildViewById(rootView, id);
      if (rbtnDithering == null) {
        break missingId;
      }

      id = R.id.rbtnEth;
      RadioButton rbtnEth = ViewBindings.findChildViewById(rootView, id);
      if (rbtnEth == null) {
        break missingId;
      }

      id = R.id.rbtnGap;
      RadioButton rbtnGap = ViewBindings.findChildViewById(rootView, id);
      if (rbtnGap == null) {
        break missingId;
      }

      id = R.id.rbtnGrayScale;
      RadioButton rbtnGrayScale = ViewBindings.findChildViewById(rootView, id);
      if (rbtnGrayScale == null) {
        break missingId;
      }

      id = R.id.rbtnLabelMode;
      RadioButton rbtnLabelMode = ViewBindings.findChildViewById(rootView, id);
      if (rbtnLabelMode == null) {
        break missingId;
      }

      id = R.id.rbtnMonochrome;
      RadioButton rbtnMonochrome = ViewBindings.findChildViewById(rootView, id);
      if (rbtnMonochrome == null) {
        break missingId;
      }

      id = R.id.rbtnNoneMode;
      RadioButton rbtnNoneMode = ViewBindings.findChildViewById(rootView, id);
      if (rbtnNoneMode == null) {
        break missingId;
      }

      id = R.id.rbtnPostChangeExt;
      RadioButton rbtnPostChangeExt = ViewBindings.findChildViewById(rootView, id);
      if (rbtnPostChangeExt == null) {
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

      // Groups are checked like any other view; a missing group aborts the binding even if its
      // buttons were found above.
      id = R.id.rgrupConn;
      RadioGroup rgrupConn = ViewBindings.findChildViewById(rootView, id);
      if (rgrupConn == null) {
        break missingId;
      }

      id = R.id.rgrupGap;
      RadioGroup rgrupGap = ViewBindings.findChildViewById(rootView, id);
      if (rgrupGap == null) {
        break missingId;
      }

      id = R.id.rgrupImageFilter;
      RadioGroup rgrupImageFilter = ViewBindings.findChildViewById(rootView, id);
      if (rgrupImageFilter == null) {
        break missingId;
      }

      id = R.id.rgrupPostFileAction;
      RadioGroup rgrupPostFileAction = ViewBindings.findChildViewById(rootView, id);
      if (rgrupPostFileAction == null) {
        break missingId;
      }

      id = R.id.rgrupPrinterMode;
      RadioGroup rgrupPrinterMode = ViewBindings.findChildViewById(rootView, id);
      if (rgrupPrinterMode == null) {
        break missingId;
      }

      // Start of the text field lookups; the txt and Layout ids are separate and each must exist
      // on its own.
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

      id = R.id.txtEnc;
      TextInputEditText txtEnc = ViewBindings.findChildViewById(rootView, id);
      if (txtEnc == null) {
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

      // Bound as TextView, so any TextView subclass with this id passes the cast.
      id = R.id.txtListenPort;
      TextView txtListenPort = ViewBindings.findChildViewById(rootView, id);
      if (txtListenPort == null) {
        break missingId;
      }

      id = R.id.txtLookFileExt;
      TextInputEditText txtLookFileExt = ViewBindings.findChildViewById(rootView, id);
      if (txtLookFileExt == null) {
        break missingId;
      }

      id = R.id.txtLookFileName;
      TextInputEditText txtLookFileName = ViewBindings.findChildViewById(rootView, id);
      if (txtLookFileName == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextInputEditText txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtPath;
      TextInputEditText txtPath = ViewBindings.findChildViewById(rootView, id);
      if (txtPath == null) {
        break missingId;
      }

      id = R.id.txtPostChangeExt;
      TextInputEditText txtPostChangeExt = ViewBindings.findChildViewById(rootView, id);
      if (txtPostChangeExt == null) {
        break missingId;
      }

      id = R.id.txtPrefix;
      TextInputEditText txtPrefix = ViewBindings.findChildViewById(rootView, id);
      if (txtPrefix == null) {
        break missingId;
      }

      id = R.id.txtSuffix;
      TextInputEditText txtSuffix = ViewBindings.findChildViewById(rootView, id);
      if (txtSuffix == null) {
        break missingId;
      }

      id = R.id.txtThreshold;
      TextInputEditText txtThreshold = ViewBindings.findChildViewById(rootView, id);
      if (txtThreshold == null) {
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

      id = R.id.txtWidthLayout;
      TextInputLayout txtWidthLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtWidthLayout == null) {
        break missingId;
      }

      // Final check; reaching the next statement means every lookup above returned a non-null
      // view.
      id = R.id.umbralLayout;
      TextInputLayout umbralLayout = ViewBindings.findChildViewById(rootView, id);
      if (umbralLayout == null) {
        break missingId;
      }

      // The cast of rootView happens only here, after all lookups succeeded, so a root with every
      // id present but of another class fails now with ClassCastException.
      return new ActivityTemplateFormBinding((FrameLayout) rootView, btnAdvancedConf, btnSave,
          chckLanShared, chckUnzip, layoutAdvancedConf, layoutBth, layoutEth, layoutGap, layoutSize,
          layoutUsb, lblLanShared, linearLayoutAutoPrint, rbtnBth, rbtnContinuos, rbtnDelete,
          rbtnDithering, rbtnEth, rbtnGap, rbtnGrayScale, rbtnLabelMode, rbtnMonochrome,
          rbtnNoneMode, rbtnPostChangeExt, rbtnReceiptMode, rbtnUsb, rgrupConn, rgrupGap,
          rgrupImageFilter, rgrupPostFileAction, rgrupPrinterMode, txtBth, txtDpi, txtDpiLayout,
          txtEnc, txtGap, txtGapLayout, txtHeight, txtHeightLayout, txtIp, txtListenPort,
          txtLookFileExt, txtLookFileName, txtName, txtPath, txtPostChangeExt, txtPrefix,
          txtSuffix, txtThreshold, txtUsb, txtWidth, txtWidthLayout, umbralLayout);
    }
    // Reached only through a break, so id is the first id that could not be found; getResourceName
    // turns it into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so every caller of bind, including both inflate methods,
    // either gets a complete binding or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
