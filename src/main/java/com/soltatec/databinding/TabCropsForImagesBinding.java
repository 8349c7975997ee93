/*
 * Binds the tab_crops_for_images layout: a LinearLayout root with an add button, a list view, an
 * image view and a title text. inflate creates the tree from the resource, adds it to a parent
 * when asked, and passes it to bind. bind resolves every child by id and returns a binding only
 * when all four are present. getRoot gives the root for placing in a container, and the public
 * final fields reach the children without repeated lookups.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class TabCropsForImagesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnAddCropImage;

  @NonNull
  public final ListView cropImageListView;

  /**
   * The field type is ImageView, so the view under this id must be an ImageView or a subclass of
   * it, or bind fails with a ClassCastException.
   */
  @NonNull
  public final ImageView imageButton;

  @NonNull
  public final TextView titleCropImage;

  private TabCropsForImagesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnAddCropImage, @NonNull ListView cropImageListView,
      @NonNull ImageView imageButton, @NonNull TextView titleCropImage) {
    this.rootView = rootView;
    this.btnAddCropImage = btnAddCropImage;
    this.cropImageListView = cropImageListView;
    this.imageButton = imageButton;
    this.titleCropImage = titleCropImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabCropsForImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabCropsForImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tab_crops_for_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabCropsForImagesBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves the block with id still set to the view just searched, and the
    // thrown message reports that resource name. For example, a layout without the list view stops
    // at the second check and names cropImageListView.
    missingId: {
      id = R.id.btnAddCropImage;
      ImageButton btnAddCropImage = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCropImage == null) {
        break missingId;
      }

      id = R.id.cropImageListView;
      ListView cropImageListView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageListView == null) {
        break missingId;
      }

      id = R.id.imageButton;
      ImageView imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.titleCropImage;
      TextView titleCropImage = ViewBindings.findChildViewById(rootView, id);
      if (titleCropImage == null) {
        break missingId;
      }

      return new TabCropsForImagesBinding((LinearLayout) rootView, btnAddCropImage,
          cropImageListView, imageButton, titleCropImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
