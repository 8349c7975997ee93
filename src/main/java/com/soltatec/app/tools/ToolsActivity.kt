/*
 * Lets the user pick a Bluetooth, Ethernet or USB printer and its mode, media type and size, then
 * send test prints, calibration and raw commands to it. The form is restored from shared
 * preferences in onPostCreate and saved in onPause. Each printer action builds its work as a
 * Callable and hands it to runTask, whose callbacks report the outcome through one reused
 * snackbar. Commands open a fresh socket from newSocket inside the task and close it afterwards.
 * The test print instead builds a Template and lets PrintContext drive the printer.
 */
package com.soltatec.app.tools

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuCompat
import com.google.android.material.snackbar.Snackbar
import com.dalvitro.sdk.printer.NetPrinter
import com.dalvitro.sdk.printer.PrinterSocket
import com.soltatec.App
import com.soltatec.R
import com.soltatec.app.printer.BluetoothSelectorActivity
import com.soltatec.app.printer.UsbSelectorActivity
import com.soltatec.app.template.lib.PrintContext
import com.soltatec.app.template.lib.PrinterSocketFactory
import com.soltatec.app.template.models.Template
import com.soltatec.databinding.ActivityToolsBinding
import com.soltatec.utils.ImageUtil
import juno.concurrent.AsyncTask
import juno.util.Convert
import juno.util.Strings
import java.util.concurrent.Callable

class ToolsActivity : AppCompatActivity() {

    /**
     * Also used as the shared preferences name in onPostCreate and onPause, so renaming it makes
     * the saved settings unreachable.
     */
    val TAG = "ToolsActivity"
    private lateinit var v: ActivityToolsBinding
    var snackbar: Snackbar? = null
    // media type code -> radio button
    private val printerMediaType: Map<Int, RadioButton> by lazy{
        // Lazy so that v is read only on first use; v is bound in onCreate, and touching this map
        // before then would throw UninitializedPropertyAccessException.
        mapOf(
            0 to v.rbtnContinuousMt,
            1 to v.rbtnGapMt,
            2 to v.rbtnBlackMarkMt,
        )
    }

