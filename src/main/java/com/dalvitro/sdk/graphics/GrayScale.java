package com.dalvitro.sdk.graphics;

/**
 * Maps each pixel to an opaque gray of its luminance (Pixel.gray). Mostly transparent pixels
 * become white.
 */
public class GrayScale implements Filter {

  public static final GrayScale DEFAULT = new GrayScale();

  @Override
  public int pixel(int pixel) {
    int gray = Pixel.gray(pixel);
    return Pixel.toRGB(gray, gray, gray, 0xff);
  }
}
