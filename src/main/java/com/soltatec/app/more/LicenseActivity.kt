/*
 * Manages the app's license screen: it shows the device id, lets the user enter a subscription
 * code and email (typed or scanned by camera), activates or deactivates that code through the
 * portal API, and can start a demo period. onCreate wires the buttons, and onPostCreate fills the
 * fields from the saved bundle or from stored AppData. onResume calls updateUI, which picks the
 * pro or the free layout from LicenseManager. Network and demo calls run asynchronously with
 * showProgress blocking touches while they run. A successful activation, demo start or
 * deactivation leaves through irAMenuPrinciapl, which opens the dashboard and finishes this
 * activity.
 */
package com.soltatec.app.more

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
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
import com.soltatec.databinding.ActivityLicenseBinding
import com.soltatec.storage.AppData
import com.soltatec.storage.AppDemo
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Dialogs
import com.soltatec.utils.LicenseManager
import com.soltatec.utils.Utils
import juno.concurrent.AsyncTask
import juno.util.Dates
import juno.util.Strings

class LicenseActivity : AppCompatActivity() {

    /**
     * Fetched once when the activity is constructed. appData supplies the device id, stored
     * license, email and expiry; appLicense decides the layout and records activation or
     * deactivation.
     */
    var appData = AppData.get()
    var appLicense = LicenseManager.get()
    var portalApi = PortalApi.get()
    /**
     * Assigned in onCreate, so any method reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityLicenseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLicenseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.apply {
            btnGetProVersion.setOnClickListener {
                val uri = Uri.parse("https://portal.vendor.example")
                val intento = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intento)
            }
            btnManageYourLicenses.setOnClickListener { manageYourLicenses() }

            btnActiveDemo.setOnClickListener { activeDemo() }

            btnActivar.setOnClickListener { activar() }
            btnDesactivar.setOnClickListener { desactivar() }

            imgScan.setOnClickListener { escanearConCamara() }
            imgCopy.setOnClickListener { copyCodToClipboard() }
        }
    }

    /**
     * Fields are filled here, after any instance state has been handed over, rather than in
     * onCreate.
     */
    override fun onPostCreate(inState: Bundle?) {
        super.onPostCreate(inState)

        binding.apply {
            txtDeviceId.setText(appData.deviceId())

            // Load state
            if (inState != null && inState.getBoolean("mSaveInstanceState")) {
                editLicense.setText(inState.getCharSequence("codActiva"))
                editEmail.setText(inState.getCharSequence("email"))
            } else {
                editLicense.setText(appData.license)
                editEmail.setText(appData.emailCli)
            }
            // A launch carrying this extra starts the demo straight away, without a button press.
            if (intent.getBooleanExtra("getStared", false)) {
                activeDemo()
            }
        }
    }

    /**
     * Saves the text currently typed in the fields, so unsaved input survives recreation instead
     * of being replaced by the stored values.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Save state
        outState.putBoolean("mSaveInstanceState", true)

        binding.apply {
            outState.putCharSequence("codActiva", editLicense.text)
            outState.putCharSequence("email", editEmail.text)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs on every return to the screen, for example from the browser or the scanner, so the
     * layout follows the current license state.
     */
    override fun onResume() {
        super.onResume()
        updateUI()
    }

    fun updateUI() {
        binding.apply {
            txtVersion.text = "2.1.21"
            // An active key wins; otherwise the free layout decides between demo and free.
            if (appLicense.isActiveKey()) updateUIPro()
            else updateUIFree()
        }
    }

    /**
     * Pro layout: the fields are locked, activation, scanning and demo are hidden, the expiry
     * comes from appData.fecha_fin, and only deactivation and copy remain.
     */
    fun updateUIPro() {

        binding.apply {
            btnGetProVersion.visibility = View.GONE
            txtStatusLicense.text = getString(R.string.pro)
            txtStatusLicense.setTextColor(ContextCompat.getColor(this@LicenseActivity, R.color.verde))
            imgScan.visibility = View.GONE
            editLicense.isEnabled = false
            editEmail.isEnabled = false
            lblValidity.visibility = View.VISIBLE
            txtValidity.visibility = View.VISIBLE
            txtValidity.text = Dates.dateFormat(appData.fecha_fin)
            btnActiveDemo.visibility = View.GONE

            btnActivar.visibility = View.GONE
            btnDesactivar.visibility = View.VISIBLE
            imgCopy.visibility = View.VISIBLE
        }
    }

