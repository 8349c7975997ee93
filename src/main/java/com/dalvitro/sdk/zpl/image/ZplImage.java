package com.dalvitro.sdk.zpl.image;

import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.zpl.element.ZplElement;

/**
 * Base class for images written as a ZPL II ^GFA graphic field.
 */
public abstract class ZplImage extends ZplElement {
    /**
     * Null unless a point is given; ^FO is written only when both are non-null.
     */
    protected Integer x;
    protected Integer y;
    public final PixelImage pixels;

    public ZplImage(int x, int y, PixelImage pixels) {
        this.x = x;
        this.y = y;
        this.pixels = pixels;
    }

    public ZplImage(PixelImage pixels) {
        this.pixels = pixels;
    }

    public ZplImage setPoint(Integer x, Integer y) {
        this.x = x;
        this.y = y;
        return this;
    }

    /**
     * @return the leading code, i.e. ^FOx,y^GFA,a,b,c,
     */
    public String getBodyHeader(int bytesPerRow, int length) {
        StringBuilder code = new StringBuilder();
        // ^FO ZPL II Command:  Field Origin
        if (x != null && y != null)
            code.append("^FO").append(x).append(",").append(y);
        // Ends with a comma so the image data is appended directly; both counts carry the same
        // length passed in, whether or not the data that follows is compressed.
        code
                // ^GFA ZPL II Command:  Graphic Field
                .append("^GFA,")
                // a - Total number of bytes in graphic field (w x h)
                .append(length)
                .append(",")
                // b - Total number of bytes in graphic field (w x h)
                .append(length)
                .append(",")
                // c - bytes per row (w / 8)
                .append(bytesPerRow)
                .append(",");
        return code.toString();
    }
}
