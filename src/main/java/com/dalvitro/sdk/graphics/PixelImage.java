/*
 * Abstract image whose platform subclasses supply pixel access, size, scaling, rotation and
 * saving. The shared code here builds row access, filtering, resizing, 1-bit raster packing and
 * Otsu thresholding on top of getPixels and setPixels. Pixels are packed ARGB ints read with the
 * Pixel helpers. Rows are fetched and written back whole, so getWidth and getHeight must stay
 * fixed during a pass.
 */
package com.dalvitro.sdk.graphics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class PixelImage {
  public abstract void getPixels(int[] array, int offset, int stride, int x, int y, int w, int h);

  public abstract void setPixels(int[] array, int offset, int stride, int x, int y, int w, int h);

  public abstract int getHeight();

  public abstract int getWidth();
  
  public abstract PixelImage rotate(float degrees);
  public abstract PixelImage createScaled(int width, int height);
  
  public abstract void saveImage(OutputStream os) throws IOException;
  
  public int[] getRow(int row) {
    if (row < 0 || row >= getHeight()) throw new IllegalArgumentException("Row index out of bounds");
    int[] pixels = new int[getWidth()];
    getPixels(pixels, 0, getWidth(), 0, row, getWidth(), 1);
    return pixels;
  }
  
  public int[] getRowOrNull(int row) {
    // Unlike getRow, a row at or past the height yields null instead of an exception.
    if (row >= getHeight()) return null;
    int[] pixels = new int[getWidth()];
    getPixels(pixels, 0, getWidth(), 0, row, getWidth(), 1);
    return pixels;
  }
  
  public void setRow(int row, int[] pixels) {
    if (row < 0 || row >= getHeight()) throw new IllegalArgumentException("Row index out of bounds");
    if (pixels == null || pixels.length != getWidth()) throw new IllegalArgumentException("Pixel array is not the correct width");
    setPixels(pixels, 0, getWidth(), 0, row, getWidth(), 1);
  }
  
  /**
   * A zero dimension is derived from the other. For example, a 200x100 image asked for 100x0
   * becomes 100x50, and asked for 100x100 it also becomes 100x50 so that it fits inside the box.
   */
  public PixelImage createResized(int width, int height) {
    int originalWidth = getWidth();
    int originalHeight = getHeight();

    int newWidth = getResizedDimension(width, height, originalWidth, originalHeight);
    int newHeight = getResizedDimension(height, width, originalHeight, originalWidth);

    return createScaled(newWidth, newHeight);
  }
  
  public void transform(Transform transform) {
    transform.apply(this);
  }
  
  /**
   * Runs the filter in place, row by row, through getRow and setRow.
   */
  public void apply(Filter filter) {
    int width = getWidth();
    int height = getHeight();
    
    for (int y = 0; y < height; y++) {
      int[] row = getRow(y);
      for (int x = 0; x < width; x++) {
        row[x] = filter.pixel(row[x]);
      }
      setRow(y, row);
    }
  }
  
  public int getHorizontalBytesOfRaster() {
    // Bytes per packed raster row: width divided by 8, rounded up, so a width of 10 needs 2.
    return getWidth() % 8 > 0 ? getWidth() / 8 + 1 : getWidth() / 8;
  }
  
  /**
   * Packs one bit per pixel, most significant bit first, with black as 1. Each row is padded to a
   * whole byte, so a 10-pixel row fills one byte plus the top two bits of the next. Row length
   * therefore equals getHorizontalBytesOfRaster.
   */
  public byte[] getRasterBytes(int gray) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();

    for (int y = 0; y < getHeight(); y++) {
      int[] row = getRow(y);
      int currentByte = 0;
      int bitCount = 0;
      for (int x = 0; x < getWidth(); x++) {
        // Pixels whose gray value is below gray are black; mostly transparent pixels count as
        // white.
        int pixelValue = Pixel.blackOrWhite(row[x], gray).rawValue;
        currentByte |= (pixelValue << (7 - bitCount));
        bitCount++;

        if (bitCount == 8) {
          output.write(currentByte);
          bitCount = 0;
          currentByte = 0;
        }
      }

      if (bitCount > 0) {
        output.write(currentByte);
      }
    }

    return output.toByteArray();
  }
  
  /**
   * Returns rows indexed as matrix[y][x], each a separate array of width entries.
   */
  public static int[][] createPixelMatrixFromImage(PixelImage image) {
    int width = image.getWidth();
    int height = image.getHeight();

    int[][] pixelMatrix = new int[height][];
    for (int y = 0; y < height; y++) {
      int[] row = image.getRow(y);
      pixelMatrix[y] = new int[width];
      System.arraycopy(row, 0, pixelMatrix[y], 0, width);
    }

    return pixelMatrix;
  }
  
  public static int getResizedDimension(int scaledDimension, int scaledOtherDimension, int originalDimension,
      int originalOtherDimension) {
    if (scaledDimension == 0 && scaledOtherDimension == 0)
      return originalDimension;

    if (scaledDimension == 0) {
      double otherDimensionProportion = (double) scaledOtherDimension / (double) originalOtherDimension;
      return (int) (originalDimension * otherDimensionProportion);
    }

    if (scaledOtherDimension == 0)
      return scaledDimension;

    // When both sizes are given, the result keeps the aspect ratio and fits inside the requested
    // box. If the other side would overflow, this side shrinks to match it.
    double originalProportion = (double) originalOtherDimension / (double) originalDimension;
    double scaledProportion = (double) scaledDimension * originalProportion;

    if (scaledProportion > scaledOtherDimension) {
      return (int) (scaledOtherDimension / originalProportion);
    } else {
      return scaledDimension;
    }
  }
  
  /**
   * Picks the gray level that maximises the between-class variance of a 256-bin histogram, using
   * the same 30/59/11 weights as MonochromeFilter.
   */
  public static int calculateOtsuThreshold(PixelImage image) {
    int width = image.getWidth();
    int height = image.getHeight();
    int pixelCount = width * height;
    
    int[] histogram = new int[256];

    int[] pixels = new int[pixelCount];
    image.getPixels(pixels, 0, width, 0, 0, width, height);

    for (int i = 0; i < pixelCount; i++) {
      int gray = (int) ((Pixel.red(pixels[i]) * 30 + Pixel.green(pixels[i]) * 59 + Pixel.blue(pixels[i]) * 11) / 100);
      histogram[gray]++;
    }

    // Total sum of all the gray levels
    long totalSum = 0;
    for (int i = 0; i < 256; i++) {
      totalSum += (long) i * histogram[i];
    }

    long sumBackground = 0;       // Sum of pixel values in the background
    int weightBackground = 0; // Number of pixels in the background
    int weightForeground; // Number of pixels in the foreground

    float maxBetweenClassVariance = 0;
    int optimalThreshold = 0;

    for (int i = 0; i < 256; i++) {
      weightBackground += histogram[i];
      // Levels before the first occupied one are skipped, and the loop stops once every pixel is
      // in the background. A single-tone or empty image therefore keeps threshold 0 and returns 1.
      if (weightBackground == 0)
        continue;

      weightForeground = pixelCount - weightBackground;
      if (weightForeground == 0)
        break;

      sumBackground += (long) i * histogram[i];

      float meanBackground = (float) sumBackground / weightBackground;
      float meanForeground = (float) (totalSum - sumBackground) / weightForeground;

      // Calculate Between-class variance
      float betweenClassVariance = (float) weightBackground * weightForeground * (meanBackground - meanForeground)
          * (meanBackground - meanForeground);

      if (betweenClassVariance > maxBetweenClassVariance) {
        maxBetweenClassVariance = betweenClassVariance;
        optimalThreshold = i;
      }
    }
    // Level i still belongs to the dark class, while the filters take gray < threshold as black.
    return optimalThreshold + 1;
  }
}
