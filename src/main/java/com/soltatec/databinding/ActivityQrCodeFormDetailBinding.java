/*
 * Binds the QR code form detail layout to three typed fields: a floating save button, a text input
 * field and a text input layout. inflate builds the tree from
 * R.layout.activity_qr_code_form_detail and passes its root to bind. bind looks up the three views
 * by id in a fixed order and throws on the first one that is missing, so a binding exists only
 * when all three were found.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soltatec.R;

public final class ActivityQrCodeFormDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnSave;

  @NonNull
  public final TextInputEditText labelForm;

  @NonNull
  public final TextInputLayout txtDpiLayout;

  /**
   * Private, so bind is the only way to create an instance and every field is known to be
   * non-null.
   */
  private ActivityQrCodeFormDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnSave, @NonNull TextInputEditText labelForm,
      @NonNull TextInputLayout txtDpiLayout) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.labelForm = labelForm;
    this.txtDpiLayout = txtDpiLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrCodeFormDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrCodeFormDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; a true attachToParent with a null parent
    // makes addView throw.
    View root = inflater.inflate(R.layout.activity_qr_code_form_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrCodeFormDetailBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still set to that view's id, which the
    // message below turns into a name.
    missingId: {
      id = R.id.btnSave;
      FloatingActionButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // The layout id is snake case, label_form, while the field is labelForm, so searching for
      // one name won't find the other.
      id = R.id.label_form;
      TextInputEditText labelForm = ViewBindings.findChildViewById(rootView, id);
      if (labelForm == null) {
        break missingId;
      }

      id = R.id.txtDpiLayout;
      TextInputLayout txtDpiLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtDpiLayout == null) {
        break missingId;
      }

      // Runs only after all three lookups succeed; the root must be a ConstraintLayout or this
      // cast throws.
      return new ActivityQrCodeFormDetailBinding((ConstraintLayout) rootView, btnSave, labelForm,
          txtDpiLayout);
    }
    // getResourceName gives the full package:type/entry name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
