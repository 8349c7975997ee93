package com.dalvitro.sdk.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class PixelImageSwing extends PixelImage {

	public final BufferedImage image; // Java Variante

    public PixelImageSwing(BufferedImage image) {
        this.image = image;
    }

    public PixelImageSwing(File imageFile) throws IOException {
		this(requireImage(ImageIO.read(imageFile)));
	}

    public PixelImageSwing(InputStream imageStream) throws IOException {
        this(requireImage(ImageIO.read(imageStream)));
    }

    private static BufferedImage requireImage(BufferedImage image) throws IOException {
        if (image == null) {
            throw new IOException("Unsupported image format");
        }
        return image;
    }

	public PixelImageSwing(int[][] pixelMatrix) {
	    int width = pixelMatrix[0].length;
		int height = pixelMatrix.length;
		// TYPE_INT_ARGB keeps colour and alpha, so getArgb returns the values passed in.
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < pixelMatrix.length; y++) {
			int[] row = pixelMatrix[y];
			for (int x = 0; x < row.length; x++) {
				image.setRGB(x, y, row[x]);
			}
		}
    }


	/**
	 * getRGB converts to default sRGB ARGB whatever the storage type is.
	 */
	public int getArgb(int x, int y) {
	    return image.getRGB(x, y);
    }

    public void setArgb(int x, int y, int argb) {
		image.setRGB(x,y,argb);
	}

	@Override
	public PixelImage newScale(int width, int height) {
		// Keeps the source's image type, or uses ARGB for a custom type. BufferedImage throws for a
		// width or height of 0 or less, unlike the Android newScale.
		int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
		BufferedImage scaledImage = new BufferedImage(width, height, type);
		Graphics2D graphics2D = scaledImage.createGraphics();
		graphics2D.drawImage(image, 0, 0, width, height, null);
		// Releases the graphics context's resources once drawing is done.
		graphics2D.dispose();
		return new PixelImageSwing(scaledImage);
	}

    public int getHeight() {
	    return image.getHeight();
    }

    public int getWidth() {
        return image.getWidth();
    }
}
