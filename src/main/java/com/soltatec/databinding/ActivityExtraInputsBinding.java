/*
 * Holds typed references to the views of one inflated layout: a save button, a text input and the
 * layout around it, plus the root constraint layout that getRoot returns.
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

/**
 * Typed view references for activity_template_text_inyection, extraInputs being its textInyection.
 * Every field is required, and binding fails if any view is missing.
 */
public final class ActivityExtraInputsBinding implements ViewBinding {
  /**
   * The inflated root itself, cast in bind; a root of any other type makes bind throw
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnSave;

  @NonNull
  public final TextInputEditText extraInputs;

  @NonNull
  public final TextInputLayout txtDpiLayout;

  private ActivityExtraInputsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnSave, @NonNull TextInputEditText extraInputs,
      @NonNull TextInputLayout txtDpiLayout) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.extraInputs = extraInputs;
    this.txtDpiLayout = txtDpiLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExtraInputsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExtraInputsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so root is always the inflated view
    // that bind needs. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_template_text_inyection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExtraInputsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break leaves the labeled block with id still naming the view just looked up. Because the
    // lookups run in a fixed order, the error reports the first missing one.
    missingId: {
      id = R.id.btnSave;
      // findChildViewById searches the root's descendants, and the result is cast to the field
      // type on assignment.
      FloatingActionButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.textInyection;
      TextInputEditText extraInputs = ViewBindings.findChildViewById(rootView, id);
      if (extraInputs == null) {
        break missingId;
      }

      id = R.id.txtDpiLayout;
      TextInputLayout txtDpiLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtDpiLayout == null) {
        break missingId;
      }

      return new ActivityExtraInputsBinding((ConstraintLayout) rootView, btnSave, extraInputs,
          txtDpiLayout);
    }
    // getResourceName gives the id's full package:type/entry name, e.g. one ending in id/btnSave.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
