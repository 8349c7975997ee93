/*
 * Builds the bytes that print a picture as a 1-bit raster: a justification command, then a GS v 0
 * header carrying the width in bytes and the height, then the thresholded pixel rows.
 */
package com.dalvitro.sdk.escpos.image;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.graphics.PixelImage;

import java.io.ByteArrayOutputStream;

public class BitImageConfig implements ImageConfig {

	public final int threshold;
	protected EscPos.Justification justification;

	/**
	 * threshold is passed unchanged to image.getRasterBytes; the no-argument constructor uses 127.
	 */
	public BitImageConfig(int threshold) {
		this.threshold = threshold;
		this.justification = EscPos.Justification.Left_Default;
	}

	public BitImageConfig() {
		this(127);
	}

	@Override
	public BitImageConfig setJustification(EscPos.Justification justification) { this.justification = justification; return this; }

	@Override
	public byte[] getBytes(PixelImage image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(27);                    // ▩ ESC a n
		baos.write(97);
		baos.write(justification.value);
		baos.write(29);                     // ▩ GS v 0
		baos.write(118);
		baos.write('0');
		// Mode byte 0, normal size.
		baos.write('\0');
		int widthBytes = image.getHorizontalBytesOfRaster();
		int height = image.getHeight();
		// Sizes are written low byte first: a raster 72 bytes wide and 300 rows high gives 72, 0,
		// 44, 1; bits above 16 are dropped.
		baos.write(widthBytes  & 0xFF);
		baos.write((widthBytes  & 0xFF00) >> 8);
		baos.write(height  & 0xFF);
		baos.write((height  & 0xFF00) >> 8);
		byte[] raster = image.getRasterBytes(threshold);  // 1 bit per pixel
		baos.write(raster, 0, raster.length);
		return baos.toByteArray();
	}

}
