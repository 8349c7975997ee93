/*
 * Binds list_item, a ConstraintLayout containing the dexcription and title TextViews and an icon
 * ImageView. inflate creates the row and calls bind, which resolves the three children in the
 * order dexcription, icon, title. It throws on the first absent one, so every field of a returned
 * instance is non-null.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class ListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Matches the view id dexcription, which bind looks up under that exact spelling.
   */
  @NonNull
  public final TextView dexcription;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private ListItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dexcription,
      @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.dexcription = dexcription;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with the parent used only for layout params; attaching is left to the
    // flag below.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names the view that was not found.
    int id;
    // If only title is missing, the first two lookups succeed, id ends as R.id.title when the
    // break fires, and that is the name thrown.
    missingId: {
      id = R.id.dexcription;
      TextView dexcription = ViewBindings.findChildViewById(rootView, id);
      if (dexcription == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ListItemBinding((ConstraintLayout) rootView, dexcription, icon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
