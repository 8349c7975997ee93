package com.dalvitro.sdk.escpos.barcode;

/**
 * A 1D or 2D symbol: the ESC/POS bytes that print the given data.
 */
public interface ItBarCode {
	byte[] getBytes(String data);
}
