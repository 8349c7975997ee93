package com.dalvitro.sdk.escpos.image;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.graphics.PixelImage;

/**
 * Turns an image into the ESC/POS bytes that print it.
 */
public interface ImageConfig {
	ImageConfig setJustification(EscPos.Justification justification);

	byte[] getBytes(PixelImage image);
}
