/*
 * Gives black the raster bit 1 and white the bit 0.
 */
package com.dalvitro.sdk.image;

public enum Binarization {
    black(1),
    white(0);

    public final int rawValue;

    Binarization(int rawValue) { this.rawValue = rawValue; }

}
