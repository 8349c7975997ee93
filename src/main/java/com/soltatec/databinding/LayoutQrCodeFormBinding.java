/*
 * Gives typed access to layout_qr_code_form: its LinearLayout root plus the btnEditQrCodeForm
 * MaterialButton, imageButton, textLabelForm and textView8. The inflate overloads create the tree
 * and delegate to bind, which finds each child, stops at the first absent one and throws
 * NullPointerException with its resource name. Every field is final and set only in the private
 * constructor, so an instance can come only from bind and points at one tree for its lifetime.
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

public final class LayoutQrCodeFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnEditQrCodeForm;

  @NonNull
  public final ImageView imageButton;

  @NonNull
  public final TextView textLabelForm;

  @NonNull
  public final TextView textView8;

  private LayoutQrCodeFormBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnEditQrCodeForm, @NonNull ImageView imageButton,
      @NonNull TextView textLabelForm, @NonNull TextView textView8) {
    this.rootView = rootView;
    this.btnEditQrCodeForm = btnEditQrCodeForm;
    this.imageButton = imageButton;
    this.textLabelForm = textLabelForm;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutQrCodeFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: the root has no parent and gets no container layout params until it is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutQrCodeFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_qr_code_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutQrCodeFormBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names the view that was not found.
    int id;
    // Each step stores the id before searching, so when a search returns null the id left behind
    // is the one that failed; textView8, checked last, is reported only when the first three were
    // found.
    missingId: {
      id = R.id.btnEditQrCodeForm;
      MaterialButton btnEditQrCodeForm = ViewBindings.findChildViewById(rootView, id);
      if (btnEditQrCodeForm == null) {
        break missingId;
      }

      id = R.id.imageButton;
      ImageView imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.textLabelForm;
      TextView textLabelForm = ViewBindings.findChildViewById(rootView, id);
      if (textLabelForm == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // Nothing above checks the root's type, so a root that is not a LinearLayout throws
      // ClassCastException here.
      return new LayoutQrCodeFormBinding((LinearLayout) rootView, btnEditQrCodeForm, imageButton,
          textLabelForm, textView8);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
