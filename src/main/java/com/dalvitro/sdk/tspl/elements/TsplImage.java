/*
 * Turns a PixelImage into a TSPL BITMAP command. The command is a text header with position, row
 * width in bytes, height and mode, followed directly by the raster bytes the image builds for the
 * given threshold. Each accessor recomputes these values from the image on every call, so header
 * and data reflect the image at that moment. Besides the combined form that TsplLabel writes, the
 * header and data can be fetched separately, as bytes or as two strings.
 */
package com.dalvitro.sdk.tspl.elements;

import com.dalvitro.sdk.graphics.PixelImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Elemento TSPL de imagen (comando BITMAP)
 * */
public class TsplImage extends TsplElement {
    private final int x;
    private final int y;
    private final int mode;
    private final PixelImage image;
    private final int threshold;

    public TsplImage(int x, int y, PixelImage image, int threshold, int mode) {
        this.x = x;
        this.y = y;
        this.mode = mode;
        this.image = image;
        this.threshold = threshold;
    }

    public TsplImage(int x, int y, PixelImage image) {
        // Uses threshold 127 and mode 0 by default. The threshold is only passed on to the image's
        // getRasterBytes.
        this(x, y, image, 127, 0);
    }

    public TsplImage(int x, int y, PixelImage image, int threshold) {
        this(x, y, image, threshold, 0);
    }

    @Override
    public byte[] getTsplCommand() {
        try {
            int byteWidth = image.getHorizontalBytesOfRaster();
            int height = image.getHeight();

            byte[] rasterData = image.getRasterBytes(threshold);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The header ends in a comma with no line break, so the raster follows it directly.
            // For x=10, y=20, 3 bytes per row, height 5 and mode 0 it reads BITMAP 10,20,3,5,0,
            // and TsplLabel adds CRLF only after the raster.
            String command = String.format("BITMAP %d,%d,%d,%d,%d,",
                    x, y, byteWidth, height, mode);

            os.write(command.getBytes());
            os.write(rasterData);

            return os.toByteArray();
        } catch (IOException e) {
            // ByteArrayOutputStream.write(byte[]) declares IOException, so it is rethrown
            // unchecked, which lets this override drop the throws clause.
            throw new RuntimeException("Error al generar código TSPL para imagen", e);
        }
    }

    /**
     * Versión que separa el comando BITMAP de los datos del bitmap
     */
    public String[] getTsplCodeSeparated() {
        try {
            int byteWidth = image.getHorizontalBytesOfRaster();
            int height = image.getHeight();

            byte[] rasterData = image.getRasterBytes(threshold);

            String command = String.format("BITMAP %d,%d,%d,%d,%d,",
                    x, y, byteWidth, height, mode);

            // Datos del bitmap como texto ISO-8859-1, un carácter por byte
            String bitmapData = new String(rasterData, "ISO-8859-1");

            // ISO-8859-1 maps each byte value 0–255 to exactly one char, so the data string
            // converts back to the same bytes with that charset.
            return new String[]{
                    command,
                    bitmapData
            };
        } catch (IOException e) {
            // The String constructor that takes a charset name can throw
            // UnsupportedEncodingException, a subclass of IOException, which ends up here.
            throw new RuntimeException("Error al generar código TSPL para imagen", e);
        }
    }

    /**
     * Versión que devuelve solo los datos binarios del bitmap
     */
    public byte[] getRasterBytes() {
        return image.getRasterBytes(threshold);
    }

    /**
     * Versión que devuelve el comando BITMAP sin datos
     */
    public String getBitmapCommand() {
        int byteWidth = image.getHorizontalBytesOfRaster();
        int height = image.getHeight();

        return String.format("BITMAP %d,%d,%d,%d,%d,",
                x, y, byteWidth, height, mode);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getMode() { return mode; }
    public PixelImage getImage() { return image; }
    public int getThreshold() { return threshold; }

    /**
     * Obtiene información sobre la imagen para debugging
     */
    public String getImageInfo() {
        return String.format("TsplImage[x=%d, y=%d, mode=%d, width=%d, height=%d, threshold=%d]",
                x, y, mode, image.getWidth(), image.getHeight(), threshold);
    }

}
