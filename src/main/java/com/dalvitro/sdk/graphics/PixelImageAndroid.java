/*
 * Backs PixelImage with an Android Bitmap held for the object's lifetime. Every constructor ends
 * with a mutable bitmap, either decoded or built here, because setPixels writes straight into it.
 * Pixel access and size calls delegate to that bitmap. createScaled and rotate wrap a new bitmap
 * in a new instance and leave this one unchanged.
 */
package com.dalvitro.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PixelImageAndroid extends PixelImage {
  public final Bitmap bitmap;

  public PixelImageAndroid(Bitmap bitmap) {
    if (bitmap == null) throw new IllegalArgumentException("bitmap arg cannot be null");
    // A mutable bitmap is kept as is, so later pixel writes show up in the caller's bitmap. An
    // immutable one is replaced by a copy.
    this.bitmap = getMutableBitmap(bitmap);
  }

  public PixelImageAndroid(File imagePath) throws IOException {
    if (imagePath == null) throw new IllegalArgumentException("image path arg cannot be null");
    Bitmap bitmap = BitmapFactory.decodeFile(imagePath.toString());
    if (bitmap == null) throw new IllegalArgumentException("bitmap arg cannot be null");
    this.bitmap = getMutableBitmap(bitmap);
  }

  public PixelImageAndroid(InputStream input) throws IOException {
    Bitmap bitmap = BitmapFactory.decodeStream(input);
    if (bitmap == null) throw new IOException("unknown image type");
    this.bitmap = getMutableBitmap(bitmap);
  }

  public PixelImageAndroid(byte[] data) throws IOException {
    if (data == null || data.length == 0) throw new IOException("image data is null");
    Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
    // decodeByteArray returns null when the data cannot be decoded.
    if (decoded == null) throw new IOException("unknown image type");
    this.bitmap = getMutableBitmap(decoded);
  }

  public PixelImageAndroid(int[][] pixels) {
    if (pixels == null || pixels.length == 0 || pixels[0].length == 0)
      throw new IllegalArgumentException("Pixel matrix is empty or null");
    // Width comes from the first row. Every row must be at least that long, and extra entries are
    // ignored.
    int width = pixels[0].length;
    int height = pixels.length;
    this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        bitmap.setPixel(x, y, pixels[y][x]);
      }
    }
  }

  public static Bitmap getMutableBitmap(Bitmap bitmap) {
    if (bitmap == null) throw new RuntimeException("image is null");
    if (bitmap.isMutable()) return bitmap;
    Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    // The source is recycled after copying, so a caller must not use an immutable bitmap it passed
    // in afterwards.
    bitmap.recycle();
    return mutableBitmap;
  }

  @Override
  public void getPixels(int[] array, int offset, int stride, int x, int y, int w, int h) {
    bitmap.getPixels(array, offset, stride, x, y, w, h);
  }

  @Override
  public void setPixels(int[] array, int offset, int stride, int x, int y, int w, int h) {
    bitmap.setPixels(array, offset, stride, x, y, w, h);
  }

  @Override
  public int getHeight() {
    return bitmap.getHeight();
  }

  @Override
  public int getWidth() {
    return bitmap.getWidth();
  }
  
  @Override
  public PixelImage createScaled(int newWidth, int newHeight) {
    // A non-positive size returns this same instance rather than a scaled copy.
    if (newWidth <= 0 || newHeight <= 0) return this;
    
    Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.bitmap, newWidth, newHeight, true);
    
    return new PixelImageAndroid(scaledBitmap);
  }
  
  @Override
  public PixelImage rotate(float degrees) {
    Matrix matrix = new Matrix();
    matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

    float[] values = new float[9];
    matrix.getValues(values);

    // For a pure rotation these are |cos(angle)| and |sin(angle)|. The canvas holds the rotated
    // bounds: a 200x100 bitmap at 90 degrees becomes 100x200.
    float cos = Math.abs(values[Matrix.MSCALE_X]);
    float sin = Math.abs(values[Matrix.MSKEW_X]);

    // Bounding box of the rotated image; for example, 200x100 at 45 degrees gives cos = sin ≈
    // 0.707 and a 212x212 canvas.
    int newWidth = Math.round(bitmap.getWidth() * cos + bitmap.getHeight() * sin);
    int newHeight = Math.round(bitmap.getWidth() * sin + bitmap.getHeight() * cos);

    // Uses the source's config so the rotated image keeps its pixel format.
    Bitmap rotatedBitmap = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());

    Matrix finalMatrix = new Matrix();
    finalMatrix.setRotate(degrees, newWidth / 2f, newHeight / 2f);
    // Shifts the source by half the size difference to centre it, then rotates about the target
    // centre.
    finalMatrix.preTranslate((newWidth - bitmap.getWidth()) / 2f, (newHeight - bitmap.getHeight()) / 2f);

    Canvas canvas = new Canvas(rotatedBitmap);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Filtering smooths the resampled pixels at angles that are not multiples of 90 degrees.
    paint.setFilterBitmap(true);

    canvas.drawBitmap(bitmap, finalMatrix, paint);
    return new PixelImageAndroid(rotatedBitmap);
  }

  @Override
  public void saveImage(OutputStream os) throws IOException {
    // Writes PNG; the quality argument has no effect on this lossless format. The stream is
    // flushed but left open for the caller to close.
    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os))
      throw new IOException("Failed to save the image");
    os.flush();
  }
}
