package com.dalvitro.sdk.graphics;

/**
 * Maps one packed pixel int to another. NONE returns its input unchanged.
 */
public interface Filter {
  /**
   * Returns the filtered pixel.
   * 
   * @param pixel pixel to filter.
   * @return filtered pixel.
   */
  int pixel(int pixel);
  
  /**
   * Returns unfiltered pixel.
   */
  public static final Filter NONE = new Filter() {
    @Override
    public int pixel(int pixel) {
      return pixel;
    }
  };
}
