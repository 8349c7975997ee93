/*
 * Lets the user activate or deactivate a license for this device, or continue in trial mode. An
 * activation code, typed or read from a barcode scan, and an email are validated first. The device
 * date is then compared with a network time server before the activation request goes out through
 * Route. An accepted reply yields a key from the device id, which the license manager checks
 * before it is stored in Regedit with the dates and remaining activations. onResume redraws the
 * screen from the stored license state, and each exit returns to the main menu with an OK or
 * cancelled result.
 */
package com.soltatec.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.integration.android.IntentIntegrator
import com.soltatec.App
import com.soltatec.R
import com.soltatec.apirest.Route
import com.soltatec.storage.AppDemo
import com.soltatec.store.Regedit
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Dialogs
import com.soltatec.utils.LicenseManager as KeyGen
import com.soltatec.utils.Utils
import java.net.InetAddress
import java.util.Date
import juno.concurrent.Call
import juno.concurrent.Callback
import juno.concurrent.Dispatcher
import juno.concurrent.AsyncTask
import juno.text.Formats
import juno.util.Util
import org.apache.commons.net.ntp.NTPUDPClient
import org.json.JSONObject

class CodigoReg : AppCompatActivity() {
    /**
     * Holds the saved activation code, email, key, dates and activation count; values set here are
     * persisted by calling guardar(), as guardarActivacion and desactivarEnServidor do.
     */
    var regedit = Regedit.get()
    var keyGen = KeyGen.get()
    var route = Route.getRoute()
    /**
     * Views are looked up lazily, so none of them may be read before setContentView in onCreate
     * has run.
     */
    private val btnPrueba by lazy { findViewById<Button>(R.id.btnPrueba) }
    private val btnActivar by lazy { findViewById<Button>(R.id.btnActivar) }
    private val btnDesactivar by lazy { findViewById<Button>(R.id.btnDesactivar) }
    private val imgScan by lazy { findViewById<View>(R.id.imgScan) }
    private val txtMacAddr by lazy { findViewById<TextView>(R.id.txtMacAddr) }
    private val editCodActiva by lazy { findViewById<EditText>(R.id.editCodActiva) }
    private val editEmail by lazy { findViewById<EditText>(R.id.editEmail) }
    private val checkBoxPromociones by lazy { findViewById<CheckBox>(R.id.checkBoxPromociones) }
    private val layoutTrialVersion by lazy { findViewById<View>(R.id.layoutTrialVersion) }
    private val txtMsgLicencia by lazy { findViewById<View>(R.id.txtMsgLicencia) }
    private val txtTrialDays by lazy { findViewById<TextView>(R.id.txtTrialDays) }
    private val txtDays by lazy { findViewById<TextView>(R.id.txtDays) }
    private val txtActivaciones by lazy { findViewById<TextView>(R.id.txtActivaciones) }
    private val progressBar by lazy { findViewById<View>(R.id.progressBar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_codigo_reg)

        // Each button forwards to a handler method; btnActivar goes to btnAplicar_click.
        btnPrueba.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                btnPrueba_click(it)
            }
        })
        btnActivar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                btnAplicar_click(it)
            }
        })
        btnDesactivar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                btnDesactivar_click(it)
            }
        })
        imgScan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                escanearConCamara()
            }
        })
    }


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Shows the device id from which the activation key is derived.
        txtMacAddr.text = regedit.deviceId()
        // On a first start the fields come from the stored registration. After recreation, the
        // values saved by onSaveInstanceState are used instead, so unsent edits survive a
        // rotation.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("mSaveInstanceState")) {
            editCodActiva.setText(regedit.codAct)
            editEmail.setText(regedit.emailCli)
            checkBoxPromociones.isChecked = true
        } else {
            editCodActiva.setText(savedInstanceState.getCharSequence("codActiva"))
            editEmail.setText(savedInstanceState.getCharSequence("email"))
            checkBoxPromociones.isChecked = savedInstanceState.getBoolean("boxPromociones")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This flag marks the bundle as written by this method, so onPostCreate knows to restore
        // from it rather than from Regedit.
        outState.putBoolean("mSaveInstanceState", true)
        outState.putCharSequence("codActiva", editCodActiva.text)
        outState.putCharSequence("email", editEmail.text)
        outState.putBoolean("boxPromociones", checkBoxPromociones.isChecked)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the screen, so the layout follows the current license state. The
        // trial button is enabled only when the license manager allows a trial.
        btnPrueba.isEnabled = keyGen.canTry()

        // With an active key the inputs are locked and only deactivation is offered; otherwise the
        // trial panel shows the trial length and the days left.
        if (keyGen.isActiveKey()) {
            layoutTrialVersion.visibility = View.GONE
            txtMsgLicencia.visibility = View.GONE
            imgScan.visibility = View.GONE

            editCodActiva.isEnabled = false
            editEmail.isEnabled = false
            checkBoxPromociones.visibility = View.GONE
            btnPrueba.visibility = View.GONE
            btnActivar.visibility = View.GONE
            btnDesactivar.visibility = View.VISIBLE
        } else {
            layoutTrialVersion.visibility = View.VISIBLE
            txtMsgLicencia.visibility = View.VISIBLE
            imgScan.visibility = View.VISIBLE
            val pruebaDays = AppDemo.DIAS_PRUEBA
            txtTrialDays.text = pruebaDays.toString()

            val daysLeft = AppDemo.get().diasRestantes
            txtDays.text = resources.getString(R.string.you_have_x_days, daysLeft.toString())
        }

        // -1 is what gets stored when the server reply had no activaciones field (the optInt
        // default in activarEnServidor), and in that case the label is not updated.
        if (regedit.activaciones != -1) {
            txtActivaciones.text = resources.getString(
                    R.string.remaining_activations_n,
                    regedit.activaciones.toString()
            )
        }
    }

    /**
     * Returns to MainMenuActivity: CLEAR_TOP drops the activities above it, and SINGLE_TOP hands
     * the intent to the existing instance instead of creating a new one. The result tells the
     * caller whether the user may go on (trial or activation) or not (deactivation).
     */
    fun irAMenuPrinciapl(ok: Boolean) {
        val intent: Intent = Intent(applicationContext, MainMenuActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        setResult(if (ok) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    /**
     * Choosing the trial only leaves with RESULT_OK; no trial state is written here.
     */
    fun btnPrueba_click(it: View) {
        irAMenuPrinciapl(true)
    }

    /**
     * Runs in three steps: the local input check, the network time check, then the server request
     * in activarEnServidor. The progress overlay is hidden before that call, which shows it again.
     */
    fun btnAplicar_click(it: View) {
        if (!isInputValid()) return

        showProgress(true)

        // The device date must match the network date before activating
        currentTimeNetwork().execute(object : Callback<Date> {
            override fun onResponse(result: Date) {
                showProgress(false)
                // Only year, month and day are compared, so a clock that is off by hours still
                // passes on the same day; for example, a network time of 10:00 and a device time
                // of 23:59 on the same date match.
                val ahora = Date()
                if (result.year == ahora.year &&
                        result.month == ahora.month &&
                        result.date == ahora.date) {
                    activarEnServidor()
                } else {
                    throw Exception(resources.getString(R.string.the_device_date_has_been_modified))
                }
            }

            // Network failures, including the time server giving no answer within 5 seconds, show
            // both a dialog and a toast with the message.
            override fun onFailure(e: Exception) {
                e.printStackTrace()
                showProgress(false)
                Dialogs.showMessage(this@CodigoReg, "Error", e.message)
                AndroidUtils.showLongToast(e.message)
            }
        })
    }


    fun btnDesactivar_click(it: View) {
        desactivarEnServidor()
    }

    /**
     * Stops at the first bad field, marking it with an error and moving focus to it, so the email
     * is checked only once a code is present.
     */
    private fun isInputValid(): Boolean {
        if (Util.isEmpty(editCodActiva.text)) {
            editCodActiva.setError(resources.getString(R.string.input_required_Field))
            editCodActiva.requestFocus()
            return false
        }
        if (!Utils.isEmail(editEmail.text)) {
            editEmail.setError(resources.getString(R.string.input_required_Field))
            editEmail.requestFocus()
            return false
        }
        return true
    }

    /**
     * A null message is replaced, so the error marker is always shown.
     */
    fun setError(msg: CharSequence?) {
        editCodActiva.error = if (msg == null) "unknown error" else msg
        editCodActiva.requestFocus()
    }

    /**
     * The reply is JSON: activate tells whether it succeeded, vigencia is the expiry as
     * yyyy-MM-dd, activaciones is the remaining count (-1 when absent) and message is the text
     * shown to the user.
     */
    fun activarEnServidor() {
        showProgress(true)
        route.activar(editCodActiva.text.toString(), editEmail.text.toString(), checkBoxPromociones.isChecked)
                .execute(object : restlight.Callback<String> {
                    override fun onResponse(result: String?) {
                        val json = JSONObject(result)
                        json.optString("respuesta")
                        val message = json.optString("message")
                        val activaciones = json.optInt("activaciones", -1)

                        if (json.optBoolean("activate")) {
                            val vigencia = Formats.datef("yyyy-MM-dd").parse(json.optString("vigencia"))
                            activarLocalmente(true, activaciones, vigencia, message)
                        } else {
                            activarLocalmente(false, activaciones, null, message)
                        }
                        showProgress(false)
                    }

                    override fun onFailure(e: Exception) {
                        e.printStackTrace()
                        showProgress(false)
                        Dialogs.showError(this@CodigoReg, e)
                        AndroidUtils.showLongToast(e.message)
                    }
                })
    }

    /**
     * On any successful reply the local key is set to 0 and saved, whatever the reply contains.
     * The user then returns to the main menu with RESULT_CANCELED; the reply is only printed.
     */
    fun desactivarEnServidor() {
        showProgress(true)
        route.desactivar(editCodActiva.text.toString())
                .execute(object : restlight.Callback<String> {
                    override fun onResponse(response: String) {
                        println(JSONObject(response).toString(1))
                        regedit.llave = 0
                        regedit.guardar()
                        irAMenuPrinciapl(false)
                    }

                    override fun onFailure(e: Exception) {
                        e.printStackTrace()
                        showProgress(false)
                        Dialogs.showError(this@CodigoReg, e)
                        AndroidUtils.showLongToast(e.message)
                    }
                })
    }

    /**
     * A server refusal puts its message on the code field. An accepted activation must still pass
     * the local key check in guardarActivacion before the screen closes.
     */
    private fun activarLocalmente(activate: Boolean, activaciones_restantes: Int, vigenciaDay: Date?, message: String?) {
        Log.w(TAG, "activarLocalmente")

        if (activate) {
            val llave = keyGen.key(regedit.deviceId())

            if (guardarActivacion(llave, activaciones_restantes, vigenciaDay)) {
                AndroidUtils.showLongToast(message)
                irAMenuPrinciapl(true)
            }
            return
        }
        setError(message)
    }

    /**
     * Checks the derived key with isKey before anything is written. The fields are then set and
     * saved with guardar() only when keyGen.errors() returns null; on any error nothing is saved,
     * the message goes to the code field and false is returned.
     */
    private fun guardarActivacion(llave: Long, activaciones_restantes: Int, vigenciaDay: Date?): Boolean {
        Log.w(TAG, "guardarActivacion")
        var error: String? = null

        if (keyGen.isKey(llave)) {
            Log.w(TAG, "isKey " + Formats.datetime())
            regedit.versionAct = "1.0.3"
            regedit.fecha_inicio = Regedit.today().timeInMillis
            // vigenciaDay is non-null here, because activarLocalmente passes a parsed date
            // whenever activate is true.
            regedit.fecha_fin = vigenciaDay!!.time

            if (regedit.fecha_uso > 0) {
                regedit.fecha_uso = 0
            }

            // The code and email are trimmed before storing, so stray spaces from typing or
            // scanning are not kept.
            regedit.codAct = editCodActiva.text.toString().trim()
            regedit.emailCli = editEmail.text.toString().trim()
            regedit.activaciones = activaciones_restantes

            regedit.llave = llave
            error = keyGen.errors()
            if (error == null) {
                regedit.guardar()
                return true
            }
        } else {
            error = "código incorrecto"
        }
        setError(error)
        return false
    }

    /**
     * Request code 8 ties the scan result to onActivityResult below.
     */
    fun escanearConCamara() {
        val intent = IntentIntegrator(this).createScanIntent()
        startActivityForResult(intent, 8)
    }

    /**
     * The scanned text replaces the code, and focus moves on to the email field.
     */
    private fun handleEscanearConCamara(data: Intent) {
        val contents = data.getStringExtra("SCAN_RESULT")
        editCodActiva.setText(contents)
        editEmail.requestFocus()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Cancelled scans and scans with no data are ignored.
            8 -> if (resultCode == RESULT_OK && data != null) handleEscanearConCamara(data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The buy item with id 200 is added only while no key is active; selecting it opens a web page
     * through ACTION_VIEW in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        supportActionBar!!.title = resources.getString(R.string.app_name) + " v1.0.3"
        if (!keyGen.isActiveKey()) {
            menu.add(Menu.NONE, 200, Menu.NONE, R.string.buy)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            200 -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://payment.shop.example/")))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * While shown, FLAG_NOT_TOUCHABLE makes the window ignore touches, so buttons cannot be
     * pressed again during a request. Every path that shows the overlay must hide it again, or
     * finish the activity, to restore input.
     */
    fun showProgress(show: Boolean) {
        if (show) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            progressBar.visibility = View.VISIBLE
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            progressBar.visibility = View.GONE
        }
    }

    companion object {
        val TAG = CodigoReg::class.java.simpleName

        /**
         * Gets the current date/time from a time server.
         *
         * @return The transmit time reported by the time server.
         */
        fun currentTimeNetwork(): Call<Date> {
            // The NTP query is wrapped in a Call so btnAplicar_click can run it with a callback.
            // The lambda's last expression, the Date, is the task's result.
            return Dispatcher.newCall(AsyncTask<Date> {

                    val timeServer = "ntp02.oal.ul.pt"

                    val timeClient = NTPUDPClient()
                    // The timeout is in milliseconds, so a server that gives no answer within 5
                    // seconds fails the call instead of blocking it.
                    timeClient.defaultTimeout = 5000

                    try {
                        val timeInfo = timeClient.getTime(InetAddress.getByName(timeServer))
                        // The server's transmit timestamp is converted to Java time, which is what
                        // the date check compares.
                        Date(timeInfo.message.transmitTimeStamp.time)
                    } finally {
                        // The UDP socket is closed even when the host lookup or the query throws.
                        timeClient.close()
                    }
            })
        }
    }
}
