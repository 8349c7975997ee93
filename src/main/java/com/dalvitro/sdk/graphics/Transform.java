package com.dalvitro.sdk.graphics;

/**
 * Changes an image in place, e.g. dithering, which needs neighbouring pixels, unlike a Filter.
 */
public interface Transform {
  void apply(PixelImage image);
}
