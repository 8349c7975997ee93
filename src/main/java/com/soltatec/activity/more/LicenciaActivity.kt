/*
 * Lets the user activate or deactivate a license for the app and start or continue a free trial.
 * The code and email fields are filled in onPostCreate, either from the saved instance bundle or
 * from the Regedit store. onResume then calls updateUI, which picks the licensed or trial layout
 * from keyGen.llave_activa(). Activation sends the code, email and promotions flag through
 * ApiPayments; a positive reply is checked with KeyGen, written into Regedit and saved before the
 * screen returns to DashboardActivity. Long-running actions call showProgress(true) first, which
 * blocks touches, and showError turns it off again on failure.
 */
package com.soltatec.activity.more

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.integration.android.IntentIntegrator
import com.soltatec.App
import com.soltatec.R
import com.soltatec.activity.DashboardActivity
import com.soltatec.apirest.ApiPayments
import com.soltatec.components.XDialog
import com.soltatec.databinding.ActivityLicenciaBinding
import com.soltatec.store.Prueba
import com.soltatec.store.Regedit
import com.soltatec.utils.KeyGen
import com.soltatec.utils.Utils
import java.net.InetAddress
import java.util.Date
import juno.concurrent.Call
import juno.concurrent.Dispatcher
import juno.concurrent.Promise
import juno.text.Formats
import juno.util.Util
import org.apache.commons.net.ntp.NTPUDPClient
import org.json.JSONObject

class LicenciaActivity : AppCompatActivity() {

    companion object {
        val TAG = LicenciaActivity::class.java.simpleName

        /**
         * Asks an NTP server for the current time inside a Dispatcher call, with a 5000 ms timeout
         * on the UDP client, and returns the server's transmit timestamp as a Date. The finally
         * block closes the client on success and also when the host lookup or the request throws,
         * and that exception then reaches the Call's error path.
         */
        fun currentTimeNetwork(): Call<Date> {
            return Dispatcher.newCall {
                val client = NTPUDPClient()
                client.defaultTimeout = 5000
                try {
                    val inetAddress: InetAddress = InetAddress.getByName("ntp02.oal.ul.pt")
                    val timeInfo = client.getTime(inetAddress)
                    // .time converts the NTP timestamp to Java milliseconds since the epoch, which
                    // the Date constructor expects.
                    val x = timeInfo.message.transmitTimeStamp.time
                    Date(x)
                }
                finally {
                    client.close()
                }
            }
        }
    }

