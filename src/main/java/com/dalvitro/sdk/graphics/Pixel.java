package com.dalvitro.sdk.graphics;

public class Pixel {
  /**
   * The fields are not range-checked. They are clamped only when toRGB() packs them.
   */
  int a, r, g, b;

  public Pixel(int pixel) {
    this.a = alpha(pixel);
    this.r = red(pixel);
    this.g = green(pixel);
    this.b = blue(pixel);
  }

  public Pixel(int red, int green, int blue, int alpha) {
    this.r = red;
    this.g = green;
    this.b = blue;
    this.a = alpha;
  }

  public Pixel(int red, int green, int blue) {
    this(red, green, blue, 0xff);
  }

  public static int alpha(int pixel) {
    // The shift and mask keep alpha in 0..255 even when the packed int is negative.
    return ((pixel >>> 24) & 0xff);
  }

  public static int red(int pixel) {
    return (pixel >> 16 & 0xff);
  }

  public static int green(int pixel) {
    return (pixel >> 8 & 0xff);
  }

  public static int blue(int pixel) {
    return (pixel & 0xff);
  }

  public static int toRGB(int red, int green, int blue, int alpha) {
    // Out-of-range channels are clamped, never wrapped into the neighbouring byte. Example:
    // toRGB(300, 0, 0, 255) gives 0xffff0000.
    return (clamp(alpha) << 24 | clamp(red) << 16 | clamp(green) << 8 | clamp(blue));
  }

  /**
   * Returns gray value.
   * 
   * @param pixel pixel to calculate gray value. 
   *
   * @return gray value. If the pixel is mostly transparent the gray value is white.
   */
  public static int gray(int pixel) {
    // Example: opaque gray 128 gives 127, because the weights add up to 0.9999 and the result is
    // truncated.
    return alpha(pixel) < 128 
      ? 0xff
      : clamp((int) (red(pixel) * 0.2989 + green(pixel) * 0.5870 + blue(pixel) * 0.1140));
  }

  /**
   * Returns binarization for value.
   * 
   * @param pixel pixel to calculate binarization.
   * @param gray gray value (luminance) below which the pixel is black.
   * @return binarization.
   */
  public static Binarization blackOrWhite(int pixel, int gray) {
    return gray(pixel) < gray ? Binarization.black : Binarization.white;
  }
  
  /**
   * Clamp to [0..255] interval.
   */
  public static int clamp(int value) {
    return Math.max(0, Math.min(255, value));
  }
  
  public int toRGB() {
    int alpha = clamp(a);
    int red = clamp(r);
    int green = clamp(g);
    int blue = clamp(b);
    return toRGB(red, green, blue, alpha);
  }
}
