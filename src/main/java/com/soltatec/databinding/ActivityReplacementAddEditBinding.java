/*
 * Binds the replacement add/edit layout to a floating save button and two text input fields.
 * inflate builds the tree from R.layout.activity_replacement_add_edit and passes its root to bind.
 * bind looks up btnSave, txt and txtReplace in that order and throws a NullPointerException naming
 * the first one it cannot find, so the fields are never null on a returned binding.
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
import com.soltatec.R;

public final class ActivityReplacementAddEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnSave;

  @NonNull
  public final TextInputEditText txt;

  @NonNull
  public final TextInputEditText txtReplace;

  /**
   * Private, so instances come only from bind once all three views are found.
   */
  private ActivityReplacementAddEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnSave, @NonNull TextInputEditText txt,
      @NonNull TextInputEditText txtReplace) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.txt = txt;
    this.txtReplace = txtReplace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReplacementAddEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReplacementAddEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout params without adding it; attaching
    // happens below, and only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_replacement_add_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReplacementAddEditBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break leaves it at the id of the first view not
    // found, for example R.id.txt if btnSave is present and txt is not.
    missingId: {
      id = R.id.btnSave;
      FloatingActionButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.txt;
      TextInputEditText txt = ViewBindings.findChildViewById(rootView, id);
      if (txt == null) {
        break missingId;
      }

      id = R.id.txtReplace;
      TextInputEditText txtReplace = ViewBindings.findChildViewById(rootView, id);
      if (txtReplace == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new ActivityReplacementAddEditBinding((ConstraintLayout) rootView, btnSave, txt,
          txtReplace);
    }
    // Turns the failed numeric id into its resource name so the exception message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
