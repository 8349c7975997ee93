package com.dalvitro.sdk.graphics;

/**
 * Bit written for a pixel in a packed raster. Black sets the bit and white leaves it clear.
 */
public enum Binarization {
  /**
   * Raw value for black pixel.
   */
  black(1),
  /**
   * Raw value for white pixel.
   */
  white(0);
  
  public final int rawValue;

  Binarization(int rawValue) {
    this.rawValue = rawValue;
  }
}
