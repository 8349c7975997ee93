package com.soltatec.app.template

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.soltatec.R
import com.soltatec.StandIn
import com.soltatec.app.printer.TestPrinter
import com.soltatec.app.template.models.Replacement
import com.soltatec.app.template.models.Template
import com.soltatec.common.widget.ExpandableList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TemplateScreensTest {

    private fun <T : Activity> open(cls: Class<T>, templateId: Long? = null, vararg extras: Pair<String, Long>): T {
        val intent = Intent()
        if (templateId != null) intent.putExtra("template_id", templateId)
        for ((k, v) in extras) intent.putExtra(k, v)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun Activity.text(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    @Test
    fun listOpensDetailAndKeepsFreeLimit() {
        val limit = com.soltatec.config.AppConfigs.getTemplatesLimitForFreeVersion()
        repeat(limit - 1) { TestPrinter.template("T$it") }
        val dashboard = Robolectric.buildActivity(com.soltatec.app.DashboardActivity::class.java).setup().get()
        val list = dashboard.supportFragmentManager.fragments.filterIsInstance<TemplateListFragment>().single()
        val rows = list.requireView().findViewById<android.widget.ListView>(R.id.listView)
        assertEquals(limit - 1, rows.adapter.count)
        shadowOf(rows).performItemClick(0)
        assertEquals(TemplateDetailActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)

        list.add()
        assertEquals(TemplateFormActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        TestPrinter.template("Last")
        // Free tier: past the limit the licence screen opens instead of the form.
        list.add()
        assertEquals(com.soltatec.app.more.LicenseActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
    }

    @Test
    fun formCreatesWithValidationThenEdits() {
        val form = open(TemplateFormActivity::class.java)
        form.text(R.id.txtName, "Caja 1")
        form.findViewById<android.view.View>(R.id.rbtnEth).performClick()
        form.text(R.id.txtIp, "300.1.1")
        form.findViewById<android.view.View>(R.id.btnSave).performClick()
        assertNotNull(form.findViewById<EditText>(R.id.txtIp).error)
        assertFalse(form.isFinishing)

        form.text(R.id.txtIp, "127.0.0.1")
        form.findViewById<TextView>(R.id.txtListenPort).text = "9300"
        form.findViewById<android.view.View>(R.id.btnSave).performClick()
        assertTrue(form.isFinishing)
        val result = shadowOf(form).resultIntent
        assertFalse(result.getBooleanExtra("isEdit", true))
        val id = result.getLongExtra("id", 0)
        assertEquals("127.0.0.1", Template.dao().findById(id).printerIp)

        val edit = open(TemplateFormActivity::class.java, id)
        assertEquals("127.0.0.1", edit.findViewById<EditText>(R.id.txtIp).text.toString())
        assertEquals("9300", edit.findViewById<TextView>(R.id.txtListenPort).text.toString())
        edit.text(R.id.txtName, "Caja 2")
        edit.findViewById<android.view.View>(R.id.btnSave).performClick()
        assertTrue(shadowOf(edit).resultIntent.getBooleanExtra("isEdit", false))
        assertEquals(1, Template.dao().count())
        assertEquals("Caja 2", Template.dao().findById(id).name)
    }

    @Test
    fun detailShowsFormsAndTestPrints() {
        TestPrinter().use { printer ->
            val t = TestPrinter.template(mode = 1)
            t.label_form = "^XA^FD%VAR_CODE%^XZ"
            t.textInyection = "^FO10,10^FDextra^FS"
            Template.dao().save(t)
            val detail = open(TemplateDetailActivity::class.java, t.template_id)
            assertEquals(t.label_form, detail.findViewById<TextView>(R.id.textLabelForm).text.toString())
            assertEquals(t.textInyection, detail.findViewById<TextView>(R.id.textExtraInputs).text.toString())

            detail.findViewById<android.view.View>(R.id.btnTest).performClick()
            StandIn.waitFor { detail.findViewById<android.view.View>(R.id.btnTest).isEnabled && printer.size() > 0 }
            assertTrue(printer.text().contains("^XA"))
        }
    }

    @Test
    fun replacementAddEditDelete() {
        val t = TestPrinter.template()
        val add = open(ReplacementAddEditActivity::class.java, t.template_id)
        add.findViewById<android.view.View>(R.id.btnSave).performClick()
        assertNotNull(add.findViewById<EditText>(R.id.txt).error)
        add.text(R.id.txt, "€")
        add.text(R.id.txtReplace, "EUR")
        add.findViewById<android.view.View>(R.id.btnSave).performClick()
        val rid = shadowOf(add).resultIntent.getLongExtra("replacement_id", 0)
        assertEquals(listOf("€"), t.replacements().map { it.target })

        val editing = Robolectric.buildActivity(ReplacementAddEditActivity::class.java, Intent().putExtra("replacement_id", rid)).setup()
        editing.get().text(R.id.txtReplace, "E")
        // a rotation keeps the typed text
        val edit = editing.recreate().get()
        edit.findViewById<android.view.View>(R.id.btnSave).performClick()
        assertEquals("E", Replacement.dao().findById(rid).replacement)

        val del = open(ReplacementAddEditActivity::class.java, null, "replacement_id" to rid)
        shadowOf(del).clickMenuItem(R.id.action_delete)
        assertNull(Replacement.dao().findById(rid))
    }

    @Test
    fun qrFormAndTextInjectionEditAndClear() {
        val t = TestPrinter.template()
        val qr = open(QrCodeFormDetailActivity::class.java, t.template_id)
        qr.text(R.id.label_form, "^XA^FD%VAR_CODE%^XZ")
        qr.findViewById<android.view.View>(R.id.btnSave).performClick()
        assertEquals("^XA^FD%VAR_CODE%^XZ", Template.dao().findById(t.template_id).label_form)

        val inj = open(TemplateTextInyectionActivity::class.java, t.template_id)
        inj.text(R.id.textInyection, "^FDx^FS")
        inj.findViewById<android.view.View>(R.id.btnSave).performClick()
        assertEquals("^FDx^FS", Template.dao().findById(t.template_id).textInyection)

        shadowOf(open(QrCodeFormDetailActivity::class.java, t.template_id)).clickMenuItem(R.id.action_delete)
        assertEquals("", Template.dao().findById(t.template_id).label_form)
    }

    @Test
    fun importsCheckedTemplatesFromServer() {
        StandIn.vendor()
        val imp = open(ImportTemplateWebActivity::class.java)
        StandIn.waitFor { imp.listModelDirs.groupCount > 0 }
        assertNull(ShadowDialog.getLatestDialog())
        val group = (0 until imp.listModelDirs.groupCount).map { imp.listModelDirs.getGroup(it) as ExpandableList.Group }
            .first { it.title == "Tickets" }
        group.getChild(0).doToggle()
        imp.findViewById<android.view.View>(R.id.btnOk).performClick()
        assertTrue(imp.isFinishing)
        val t = Template.dao().queryForAll().single()
        assertEquals("Ticket ESC/POS 58 mm", t.name)
        assertEquals(listOf("€", "\t"), t.replacements().map { it.target })
    }
}