    /**
     * Wires listeners only; the saved values are applied later in onPostCreate, so these listeners
     * fire then and set up the initial visibility.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        v = ActivityToolsBinding.inflate(layoutInflater)
        setContentView(v.root)

        v.txtBth.setOnClickListener { btnSelectBthOnClick(it) }
        v.txtUsb.setOnClickListener { btnSelectUsbOnClick(it) }

        // The else branch covers a cleared group (id -1) and falls back to showing the Bluetooth
        // panel.
        v.rgrupConn.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rbtnBth -> enableRgrupConn(v.layoutBth)
                R.id.rbtnEth -> enableRgrupConn(v.layoutEth)
                R.id.rbtnUsb -> enableRgrupConn(v.layoutUsb)
                else -> enableRgrupConn(v.layoutBth)
            }
        }

        v.btnCalibrateTspl.setOnClickListener { calibrateAsTspl() }
        v.btnCalibrateZpl.setOnClickListener { calibrateAsZpl() }

        // Choosing no mode hides dpi, which also hides the test button (see
        // enableRgrupPrinterMode).
        v.rgrupPrinterMode.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rbtnNoneMode -> enableRgrupPrinterMode(dpi = false, w = false, h = false, gap = false)
                R.id.rbtnLabelMode -> enableRgrupPrinterMode(dpi = true, w = true, h = true, gap = true)
                R.id.rbtnReceiptMode -> enableRgrupPrinterMode(dpi = true, w = true, h = false, gap = false)
            }
        }

        v.rgrupMediaType.setOnCheckedChangeListener{ _, id ->
            v.txtGapLayout.visibility = if(id == R.id.rbtnGapMt) View.VISIBLE else View.GONE
        }

        v.btnTest.setOnClickListener { testPrinter() }
		
		v.btnSend.setOnClickListener { 
			// Sends the terminal text with sendCommand's default CRLF suffix.
			sendCommand(getString(R.string.command_tool), v.txtTerminal.text.toString() )
		}
    }

    /**
     * Runs after onCreate's listeners exist, so each isChecked assignment triggers them and the
     * panels match the restored state. With nothing saved, the form defaults to Bluetooth, gap
     * media, 203 dpi, 51 x 25 and gap 3.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val sp = App.getSharedPreferences(TAG)
        v.rbtnBth.isChecked = sp.getBoolean("rbtnBth", true)
        v.rbtnEth.isChecked = sp.getBoolean("rbtnEth", false)
        v.rbtnUsb.isChecked = sp.getBoolean("rbtnUsb", false)
        v.txtBth.setText(sp.getString("txtBth",null))
        v.txtIp.setText(sp.getString("txtIp",null))
        v.txtUsb.setText(sp.getString("txtUsb",null))
        v.rbtnGapMt.isChecked = sp.getBoolean("rbtnGapMt", true)
        v.rbtnBlackMarkMt.isChecked = sp.getBoolean("rbtnBlackMarkMt", false)
        v.rbtnContinuousMt.isChecked = sp.getBoolean("rbtnContinuousMt", false)
        v.txtDpi.setText(sp.getString("txtDpi","203"))
        v.txtWidth.setText(sp.getString("txtWidth","51"))
        v.txtHeight.setText(sp.getString("txtHeight","25"))
        v.txtGap.setText(sp.getString("txtGap","3"))
        v.txtTerminal.setText(sp.getString("txtTerminal",null))
    }

    /**
     * apply() queues the write without blocking the UI thread; the keys must match those read in
     * onPostCreate.
     */
    override fun onPause() {
        super.onPause()
        val sp = App.getSharedPreferences(TAG).edit()
        sp.putBoolean("rbtnBth", v.rbtnBth.isChecked)
        sp.putBoolean("rbtnEth", v.rbtnEth.isChecked)
        sp.putBoolean("rbtnUsb", v.rbtnUsb.isChecked)
        sp.putString("txtBth", v.txtBth.text.toString())
        sp.putString("txtIp",v.txtIp.text.toString())
        sp.putString("txtUsb",v.txtUsb.text.toString())
        sp.putBoolean("rbtnGapMt", v.rbtnGapMt.isChecked)
        sp.putBoolean("rbtnBlackMarkMt",v.rbtnBlackMarkMt.isChecked)
        sp.putBoolean("rbtnContinuousMt", v.rbtnContinuousMt.isChecked)
        sp.putString("txtDpi",v.txtDpi.text.toString())
        sp.putString("txtWidth",v.txtWidth.text.toString())
        sp.putString("txtHeight",v.txtHeight.text.toString())
        sp.putString("txtGap",v.txtGap.text.toString())
        sp.putString("txtTerminal",v.txtTerminal.text.toString())
        sp.apply()
    }

    /**
     * Returns the key of the first checked button, or def when none is checked; e.g. with no media
     * radio checked, testPrinter gets null and falls back to 0.
     */
    private fun <K> Map<K, CompoundButton>.getSelected(def: K? = null ): K? {
        return this.entries.firstOrNull { it.value.isChecked }?.key ?: def
    }

    /**
     * Sets every button, checking only the one whose key equals selected and clearing all others.
     */
    private fun <K> Map<K, CompoundButton>.select(selected: K) {
        this.forEach { (k, v) -> v.isChecked = (k==selected) }
    }

    /**
     * Hides all three connection panels before showing the chosen one, so exactly one of them is
     * visible afterwards.
     */
    fun enableRgrupConn(layout: ViewGroup){
        v.layoutBth.visibility = View.GONE
        v.layoutEth.visibility = View.GONE
        v.layoutUsb.visibility = View.GONE
        layout.visibility=View.VISIBLE
    }

    /**
     * The test button follows the dpi flag, so a test print is offered only in label or receipt
     * mode.
     */
    fun enableRgrupPrinterMode(dpi: Boolean, w: Boolean, h: Boolean, gap: Boolean ){

        v.txtDpiLayout.visibility = if (dpi) View.VISIBLE else View.GONE
        v.txtWidthLayout.visibility = if (w) View.VISIBLE else View.GONE
        v.txtHeightLayout.visibility = if (h) View.VISIBLE else View.GONE
        v.layoutGap.visibility = if (gap) View.VISIBLE else View.GONE
        v.btnTest.visibility = if (!dpi) View.GONE else View.VISIBLE

    }

    fun btnSelectBthOnClick(view: View) {
        // Request code 910 is matched in onActivityResult to route the result to handleMacAddr.
        startActivityForResult( Intent( this, BluetoothSelectorActivity::class.java ), 910 )
    }

    fun btnSelectUsbOnClick(view: View) {
        startActivityForResult( Intent( this, UsbSelectorActivity::class.java ), 920 )
    }

