/*
 * Acts as the start screen: onPostCreate requests every runtime permission that getPermissions
 * lists for this Android version and that isn't yet granted, and start-up continues only once all
 * are granted. Start-up takes the device id from AppData or, when that is empty, from
 * Settings.Secure.ANDROID_ID, saves it uppercased, then opens DashboardActivity after a 750 ms
 * delay and finishes. A denial either closes the activity or, when the system won't ask again,
 * shows a dialog leading to the app's settings page. The Handler's pending navigation is cleared
 * in onDestroy.
 */
package com.soltatec.app

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.soltatec.Consts
import com.soltatec.R
import com.soltatec.common.Notifier
import com.soltatec.storage.AppData
import com.soltatec.utils.AndroidUtils

import juno.util.Strings

class MainActivity : AppCompatActivity() {
    val TAG = "MainActivity"
    private val splashTime = 750L
    /**
     * Handler() with no Looper argument uses the looper of the creating thread, here the main
     * thread, so irAlInicio runs on it.
     */
    private var handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /**
     * Builds the list by API level: on API 33 it holds POST_NOTIFICATIONS, FOREGROUND_SERVICE,
     * BLUETOOTH_SCAN, BLUETOOTH_CONNECT, CAMERA and RECORD_AUDIO; on API 28 it holds
     * FOREGROUND_SERVICE, both storage permissions, BLUETOOTH, BLUETOOTH_ADMIN, CAMERA and
     * RECORD_AUDIO.
     */
    fun getPermissions(): ArrayList<String> {
        val permissionsARR: ArrayList<String> = ArrayList()
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU) {
            permissionsARR.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.P) {
            permissionsARR.add(Manifest.permission.FOREGROUND_SERVICE)
        }
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.TIRAMISU) {
            permissionsARR.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.R) {
            permissionsARR.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.S) {
            permissionsARR.add(Manifest.permission.BLUETOOTH)
            permissionsARR.add(Manifest.permission.BLUETOOTH_ADMIN)
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.S) {
            permissionsARR.add(Manifest.permission.BLUETOOTH_SCAN)
            permissionsARR.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        permissionsARR.add(Manifest.permission.CAMERA);
        permissionsARR.add(Manifest.permission.RECORD_AUDIO);
        Log.d(TAG, "getPermissions: "+ permissionsARR.joinToString { it })
        return permissionsARR
    }

    /**
     * Keeps the order of getPermissions, which onRequestPermissionsResult later sees in its
     * permissions array.
     */
    fun getPermissionsNotGranted(): ArrayList<String> {
        val permissionsARR= getPermissions()
        val permissionsNotGranted:ArrayList<String> = ArrayList(permissionsARR.size)
        for(permission in permissionsARR){
            val p= ActivityCompat.checkSelfPermission(this, permission)
            if(p != PackageManager.PERMISSION_GRANTED) {
                permissionsNotGranted.add(permission)
            }
        }
        Log.d(TAG, "getPermissionsNotGranted: "+ permissionsNotGranted)
        return permissionsNotGranted
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onPostCreate")
        super.onPostCreate(savedInstanceState)
        //requering permissions
        val permissionsNoGranted= getPermissionsNotGranted();
        // After a request, start-up resumes in onRequestPermissionsResult instead of here.
        if (permissionsNoGranted.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNoGranted.toTypedArray(), Consts.REQUEST_ID_MULTIPLE_PERMISSIONS)
        } else {
            preInicio()
        }
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
    }

    override fun onDestroy() {
        // Removes the pending irAlInicio callback, so leaving during the splash delay doesn't
        // start DashboardActivity afterwards.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Any exception, including the one setDeviceId throws for an empty id, is logged, shown as a
     * long toast and passed to Notifier.notifyError; the activity then stays on the splash without
     * navigating.
     */
    private fun preInicio() {
        Log.d(TAG, "preInicio")
        try{
            val appData = AppData.get()
            var deviceId: String? = appData.deviceId()
            if(Strings.isEmpty(deviceId))
                deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            setDeviceId(deviceId)
            irAlInicioDelay()
        }catch (e: Exception){
            Log.e(TAG, e.message, e)
            AndroidUtils.showLongToast(e.message)
            Notifier.notifyError(e)
        }
    }

    /**
     * Throws for a null or empty id; otherwise stores it uppercased, for example "abc123" as
     * "ABC123", and persists AppData through guardar().
     */
    @Throws(Exception::class)
    fun setDeviceId(id: String?) {
        Log.w(TAG, "setDeviceId id:" + id);
        if(Strings.isEmpty(id))
            throw Exception("No Device ID found")

        val appData = AppData.get()


        // Kotlin's uppercase() uses the invariant locale, so the stored id doesn't vary with the
        // device language.
        val deviceId=id?.uppercase()
        Log.w(TAG, "Guardando deviceId:" + deviceId);
        appData.setDeviceId(deviceId)
        appData.guardar()
    }

    private fun irAlInicioDelay() {
        Log.d(TAG, "irAlInicioDelay" )
        handler.postDelayed({ irAlInicio()}, splashTime)
    }

    private fun irAlInicio() {
        Log.d(TAG, "irAlInicio" )
        val intent= Intent(applicationContext, DashboardActivity::class.java)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back from the dashboard doesn't
        // return here.
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionsResult()")
        when(requestCode){
            Consts.REQUEST_ID_MULTIPLE_PERMISSIONS ->{
                // Results follow request order, and the first denial ends the loop: it opens the
                // settings dialog when no rationale would be shown, as after "Don't ask again",
                // and otherwise finishes. An empty grantResults, which the platform sends when the
                // request is interrupted, skips the loop and reaches preInicio.
                for (index in grantResults.indices){
                    val permission = permissions[index]
                    val result= grantResults[index]
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        //si se debe mostrar la explicación del permiso
                        Log.e(TAG,"permiso denegado: $permission")
                        val showRationale: Boolean = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                        if (!showRationale) {
                            Log.e(TAG,"permiso bloqueado: $permission")
                            abrirAjustesDeApp(permission)
                        }else{
                            finish()
                        }
                        return
                    }else{
                        Log.d(TAG,"permiso concedido: $permission")
                    }
                }
                //sino comprobamos que todos se hayan concedido
                preInicio()

            }
        }
    }

    /**
     * The dialog can't be dismissed; its only button opens this app's details page in system
     * settings and finishes, so the permission check runs again on the next launch.
     */
    fun abrirAjustesDeApp(permission: String) {
        Log.d(TAG, "abrirAjustesDeApp")
        val msg = getString(R.string.for_the_app_to_work)
        val builder = AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.necessary_permissions).setMessage(msg + ":\n\n$permission")
            .setNeutralButton(android.R.string.ok, DialogInterface.OnClickListener { dlg, i ->
                val intent = Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", packageName, null))
                startActivity(intent)
                //cerrar la app para que al abrirla nuevamente comprueba si tiene los permisos
                finish()
            })
        val dlg=builder.create()
        dlg.show()
    }
}
