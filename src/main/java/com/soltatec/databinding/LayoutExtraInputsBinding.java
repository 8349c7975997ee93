/*
 * Holds the views of the layout_extra_inputs layout: a LinearLayout root with btnEditExtraInputs,
 * imageButton, textExtraInputs and textView8 beneath it. inflate builds the view tree and hands it
 * to bind, and bind can also take a tree inflated elsewhere. Each child is looked up once, in the
 * order the fields are declared. The first one not found aborts with an exception naming its
 * resource, so callers never see a partly filled binding.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.soltatec.R;

public final class LayoutExtraInputsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnEditExtraInputs;

  @NonNull
  public final ImageView imageButton;

  @NonNull
  public final TextView textExtraInputs;

  @NonNull
  public final TextView textView8;

  private LayoutExtraInputsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnEditExtraInputs, @NonNull ImageView imageButton,
      @NonNull TextView textExtraInputs, @NonNull TextView textView8) {
    this.rootView = rootView;
    this.btnEditExtraInputs = btnEditExtraInputs;
    this.imageButton = imageButton;
    this.textExtraInputs = textExtraInputs;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutExtraInputsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutExtraInputsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while leaving attachToRoot false gives the root layout params that match
    // the parent's type without adding it twice; the add is done only on request below.
    View root = inflater.inflate(R.layout.layout_extra_inputs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutExtraInputsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names the view that was not found.
    int id;
    // Four lookups run in sequence; if textExtraInputs is missing, id equals R.id.textExtraInputs
    // at the break, and getResourceName below turns it into the package:type/entry string for the
    // message.
    missingId: {
      id = R.id.btnEditExtraInputs;
      MaterialButton btnEditExtraInputs = ViewBindings.findChildViewById(rootView, id);
      if (btnEditExtraInputs == null) {
        break missingId;
      }

      id = R.id.imageButton;
      ImageView imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.textExtraInputs;
      TextView textExtraInputs = ViewBindings.findChildViewById(rootView, id);
      if (textExtraInputs == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      return new LayoutExtraInputsBinding((LinearLayout) rootView, btnEditExtraInputs, imageButton,
          textExtraInputs, textView8);
    }
    // Reached only via break, so id is always one of the four ids set above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
