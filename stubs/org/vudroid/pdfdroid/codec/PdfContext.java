// Stand-in for org.vudroid.pdfdroid.codec.PdfContext (vudroid PDF decoder): the document, read with android.graphics.pdf.PdfRenderer.
package org.vudroid.pdfdroid.codec;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class PdfContext {
    PdfRenderer renderer;

    public PdfContext() {}

    public void open(ParcelFileDescriptor fd) throws IOException {
        renderer = new PdfRenderer(fd);
    }

    public int getPageCount() {
        return renderer.getPageCount();
    }

    public PdfPage getPage(int pageIndex) {
        return new PdfPage(this, pageIndex);
    }

    public void recycle() {
        if (renderer != null) renderer.close();
        renderer = null;
    }
}
