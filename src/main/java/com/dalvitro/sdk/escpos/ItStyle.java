package com.dalvitro.sdk.escpos;

import java.io.IOException;

/**
 * A text style: the ESC/POS bytes that set it up before the text is written.
 */
public interface ItStyle {
	byte[] getConfigBytes() throws IOException;
}
