/*
 * Binds the views of the fragment_log_list layout to typed fields: three check boxes, an
 * empty-state image, a CardView and a ListView. Callers use either inflate overload or pass an
 * existing root to bind. Both paths check the six children by id in declaration order and stop
 * with a NullPointerException at the first one missing. The root is cast to ConstraintLayout and
 * returned by getRoot.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class FragmentLogListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox chckbError;

  @NonNull
  public final CheckBox chckbLog;

  @NonNull
  public final CheckBox chckbSuccess;

  @NonNull
  public final ImageView empty;

  /**
   * Typed as CardView, though it is looked up under R.id.linearLayout3. If the layout held another
   * view type under that id, the assignment in bind would throw ClassCastException.
   */
  @NonNull
  public final CardView linearLayout3;

  @NonNull
  public final ListView listView;

  /**
   * Private; bind is the only caller and passes views it has already found.
   */
  private FragmentLogListBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox chckbError,
      @NonNull CheckBox chckbLog, @NonNull CheckBox chckbSuccess, @NonNull ImageView empty,
      @NonNull CardView linearLayout3, @NonNull ListView listView) {
    this.rootView = rootView;
    this.chckbError = chckbError;
    this.chckbLog = chckbLog;
    this.chckbSuccess = chckbSuccess;
    this.empty = empty;
    this.linearLayout3 = linearLayout3;
    this.listView = listView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogListBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent; the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout params only; whether to attach is decided on the next
    // line.
    View root = inflater.inflate(R.layout.fragment_log_list, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block turns any missing view into a single break. id, set just before each
    // lookup, tells the code after the block which view failed. Example: if chckbError and
    // chckbLog are found but chckbSuccess is not, the message names chckbSuccess.
    missingId: {
      id = R.id.chckbError;
      CheckBox chckbError = ViewBindings.findChildViewById(rootView, id);
      if (chckbError == null) {
        break missingId;
      }

      id = R.id.chckbLog;
      CheckBox chckbLog = ViewBindings.findChildViewById(rootView, id);
      if (chckbLog == null) {
        break missingId;
      }

      id = R.id.chckbSuccess;
      CheckBox chckbSuccess = ViewBindings.findChildViewById(rootView, id);
      if (chckbSuccess == null) {
        break missingId;
      }

      id = R.id.empty;
      ImageView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      // findChildViewById infers CardView from this declaration, so a view of another type under
      // this id fails the cast here.
      CardView linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Only runs after all six lookups succeed; the root must be a ConstraintLayout or the cast
      // throws.
      return new FragmentLogListBinding((ConstraintLayout) rootView, chckbError, chckbLog,
          chckbSuccess, empty, linearLayout3, listView);
    }
    // Converts the failing id into its resource name so the exception points at the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
