/*
 * Shows and edits the web print server settings and starts or stops that server's foreground
 * service. When the screen opens, the stored values from AppData are loaded into the form and the
 * run switch is set from whether the service is actually running. Save, the run switch and the
 * reset menu item all act on the same form fields. Starting the service always stores the form
 * first. The two test buttons open a test page that carries the port currently typed in the form.
 */
package com.soltatec.app.waaps

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.soltatec.App
import com.soltatec.R
import com.soltatec.databinding.ActivityWebPrintConfigBinding
import com.soltatec.service.WebPrintServerService
import com.soltatec.storage.AppData

import juno.util.Convert

class WebPrintConfigActivity : AppCompatActivity() {
    private lateinit var binding: ActivityWebPrintConfigBinding
    /**
     * A single AppData instance is used for both loading and saving, so what save() writes is what
     * onPostCreate reads next time.
     */
    private val regedit: AppData = AppData.get()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebPrintConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSave.setOnClickListener { btnSaveOnClick() }
        binding.btnTestFromBrowser.setOnClickListener { btnTestBrowserOnClick() }
        binding.btnTestFromWebView.setOnClickListener { btnTestWebViewOnClick() }
        // The listener runs after the switch has toggled, so isChecked is already the new state:
        // on calls start(), off calls stop().
        binding.swRun.setOnClickListener {
            if (binding.swRun.isChecked) {
                start()
            } else {
                stop()
            }
        }
    }

    /**
     * Loading here runs after onRestoreInstanceState, so stored settings overwrite any text the
     * framework restored into the widgets.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        binding.chckAutoRun.isChecked = regedit.webAutoRun
        binding.txtPort.setText(regedit.webPrintPort.toString())
        binding.chckEnabledTemplates.isChecked = regedit.webEnabledTemplates
        binding.txtFilter.setText(regedit.webFilterPrinter)
        // The switch follows the live service state rather than a stored flag, so it is correct
        // even if the service was stopped elsewhere.
        val isRun = App.isServiceRunning(WebPrintServerService::class.java)
        binding.swRun.isChecked = isRun
        Log.d("WebPrintConfigActivity", "isRun:$isRun")
    }

    fun btnSaveOnClick() {
        // The screen closes with RESULT_OK only when guardar() returns true; otherwise it stays
        // open with the edits intact.
        if (save()) {
            setResult(RESULT_OK)
            finish()
        }
    }



    /**
     * Reached through the action_reset menu item; it only refills the form, and nothing is stored
     * until save() runs.
     */
    fun btnResetOnClick() {
        binding.txtPort.setText("9100")
        binding.chckAutoRun.isChecked = true
        binding.chckEnabledTemplates.isChecked = false
        binding.txtFilter.setText("")
    }

    fun btnTestBrowserOnClick() {
        // The port field text is appended exactly as typed, so 9100 gives a URL ending in
        // ?port=9100.
        val url = "https://printtest.example/test?port=" + binding.txtPort.text
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun btnTestWebViewOnClick() {
        val url = "https://printtest.example/test?port=" + binding.txtPort.text
        val intent = Intent(applicationContext, WebViewActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    fun save(): Boolean {

        regedit.webAutoRun = binding.chckAutoRun.isChecked
        // The port text goes through Convert.toInt with 9100 given as the default value.
        regedit.webPrintPort = Convert.toInt(binding.txtPort.text, 9100)
        regedit.webEnabledTemplates = binding.chckEnabledTemplates.isChecked
        regedit.webFilterPrinter = binding.txtFilter.text.toString()
        return regedit.guardar()
    }

    fun stop() {
        // The safe call makes this do nothing when getInstance() returns null.
        WebPrintServerService.getInstance()?.stop()
    }

    fun start() {
        // The result of save() is not checked here, so the service is started even if storing
        // fails.
        save()
        App.startFgService(this, Intent(this, WebPrintServerService::class.java))
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_web_print_config, menu)
        // The !! operator throws if the activity's theme gives it no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.webprint)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.action_reset -> {
                btnResetOnClick()
                return true
            }
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
