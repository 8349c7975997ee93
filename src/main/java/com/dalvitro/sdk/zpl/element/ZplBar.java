/*
 * Draws a horizontal rule as a ZplRectangle one dot high, with border thickness line defaulting to
 * 1.
 */
package com.dalvitro.sdk.zpl.element;

public class ZplBar extends ZplRectangle {

    public ZplBar(int x, int y, int w, int line) {
        super(x, y, w, 1, line);
    }

    public ZplBar(int x, int y, int w) {
        this(x, y, w, 1);
    }
}
