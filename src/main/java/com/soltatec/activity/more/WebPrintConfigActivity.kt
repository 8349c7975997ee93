/*
 * Edits the web print settings kept in Regedit and starts or stops WebPrintService from a switch.
 * onPostCreate loads the stored values into the form, and save writes the form back. The switch's
 * state is synced with whether the service is actually running. Starting always saves first, so
 * the service is launched after the current form values have been written to Regedit. Two test
 * buttons open a demo page, with the typed port, either in an external browser or in the app's
 * WebViewActivity.
 */
package com.soltatec.activity.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.App
import com.soltatec.R
import com.soltatec.activity.apps.WebViewActivity
import com.soltatec.databinding.ActivityWebPrintConfigBinding
import com.soltatec.service.webprint.WebPrintService
import com.soltatec.store.Regedit
import juno.util.Convert

class WebPrintConfigActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWebPrintConfigBinding

    private val regedit: Regedit = Regedit.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebPrintConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSave.setOnClickListener { btnSaveOnClick() }
        binding.btnTestFromBrowser.setOnClickListener { btnTestBrowserOnClick() }
        binding.btnTestFromWebView.setOnClickListener { btnTestWebViewOnClick() }
        // A click listener is used rather than a checked-change listener, so setting isChecked in
        // onPostCreate does not start or stop the service.
        binding.swRun.setOnClickListener{
            if(binding.swRun.isChecked){
                start()
            }else stop()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        binding.chckAutoRun.isChecked = regedit.webAutoRun
        binding.txtPort.setText(regedit.webPrintPort.toString())
        binding.chckEnabledTemplates.isChecked = regedit.webEnabledTemplates
        binding.txtFilter.setText(regedit.webFilterPrinter)
        // The switch reflects the real service state, not a stored preference, so it stays correct
        // after the service stops on its own.
        val isRun = App.isServiceRunning(WebPrintService::class.java)
        binding.swRun.isChecked = isRun
        Log.d("WebPrintConfigActivity","isRun:$isRun")
    }

    fun btnSaveOnClick() {
        if (save()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * This only resets the form fields; nothing is persisted until save runs.
     */
    fun btnResetOnClick() {
        binding.txtPort.setText("9100")
        binding.chckAutoRun.isChecked = true
        binding.chckEnabledTemplates.isChecked = false
        binding.txtFilter.setText("")
    }

    fun btnTestBrowserOnClick() {
        // The port is taken as typed, without validation, so a bad value shows up only when the
        // test page loads.
        val url = "https://webprint-demo.example/test?port=${binding.txtPort.text}"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun btnTestWebViewOnClick() {
        val url = "https://webprint-demo.example/test?port=${binding.txtPort.text}"
        val intent = Intent(applicationContext, WebViewActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    fun save(): Boolean {
        regedit.webAutoRun = binding.chckAutoRun.isChecked
        // The field text is converted with a fallback argument of 9100, the same port that reset
        // fills in.
        regedit.webPrintPort = Convert.toInt(binding.txtPort.text, 9100)
        regedit.webEnabledTemplates = binding.chckEnabledTemplates.isChecked
        regedit.webFilterPrinter = binding.txtFilter.text.toString()
        // The boolean returned by guardar decides whether btnSaveOnClick sets RESULT_OK and closes
        // the screen.
        return regedit.guardar()
    }

    fun stop() {
        // With no running instance, the safe call skips the stop.
        WebPrintService.getInstance()?.stop()
    }


    fun start() {
        // save's result is ignored here, so the service is started even if writing the settings
        // fails.
        save()
        App.startService(this, Intent(this, WebPrintService::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_web_print_config, menu)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.lbl_webprint)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        return if (itemId == android.R.id.home) {
            finish()
            true
        } else if (itemId == R.id.action_reset) {
            // The reset menu action only reverts the form; the switch and the service are left
            // unchanged.
            btnResetOnClick()
            true
        } else super.onOptionsItemSelected(item)
    }
}
