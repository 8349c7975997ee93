/*
 * Maps layout_replacements onto typed fields: a LinearLayout root holding the btnAddReplacement
 * MaterialButton, imageButton, the replacementsListView ListView and textView8. Callers get an
 * instance through inflate, which creates the tree, or through bind, which takes an existing one.
 * Both paths end in the same four lookups. A missing child ends the call with an exception, so the
 * ListView and button are always present on a returned instance.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.soltatec.R;

public final class LayoutReplacementsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddReplacement;

  @NonNull
  public final ImageView imageButton;

  @NonNull
  public final ListView replacementsListView;

  @NonNull
  public final TextView textView8;

  private LayoutReplacementsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddReplacement, @NonNull ImageView imageButton,
      @NonNull ListView replacementsListView, @NonNull TextView textView8) {
    this.rootView = rootView;
    this.btnAddReplacement = btnAddReplacement;
    this.imageButton = imageButton;
    this.replacementsListView = replacementsListView;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReplacementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReplacementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false; with true, addView below is called on
    // it.
    View root = inflater.inflate(R.layout.layout_replacements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReplacementsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names the view that was not found.
    int id;
    // The labeled block has one successful exit, the return; every break falls through to the
    // exception with the id of the lookup that just failed, for instance R.id.replacementsListView
    // when the button and image were found.
    missingId: {
      id = R.id.btnAddReplacement;
      MaterialButton btnAddReplacement = ViewBindings.findChildViewById(rootView, id);
      if (btnAddReplacement == null) {
        break missingId;
      }

      id = R.id.imageButton;
      ImageView imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.replacementsListView;
      ListView replacementsListView = ViewBindings.findChildViewById(rootView, id);
      if (replacementsListView == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      return new LayoutReplacementsBinding((LinearLayout) rootView, btnAddReplacement, imageButton,
          replacementsListView, textView8);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
