// Stand-in for org.vudroid.pdfdroid.codec.PdfPage (vudroid PDF decoder): one page, rendered with android.graphics.pdf.PdfRenderer.
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;

public class PdfPage {
    private final PdfContext context;
    private final int index;

    PdfPage(PdfContext context, int index) {
        this.context = context;
        this.index = index;
    }

    /** Width in points (1/72 in). */
    public int getWidth() {
        try (PdfRenderer.Page page = context.renderer.openPage(index)) { return page.getWidth(); }
    }

    /** Height in points (1/72 in). */
    public int getHeight() {
        try (PdfRenderer.Page page = context.renderer.openPage(index)) { return page.getHeight(); }
    }

    /**
     * Renders the part of the page that pageSliceBounds selects (0..1 on each axis) into a bitmap
     * of width x height.
     */
    public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (PdfRenderer.Page page = context.renderer.openPage(index)) {
            float sx = width / (pageSliceBounds.width() * page.getWidth());
            float sy = height / (pageSliceBounds.height() * page.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(sx, sy);
            matrix.postTranslate(-pageSliceBounds.left * page.getWidth() * sx, -pageSliceBounds.top * page.getHeight() * sy);
            page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        }
        return bitmap;
    }
}
