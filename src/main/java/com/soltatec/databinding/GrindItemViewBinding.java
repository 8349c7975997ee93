/*
 * Wraps the grind_item_view layout, a RelativeLayout root with an icon ImageView and a txtMsg
 * TextView, so callers get both as typed fields. Both inflate overloads end in bind, which looks
 * up the two children once and throws if either is absent. Because the fields are final, one
 * instance stays tied to one inflated tree.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class GrindItemViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView txtMsg;

  private GrindItemViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull TextView txtMsg) {
    this.rootView = rootView;
    this.icon = icon;
    this.txtMsg = txtMsg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GrindItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GrindItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params; adding happens below, and
    // a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.grind_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GrindItemViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names the view that was not found.
    int id;
    // A break skips the return and lands on the error path with id still holding the failed
    // lookup, e.g. txtMsg when icon was found.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.txtMsg;
      TextView txtMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtMsg == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new GrindItemViewBinding((RelativeLayout) rootView, icon, txtMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
