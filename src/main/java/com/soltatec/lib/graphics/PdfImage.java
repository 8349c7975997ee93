/*
 * Exposes a PDF as an ImageSequence by choosing a rendering backend at construction and forwarding
 * every call to it. On API 21 (Lollipop) and later the platform PdfRenderer backend is used; on
 * older versions, the vudroid backend. Each input type, Uri, File or InputStream, is passed
 * straight to the matching backend constructor, and closing this object closes the chosen backend.
 */
package com.soltatec.lib.graphics;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PdfImage extends ImageSequence {
    public final ImageSequence delegate;

    public PdfImage(Uri path) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            delegate = new PdfImageLoli(path);
        } else {
            delegate = new PdfImageVudroid(path);
        }
    }

    public PdfImage(File path) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            delegate = new PdfImageLoli(path);
        } else {
            delegate = new PdfImageVudroid(path);
        }
    }

    public PdfImage(InputStream path) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            delegate = new PdfImageLoli(path);
        } else {
            delegate = new PdfImageVudroid(path);
        }
    }

    @Override
    public int getPageCount() {
        return delegate.getPageCount();
    }

    @Override
    public Bitmap getImage(int pageNumber) {
        return delegate.getImage(pageNumber);
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
