package com.dalvitro.sdk.zpl.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes raster rows as ZPL ASCII hex with ZplHexCompressed run-length letters; a row equal to the
 * one before is written as ':'. Each write of an array is one row. Set bits are white here, so
 * the bytes are inverted into ZPL's set-is-black. Bytes written one at a time are held until the
 * next array or flush ends the row.
 */
public class CompressedBitmapOutputStreamZpl extends OutputStream {

    private final OutputStream out;
    private final ByteArrayOutputStream row = new ByteArrayOutputStream();
    private String lastRow;

    public CompressedBitmapOutputStreamZpl(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) {
        row.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        row.write(b, off, len);
        writeRow();
    }

    @Override
    public void flush() throws IOException {
        writeRow();
        out.flush();
    }

    private void writeRow() throws IOException {
        if (row.size() == 0) return;
        byte[] bytes = row.toByteArray();
        row.reset();
        StringBuilder hex = new StringBuilder(bytes.length * 2 + 1);
        for (byte b : bytes) {
            hex.append(String.format("%02X", ~b & 0xFF));
        }
        String encoded = ZplHexCompressed.compress(bytes.length, hex.append('\n').toString());
        out.write((encoded.equals(lastRow) ? ":" : encoded).getBytes());
        lastRow = encoded;
    }
}
