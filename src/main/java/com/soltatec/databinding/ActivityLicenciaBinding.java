/*
 * Holds typed references to every view of the activity_license layout: buttons for activating,
 * deactivating, the demo, the pro version and license management; email and license inputs; copy
 * and scan images; labels and value texts; a progress bar; and a scroll view. The constructor is
 * private, so inflate and bind are the only ways to obtain one. Both end in the same ordered
 * lookup, which either fills every field or throws.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soltatec.R;

/**
 * Typed view references for activity_license, txtDays being its txtValidity. All twenty-two views
 * are required: if any id is absent from the inflated layout, bind throws instead of leaving a null
 * field.
 */
public final class ActivityLicenciaBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot. bind casts the passed view to ConstraintLayout, so the
   * root must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The five buttons are looked up first in bind, in field order, so a missing button is reported
   * before any other view.
   */
  @NonNull
  public final MaterialButton btnActivar;

  @NonNull
  public final MaterialButton btnActiveDemo;

  @NonNull
  public final MaterialButton btnDesactivar;

  @NonNull
  public final MaterialButton btnGetProVersion;

  @NonNull
  public final MaterialButton btnManageYourLicenses;

  /**
   * constraintLayout2 and textInputLayout are both typed ConstraintLayout. The views under those
   * ids must be ConstraintLayouts, or their assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final TextInputEditText editEmail;

  @NonNull
  public final TextInputEditText editLicense;

  /**
   * Typed ImageView, so any ImageView subclass placed under these ids in the layout also binds.
   */
  @NonNull
  public final ImageView imgCopy;

  @NonNull
  public final ImageView imgScan;

  @NonNull
  public final TextView lblDeviceId;

  @NonNull
  public final TextView lblLicense;

  @NonNull
  public final TextView lblVersion;

  /**
   * The progress bar is required like every other view, so a layout variant without it cannot be
   * bound.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Matched among the root's descendants only; findChildViewById never checks the root itself
   * against the id.
   */
  @NonNull
  public final ScrollView scrollView2;

  @NonNull
  public final ConstraintLayout textInputLayout;

  @NonNull
  public final TextInputLayout textInputLayoutEmail;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView txtDays;

  @NonNull
  public final TextView txtDeviceId;

  @NonNull
  public final TextView txtStatusLicense;

  @NonNull
  public final TextView txtVersion;

  /**
   * Only bind calls this constructor, after every lookup has succeeded, so no argument is null and
   * each field is set once.
   */
  private ActivityLicenciaBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnActivar, @NonNull MaterialButton btnActiveDemo,
      @NonNull MaterialButton btnDesactivar, @NonNull MaterialButton btnGetProVersion,
      @NonNull MaterialButton btnManageYourLicenses, @NonNull ConstraintLayout constraintLayout2,
      @NonNull TextInputEditText editEmail, @NonNull TextInputEditText editLicense,
      @NonNull ImageView imgCopy, @NonNull ImageView imgScan, @NonNull TextView lblDeviceId,
      @NonNull TextView lblLicense, @NonNull TextView lblVersion, @NonNull ProgressBar progressBar,
      @NonNull ScrollView scrollView2, @NonNull ConstraintLayout textInputLayout,
      @NonNull TextInputLayout textInputLayoutEmail, @NonNull TextView textView5,
      @NonNull TextView txtDays, @NonNull TextView txtDeviceId, @NonNull TextView txtStatusLicense,
      @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.btnActivar = btnActivar;
    this.btnActiveDemo = btnActiveDemo;
    this.btnDesactivar = btnDesactivar;
    this.btnGetProVersion = btnGetProVersion;
    this.btnManageYourLicenses = btnManageYourLicenses;
    this.constraintLayout2 = constraintLayout2;
    this.editEmail = editEmail;
    this.editLicense = editLicense;
    this.imgCopy = imgCopy;
    this.imgScan = imgScan;
    this.lblDeviceId = lblDeviceId;
    this.lblLicense = lblLicense;
    this.lblVersion = lblVersion;
    this.progressBar = progressBar;
    this.scrollView2 = scrollView2;
    this.textInputLayout = textInputLayout;
    this.textInputLayoutEmail = textInputLayoutEmail;
    this.textView5 = textView5;
    this.txtDays = txtDays;
    this.txtDeviceId = txtDeviceId;
    this.txtStatusLicense = txtStatusLicense;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenciaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root's layout params come from no
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicenciaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false, and attaching is done by addView below, so root is the
    // layout's own root and bind can cast it. parent must be non-null when attachToParent is true,
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicenciaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Twenty-two lookups run in field order. Each one assigns id first, so when a lookup returns
    // null, the break leaves id holding that view's id for the message below.
    missingId: {
      id = R.id.btnActivar;
      // Returns null when no descendant has the id. The result is cast to the declared type on
      // assignment, so a view of another type throws ClassCastException instead of breaking out.
      MaterialButton btnActivar = ViewBindings.findChildViewById(rootView, id);
      if (btnActivar == null) {
        break missingId;
      }

      id = R.id.btnActiveDemo;
      MaterialButton btnActiveDemo = ViewBindings.findChildViewById(rootView, id);
      if (btnActiveDemo == null) {
        break missingId;
      }

      id = R.id.btnDesactivar;
      MaterialButton btnDesactivar = ViewBindings.findChildViewById(rootView, id);
      if (btnDesactivar == null) {
        break missingId;
      }

      id = R.id.btnGetProVersion;
      MaterialButton btnGetProVersion = ViewBindings.findChildViewById(rootView, id);
      if (btnGetProVersion == null) {
        break missingId;
      }

      id = R.id.btnManageYourLicenses;
      MaterialButton btnManageYourLicenses = ViewBindings.findChildViewById(rootView, id);
      if (btnManageYourLicenses == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.editEmail;
      TextInputEditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.editLicense;
      TextInputEditText editLicense = ViewBindings.findChildViewById(rootView, id);
      if (editLicense == null) {
        break missingId;
      }

      id = R.id.imgCopy;
      ImageView imgCopy = ViewBindings.findChildViewById(rootView, id);
      if (imgCopy == null) {
        break missingId;
      }

      id = R.id.imgScan;
      ImageView imgScan = ViewBindings.findChildViewById(rootView, id);
      if (imgScan == null) {
        break missingId;
      }

      id = R.id.lblDeviceId;
      TextView lblDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (lblDeviceId == null) {
        break missingId;
      }

      id = R.id.lblLicense;
      TextView lblLicense = ViewBindings.findChildViewById(rootView, id);
      if (lblLicense == null) {
        break missingId;
      }

      id = R.id.lblVersion;
      TextView lblVersion = ViewBindings.findChildViewById(rootView, id);
      if (lblVersion == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollView2;
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      ConstraintLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.textInputLayoutEmail;
      TextInputLayout textInputLayoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutEmail == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // The id looked up here differs from the local's name, so a missing view reports the
      // txtValidity id, not txtDays.
      id = R.id.txtValidity;
      TextView txtDays = ViewBindings.findChildViewById(rootView, id);
      if (txtDays == null) {
        break missingId;
      }

      id = R.id.txtDeviceId;
      TextView txtDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceId == null) {
        break missingId;
      }

      id = R.id.txtStatusLicense;
      TextView txtStatusLicense = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusLicense == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // Reached only when all lookups have succeeded. The cast fails if the root is not a
      // ConstraintLayout.
      return new ActivityLicenciaBinding((ConstraintLayout) rootView, btnActivar, btnActiveDemo,
          btnDesactivar, btnGetProVersion, btnManageYourLicenses, constraintLayout2, editEmail,
          editLicense, imgCopy, imgScan, lblDeviceId, lblLicense, lblVersion, progressBar,
          scrollView2, textInputLayout, textInputLayoutEmail, textView5, txtDays, txtDeviceId,
          txtStatusLicense, txtVersion);
    }
    // getResourceName turns the id into its full package:type/entry form, e.g. one ending in
    // id/imgScan when that view is absent. It throws Resources.NotFoundException if these
    // resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names only the first missing view; views later in the order are not checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