    private lateinit var binding: ActivityLicenciaBinding
    /**
     * Shared singletons fetched once per activity instance: regedit holds the persisted license
     * fields, and keyGen checks keys and reports whether one is active.
     */
    var regedit: Regedit = Regedit.get()
    var keyGen: KeyGen = KeyGen.get()
    var apiPayments = ApiPayments.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLicenciaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnActiveDemo.setOnClickListener(::btnActiveDemo_click)
        binding.btnPrueba.setOnClickListener(::btnPrueba_click)
        binding.btnActivar.setOnClickListener(::btnAplicar_click)
        binding.btnDesactivar.setOnClickListener(::btnDesactivar_click)
        binding.imgScan.setOnClickListener { _ -> escanearConCamara() }
        binding.imgCopy.setOnClickListener(::imgCopy_click)
    }

    /**
     * Runs after onCreate and after state restore, so binding is ready. The mSaveInstanceState
     * flag is only written by onSaveInstanceState, so its presence means the user's unsaved edits
     * survive a rotation; otherwise the fields come from the stored license data and the
     * promotions box starts selected.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        binding.txtMacAddr.text = regedit.deviceId()

        if (savedInstanceState != null && savedInstanceState.getBoolean("mSaveInstanceState")) {
            binding.editCodActiva.setText(savedInstanceState.getCharSequence("codActiva"))
            binding.editEmail.setText(savedInstanceState.getCharSequence("email"))
            binding.checkBoxPromociones.isSelected = savedInstanceState.getBoolean("boxPromociones")
        } else {
            binding.editCodActiva.setText(regedit.codAct)
            binding.editEmail.setText(regedit.emailCli)
            binding.checkBoxPromociones.isSelected = true
        }
    }

    /**
     * These keys must match the ones read in onPostCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("mSaveInstanceState", true)
        outState.putCharSequence("codActiva", binding.editCodActiva.text)
        outState.putCharSequence("email", binding.editEmail.text)
        outState.putBoolean("boxPromociones", binding.checkBoxPromociones.isSelected)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        updateUI()
    }

    /**
     * Switches the screen between its two states. With an active key, the inputs are locked and
     * only deactivate and copy remain. Without one, the trial section shows a fixed 7-day length
     * and the remaining days; that days text appears only while a demo is active, the demo button
     * only before one starts, and the continue-trial button only while puedeProbar() is true.
     */
    fun updateUI() {
        val llaveActiva = keyGen.llave_activa()

        if (llaveActiva) {
            binding.layoutTrialVersion.visibility = View.GONE
            binding.txtMsgLicencia.visibility = View.GONE
            binding.imgScan.visibility = View.GONE
            binding.editCodActiva.isEnabled = false
            binding.editEmail.isEnabled = false
            binding.checkBoxPromociones.visibility = View.GONE
            binding.btnActiveDemo.visibility = View.GONE
            binding.btnPrueba.visibility = View.GONE
            binding.btnActivar.visibility = View.GONE
            binding.btnDesactivar.visibility = View.VISIBLE
            binding.imgCopy.visibility = View.VISIBLE
        } else {
            val prueba = Prueba.get()

            binding.layoutTrialVersion.visibility = View.VISIBLE
            binding.txtMsgLicencia.visibility = View.VISIBLE
            binding.imgScan.visibility = View.VISIBLE
            binding.txtTrialDays.text = 7.toString()
            val diasRestantes = prueba.getDiasRestantes()
            binding.txtDays.text = resources.getString(R.string.lbl_you_have_x_days, diasRestantes.toString())
            binding.txtDays.visibility = if(prueba.active_demo) View.VISIBLE else View.GONE
            binding.btnActivar.visibility = View.VISIBLE
            binding.btnDesactivar.visibility = View.GONE
            binding.btnActiveDemo.visibility = if (!prueba.active_demo) View.VISIBLE else View.GONE
            binding.btnPrueba.visibility = if (prueba.puedeProbar()) View.VISIBLE else View.GONE
            binding.imgCopy.visibility = View.GONE
        }

        // activaciones is -1 when the server reply had no count (the optInt default), and in that
        // case the label keeps its layout text.
        if(regedit.activaciones != -1) {
            binding.txtActivaciones.text = resources.getString(R.string.lbl_remaining_activations, regedit.activaciones.toString())
        }
    }

    /**
     * CLEAR_TOP removes any activities above an existing DashboardActivity, and SINGLE_TOP reuses
     * that instance instead of creating a new one. The result is set before finish so the caller
     * receives RESULT_OK or RESULT_CANCELED.
     */
    fun irAMenuPrinciapl(ok: Boolean) {
        val intent = Intent(applicationContext, DashboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        setResult(if(ok) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    fun btnActiveDemo_click(view: View) {
        this.showProgress(true)

        // Starts the trial through Prueba.probar() inside a Promise, then resolves with
        // puedeProbar(). The user is sent to the dashboard only when the trial can now be used;
        // otherwise they stay on this screen with the UI refreshed.
        Promise<Boolean> {
            val prueba = Prueba.get()
            prueba.probar()
            it.resolve(prueba.puedeProbar())
        }.then({
            updateUI()
            showProgress(false)
            if((it as Boolean)) {
                irAMenuPrinciapl(true)
            }
        }, {
            showProgress(false)
            showError(it)
        })
    }

    fun imgCopy_click(it: View) {
        App.copyToClipboard(binding.editCodActiva.text.toString())
    }

    /**
     * No check is done here, because updateUI shows this button only while puedeProbar() is true.
     */
    fun btnPrueba_click(view: View) {
        irAMenuPrinciapl(true)
    }

    fun btnAplicar_click(view: View) {
        // Validation runs first, so no request is sent with an empty code or a bad email;
        // isInputValid sets the field error itself.
        if(!isInputValid()) {
            return
        }

        activarEnServidor()
    }

    fun btnDesactivar_click(it: View) {
        desactivarEnServidor()
    }

    /******************************
     * Validacion de entradas
     ***/
    private fun isInputValid(): Boolean {
        // Checks run in order and stop at the first failing field, so only that field gets the
        // error and the focus. A malformed email gets the same required-field text as an empty
        // one.
        if(Util.isEmpty(binding.editCodActiva.getText())) {
            binding.editCodActiva.error = resources.getString(R.string.input_required_Field)
            binding.editCodActiva.requestFocus()
            return false;
        }

        if(!Utils.isEmail(binding.editEmail.text)) {
            binding.editEmail.error = resources.getString(R.string.input_required_Field)
            binding.editEmail.requestFocus()
            return false;
        }

        return true
    }

    /**
     * A null message is replaced by fallback text so the field still shows an error marker.
     */
    fun setError(msg: CharSequence?) {
        binding.editCodActiva.error = msg ?: "unknown error"
        binding.editCodActiva.requestFocus()
    }

    /*****************************************************************
     * Contactamos al servido de pagos para activar esta licencia
     */
    fun activarEnServidor() {
        this.showProgress(true)

        val code = binding.editCodActiva.text.toString()
        val email = binding.editEmail.text.toString()
        val promo = binding.checkBoxPromociones.isSelected

        // On failure, showError clears the progress; on success, the response handler does it.
        apiPayments.activar(code, email, promo).execute({
            activarEnServidor_onResponse(it)
        }, {
            showError(it)
        })
    }

    private fun activarEnServidor_onResponse(response: JSONObject) {
        // The opt* getters return defaults ("", -1, false) for missing keys instead of throwing.
        val respuesta = response.optString("respuesta")
        val message = response.optString("message")
        val activaciones = response.optInt("activaciones", -1)

        if (response.optBoolean("activate")) {
            // vigencia must be in yyyy-MM-dd form. The local key is derived from the device id,
            // and if activarKeyGen fails it has already set the field error, so the user stays on
            // this screen.
            val vigencia = Formats.datef("yyyy-MM-dd").parse(response.optString("vigencia"))!!
            if(activarKeyGen(keyGen.key(regedit.deviceId()), activaciones, vigencia)) {
                App.showToast(message, Toast.LENGTH_LONG)
                irAMenuPrinciapl(true)
            }
        }
        else {
            setError(message)
        }

        // Progress is cleared in both branches, even after irAMenuPrinciapl has begun finishing
        // the activity.
        showProgress(false)
    }

    fun desactivarEnServidor() {
        this.showProgress(true)

        // When the server accepts, the local key is reset to 0 and saved, then the app returns to
        // the dashboard with RESULT_CANCELED. On failure, showError clears the progress.
        apiPayments.desactivar(binding.editCodActiva.text.toString()).execute({
            regedit.llave = 0
            regedit.guardar()
            irAMenuPrinciapl(false)
        }, {
            showError(it)
        })
    }

    /*******************************************
     * Procedemos a activar la licencia localmente
     */
    private fun activarKeyGen(llave: Long, activaciones: Int, vigencia: Date): Boolean {
        // If keyGen.isKey accepts the key, the activation is written into regedit: start today,
        // end at vigencia, free-use marker reset, trimmed code and email, count and key. These
        // fields are set before keyGen.errors() is called and are saved only when it returns null.
        // Any error is shown on the code field.
        Log.w(TAG, "activarKeyGen")
        val error: String?

        if(keyGen.isKey(llave)) {
            Log.w(TAG, "isKey " + Formats.datetime())

            regedit.versionAct = "1.3.0"
            regedit.fecha_inicio = Regedit.today().timeInMillis
            regedit.fecha_fin = vigencia.time

            if(regedit.fecha_uso > 0) {
                regedit.fecha_uso = 0 //reseteamos los intentos gratuitos disponibles...
            }

            regedit.codAct = binding.editCodActiva.text.toString().trim()
            regedit.emailCli = binding.editEmail.text.toString().trim()
            regedit.activaciones = activaciones
            regedit.llave = llave

            error = keyGen.errors()
            if(error == null) {
                regedit.guardar()
                return true
            }
        } else {
            error = "código incorrecto"
        }

        setError(error)
        // This line is reached only with a non-null error, so it returns false.
        return error == null
    }

    /********************************************
     * Reconocimiento de codigo
     ***/
    fun escanearConCamara() {
        // Builds the ZXing scan intent and starts it with request code 8, which onActivityResult
        // matches.
        val integrator = IntentIntegrator(this)
        val scanIntent = integrator.createScanIntent()
        startActivityForResult(scanIntent, 8)
    }

    private fun handleEscanearConCamara(data: Intent) {
        // The decoded text arrives in the SCAN_RESULT extra. Focus then moves to the email field,
        // the next input.
        val scanContent  = data.getStringExtra("SCAN_RESULT")
        binding.editCodActiva.setText(scanContent)
        binding.editEmail.requestFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 8) {
            // -1 is Activity.RESULT_OK. A cancelled scan or missing data leaves the code field
            // untouched, and other request codes go to super.
            if (resultCode == -1 && data != null) {
                handleEscanearConCamara(data)
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**************************************
     * KeyMenu: Presentamos los botones en la barra de action
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Assumes the activity theme supplies an action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_close_light)
        supportActionBar!!.setTitle(resources.getString(R.string.app_name))
        supportActionBar!!.setSubtitle("v1.3.0")

        if(!keyGen.llave_activa()) {
            // The buy item, id 200, is added only while no key is active and is handled in
            // onOptionsItemSelected.
            menu.add(0, 200, 0, R.string.buy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        return when {
            itemId == android.R.id.home -> {
                // NEW_TASK with CLEAR_TASK starts a fresh dashboard task and drops every other
                // activity in it. This differs from irAMenuPrinciapl, which reuses the existing
                // dashboard, and no result is set here.
                val intent = Intent(applicationContext, DashboardActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                true
            }
            itemId == 200 -> {
                // Opens the purchase page in whatever app handles ACTION_VIEW for the URL.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://payment.vendor.example/")))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /*****************************************
     * Errores
     ***/
    fun showError(e: Exception) {
        // Logs the stack trace and clears progress so the screen accepts touches again, then shows
        // both a dialog and a long toast with the message.
        e.printStackTrace()
        showProgress(false)
        XDialog.showError(this, e);
        App.showToast(e.message, Toast.LENGTH_LONG)
    }

    /*******************************************
     * Interactuar con User INTERFACE
     */
    fun showProgress(show: Boolean) {
        // FLAG_NOT_TOUCHABLE stops touch events from reaching the window, which prevents repeat
        // taps while a request runs. Each showProgress(true) needs a later showProgress(false) to
        // make the screen usable again.
        if(show) {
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
