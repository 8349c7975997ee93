/*
 * Builds one TSPL BARCODE line from a position, its content and a set of chainable options, where
 * each setter returns the same instance. Position and content are fixed at construction.
 * Symbology, height, readable-text placement, rotation and the narrow and wide multipliers start
 * from defaults and can be changed in any order. getTsplCommand reads the current values each time
 * it runs, and TsplLabel writes CRLF after the bytes it returns.
 */
package com.dalvitro.sdk.tspl.elements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * TSPL Barcode element
 */
public class TsplBarCode extends TsplElement {

    /**
     * Code type
     */
    public enum Type {
        _128("128"),
        _128M("128M"),
        _EAN128("EAN128"),
        _EAN128M("EAN128M"),
        _25("25"),
        _25C("25C"),
        _25S("25S"),
        _25I("25I"),
        _39("39"),
        _39C("39C"),
        _39S("39S"),
        _EAN13("EAN13"),
        _EAN13_2("EAN13+2"),
        _EAN13_5("EAN13+5"),
        _EAN8("EAN8"),
        _EAN8_2("EAN8+2"),
        _EAN8_5("EAN8+5"),
        _CODA("CODA"),
        _POST("POST"),
        _UPCA("UPCA"),
        _UPCA_2("UPCA+2"),
        _UPCA_5("UPCA+5"),
        _UPCE("UPCE"),
        _UPCE_2("UPCE+2"),
        _UPCE_5("UPCE+5"),
        _CPOST("CPOST"),
        _MSI("MSI"),
        _MSIC("MSIC"),
        _PLESSEY("PLESSEY"),
        _ITF14("ITF14"),
        _EAN14("EAN14"),
        _11("11"),
        _TELEPEN("TELEPEN"),
        _TELEPENN("TELEPENN"),
        _PLANET("PLANET"),
        _CODE49("CODE49"),
        _DPI("DPI"),
        _DPL("DPL");

        /**
         * This exact text is written between double quotes as the symbology argument. The enum
         * names differ from it only by a leading underscore, with + spelled as an underscore.
         */
        public String value;

        Type(String value) {
            this.value = value;
        }
    }

    /**
     * Human readable position of string code
     */
    public enum HumanReadable {
        OFF(0),
        LEFT(1),
        CENTER(2),
        RIGHT(3);

        /**
         * Stored as a byte but concatenated into the command as a decimal number, so CENTER prints
         * as 2.
         */
        public byte value;

        HumanReadable(int value) {
            this.value = (byte) value;
        }
    }

    /**
     * With these defaults, the output is a 128M code of height 36 with centered readable text, no
     * rotation, and narrow and wide multipliers of 2 and 4.
     */
    protected Type type = Type._128M;
    protected final int x;
    protected final int y;
    protected int height = 36;
    protected HumanReadable humanReadable = HumanReadable.CENTER;
    protected Rotation rotation = Rotation._0;
    protected int narrow = 2;
    protected int wide = 4;
    protected final String content;

    public TsplBarCode(int x, int y, String content) {
        this.x = x;
        this.y = y;
        this.content = content;
    }

    public Type getType() {
        return type;
    }

    public TsplBarCode setType(Type type) {
        this.type = type;

        return this;
    }

    public int getHeight() {
        return height;
    }

    public TsplBarCode setHeight(int height) {
        this.height = height;

        return this;
    }

    public HumanReadable getHumanReadable() {
        return humanReadable;
    }

    public TsplBarCode setHumanReadable(HumanReadable humanReadable) {
        this.humanReadable = humanReadable;

        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    /**
     * Set the rotation of barcode element
     * @param rotation {@link Rotation}
     * @return {@link TsplBarCode} instance
     */
    public TsplBarCode setRotation(Rotation rotation) {
        this.rotation = rotation;

        return this;
    }

    public int getNarrow() {
        return narrow;
    }

    /**
     * Set the narrow dot multiplier of printed barcode
     * @param narrow Dot multiplier
     * @return {@link TsplBarCode instance}
     */
    public TsplBarCode setNarrow(int narrow) {
        this.narrow = narrow;

        return this;
    }

    public int getWide() {
        return wide;
    }

    /**
     * Set the wide dot multiplier of printed barcode
     * @param wide Dot multiplier
     * @return {@link TsplBarCode instance}
     */
    public TsplBarCode setWide(int wide) {
        this.wide = wide;

        return this;
    }

    @Override
    public byte[] getTsplCommand() throws IOException {
        // Joins the arguments with " ," separators and quotes only the symbology and the content.
        // With the defaults, new TsplBarCode(10, 20, "ABC") gives BARCODE 10,20 ,"128M" ,36 ,2 ,0
        // ,2 ,4 ,"ABC". A null type, humanReadable or rotation throws NullPointerException here.
        return (
                "BARCODE " + x + "," + y +
                        " ,\"" + type.value + "\"" +
                        " ," + height +
                        " ," + humanReadable.value +
                        " ," + rotation.value +
                        " ," + narrow +
                        " ," + wide +
                        " ,\"" + content +"\""
        ).getBytes(StandardCharsets.UTF_8);
    }
}
