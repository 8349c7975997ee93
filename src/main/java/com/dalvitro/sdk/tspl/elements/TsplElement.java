package com.dalvitro.sdk.tspl.elements;

import java.io.IOException;

/**
 * Base class of TSPL elements
 */
public abstract class TsplElement {

    /**
     * Rotation of element
     */
    public enum Rotation{
        _0(0),
        _90(90),
        _180(180),
        _270(270);

        public int value;

        Rotation(int value) {
            this.value = value;
        }
    }

    /**
     * Each double quote becomes \["]. For example, a"b becomes a\["]b. Text and QR code elements
     * pass their strings through this.
     */
    public static String escape(String text) {
        return text.replace("\"", "\\[\"]");
    }

    /**
     * Get TSPL command data of element
     * @return Byte array of TSPL commands
     * @throws IOException Raised if some fail occurs
     */
    public abstract byte[] getTsplCommand() throws IOException;
}
