/*
 * Binds the views of the activity_web_print_config layout to typed final fields, so callers never
 * look views up by id themselves. Callers either inflate the layout through one of the two inflate
 * overloads or hand an existing root to bind. Both paths end in bind, which finds each of the ten
 * required children by id and throws if any one is absent. The root must be a FrameLayout, because
 * bind casts it to one. getRoot returns that same root, for example to pass to setContentView.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soltatec.R;

public final class ActivityWebPrintConfigBinding implements ViewBinding {
  /**
   * Outermost view of the layout; it is private and reached only through getRoot, which the
   * ViewBinding interface requires.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton btnSave;

  @NonNull
  public final MaterialButton btnTestFromBrowser;

  @NonNull
  public final MaterialButton btnTestFromWebView;

  @NonNull
  public final CheckBox chckAutoRun;

  @NonNull
  public final CheckBox chckEnabledTemplates;

  @NonNull
  public final Switch swRun;

  @NonNull
  public final TextInputEditText txtFilter;

  @NonNull
  public final TextInputLayout txtInFilter;

  @NonNull
  public final TextInputLayout txtInPort;

  @NonNull
  public final TextInputEditText txtPort;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null; the constructor only stores references.
   */
  private ActivityWebPrintConfigBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton btnSave, @NonNull MaterialButton btnTestFromBrowser,
      @NonNull MaterialButton btnTestFromWebView, @NonNull CheckBox chckAutoRun,
      @NonNull CheckBox chckEnabledTemplates, @NonNull Switch swRun,
      @NonNull TextInputEditText txtFilter, @NonNull TextInputLayout txtInFilter,
      @NonNull TextInputLayout txtInPort, @NonNull TextInputEditText txtPort) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.btnTestFromBrowser = btnTestFromBrowser;
    this.btnTestFromWebView = btnTestFromWebView;
    this.chckAutoRun = chckAutoRun;
    this.chckEnabledTemplates = chckEnabledTemplates;
    this.swRun = swRun;
    this.txtFilter = txtFilter;
    this.txtInFilter = txtInFilter;
    this.txtInPort = txtInPort;
    this.txtPort = txtPort;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebPrintConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the returned root gets no layout params from a container and is attached
    // nowhere until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebPrintConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching is
    // done by hand on the next lines, never by the inflater.
    View root = inflater.inflate(R.layout.activity_web_print_config, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebPrintConfigBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block straight to the error path below. id is
    // assigned before each lookup, so after a break it still holds the id that was not found.
    // Example: if btnSave and btnTestFromBrowser resolve but btnTestFromWebView comes back null,
    // id equals R.id.btnTestFromWebView when the block is left.
    missingId: {
      id = R.id.btnSave;
      // findChildViewById searches below rootView and returns null when no view there has this id.
      FloatingActionButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnTestFromBrowser;
      MaterialButton btnTestFromBrowser = ViewBindings.findChildViewById(rootView, id);
      if (btnTestFromBrowser == null) {
        break missingId;
      }

      id = R.id.btnTestFromWebView;
      MaterialButton btnTestFromWebView = ViewBindings.findChildViewById(rootView, id);
      if (btnTestFromWebView == null) {
        break missingId;
      }

      id = R.id.chckAutoRun;
      CheckBox chckAutoRun = ViewBindings.findChildViewById(rootView, id);
      if (chckAutoRun == null) {
        break missingId;
      }

      id = R.id.chckEnabledTemplates;
      CheckBox chckEnabledTemplates = ViewBindings.findChildViewById(rootView, id);
      if (chckEnabledTemplates == null) {
        break missingId;
      }

      id = R.id.swRun;
      Switch swRun = ViewBindings.findChildViewById(rootView, id);
      if (swRun == null) {
        break missingId;
      }

      id = R.id.txtFilter;
      TextInputEditText txtFilter = ViewBindings.findChildViewById(rootView, id);
      if (txtFilter == null) {
        break missingId;
      }

      id = R.id.txtInFilter;
      TextInputLayout txtInFilter = ViewBindings.findChildViewById(rootView, id);
      if (txtInFilter == null) {
        break missingId;
      }

      id = R.id.txtInPort;
      TextInputLayout txtInPort = ViewBindings.findChildViewById(rootView, id);
      if (txtInPort == null) {
        break missingId;
      }

      id = R.id.txtPort;
      TextInputEditText txtPort = ViewBindings.findChildViewById(rootView, id);
      if (txtPort == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast throws ClassCastException if the
      // layout's root is not a FrameLayout.
      return new ActivityWebPrintConfigBinding((FrameLayout) rootView, btnSave, btnTestFromBrowser,
          btnTestFromWebView, chckAutoRun, chckEnabledTemplates, swRun, txtFilter, txtInFilter,
          txtInPort, txtPort);
    }
    // Turns the failing numeric id into its resource name, so the message names the view that was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets this exception instead of a binding, so a binding with a null field is never
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
