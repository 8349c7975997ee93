/*
 * Binds list_item_template, a LinearLayout root holding ten views: two ImageViews (iconCenter,
 * iconFooter), three LinearLayouts (layoutPath, layoutPrinter, layoutTitle), a Switch named sw and
 * four TextViews. inflate builds the tree and calls bind, which checks the ten ids one by one in
 * field order and throws on the first that is not found. Only when all ten exist does the private
 * constructor run. getRoot returns the root typed as LinearLayout, while the three nested
 * LinearLayouts are separate child fields.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class ListItemTemplateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconCenter;

  @NonNull
  public final ImageView iconFooter;

  /**
   * One of three LinearLayout fields found under the root; none of them is the root that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout layoutPath;

  @NonNull
  public final LinearLayout layoutPrinter;

  @NonNull
  public final LinearLayout layoutTitle;

  /**
   * Typed as android.widget.Switch, so the view with id sw must be that class or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Switch sw;

  @NonNull
  public final TextView txtCenter;

  @NonNull
  public final TextView txtFooter;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtSize;

  private ListItemTemplateBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconCenter,
      @NonNull ImageView iconFooter, @NonNull LinearLayout layoutPath,
      @NonNull LinearLayout layoutPrinter, @NonNull LinearLayout layoutTitle, @NonNull Switch sw,
      @NonNull TextView txtCenter, @NonNull TextView txtFooter, @NonNull TextView txtName,
      @NonNull TextView txtSize) {
    this.rootView = rootView;
    this.iconCenter = iconCenter;
    this.iconFooter = iconFooter;
    this.layoutPath = layoutPath;
    this.layoutPrinter = layoutPrinter;
    this.layoutTitle = layoutTitle;
    this.sw = sw;
    this.txtCenter = txtCenter;
    this.txtFooter = txtFooter;
    this.txtName = txtName;
    this.txtSize = txtSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument overload with no parent, so the row starts without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; attachToRoot stays false, so the addView below
    // is the single place the row joins the parent.
    View root = inflater.inflate(R.layout.list_item_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTemplateBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names the view that was not found.
    int id;
    // The ten lookups run in a fixed sequence; e.g. a layout missing both sw and txtName reports
    // sw, since sw is the sixth check and txtName the ninth, and the break at sw stops the later
    // ones from running.
    missingId: {
      id = R.id.iconCenter;
      ImageView iconCenter = ViewBindings.findChildViewById(rootView, id);
      if (iconCenter == null) {
        break missingId;
      }

      id = R.id.iconFooter;
      ImageView iconFooter = ViewBindings.findChildViewById(rootView, id);
      if (iconFooter == null) {
        break missingId;
      }

      id = R.id.layoutPath;
      LinearLayout layoutPath = ViewBindings.findChildViewById(rootView, id);
      if (layoutPath == null) {
        break missingId;
      }

      id = R.id.layoutPrinter;
      LinearLayout layoutPrinter = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrinter == null) {
        break missingId;
      }

      id = R.id.layoutTitle;
      LinearLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.sw;
      Switch sw = ViewBindings.findChildViewById(rootView, id);
      if (sw == null) {
        break missingId;
      }

      id = R.id.txtCenter;
      TextView txtCenter = ViewBindings.findChildViewById(rootView, id);
      if (txtCenter == null) {
        break missingId;
      }

      id = R.id.txtFooter;
      TextView txtFooter = ViewBindings.findChildViewById(rootView, id);
      if (txtFooter == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtSize;
      TextView txtSize = ViewBindings.findChildViewById(rootView, id);
      if (txtSize == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; the four TextViews share a type,
      // so swapping txtName and txtSize would compile yet bind the wrong views.
      return new ListItemTemplateBinding((LinearLayout) rootView, iconCenter, iconFooter,
          layoutPath, layoutPrinter, layoutTitle, sw, txtCenter, txtFooter, txtName, txtSize);
    }
    // Reached only by a break, so id is one of the ten ids above, and getResourceName gives its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
