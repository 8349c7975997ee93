/*
 * Adapts an Android Bitmap to PixelImage. Pixel reads and writes go straight to getPixel and
 * setPixel, so changes land in the wrapped bitmap. The file and stream constructors decode through
 * BitmapFactory and turn a null decode result into an IOException. The matrix constructor builds a
 * fresh ARGB_8888 bitmap.
 */
package com.dalvitro.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PixelImageAndroid extends PixelImage {

	public final Bitmap bitmap;

	public PixelImageAndroid(Bitmap bitmap) {
		if (bitmap == null) throw new IllegalArgumentException("bitmap arg cannot be null");
		this.bitmap = bitmap;
	}

    public PixelImageAndroid(File imageFile) throws IOException {
    	if (imageFile == null) throw new IllegalArgumentException("image path arg cannot be null");
        this.bitmap = BitmapFactory.decodeFile(imageFile.toString());
    	// BitmapFactory returns null rather than throwing when the file cannot be decoded.
    	if (bitmap == null) throw new IOException("unknown image type");

	}

	public PixelImageAndroid(InputStream imageStream) throws IOException {
		bitmap = BitmapFactory.decodeStream(imageStream);
		if (bitmap == null) throw new IOException("unknown image type");
    }

	public PixelImageAndroid(int[][] pixelMatrix) {
		// Width comes from row 0, so an empty matrix throws, and every row is expected to share
		// that length.
		int width = pixelMatrix[0].length;
		int height = pixelMatrix.length;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < pixelMatrix.length; y++) {
			int[] row = pixelMatrix[y];
			for (int x = 0; x < row.length; x++) {
                bitmap.setPixel(x,y,row[x]);
			}
		}
    }


	public int getArgb(int x, int y) {
	    return bitmap.getPixel(x, y);
    }

    public void setArgb(int x, int y, int argb) {
		bitmap.setPixel(x,y,argb);
	}

    public int getHeight() {
	    return bitmap.getHeight();
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public PixelImage newScale(int w, int h) {
	    // Non-positive sizes return this same instance unscaled. Otherwise, a new filtered bitmap
	    // is wrapped, and the original stays unchanged.
	    if (w<=0 || h<= 0) return this;
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, w, h,true);
        return new PixelImageAndroid(resized);
    }

}
