/*
 * Binds the views of the fragment_template_list layout to typed fields: a TextView shown as the
 * empty state, a ListView and a SpeedDialView from the speeddial library. The root is a
 * RelativeLayout that bind casts to and getRoot returns. Callers either inflate the layout or bind
 * an existing root. Both paths check the three children by id and throw if one is missing.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.leinardi.android.speeddial.SpeedDialView;
import com.soltatec.R;

public final class FragmentTemplateListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A TextView here, found under R.id.empty.
   */
  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView listView;

  @NonNull
  public final SpeedDialView speedDial;

  private FragmentTemplateListBinding(@NonNull RelativeLayout rootView, @NonNull TextView empty,
      @NonNull ListView listView, @NonNull SpeedDialView speedDial) {
    this.rootView = rootView;
    this.empty = empty;
    this.listView = listView;
    this.speedDial = speedDial;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTemplateListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params only; attaching is handled separately just
    // below.
    View root = inflater.inflate(R.layout.fragment_template_list, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so a break leaves the missing view's id for the message
    // below.
    missingId: {
      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.speedDial;
      SpeedDialView speedDial = ViewBindings.findChildViewById(rootView, id);
      if (speedDial == null) {
        break missingId;
      }

      // Runs only when all three views exist; the cast requires the root to be a RelativeLayout.
      return new FragmentTemplateListBinding((RelativeLayout) rootView, empty, listView, speedDial);
    }
    // Turns the failing id into its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
