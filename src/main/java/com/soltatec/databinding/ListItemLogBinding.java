/*
 * Wraps list_item_log, a LinearLayout row with iconCenter plus the txtDateTime, txtMessage and
 * txtType text views. inflate turns the layout resource into views and passes the root to bind.
 * bind finds the four children one after another and throws a NullPointerException naming the
 * first that is not found; otherwise it builds the binding through the private constructor. The
 * root is kept private and reached only through getRoot.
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

import com.soltatec.R;

public final class ListItemLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconCenter;

  @NonNull
  public final TextView txtDateTime;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtType;

  private ListItemLogBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconCenter,
      @NonNull TextView txtDateTime, @NonNull TextView txtMessage, @NonNull TextView txtType) {
    this.rootView = rootView;
    this.iconCenter = iconCenter;
    this.txtDateTime = txtDateTime;
    this.txtMessage = txtMessage;
    this.txtType = txtType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with a null parent gives a root with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to inflate even when attachToParent is true, so the root is added once, by
    // addView below.
    View root = inflater.inflate(R.layout.list_item_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names the view that was not found.
    int id;
    // With four lookups, a layout lacking both txtMessage and txtType reports txtMessage, the
    // earlier of the two in this sequence.
    missingId: {
      id = R.id.iconCenter;
      ImageView iconCenter = ViewBindings.findChildViewById(rootView, id);
      if (iconCenter == null) {
        break missingId;
      }

      id = R.id.txtDateTime;
      TextView txtDateTime = ViewBindings.findChildViewById(rootView, id);
      if (txtDateTime == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtType;
      TextView txtType = ViewBindings.findChildViewById(rootView, id);
      if (txtType == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; since no lookup checks the root's own type, a different
      // root type fails here.
      return new ListItemLogBinding((LinearLayout) rootView, iconCenter, txtDateTime, txtMessage,
          txtType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