    fun updateUIFree() {
        val demo = AppDemo.get()
        // While puedeProbar() is true, the free layout still reports pro in green; otherwise it
        // reports free in red.
        val puedeProbar = demo.puedeProbar()

        binding.apply {
            btnGetProVersion.visibility = View.VISIBLE
            txtStatusLicense.text = if (puedeProbar) getString(R.string.pro) else getString(R.string.free)
            txtStatusLicense.setTextColor(ContextCompat.getColor(this@LicenseActivity, if (puedeProbar) R.color.verde else R.color.rojo))
            imgScan.visibility = View.VISIBLE

            // The expiry is shown only when the demo can still be used and has actually been
            // started.
            if (puedeProbar && demo.active_demo) {
                lblValidity.visibility = View.VISIBLE
                txtValidity.visibility = View.VISIBLE
                txtValidity.text = Dates.dateFormat(demo.fecha_fin)
            } else {
                lblValidity.visibility = View.GONE
                txtValidity.visibility = View.GONE
            }

            btnActivar.visibility = View.VISIBLE
            btnDesactivar.visibility = View.GONE
            // Once a demo has been started, the button to start it is hidden.
            btnActiveDemo.visibility = if (demo.active_demo) View.GONE else View.VISIBLE
            imgCopy.visibility = View.GONE
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing dashboard and removes the activities above it.
     * The result code tells the caller whether the license was gained (true) or given up (false).
     */
    fun irAMenuPrinciapl(ok: Boolean) {
        val intent = Intent(applicationContext, DashboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        setResult(if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * probar and puedeProbar run off the main thread, and the callback gets puedeProbar's value.
     * The UI is refreshed either way, but the screen is left only when that value is true.
     */
    fun activeDemo() {
        showProgress(true)
        AsyncTask { ->
            val demo = AppDemo.get()
            demo.probar()
            demo.puedeProbar()
        }.async({ activarDemo ->
            updateUI()
            showProgress(false)
            if (activarDemo == true) {
                AndroidUtils.showLongToast(R.string.demo_activated)
                irAMenuPrinciapl(true)
            }
        },
        { e ->
            showProgress(false)
            showError(e)
        })
    }


    fun copyCodToClipboard() {
        AndroidUtils.copyToClipboard(binding.editLicense.text.toString())
    }

    /**
     * The subscription length is checked before the license length, so a code matching both is
     * sent to the server. A code of license length only produces the incompatibility dialog, and
     * any other length marks the field.
     */
    fun activar() {
        if (!isInputValid())
            return

        val codigo = binding.editLicense.text.toString()
        if (LicenseManager.validarLongitudSubscription(codigo)) {
            activarEnServidor()
        }
        else if (LicenseManager.validarLongitudLicense(codigo)) {
            showIncompatibilityMessage()
        }
        else {
            binding.editLicense.error = getString(R.string.invalid_number_of_characters)
            binding.editLicense.requestFocus()
        }
    }

    fun desactivar() {
        desactivarEnServidor()
    }

    fun manageYourLicenses() {
        val uri = Uri.parse("https://portal.vendor.example/licenses")
        val intento = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intento)
    }

    /**
     * Stops at the first failing field, so only one error and focus are set at a time. An email
     * that is present but malformed gets the same required-field message.
     */
    private fun isInputValid(): Boolean {
        binding.apply {
            // Validate serial
            if (Strings.isEmpty(editLicense.text)) {
                editLicense.error = resources.getString(R.string.input_required_Field)
                editLicense.requestFocus()
                return false
            }

            // Validate email
            if (!Utils.isEmail(editEmail.text)) {
                editEmail.error = resources.getString(R.string.input_required_Field)
                editEmail.requestFocus()
                return false
            }

            return true
        }
    }

    private fun setError(msg: CharSequence?) {
        // A null server message falls back to this literal.
        binding.editLicense.error = msg ?: "unknown error"
        binding.editLicense.requestFocus()
    }

    //
    // Helpers
    //

    /**
     * Activación online. Se comunica con el servidor para validar el código.
     */
    private fun activarEnServidor() {
        showProgress(true)

        // The key and email are sent as typed.
        val subscriptionKey = binding.editLicense.text.toString()
        portalApi.activate(subscriptionKey, binding.editEmail.text.toString()).async(
            { json ->
                // Success!
                val message = json.optString("message")
                // A reply that reaches the server is treated as a rejection unless "response" is
                // true. In that case the server's message is shown on the license field and the
                // user stays on the screen.
                if (json.optBoolean("response")) {
                    // Get the license if success
                    val licencia = binding.editLicense.text.toString().trim()
                    val email = binding.editEmail.text.toString().trim()
                    // expireAt is expected in yyyy-MM-dd form.
                    val date = Dates.parseDate(json.optString("expireAt"), "yyyy-MM-dd")

                    appLicense.activate(licencia, email, date)
                    AndroidUtils.showLongToast(message)
                    irAMenuPrinciapl(true)
                }
                else {
                    setError(message)
                }
                showProgress(false)
            },
            { e ->
                // Error!
                showError(e)
            })
    }

    fun desactivarEnServidor() {
        showProgress(true)
        // The code currently shown is the one released.
        portalApi.deactivate(binding.editLicense.text.toString()).async(
            { json ->
                // Success!
                val message = json.optString("message")
                // Any successful reply clears the local license, whatever its content, and returns
                // with RESULT_CANCELED.
                appLicense.deactivate()
                AndroidUtils.showLongToast(message)
                irAMenuPrinciapl(false)
            },
            { e -> // Error!
                showError(e)
            })
    }

    fun escanearConCamara() {
        val integrator = IntentIntegrator(this)
        val scanIntent = integrator.createScanIntent()
        // Request code 8 is the only code onActivityResult handles itself.
        startActivityForResult(scanIntent, 8)
    }

    private fun handleEscanearConCamara(data: Intent) {
        // SCAN_RESULT is the extra holding the scanned text. Focus then moves to the email, the
        // next required field.
        val contents = data.getStringExtra("SCAN_RESULT")
        binding.editLicense.setText(contents)
        binding.editEmail.requestFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 8) {
            // A cancelled scan, or one without data, leaves the fields unchanged.
            if (resultCode == RESULT_OK && data != null) {
                handleEscanearConCamara(data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_licencia, menu)
        // The `!!` throws if the theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_close_light)
        supportActionBar!!.title = resources.getString(R.string.app_name)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var action = true
        when (item.itemId) {
            android.R.id.home -> {
                // Home
                val intent = Intent(applicationContext, DashboardActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            R.id.action_help -> {
                val uri = Uri.parse("https://help.vendor.example/subscription-migration/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
            else -> action = super.onOptionsItemSelected(item)
        }
        return action
    }

    /**
     * Also hides the progress, re-enabling touch, which is why the error callbacks need nothing
     * else. The error is reported both as a dialog and as a toast.
     */
    fun showError(e: Exception) {
        e.printStackTrace()
        showProgress(false)
        Dialogs.showError(this, e)
        AndroidUtils.showLongToast(e.message)
    }


    fun showIncompatibilityMessage() {
        Dialogs(this)
            .setTitle(getString(R.string.incompatible_code))
            .setMessage(Html.fromHtml(getString(R.string.incompatible_code_description_cdata)))
            .setPositiveButton(getString(R.string.download)) { _ ->
                val uri = Uri.parse("https://vendor.example/download/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
            .show()
    }

    fun showProgress(show: Boolean) {
        if (show) {
            // FLAG_NOT_TOUCHABLE makes the window ignore touches while a request runs, so buttons
            // cannot be pressed twice. Calling showProgress(false) is the only way the screen
            // responds again.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

            binding.progressBar.visibility = View.VISIBLE
        }
        else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            binding.progressBar.visibility = View.GONE
        }
    }

}
