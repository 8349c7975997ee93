/*
 * Renders PDF pages to bitmaps with the platform PdfRenderer, which needs a seekable read-only
 * file descriptor. The File and Uri constructors open that descriptor directly and close it again
 * if the renderer cannot be created. The InputStream constructor first copies the stream into a
 * cache file. getImage opens one page at a time and closes it before returning, since the renderer
 * allows only one open page.
 */
package com.soltatec.lib.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.soltatec.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfImageLoli extends ImageSequence {
    final PdfRenderer render;

    public PdfImageLoli(File path) throws IOException {
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(path, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            render = new PdfRenderer(fd);
        } catch (IOException | RuntimeException e) {
            fd.close();
            throw e;
        }
    }

    public PdfImageLoli(Uri path) throws IOException {
        ParcelFileDescriptor fd = App.getAppContext().getContentResolver().openFileDescriptor(path, "r");
        try {
            render = new PdfRenderer(fd);
        } catch (IOException | RuntimeException e) {
            fd.close();
            throw e;
        }
    }

    public PdfImageLoli(InputStream path) throws IOException {
        // Crear un archivo temporal para almacenar los datos del InputStream
        File tempFile = File.createTempFile("temp_pdf", ".pdf", App.getAppContext().getCacheDir());
        // The file is removed once its descriptor is open, or at normal VM exit otherwise.
        tempFile.deleteOnExit();

        // Escribir los datos del InputStream al archivo temporal
        try (OutputStream outputStream = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = path.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }

        // Crear un ParcelFileDescriptor para el archivo temporal
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
        // Deleting right after opening works because the open descriptor keeps the file's data
        // readable until it is closed.
        tempFile.delete();

        // Usar el ParcelFileDescriptor para inicializar el PdfRenderer
        render = new PdfRenderer(fd);
    }

    @Override
    public int getPageCount() {
        return render.getPageCount();
    }

    @Override
    public Bitmap getImage(int pageNumber) {
        Bitmap bmp;

        try(PdfRenderer.Page page = render.openPage(pageNumber)) {
            // Pages are drawn at four times their size in points. A 612 by 792 point page gives a
            // 2448 by 3168 bitmap, which at four bytes per ARGB_8888 pixel is about 31 MB.
            bmp = Bitmap.createBitmap(page.getWidth()*4, page.getHeight()*4, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp);

            // White is painted before rendering so that areas the page does not draw end up white
            // instead of transparent.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bmp, 0, 0, null);

            page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }

        return bmp;
    }

    @Override
    public void close() throws IOException {
        render.close();
    }
}
