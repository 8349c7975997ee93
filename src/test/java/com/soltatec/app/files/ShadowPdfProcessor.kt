// Stand-in for the platform PDF engine (pdfium behind PdfRenderer), which Robolectric lacks: reads the page sizes from the file's /MediaBox entries and renders blank pages.
package com.soltatec.app.files

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileInputStream

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
class ShadowPdfProcessor {
    private var sizes: List<Pair<Int, Int>> = emptyList()

    @Implementation
    fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        sizes = Regex("/Type\\s*/Page\\b[^>]*?/MediaBox\\s*\\[\\s*([\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)").findAll(text)
            .map { m -> val v = m.groupValues.drop(1).map { it.toFloat().toInt() }; (v[2] - v[0]) to (v[3] - v[1]) }.toList()
    }

    @Implementation fun getNumPages() = sizes.size
    @Implementation fun getPageWidth(page: Int) = sizes[page].first
    @Implementation fun getPageHeight(page: Int) = sizes[page].second
    @Implementation fun renderPage(page: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams?, forPrinting: Boolean) {}
    @Implementation fun retainPage(page: Int) {}
    @Implementation fun releasePage(page: Int) {}
    @Implementation fun scaleForPrinting() = false
    @Implementation fun ensurePdfDestroyed() {}
}