    /**
     * Stores the device as "name (addr)"; newSocket later hands this text to
     * createBthPrinterFromDescription. A missing name gives "null (addr)". Pairing failures are
     * only logged, and the address stays in the field.
     */
    fun handleMacAddr(data: Intent) {
        val addr = data.getStringExtra("ADDR")
        val name = data.getStringExtra("NAME")
        v.txtBth.setText( "$name ($addr)")
        //pairs the bluetooth device
        try {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (adapter != null) {
                val device = adapter.getRemoteDevice(addr)
                device?.createBond()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleUsb(data: Intent) {
        // Missing extras read as 0 for both ids.
        val vid = data.getIntExtra("VID", 0)
        val pid = data.getIntExtra("PID", 0)
        v.txtUsb.setText( PrinterSocketFactory.descriptionUsbPrinter(vid, pid) )
    }

    /**
     * Results are used only when RESULT_OK and data is present; a cancelled picker leaves the
     * field unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            910 -> {
                if (resultCode == Activity.RESULT_OK && data != null) { handleMacAddr(data)}
            }
            920 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {handleUsb(data)}
            }
            else ->  {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Called inside a background task, so its exceptions reach runTask's error callback. The
     * checks run in order Bluetooth, Ethernet, USB, and an empty IP fails before any connection is
     * tried.
     */
    fun newSocket(): PrinterSocket{
        if(v.rbtnBth.isChecked){
            return PrinterSocketFactory.createBthPrinterFromDescription(v.txtBth.text.toString())
        }else if(v.rbtnEth.isChecked){
            if(Strings.isEmpty(v.txtIp.text)) throw IllegalArgumentException("Connection not defined")
            return NetPrinter(v.txtIp.text.toString())
        }else if(v.rbtnUsb.isChecked){
            return PrinterSocketFactory.createUsbPrinterFromDescription(v.txtUsb.text.toString())
        }else{
            throw Exception("Printer socket option not found")
        }
    }

    /**
     * Builds the Template on the calling thread from the current form; printing itself happens
     * inside runTask.
     */
    private fun testPrinter() {
        Log.d(TAG,"testPrinter")
        snack(getString(R.string.test_printer))
        //setupTemplate
        val template = Template()
        // printer type: BTH=0 ; ETH=1 ; USB=2
        when {
            v.rbtnBth.isChecked -> { template.printerType = 0; template.printerBth=v.txtBth.text.toString() }
            v.rbtnEth.isChecked -> { template.printerType = 1; template.printerIp=v.txtIp.text.toString() }
            v.rbtnUsb.isChecked -> { template.printerType = 2; template.printerUsb=v.txtUsb.text.toString() }
        }
        when {
            // printer mode: LABEL=1 ; RECEIPT=2
            v.rbtnLabelMode.isChecked -> {
                template.printerMode=1
            }
            v.rbtnReceiptMode.isChecked -> {
                template.printerMode=2
            }
        }

        // Numeric fields are parsed as typed; dpi is an integer, sizes and gap are floats.
        template.dpi = Convert.toInt( v.txtDpi.text.toString() )
        template.w = Convert.toFloat( v.txtWidth.text.toString() )
        template.h = Convert.toFloat( v.txtHeight.text.toString() )
        // Falls back to 0, the continuous media code, when no media radio is checked.
        template.mediaType = printerMediaType.getSelected() ?: 0
        template.gap = Convert.toFloat( v.txtGap.text.toString() )
        this.runTask {
            //label mode appends ^XA ^PON ^XZ after the image
            if (template.printerMode == Template.PrinterMode.LABEL_MODE){
                template.suffix="^XA ^PON ^XZ"
            }

            //landscape media gets the banner, otherwise the logo
            var bitmap: Bitmap = if(template.w>template.h) ImageUtil.decodeResource(R.mipmap.t2b_banner) else  ImageUtil.decodeResource(R.mipmap.logo)
            val ctx = PrintContext(template)
            ctx.printImage(bitmap)
            return@runTask true
        }
    }

    /**
     * An empty suffix skips the second write; the default appends CRLF.
     */
    private fun sendCommand(title:String, command:String, suffix:String="\r\n") {
        Log.d(TAG, "sendCommand:$command")
        snack(title)
        this.runTask {
            val socket = newSocket()
            // The finally block closes the socket even if a write throws; the exception still
            // reaches runTask's error callback.
            try {
                socket.open(4000)
                socket.write(command.toByteArray())
                if (Strings.isNotEmpty(suffix)) socket.write(suffix.toByteArray())
            } finally {
                socket.close(250)
            }
            return@runTask true
        }
    }

    /**
     * Success ignores the Boolean result and always shows "Success"; any thrown error shows its
     * message instead.
     */
    fun runTask(callable: Callable<Boolean>) {
        AsyncTask(callable).async(
            { ok -> //on success
                snack("Success", true)
            },
            { error ->
                error.printStackTrace()
                snack("ERROR: ${error.message}", true)
            }
        )
    }

    /**
     * Reuses one indefinite snackbar so a new message replaces the current one. With ok, an OK
     * action is added that dismisses it on tap; otherwise the action is removed and the message
     * stays until replaced.
     */
    fun snack(message:String, ok:Boolean=false){
        if(snackbar==null) {
            snackbar = Snackbar.make(v.scrollView, message, Snackbar.LENGTH_INDEFINITE)
        }else{
            snackbar!!.setText(message)
            snackbar!!.setDuration(Snackbar.LENGTH_INDEFINITE)
        }
        if(ok){
            snackbar!!.setAction(R.string.action_ok){ }
        }else {
            snackbar!!.setAction(R.string.action_ok, null)
        }
        snackbar!!.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_tools, menu)
        // Throws if the theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.tools)
        MenuCompat.setGroupDividerEnabled(menu,true)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            android.R.id.home -> {this.finish();true}

            R.id.action_info_zpl -> {
                // Each menu command goes through sendCommand, so it opens its own socket for the
                // selected connection.
                sendCommand(getString(R.string.print_conf_zpl),"~WC")
                true
            }
            R.id.action_info_tspl -> {
                sendCommand(getString(R.string.print_conf_tspl),"SELFTEST")
                true
            }

            R.id.action_set_zpl -> {
                sendCommand(getString(R.string.set_zpl_lang),"! U1 setvar \"device.languages\" \"zpl\"")
                true
            }
            R.id.action_set_epl -> {
                sendCommand(getString(R.string.set_epl_lang),"! U1 setvar \"device.languages\" \"line_print\"")
                true
            }
            R.id.action_init_tspl -> {
                sendCommand(getString(R.string.factory_reset_tspl),"INITIALPRINTER")
                true
            }
            R.id.action_init_zpl -> {
                // Same reset string as in calibrateAsZpl; keep the two equal if either changes.
                sendCommand(getString(R.string.reset_zpl),"^XA ^LT0 ^LS0 ^LH0,0 ^PON ^PMN ^JMA ^BY2,3,10 ^MD0 ^PRA,D,A ^XZ")
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reset and calibration are two separate sendCommand calls, each with its own task and socket;
     * this code does not wait for the reset to finish before starting the calibration. With no
     * media radio checked, only the reset is sent.
     */
    private fun calibrateAsZpl(){
        Log.d(TAG,"calibrateAsZpl")

        sendCommand(getString(R.string.reset_zpl),"^XA ^LT0 ^LS0 ^LH0,0 ^PON ^PMN ^JMA ^BY2,3,10 ^MD0 ^PRA,D,A ^XZ")
        //GAP
        if(v.rbtnGapMt.isChecked) {
            sendCommand(getString(R.string.calibrate_zpl),"^XA^MNY^XZ ~JC^XA^JUS^XZ")
        //BLACKMARK
        } else if(v.rbtnBlackMarkMt.isChecked) {
            sendCommand(getString(R.string.calibrate_zpl),"^XA^MNM^XZ ~JC^XA^JUS^XZ")
        //CONTINUOS MEDIA
        } else if(v.rbtnContinuousMt.isChecked) {
            sendCommand(getString(R.string.calibrate_zpl),"^XA^MNN^XZ ~JC^XA^JUS^XZ")
        }
    }

    /**
     * Sends one detection command per media type; with no media radio checked, nothing is sent and
     * no snackbar appears.
     */
    private fun calibrateAsTspl() {
        Log.d(TAG, "calibrateAsTspl")
        //GAP
        if(v.rbtnGapMt.isChecked) {
            sendCommand(getString(R.string.calibrate_tspl),"GAPDETECT")
        //BLACKMARK
        } else if(v.rbtnBlackMarkMt.isChecked) {
            sendCommand(getString(R.string.calibrate_tspl),"BLINEDETECT")
        //CONTINUOS MEDIA
        } else if(v.rbtnContinuousMt.isChecked){
            sendCommand(getString(R.string.calibrate_tspl),"GAP 0,0")
        }
    }

}
