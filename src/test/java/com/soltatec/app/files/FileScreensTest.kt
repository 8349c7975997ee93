package com.soltatec.app.files

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.soltatec.R
import com.soltatec.StandIn
import com.soltatec.app.more.LicenseActivity
import com.soltatec.app.printer.TestPrinter
import com.soltatec.app.template.models.Replacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun file(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

    private fun <T : Activity> view(cls: Class<T>, file: File, type: String): T {
        val a = Robolectric.buildActivity(cls, Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)).setup().get()
        StandIn.waitFor { a.findViewById<View>(R.id.btnPrint).visibility == View.VISIBLE }
        return a
    }

    private fun printed(a: Activity, printer: TestPrinter, cond: (String) -> Boolean) {
        a.findViewById<View>(R.id.btnPrint).performClick()
        StandIn.waitFor { a.findViewById<View>(R.id.btnPrint).isEnabled && cond(printer.text()) }
    }

    @Test
    fun printFileRoutesByType() {
        val txt = file("a.txt", "x")
        val pf = Robolectric.buildActivity(PrintFileActivity::class.java,
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain")).setup().get()
        assertEquals(TextViewerActivity::class.java.name, shadowOf(pf).nextStartedActivity.component!!.className)

        val other = Robolectric.buildActivity(PrintFileActivity::class.java,
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "audio/mp3")).setup().get()
        assertEquals(null, shadowOf(other).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun textViewerPrintsWithReplacements() {
        TestPrinter().use { printer ->
            val t = TestPrinter.template()
            val r = Replacement()
            r.template_id = t.template_id
            r.target = "€"
            r.replacement = "EUR"
            Replacement.dao().save(r)
            val a = view(TextViewerActivity::class.java, file("t.txt", "Total 5 €"), "text/plain")
            printed(a, printer) { it.contains("Total 5 EUR") }
        }
    }

    @Test
    fun imageViewerPrintsAndQrNeedsLicence() {
        TestPrinter().use { printer ->
            TestPrinter.template(mode = 1)
            val png = File(app.cacheDir, "i.png")
            png.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            val a = view(ImageViewerActivity::class.java, png, "image/png")
            printed(a, printer) { it.contains("^GF") || it.contains("^XA") }

            // Free tier: decoding a QR sends the user to the licence screen.
            shadowOf(a).clickMenuItem(R.id.action_qr)
            assertEquals(LicenseActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
    }

    @Test
    @Config(shadows = [ShadowPdfProcessor::class])
    fun pdfViewerPrintsPageRangeAndRejectsBadRange() {
        TestPrinter().use { printer ->
            TestPrinter.template(mode = 1)
            val pdf = File(app.cacheDir, "p.pdf")
            pdf.writeText(PDF)
            val a = view(PdfViewerActivity::class.java, pdf, "application/pdf")
            StandIn.waitFor { a.pdfRecyclerView.adapter?.itemCount == 3 }
            a.findViewById<EditText>(R.id.etPageRange).setText("2-3")
            printed(a, printer) { it.split("^XA").size - 1 == 2 }

            a.findViewById<EditText>(R.id.etPageRange).setText("x")
            a.findViewById<View>(R.id.btnPrint).performClick()
            StandIn.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        }
    }

    @Test
    fun fileManagerCreatesFolderAndReturnsIt() {
        val root = File(app.cacheDir, "fm").apply { mkdirs() }
        val fm = Robolectric.buildActivity(FileManagerActivity::class.java, Intent()
            .putExtra("EXTRA_DIRECTORY", root.path)
            .putExtra("EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED", false)).setup().get()
        shadowOf(fm).clickMenuItem(700)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<EditText>(android.R.id.edit) ?: findEdit(dialog.window!!.decorView))!!.setText("nueva")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.waitFor { fm.mCurrentPath == File(root, "nueva") }
        assertTrue(File(root, "nueva").isDirectory)

        fm.findViewById<View>(R.id.btnOk).performClick()
        assertEquals(File(root, "nueva").path, shadowOf(fm).resultIntent.getStringExtra("EXTRA_DIRECTORY"))
    }

    private fun findEdit(v: View): EditText? = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }

    companion object {
        /** Three empty A7 pages. */
        val PDF = buildString {
            append("%PDF-1.4\n")
            val objs = listOf(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 210 298] >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 210 298] >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 210 298] >>")
            val offsets = ArrayList<Int>()
            objs.forEachIndexed { i, o -> offsets.add(length); append("${i + 1} 0 obj\n$o\nendobj\n") }
            val xref = length
            append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
            offsets.forEach { append(String.format("%010d 00000 n \n", it)) }
            append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        }
    }
}
