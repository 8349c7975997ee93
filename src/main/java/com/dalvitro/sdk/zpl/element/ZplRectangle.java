/*
 * Draws a box with ^GB at x,y: w and h set its size and line sets its border thickness, in the
 * order ^GB takes them. For example, (10, 20, 100, 50, 3) gives ^FO10,20^GB100,50,3^FS.
 */
package com.dalvitro.sdk.zpl.element;

public class ZplRectangle extends ZplElement {

    protected final int x;
    protected final int y;
    protected final int w;
    protected final int h;
    protected final int line;

    public ZplRectangle(int x, int y, int w, int h, int line) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.line = line;
    }

    @Override
    public String getZplCode() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("^FO");
        stringBuilder.append(x);
        stringBuilder.append(",");
        stringBuilder.append(y);
        stringBuilder.append("^GB");
        stringBuilder.append(w);
        stringBuilder.append(",");
        stringBuilder.append(h);
        stringBuilder.append(",");
        stringBuilder.append(line);
        stringBuilder.append("^FS");


        return stringBuilder.toString();
    }

}
