/*
 * Maps each pixel to opaque black or opaque white by comparing a weighted gray level against the
 * threshold.
 */
package com.dalvitro.sdk.graphics;

public class MonochromeFilter implements Filter {
  /**
   * Default monochrome filter;
   */
  public static final MonochromeFilter DEFAULT = new MonochromeFilter(128);
  
  private final int threshold;

  /**
   * Construct filter.
   * 
   * @param threshold threshold value (0 - 255).
   */
  public MonochromeFilter(int threshold) {
    this.threshold = threshold;
  }

  @Override
  public int pixel(int pixel) {
    int alpha = Pixel.alpha(pixel);
    if (alpha == 0) return 0xffffffff; // full transparency

    // Integer weights of 30/59/11 percent; pure red (255,0,0) gives 76, so it turns black at
    // threshold 128.
    int grayLevel = (int) ((Pixel.red(pixel) * 30 + Pixel.green(pixel) * 59 + Pixel.blue(pixel) * 11) / 100);
    return grayLevel < threshold ? 0xff000000 : 0xffffffff;
  }

  @Override
  public String toString() {
    return "MonochromeFilter(threshold=" + threshold + ")";
  }

}
