package com.dalvitro.sdk.graphics;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * This class provides an implementation of the abstract class PixelImage for the Java AWT platform
 * using the BufferedImage class as the underlying image representation.
 * 
 * The PixelImageSwing class wraps a BufferedImage object and provides methods to access and manipulate the
 * pixel data of the image.
 * 
 */
public class PixelImageSwing extends PixelImage {

	public final BufferedImage image;

	/**
	 * The given image is stored as is, not copied, so later changes to it show through this
	 * wrapper.
	 */
	public PixelImageSwing(BufferedImage image) {
		this.image = image;
	}

	/**
	 * ImageIO.read returns null when no installed reader recognises the data, which throws an
	 * IOException.
	 */
	public PixelImageSwing(File file) throws IOException {
		this(requireImage(ImageIO.read(file)));
	}

	public PixelImageSwing(InputStream inputStream) throws IOException {
		this(requireImage(ImageIO.read(inputStream)));
	}

	private static BufferedImage requireImage(BufferedImage image) throws IOException {
		if (image == null) throw new IOException("Unsupported image format");
		return image;
	}

	public PixelImageSwing(byte[] buffer) throws IOException {
		this(new ByteArrayInputStream(buffer));
	}

	/**
	 * Rows are y and columns are x, with each value an ARGB pixel. The width comes from the first
	 * row, so every row must be at least that long, and an empty array throws. For example,
	 * int[2][3] gives an image 3 wide and 2 high.
	 */
	public PixelImageSwing(int[][] image) {
		int imageWidth = image[0].length;
		int imageHeight = image.length;
		this.image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < imageHeight; y++) {
			for (int x = 0; x < imageWidth; x++) {
				this.image.setRGB(x, y, image[y][x]);
			}
		}
	}

	@Override
	public void getPixels(int[] rgbArray, int offset, int scansize, int x, int y, int width, int height) {
		this.image.getRGB(x, y, width, height, rgbArray, offset, scansize);
	}

	@Override
	public void setPixels(int[] rgbArray, int offset, int scansize, int x, int y, int width, int height) {
		this.image.setRGB(x, y, width, height, rgbArray, offset, scansize);
	}

	@Override
	public int getHeight() {
		return this.image.getHeight();
	}

	@Override
	public int getWidth() {
		return this.image.getWidth();
	}

	@Override
	public PixelImage createScaled(int width, int height) {
		// The scaled copy keeps the source image type, or uses ARGB when the source type is custom,
		// and drawImage stretches the whole source to fill width by height.
		BufferedImage scaledImage = new BufferedImage(width, height, this.image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : this.image.getType());
		Graphics2D graphics2D = scaledImage.createGraphics();
		graphics2D.drawImage(this.image, 0, 0, width, height, null);
		graphics2D.dispose();
		return new PixelImageSwing(scaledImage);
	}

	@Override
	public PixelImage rotate(float degrees) {
		double radians = Math.toRadians(degrees);
		AffineTransform transform = new AffineTransform();
		transform.rotate(radians, this.image.getWidth() / 2.0, this.image.getHeight() / 2.0);
		AffineTransform rotationInstance = AffineTransform.getRotateInstance(radians, this.image.getWidth() / 2.0, this.image.getHeight() / 2.0);
		// These are the bounds of the source rectangle after rotation about its centre. A 100x50
		// image at 45 degrees spans (100+50)*0.7071 = 106.07 on each axis.
		Rectangle2D bounds2D = rotationInstance.createTransformedShape(new Rectangle2D.Double(0.0d, 0.0d, this.image.getWidth(), this.image.getHeight())).getBounds2D();
		// Rounding up gives a canvas that holds the whole rotated image, 107x107 in the 45 degree
		// example.
		int ceil = (int) Math.ceil(bounds2D.getWidth());
		int ceil2 = (int) Math.ceil(bounds2D.getHeight());
		BufferedImage rotatedImage = new BufferedImage(ceil, ceil2, this.image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : this.image.getType());
		AffineTransform newTransform = new AffineTransform();
		// AffineTransform applies later calls to points first. So the image is first centred on
		// the new canvas, then rotated about the canvas centre.
		newTransform.rotate(radians, ceil / 2.0, ceil2 / 2.0);
		// For 100x50 at 90 degrees the canvas is 50x100, so the image is shifted by (-25, 25)
		// before rotating.
		newTransform.translate((ceil - this.image.getWidth()) / 2.0, (ceil2 - this.image.getHeight()) / 2.0);
		Graphics2D graphics2D = rotatedImage.createGraphics();
		// Corners not covered by the rotated image keep the canvas's initial zero pixels.
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics2D.drawImage(this.image, newTransform, null);
		graphics2D.dispose();
		return new PixelImageSwing(rotatedImage);
	}

	@Override
	public void saveImage(OutputStream outputStream) throws IOException {
		// ImageIO.write returns false rather than throwing when no PNG writer is available. The
		// output is always PNG.
		boolean writePng = ImageIO.write(this.image, "PNG", outputStream); 
		if(!writePng) {
			throw new IOException("Failed to save the image");
		}
		// The stream is flushed but left open, so the caller keeps ownership of it.
		outputStream.flush();
	}
}
