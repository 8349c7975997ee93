/*
 * Binds the store layout to eight typed fields: a card called buttonPanel, five image views, a
 * list view and a progress bar. inflate builds the tree from R.layout.activity_store and passes
 * its root to bind. bind looks up each view by id in declaration order and throws on the first
 * that is absent, so a returned binding has every field set. The binding only holds the views; it
 * sets no listeners and no content.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class ActivityStoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a CardView, so the view with this id in the layout must be a CardView or an
   * instance of a subclass of it.
   */
  @NonNull
  public final CardView buttonPanel;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView email;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ImageView phone;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView whatsapp;

  /**
   * Private; bind calls it only after all eight lookups return non-null views, and it stores each
   * one unchanged.
   */
  private ActivityStoreBinding(@NonNull ConstraintLayout rootView, @NonNull CardView buttonPanel,
      @NonNull ImageView close, @NonNull ImageView email, @NonNull ImageView imageView,
      @NonNull ListView listView, @NonNull ImageView phone, @NonNull ProgressBar progressBar,
      @NonNull ImageView whatsapp) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.close = close;
    this.email = email;
    this.imageView = imageView;
    this.listView = listView;
    this.phone = phone;
    this.progressBar = progressBar;
    this.whatsapp = whatsapp;
  }

  /**
   * Returns the root that bind was given, already cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; when attachToParent is true the root is added
    // below, so parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStoreBinding bind(@NonNull View rootView) {
    int id;
    // Eight lookups follow, each breaking out of this block on null with id set to that view's id;
    // checks after the failed one are never run.
    missingId: {
      id = R.id.buttonPanel;
      CardView buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.email;
      ImageView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The lookup's generic result is assigned straight to a ListView, so a view with this id of
      // another type would fail with ClassCastException here rather than take the missing-view
      // path.
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.phone;
      ImageView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.whatsapp;
      ImageView whatsapp = ViewBindings.findChildViewById(rootView, id);
      if (whatsapp == null) {
        break missingId;
      }

      // Reached only when all eight views exist; the root must be a ConstraintLayout or this cast
      // throws.
      return new ActivityStoreBinding((ConstraintLayout) rootView, buttonPanel, close, email,
          imageView, listView, phone, progressBar, whatsapp);
    }
    // Converts the id left by the break into a readable resource name for the exception message,
    // for example naming whatsapp if only that lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
