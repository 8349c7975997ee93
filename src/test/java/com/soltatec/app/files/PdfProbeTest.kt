package com.soltatec.app.files

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PdfProbeTest {
    @Test
    fun probe() {
        val f = File(RuntimeEnvironment.getApplication().cacheDir, "p.pdf")
        f.writeText(FileScreensTest.PDF)
        try {
            val r = PdfRenderer(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY))
            println("PROBE pages=" + r.pageCount)
            val p = r.openPage(0)
            println("PROBE w=" + p.width + " h=" + p.height)
        } catch (e: Throwable) { println("PROBE ex"); e.printStackTrace(System.out) }
    }
}
