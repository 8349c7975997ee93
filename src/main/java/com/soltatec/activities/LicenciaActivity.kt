/*
 * Lets the user enter a license code and email, activate or deactivate that license through
 * PortalApi, start a demo period, or fill the code by scanning it with the camera. onCreate
 * inflates the binding and wires each button to its handler. onPostCreate fills the fields, and
 * onResume calls updateUI, which picks the pro or free layout from AppLicense. Network calls and
 * demo activation run asynchronously behind showProgress, which blocks touches until the success
 * or error callback runs. A successful outcome returns to DashboardActivity and finishes this
 * screen.
 */
package com.soltatec.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.zxing.integration.android.IntentIntegrator
import com.soltatec.R
import com.soltatec.api.PortalApi
import com.soltatec.app.DashboardActivity
import com.soltatec.utils.Dialogs
import com.soltatec.databinding.ActivityLicenciaBinding
import com.soltatec.storage.AppPref
import com.soltatec.storage.Demo
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.AppLicense
import com.soltatec.utils.Utils

import juno.concurrent.AsyncTask
import juno.util.Dates
import juno.util.Strings

class LicenciaActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; any access before that throws, so every other member relies on
     * onCreate having run first.
     */
    private lateinit var v: ActivityLicenciaBinding

    /**
     * These three helpers are fetched once, when the activity object is constructed, and are
     * reused by every handler below.
     */
    var regedit = AppPref.get()
    var appLicense = AppLicense.get()
    var portalApi = PortalApi.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        v = ActivityLicenciaBinding.inflate(layoutInflater)
        setContentView(v.root)

        v.btnGetProVersion.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.vendor.example")))
        }
        v.btnManageYourLicenses.setOnClickListener { manageYourLicenses() }
        v.btnActiveDemo.setOnClickListener { activeDemo() }
        v.btnActivar.setOnClickListener { activar() }
        v.btnDesactivar.setOnClickListener { desactivar() }
        v.imgScan.setOnClickListener { escanearConCamara() }
        v.imgCopy.setOnClickListener { copyCodToClipboard() }
    }

    /**
     * onPostCreate runs after onCreate and after any state restore, so the binding exists here.
     * The mSaveInstanceState flag tells a recreated screen, which gets back the text the user
     * typed, from a fresh open, which loads the stored license and email. A true getStared extra
     * starts the demo at once.
     */
    override fun onPostCreate(inState: Bundle?) {
        super.onPostCreate(inState)
        v.txtDeviceId.text = regedit.deviceId()

        if (inState != null && inState.getBoolean("mSaveInstanceState")) {
            v.editLicense.setText(inState.getCharSequence("codActiva"))
            v.editEmail.setText(inState.getCharSequence("email"))
        } else {
            v.editLicense.setText(regedit.license)
            v.editEmail.setText(regedit.emailCli)
        }

        if (intent.getBooleanExtra("getStared", false)) {
            activeDemo()
        }
    }

    /**
     * These keys must match the ones read back in onPostCreate, or typed text is lost when the
     * activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("mSaveInstanceState", true)
        outState.putCharSequence("codActiva", v.editLicense.text)
        outState.putCharSequence("email", v.editEmail.text)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        updateUI()
    }

    fun updateUI() {
        v.txtVersion.text = "2.1.0"
        if (appLicense.isActiveKey()) {
            updateUIPro()
        } else {
            updateUIFree()
        }
    }

    fun updateUIPro() {
        v.btnGetProVersion.visibility = View.GONE
        v.txtStatusLicense.text = getString(R.string.pro)
        v.txtStatusLicense.setTextColor(ContextCompat.getColor(this, R.color.verde))
        v.imgScan.visibility = View.GONE
        v.editLicense.isEnabled = false
        v.editEmail.isEnabled = false
        v.txtDays.visibility = View.GONE
        v.btnActiveDemo.visibility = View.GONE
        v.btnActivar.visibility = View.GONE
        v.btnDesactivar.visibility = View.VISIBLE
        v.imgCopy.visibility = View.VISIBLE
    }

    /**
     * puedeProbar alone decides the pro or free label and its colour, even without a key.
     * active_demo toggles between the remaining-days text and the demo button, so only one of the
     * two is visible.
     */
    fun updateUIFree() {
        val demo = Demo.get()
        val puedeProbar = demo.puedeProbar()
        v.btnGetProVersion.visibility = View.VISIBLE
        v.txtStatusLicense.text = if (puedeProbar) getString(R.string.pro) else getString(R.string.free)
        v.txtStatusLicense.setTextColor(ContextCompat.getColor(this, if (puedeProbar) R.color.verde else R.color.rojo))
        v.imgScan.visibility = View.VISIBLE
        v.txtDays.text = resources.getString(R.string.you_have_x_days, demo.getDiasRestantes().toString())
        v.txtDays.visibility = if (demo.active_demo) View.VISIBLE else View.GONE
        v.btnActivar.visibility = View.VISIBLE
        v.btnDesactivar.visibility = View.GONE
        v.btnActiveDemo.visibility = if (demo.active_demo) View.GONE else View.VISIBLE
        v.imgCopy.visibility = View.GONE
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing dashboard and drops the activities above it.
     * The result code tells a caller whether activation succeeded.
     */
    fun irAMenuPrinciapl(ok: Boolean) {
        val intent = Intent(applicationContext, DashboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        setResult(if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The background block calls probar and then returns puedeProbar. A false result only
     * refreshes the UI and leaves the user on this screen; only true shows the toast and navigates
     * away.
     */
    fun activeDemo() {
        showProgress(true)
        AsyncTask<Boolean> {
            val demo = Demo.get()
            demo.probar()
            demo.puedeProbar()
        }
            .then({
                updateUI()
                showProgress(false)
                if (it) {
                    AndroidUtils.showLongToast(R.string.demo_activated)
                    irAMenuPrinciapl(true)
                }
            }, {
                showProgress(false)
                showError(it)
            })
    }

    fun copyCodToClipboard() {
        AndroidUtils.copyToClipboard(v.editLicense.text.toString())
    }

    fun activar() {
        if (!isInputValid()) return
        activarEnServidor()
    }

    fun desactivar() {
        desactivarEnServidor()
    }

    fun manageYourLicenses() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.vendor.example/licenses")))
    }

    /**
     * Checks the license first, then the email. The first failing field gets the error and the
     * focus, so only one error shows at a time.
     */
    private fun isInputValid(): Boolean {
        if (Strings.isEmpty(v.editLicense.text)) {
            v.editLicense.error = resources.getString(R.string.input_required_Field)
            v.editLicense.requestFocus()
            return false
        }
        if (!Utils.isEmail(v.editEmail.text)) {
            v.editEmail.error = resources.getString(R.string.input_required_Field)
            v.editEmail.requestFocus()
            return false
        }
        return true
    }

    /**
     * A null server message still produces a visible error on the license field.
     */
    private fun setError(msg: CharSequence?) {
        v.editLicense.error = msg ?: "unknown error"
        v.editLicense.requestFocus()
    }

    /**
     * The request sends the raw field text, but on success the stored code and email are trimmed
     * copies read again from the fields. expireAt is parsed with the yyyy-MM-dd pattern. A false
     * response puts the server message on the license field. An exception goes to showError, which
     * also removes the progress state.
     */
    private fun activarEnServidor() {
        showProgress(true)
        val s = v.editLicense.text.toString()
        portalApi.activate(s, v.editEmail.text.toString())
            .then({
                val msg = it.optString("message")
                if (it.optBoolean("response")) {
                    val s = v.editLicense.text.toString().trim()
                    val s2 = v.editEmail.text.toString().trim()
                    val date = Dates.parseDate(it.optString("expireAt"), "yyyy-MM-dd")
                    appLicense.activate(s, s2, date)
                    AndroidUtils.showLongToast(msg)
                    irAMenuPrinciapl(true)
                } else {
                    setError(msg)
                }
                showProgress(false)
            }, { showError(it) })
    }

    /**
     * Clears the local license whenever the call completes without an exception, whatever the
     * response says, and then leaves with RESULT_CANCELED.
     */
    fun desactivarEnServidor() {
        showProgress(true)
        portalApi.deactivate(v.editLicense.text.toString())
            .then({
                val msg = it.optString("message")
                appLicense.deactivate()
                AndroidUtils.showLongToast(msg)
                irAMenuPrinciapl(false)
            }, { showError(it) })
    }

    /**
     * Starts the barcode scanner intent built by IntentIntegrator; its result comes back through
     * onActivityResult.
     */
    fun escanearConCamara() {
        val intent = IntentIntegrator(this).createScanIntent()
        // 8 identifies the scan result in onActivityResult
        startActivityForResult(intent, 8)
    }

    /**
     * SCAN_RESULT holds the decoded text. Focus then moves to the email, the next field to fill.
     */
    private fun handleEscanearConCamara(data: Intent) {
        val r = data.getStringExtra("SCAN_RESULT")
        v.editLicense.setText(r)
        v.editEmail.requestFocus()
    }

    /**
     * A cancelled scan, or one with no data, leaves the license field unchanged; all other request
     * codes are passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleEscanearConCamara(data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The !! calls assume the activity has an action bar and throw if it is null.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_close_light)
        supportActionBar!!.title = resources.getString(R.string.app_name)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home starts the dashboard in a cleared, new task, unlike irAMenuPrinciapl, which keeps the
     * existing task.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val upIntent = Intent(applicationContext, DashboardActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(upIntent)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Logs the error, hides the progress state, and reports the error in both a dialog and a
     * toast.
     */
    fun showError(e: Exception) {
        e.printStackTrace()
        showProgress(false)
        Dialogs.showError(this, e)
        AndroidUtils.showLongToast(e.message)
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches, so no button can fire again while a
     * request is pending. Every success and error path must call showProgress(false), or the
     * screen stays unusable.
     */
    fun showProgress(show: Boolean) {
        if (show) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            v.progressBar.visibility = View.VISIBLE
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            v.progressBar.visibility = View.GONE
        }
    }
}
