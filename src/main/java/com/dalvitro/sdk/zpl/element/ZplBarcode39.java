/*
 * Builds a ZPL Code 39 field. Module width, wide-to-narrow ratio and height all go into ^BY, so
 * ^B3 can leave its own height empty. Orientation and the interpretation line come from the enums.
 * Chained setters only store values, which getZplCode reads when it is called.
 */
package com.dalvitro.sdk.zpl.element;

public class ZplBarcode39 extends ZplField {

    protected int width = 2;
    protected int height = 40;
    /**
     * Second ^BY parameter, the wide-to-narrow bar ratio; the default 1 is written as is.
     */
    protected int wideBarRatio = 1;

    protected Rotation rotation = Rotation.NORMAL;
    protected BarcodeTxt barcodeTxt = BarcodeTxt.YES;

    protected final int x;
    protected final int y;
    protected final String text;

    public ZplBarcode39(int x, int y, String text) {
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
    public ZplBarcode39 setBarcodeTxt(BarcodeTxt barcodeTxt) {
        this.barcodeTxt = barcodeTxt;
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public ZplBarcode39 setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public ZplBarcode39 setBarCodeSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public int getWideBarRatio() {
        return wideBarRatio;
    }

    public ZplBarcode39 setWideBarRatio(int wideBarRatio) {
        this.wideBarRatio = wideBarRatio;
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
        stringBuilder.append(",");
        stringBuilder.append(wideBarRatio);
        stringBuilder.append(",");
        // Height is the third ^BY parameter here, unlike the Code 128 element, which puts it in
        // ^BC.
        stringBuilder.append(height);

        // Height is left empty, so the symbol takes its height from the preceding ^BY.
        stringBuilder.append("^B3");
        stringBuilder.append(rotation.value);
        // The first empty slot is ^B3's mod-43 check digit flag, so the printer default applies
        // there.
        stringBuilder.append(",,,");
        stringBuilder.append(barcodeTxt.value);

        // fd escapes the text as \XX bytes unless setAutoFormatHex(false) was called.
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
