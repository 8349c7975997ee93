// Stand-in for org.vudroid.core.DecodeServiceBase (vudroid PDF decoder): opens a document through its PdfContext and hands out its pages.
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

public class DecodeServiceBase {
    private final PdfContext codecContext;
    private ContentResolver contentResolver;

    public DecodeServiceBase(PdfContext codecContext) {
        this.codecContext = codecContext;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public void open(Uri fileUri) {
        try {
            codecContext.open(contentResolver.openFileDescriptor(fileUri, "r"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getPageCount() {
        return codecContext.getPageCount();
    }

    public PdfPage getPage(int pageIndex) {
        return codecContext.getPage(pageIndex);
    }

    public void recycle() {
        codecContext.recycle();
    }
}
