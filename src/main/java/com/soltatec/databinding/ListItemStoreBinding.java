/*
 * Gives typed access to list_item_store: a ConstraintLayout root holding cardView, an icon
 * ImageView and three TextViews. inflate creates the row and calls bind, which resolves the five
 * children in a fixed order and throws as soon as one is missing. Callers therefore get either
 * every view or an exception naming the absent id. The fields are final and assigned once in the
 * private constructor, so a binding always refers to the same inflated row.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class ListItemStoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under the root, so it is a separate view from the ConstraintLayout that getRoot returns.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView email;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView phone;

  @NonNull
  public final TextView whatsapp;

  private ListItemStoreBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull TextView email, @NonNull ImageView icon, @NonNull TextView phone,
      @NonNull TextView whatsapp) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.email = email;
    this.icon = icon;
    this.phone = phone;
    this.whatsapp = whatsapp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemStoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the row is added to it solely through the addView
    // below when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemStoreBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names the view that was not found.
    int id;
    // Five lookups run in turn; if email and phone are both absent, id stops at R.id.email because
    // the break comes at the first null.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.whatsapp;
      TextView whatsapp = ViewBindings.findChildViewById(rootView, id);
      if (whatsapp == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of list_item_store is not a ConstraintLayout, since
      // nothing above checks it.
      return new ListItemStoreBinding((ConstraintLayout) rootView, cardView, email, icon, phone,
          whatsapp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
