/*
 * Runs the launch screen: once permissions are in place, it settles on a device id, turns it into
 * a key and then routes the user onward. The id comes from `Regedit` if one is already stored.
 * Otherwise it uses a MAC address read while Wi-Fi is on, and falls back to `ANDROID_ID` when that
 * path throws. The chosen id is uppercased, saved and passed to `KeyGen`; after `splashTime` the
 * user is sent to `LicenciaActivity` or `DashboardActivity`, depending on whether the key is
 * active. Returns from the Wi-Fi panel (request 10) and the permissions screen (request 5)
 * re-enter this flow through `onActivityResult`.
 */
package com.soltatec.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.App
import com.soltatec.R
import com.soltatec.activity.commons.PermissionsActivity
import com.soltatec.activity.more.LicenciaActivity
import com.soltatec.store.Regedit
import com.soltatec.utils.KeyGen
import com.soltatec.utils.SysUtils
import java.util.Locale
import juno.util.Util

class MainActivity : AppCompatActivity() {
    val TAG = "MainActivity"
    /**
     * Delay in milliseconds between saving the id and leaving this screen.
     */
    private val splashTime = 750L
    private var handler = Handler()
    private val permissionsActivity = PermissionsActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onPostCreate")
        super.onPostCreate(savedInstanceState)

        // When `check` returns false, startup continues only from `onActivityResult`.
        if(permissionsActivity.check(this)){ preInicio(false) }
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
    }

    private fun preInicio(maybeBluetoothOn: Boolean) {// Se ejecuta al cerrar el dialogo de permisos
        Log.d(TAG, "preInicio($maybeBluetoothOn)")

        try{
            val regedit = Regedit.get()
            val deviceId = regedit.deviceId()

            // A stored id is reused as is; an empty one starts discovery.
            if(Util.isEmpty(deviceId))findDeviceId(maybeBluetoothOn)
            else cargarIdDispositivo(deviceId)
        }catch (e:Exception){
            // On failure the error is reported and the activity stays on this screen without
            // navigating.
            Log.e(TAG, e.message, e)
            App.notificaError(e)
            return
        }
    }

    fun findDeviceId(maybeBluetoothOn: Boolean){
        Log.w(TAG, "findDeviceId($maybeBluetoothOn)")
        try{
            // Any exception from `findMacAddr` falls back to `ANDROID_ID`. That includes the
            // empty-id exception thrown by `cargarIdDispositivo`.
            findMacAddr(maybeBluetoothOn)

        }catch (e:Exception){
            cargarIdDispositivo()
        }
    }

    fun findMacAddr(maybeBluetoothOn: Boolean) {
        Log.w(TAG, "Escaneando MAC Address por primera vez...")

        val wam = App.service(Context.WIFI_SERVICE) as WifiManager
        if(wam.isWifiEnabled){
            Log.d(TAG, "wifi is active")
            cargarIdDispositivo(SysUtils.getAnyMacAddr() )

        }else{
            Log.d(TAG, "wifi is not active")
            // From Android Q on, apps cannot switch Wi-Fi themselves, so the user is shown the
            // Wi-Fi panel. Closing it calls `preInicio(true)`, and if Wi-Fi is still off the
            // exception below sends the flow to the `ANDROID_ID` fallback.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                Log.d(TAG, "SDK >= Build.VERSION_CODES.Q")
                if(maybeBluetoothOn){
                    throw Exception("Could not start wifi")
                }else {
                    val intent = Intent(Settings.Panel.ACTION_WIFI)
                    startActivityForResult(intent, 10)
                }
            }else{
                // Wi-Fi is switched on only long enough to read an address; `finally` switches it
                // off again even if saving throws.
                wam.setWifiEnabled(true)
                try {
                    cargarIdDispositivo(SysUtils.getAnyMacAddr() )
                } finally {
                    wam.setWifiEnabled(false)
                }
            }
        }


    }

    fun cargarIdDispositivo(){

         //  Device ID not found
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // The Bluetooth and Wi-Fi addresses are only logged; `ANDROID_ID` is the value actually
        // used.
        val bluetooth_addres = Settings.Secure.getString(contentResolver, "bluetooth_address")
        val  wam_addr= (App.service(Context.WIFI_SERVICE) as WifiManager).connectionInfo.macAddress
        Log.w(TAG, "cargarIdDispositivo() bth.addr: ${bluetooth_addres}, android.id: ${android_id}, wam.addr: ${wam_addr}" )
        cargarIdDispositivo(android_id)
    }

    fun cargarIdDispositivo(id:String?){
        Log.w(TAG, "cargarIdDispositivo('$id)'" )
        if(Util.isEmpty(id)){ throw Exception("No Device ID found") }
        val regedit = Regedit.get()

        // Uppercasing keeps stored ids consistent, for example "ab12" becomes "AB12"; the key is
        // generated from this same uppercased value.
        val macAddr = id?.uppercase(Locale.getDefault())
        Log.w(TAG, "Guardando macAddr=$macAddr" )
        regedit.setDeviceId(macAddr)
        regedit.guardar()
        // cargar llave:
        KeyGen.get().generarLlave(macAddr)

        irAlInicioDelay()
    }

    private fun irAlInicioDelay() {
        Log.d(TAG, "irAlInicioDelay")
        handler.postDelayed({
            // When `llave_activa` returns false, `irAlInicio` is called with `pedirActivacion` set
            // to true, which sends the user to activation.
            irAlInicio(KeyGen.get().llave_activa() == false )
        }, splashTime)
    }



    private fun irAlInicio(pedirActivacion:Boolean){
        Log.d(TAG, "irAlInicio(pedirActivacion=$pedirActivacion)" )
        checkHuawei()

        if (pedirActivacion) {
            val pedir_licencia = Intent(applicationContext, LicenciaActivity::class.java)
            startActivity(pedir_licencia)
            // Both branches call `finish`, so Back does not return to the launch screen.
            finish()
        }else{
            val dashboard = Intent(applicationContext, DashboardActivity::class.java)
            startActivity(dashboard)
            finish()
        }

    }

    private fun checkHuawei() {
        val preferences = App.preferences(TAG)
        val prev = preferences.getBoolean("checkHuawei", false)
        // Runs at most once per install, because the flag is saved after the attempt even when
        // acquiring the lock throws.
        if(prev)return

        try {
            var tag="com.soltatec:LOCK"

            if (Build.VERSION.SDK_INT == 23 && Build.MANUFACTURER == "Huawei") {
                tag="LocationManagerService"
            }
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            val wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag)

            wakeLock.acquire()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val edit = preferences.edit()
        edit.putBoolean("checkHuawei", true)
        edit.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult(requestCode=$requestCode, resultCode=$resultCode)")

        // Request 10 re-runs the flow whatever the result code is; request 5 continues only on
        // `RESULT_OK` and otherwise closes the app screen.
        when (requestCode) {
            // Panel de WiFi cerrado
            10 -> preInicio(true)
            // Permisos otorgados
            5 -> { if (resultCode == Activity.RESULT_OK) {preInicio(false)} else {finish()} }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }

    }


}
