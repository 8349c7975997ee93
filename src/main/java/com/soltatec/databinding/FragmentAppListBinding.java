/*
 * Binds the views of the fragment_app_list layout to typed fields: an empty-state image, a
 * ListView, and a search field held in a TextInputLayout. Both inflate overloads route through
 * bind. bind looks up the four children in order and throws a NullPointerException naming the
 * first one that is missing. getRoot returns the ConstraintLayout root that bind casts the given
 * view to.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soltatec.R;

public final class FragmentAppListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView empty;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextInputLayout searchView;

  @NonNull
  public final TextInputEditText txtSearch;

  /**
   * Private, so every instance comes from bind with all four views already checked for null.
   */
  private FragmentAppListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView empty,
      @NonNull ListView listView, @NonNull TextInputLayout searchView,
      @NonNull TextInputEditText txtSearch) {
    this.rootView = rootView;
    this.empty = empty;
    this.listView = listView;
    this.searchView = searchView;
    this.txtSearch = txtSearch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attachment, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given so layout params can be generated, but attaching is always deferred to
    // the check that follows.
    View root = inflater.inflate(R.layout.fragment_app_list, parent, false);
    // Requires a non-null parent whenever attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each null result breaks out of this block. Because id is updated before each lookup, the
    // error path reports exactly the view that failed. Example: if empty and listView resolve but
    // searchView does not, R.id.searchView is reported.
    missingId: {
      id = R.id.empty;
      ImageView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.searchView;
      TextInputLayout searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.txtSearch;
      TextInputEditText txtSearch = ViewBindings.findChildViewById(rootView, id);
      if (txtSearch == null) {
        break missingId;
      }

      // Only reached when all four views exist; the cast needs the root to be a ConstraintLayout.
      return new FragmentAppListBinding((ConstraintLayout) rootView, empty, listView, searchView,
          txtSearch);
    }
    // Maps the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
