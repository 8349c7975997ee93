package com.soltatec.app.printer

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.google.android.material.textfield.TextInputLayout
import com.soltatec.R
import com.soltatec.StandIn
import com.soltatec.app.files.TextViewerActivity
import com.soltatec.app.template.TemplateFormActivity
import com.soltatec.app.template.lib.PrinterSocketFactory
import com.soltatec.app.tools.ToolsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PrinterScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Clicks the view, then opens the activity it started, as the system would. */
    private fun <T : Activity> launchedBy(from: Activity, viewId: Int, cls: Class<T>): T {
        from.findViewById<android.view.View>(viewId).performClick()
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun clickRow(selector: Activity, listId: Int): Intent {
        val list = selector.findViewById<ListView>(listId)
        shadowOf(list).populateItems()
        shadowOf(list).performItemClick(0)
        assertTrue(selector.isFinishing)
        return shadowOf(selector).resultIntent
    }

    @Test
    fun bluetoothSelectorReturnsPairedPrinterToForm() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName("Zebra ZD420")
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        adapter.setEnabled(true)
        adapter.setBondedDevices(setOf(device))

        val form = Robolectric.buildActivity(TemplateFormActivity::class.java).setup().get()
        val selector = launchedBy(form, R.id.txtBth, BluetoothSelectorActivity::class.java)
        val result = clickRow(selector, R.id.listView)
        assertEquals("00:11:22:33:44:55", result.getStringExtra("ADDR"))

        shadowOf(form).receiveResult(selector.intent, Activity.RESULT_OK, result)
        val desc = form.findViewById<EditText>(R.id.txtBth).text.toString()
        assertEquals("Zebra ZD420 (00:11:22:33:44:55)", desc)
        assertEquals("00:11:22:33:44:55", PrinterSocketFactory.createBthPrinterFromDescription(desc).name())
    }

    @Test
    fun usbSelectorReturnsDeviceToTools() {
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 2655, 1234, 7, 1, 2, "Zebra", "ZD420", "1.0",
            arrayOf<UsbConfiguration>(), "SN1", false, false, false, false, false).build(IUsbSerialReader.Default())
        shadowOf(app.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(device, true)

        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        val selector = launchedBy(tools, R.id.txtUsb, UsbSelectorActivity::class.java)
        val result = clickRow(selector, android.R.id.list)
        assertEquals(2655, result.getIntExtra("VID", 0))
        assertEquals(1234, result.getIntExtra("PID", 0))

        shadowOf(tools).receiveResult(selector.intent, Activity.RESULT_OK, result)
        val desc = tools.findViewById<EditText>(R.id.txtUsb).text.toString()
        // The description written for the choice reads back as the same device.
        assertEquals(device, PrinterSocketFactory.createUsbPrinterFromDescription(desc).device)
    }

    @Test
    fun dynamicFormFillsInputBeforePrinting() {
        TestPrinter().use { printer ->
            TestPrinter.template()
            val file = File(app.cacheDir, "input.txt")
            file.writeText("Hola @INPUT('text','Nombre')!")
            val viewer = Robolectric.buildActivity(TextViewerActivity::class.java,
                Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")).setup().get()
            StandIn.waitFor { viewer.findViewById<android.view.View>(R.id.btnPrint).visibility == android.view.View.VISIBLE }
            viewer.findViewById<android.view.View>(R.id.btnPrint).performClick()

            StandIn.waitFor { shadowOf(app).peekNextStartedActivity() != null }
            val form = shadowOf(app).nextStartedActivity
            assertEquals(DynamicFormActivity::class.java.name, form.component!!.className)
            val controller = Robolectric.buildActivity(DynamicFormActivity::class.java, form).setup()
            val fields = controller.get().findViewById<LinearLayout>(R.id.linearLayout)
            (fields.getChildAt(0) as TextInputLayout).editText!!.setText("Ana")
            controller.get().findViewById<android.view.View>(R.id.btnOk).performClick()
            controller.pause().stop().destroy()

            StandIn.waitFor { printer.text().contains("Hola Ana!") }
        }
    }
}
