/*
 * Inflates or wraps the activity_template_text_inyection layout and exposes its root
 * ConstraintLayout and three child views as final fields. Both inflate overloads end in bind,
 * which looks up each id under the root and builds the object only when all three are found, so
 * every field of a returned instance is non-null.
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

public final class ActivityTemplateTextInyectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnSave;

  @NonNull
  public final TextInputEditText textInyection;

  @NonNull
  public final TextInputLayout txtDpiLayout;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ActivityTemplateTextInyectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnSave, @NonNull TextInputEditText textInyection,
      @NonNull TextInputLayout txtDpiLayout) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.textInyection = textInyection;
    this.txtDpiLayout = txtDpiLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateTextInyectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateTextInyectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters, with attach set to false, so bind receives
    // the inflated view itself rather than the parent. When attachToParent is true the parent must
    // be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_template_text_inyection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateTextInyectionBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnSave;
      FloatingActionButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.textInyection;
      TextInputEditText textInyection = ViewBindings.findChildViewById(rootView, id);
      if (textInyection == null) {
        break missingId;
      }

      id = R.id.txtDpiLayout;
      TextInputLayout txtDpiLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtDpiLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityTemplateTextInyectionBinding((ConstraintLayout) rootView, btnSave,
          textInyection, txtDpiLayout);
    }
    // Example: if btnSave is found but textInyection is not, id still holds R.id.textInyection
    // here, and the message ends with its resource name in the form package:id/textInyection.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
