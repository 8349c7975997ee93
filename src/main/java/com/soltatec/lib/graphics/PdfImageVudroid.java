/*
 * Renders PDF pages through the vudroid decoding service, which PdfImage uses on devices older
 * than API 21. Every constructor ends by opening a Uri in the service: a File becomes a file Uri,
 * and an InputStream is first copied into a cache file. close recycles the service.
 */
package com.soltatec.lib.graphics;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import com.soltatec.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

public class PdfImageVudroid extends ImageSequence {
    public final DecodeServiceBase decodeService;

    public PdfImageVudroid(Uri path) {
        decodeService = new DecodeServiceBase(new PdfContext());
        decodeService.setContentResolver(App.getApp().getContentResolver());
        decodeService.open(path);
    }

    public PdfImageVudroid(File path) {
        this(Uri.fromFile(path));
    }

    public PdfImageVudroid(InputStream path) throws IOException {
        // Crear un archivo temporal para almacenar los datos del InputStream
        File tempFile = File.createTempFile("temp_pdf", ".pdf", App.getApp().getCacheDir());
        // The copy stays on disk while the service reads it through its Uri, and is only scheduled
        // for removal at normal VM exit.
        tempFile.deleteOnExit();

        // Escribir los datos del InputStream al archivo temporal
        try (OutputStream outputStream = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = path.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }

        // Crear un Uri a partir del archivo temporal
        Uri pdfUri = Uri.fromFile(tempFile);

        decodeService = new DecodeServiceBase(new PdfContext());
        decodeService.setContentResolver(App.getApp().getContentResolver());
        decodeService.open(pdfUri);
    }

    @Override
    public int getPageCount() {
        return decodeService.getPageCount();
    }

    @Override
    public Bitmap getImage(int pageNumber) {
        PdfPage page = (PdfPage)decodeService.getPage(pageNumber);
        // Each page is rendered at four times its reported width and height, matching the scale of
        // the PdfRenderer backend.
        return page.renderBitmap(
                page.getWidth()*4, page.getHeight()*4,
                new RectF(0,0,1,1));
    }

    @Override
    public void close() throws IOException {
        decodeService.recycle();
    }
}
