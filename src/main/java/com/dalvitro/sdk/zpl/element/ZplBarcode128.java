/*
 * Builds a ZPL Code 128 field: ^FO places it at x,y, ^BY sets the module width, ^BC gives
 * orientation, height and whether the interpretation line prints, and fd appends the data. Setters
 * return this for chaining, and getZplCode reads the current values on each call.
 */
package com.dalvitro.sdk.zpl.element;

public class ZplBarcode128 extends ZplField {

    /**
     * Module width in dots for ^BY; setBarCodeSize sets it together with height.
     */
    protected int width = 2;
    /**
     * Bar height in dots, passed as the second ^BC parameter.
     */
    protected int height = 40;
    protected Rotation rotation = Rotation.NORMAL;
    protected BarcodeTxt barcodeTxt = BarcodeTxt.YES;

    protected final int x;
    protected final int y;
    protected final String text;

    public ZplBarcode128(int x, int y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }

    public BarcodeTxt getBarcodeTxt() {
        return barcodeTxt;
    }

    /**
     * @param barcodeTxt - Set to Y to print the text under the barcode
     */
    public ZplBarcode128 setBarcodeTxt(BarcodeTxt barcodeTxt) {
        this.barcodeTxt = barcodeTxt;
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public ZplBarcode128 setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public ZplBarcode128 setBarCodeSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    @Override
    public String getZplCode() {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("^FO");
        stringBuilder.append(x);
        stringBuilder.append(",");
        stringBuilder.append(y);


        stringBuilder.append("^BY");
        stringBuilder.append(width);

        stringBuilder.append("^BC");
        stringBuilder.append(rotation.value);
        stringBuilder.append(",");
        stringBuilder.append(height);
        stringBuilder.append(",");
        stringBuilder.append(barcodeTxt.value);
        // Sets the last two ^BC parameters, the line above the code and the UCC check digit, to N.
        stringBuilder.append(",N,N");

        // fd adds ^FH and ^CI as set in ZplField and ends with ^FS.
        stringBuilder.append(fd(text));

        return stringBuilder.toString();
    }


    public enum Rotation {
        NORMAL("N"),
        ROTATE_90("R"),
        INVERTED("I"),
        READ_FROM_BOTTOM("B");

        public final String value;

        Rotation(String value) {
            this.value = value;
        }
    }

    public enum BarcodeTxt {
        NOT("N"),
        YES("Y");

        public String value;

        BarcodeTxt(String value) {
            this.value = value;
        }
    }
}
