/*
 * Binds the views of the fragment_more layout to typed fields: a banner image, a title and nine
 * MaterialButtons. The root is a ScrollView, which bind casts to and getRoot returns. Both inflate
 * overloads end in bind, which looks up all eleven children in declaration order. It throws a
 * NullPointerException naming the first one absent, so a returned binding always has every field
 * set. Several resource ids use underscores, while the matching fields use camel case.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.soltatec.R;

public final class FragmentMoreBinding implements ViewBinding {
  /**
   * The scrolling root of the layout, reachable only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final MaterialButton btnSpecialCommands;

  /**
   * Despite the lbl prefix, this and the other lbl fields are typed as MaterialButton; bind casts
   * each looked-up view to that type.
   */
  @NonNull
  public final MaterialButton lblAbout;

  @NonNull
  public final MaterialButton lblGoPro;

  @NonNull
  public final MaterialButton lblLicense;

  @NonNull
  public final MaterialButton lblPermissions;

  @NonNull
  public final MaterialButton lblTest;

  @NonNull
  public final MaterialButton lblTrash;

  @NonNull
  public final MaterialButton lblTutorial;

  @NonNull
  public final MaterialButton lblWebprint;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances can only come from bind after all eleven views were found.
   */
  private FragmentMoreBinding(@NonNull ScrollView rootView, @NonNull ImageView banner,
      @NonNull MaterialButton btnSpecialCommands, @NonNull MaterialButton lblAbout,
      @NonNull MaterialButton lblGoPro, @NonNull MaterialButton lblLicense,
      @NonNull MaterialButton lblPermissions, @NonNull MaterialButton lblTest,
      @NonNull MaterialButton lblTrash, @NonNull MaterialButton lblTutorial,
      @NonNull MaterialButton lblWebprint, @NonNull TextView title) {
    this.rootView = rootView;
    this.banner = banner;
    this.btnSpecialCommands = btnSpecialCommands;
    this.lblAbout = lblAbout;
    this.lblGoPro = lblGoPro;
    this.lblLicense = lblLicense;
    this.lblPermissions = lblPermissions;
    this.lblTest = lblTest;
    this.lblTrash = lblTrash;
    this.lblTutorial = lblTutorial;
    this.lblWebprint = lblWebprint;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached, ready to be returned from a
    // fragment's view creation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent when one is given, but the inflater itself never attaches
    // the view here.
    View root = inflater.inflate(R.layout.fragment_more, parent, false);
    // With attachToParent true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMoreBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup either succeeds or breaks out of this labeled block. id is updated before each
    // lookup, so after a break it names the view that is missing. Example: if banner through
    // lbl_test resolve but lbl_trash does not, the message names lbl_trash.
    missingId: {
      id = R.id.banner;
      // findChildViewById searches below rootView and returns null when no view has this id.
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      // The underscored resource name and the camel-case field name refer to the same view.
      id = R.id.btn_special_commands;
      MaterialButton btnSpecialCommands = ViewBindings.findChildViewById(rootView, id);
      if (btnSpecialCommands == null) {
        break missingId;
      }

      id = R.id.lbl_about;
      MaterialButton lblAbout = ViewBindings.findChildViewById(rootView, id);
      if (lblAbout == null) {
        break missingId;
      }

      id = R.id.lbl_go_pro;
      MaterialButton lblGoPro = ViewBindings.findChildViewById(rootView, id);
      if (lblGoPro == null) {
        break missingId;
      }

      id = R.id.lbl_license;
      MaterialButton lblLicense = ViewBindings.findChildViewById(rootView, id);
      if (lblLicense == null) {
        break missingId;
      }

      id = R.id.lbl_permissions;
      MaterialButton lblPermissions = ViewBindings.findChildViewById(rootView, id);
      if (lblPermissions == null) {
        break missingId;
      }

      id = R.id.lbl_test;
      MaterialButton lblTest = ViewBindings.findChildViewById(rootView, id);
      if (lblTest == null) {
        break missingId;
      }

      id = R.id.lbl_trash;
      MaterialButton lblTrash = ViewBindings.findChildViewById(rootView, id);
      if (lblTrash == null) {
        break missingId;
      }

      id = R.id.lbl_tutorial;
      MaterialButton lblTutorial = ViewBindings.findChildViewById(rootView, id);
      if (lblTutorial == null) {
        break missingId;
      }

      id = R.id.lbl_webprint;
      MaterialButton lblWebprint = ViewBindings.findChildViewById(rootView, id);
      if (lblWebprint == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only with all eleven views found; the cast throws ClassCastException if the root
      // is not a ScrollView.
      return new FragmentMoreBinding((ScrollView) rootView, banner, btnSpecialCommands, lblAbout,
          lblGoPro, lblLicense, lblPermissions, lblTest, lblTrash, lblTutorial, lblWebprint, title);
    }
    // getResourceName turns the id left by the break into its readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is returned on this path, so callers never see a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
