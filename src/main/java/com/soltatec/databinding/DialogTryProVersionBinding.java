/*
 * Binds the views of the dialog_try_pro_version layout to typed fields: a button, two text views,
 * an image and an inner LinearLayout. Callers inflate through either inflate overload or pass an
 * existing root to bind. bind checks all five children by id and throws a NullPointerException
 * naming the first one it cannot find. The root must be a ConstraintLayout, since bind casts it to
 * one, and getRoot returns it.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class DialogTryProVersionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnGetStarted;

  @NonNull
  public final TextView getTheProVersionFor;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final TextView textView7;

  /**
   * Private, so only bind can build an instance, after it has confirmed every view exists.
   */
  private DialogTryProVersionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnGetStarted, @NonNull TextView getTheProVersionFor,
      @NonNull ImageView imageView4, @NonNull LinearLayout linearLayout5,
      @NonNull TextView textView7) {
    this.rootView = rootView;
    this.btnGetStarted = btnGetStarted;
    this.getTheProVersionFor = getTheProVersionFor;
    this.imageView4 = imageView4;
    this.linearLayout5 = linearLayout5;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTryProVersionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller decides where the root goes, for
    // example as a dialog's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTryProVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false gives the root the parent's layout params
    // without adding it yet.
    View root = inflater.inflate(R.layout.dialog_try_pro_version, parent, false);
    // addView fails with a NullPointerException if attachToParent is true and parent is null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTryProVersionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from this labeled block skips the return and lands on the error lines. id always
    // names the lookup that just failed.
    missingId: {
      id = R.id.btnGetStarted;
      Button btnGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (btnGetStarted == null) {
        break missingId;
      }

      // The resource id is written with underscores and the field in camel case; both refer to the
      // same view.
      id = R.id.get_the_pro_version_for;
      TextView getTheProVersionFor = ViewBindings.findChildViewById(rootView, id);
      if (getTheProVersionFor == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.linearLayout5;
      LinearLayout linearLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout5 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // Reached only when no lookup broke out; the cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new DialogTryProVersionBinding((ConstraintLayout) rootView, btnGetStarted,
          getTheProVersionFor, imageView4, linearLayout5, textView7);
    }
    // getResourceName converts the failing id into its resource name so the message says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
