/*
 * Launch screen that makes sure every runtime permission it needs is granted, then saves an
 * upper-cased device identifier, generates a license key from it and, after a short delay, opens
 * DashboardActivity and closes itself. onPostCreate checks the permission list; when nothing is
 * missing it goes straight to preInicio. Otherwise the result callback for request code 2 decides
 * whether to continue, finish or send the user to the app's settings. The shared handler carries
 * the delayed navigation and is cleared in onDestroy.
 */
package com.soltatec.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.provider.Settings.Secure
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.soltatec.App
import com.soltatec.R
import com.soltatec.storage.AppPref
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.AppLicense
import juno.util.Strings
import java.util.Locale

class MainActivity : AppCompatActivity() {

  val TAG = "MainActivity"
  private val splashTime = 750L
  /**
   * Created with no looper argument, so it binds to the thread that builds the activity, which is
   * the main thread here.
   */
  private var handler = Handler()

  override fun onCreate(savedInstanceState: Bundle?) {
    Log.d(TAG, "onCreate")
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
  }

  /**
   * The list depends on API level: on API 33, for example, both storage permissions are left out
   * while BLUETOOTH_SCAN, BLUETOOTH_CONNECT and FOREGROUND_SERVICE are included.
   */
  fun getPermissions(): ArrayList<String> {
    val list = ArrayList<String>()
    if (Build.VERSION.SDK_INT < 33) list.add(Manifest.permission.READ_EXTERNAL_STORAGE)
    if (Build.VERSION.SDK_INT < 30) list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    list.add(Manifest.permission.BLUETOOTH)
    list.add(Manifest.permission.BLUETOOTH_ADMIN)
    if (Build.VERSION.SDK_INT >= 31) {
      list.add(Manifest.permission.BLUETOOTH_SCAN)
      list.add(Manifest.permission.BLUETOOTH_CONNECT)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
      list.add(Manifest.permission.FOREGROUND_SERVICE)
    list.add(Manifest.permission.CAMERA)
    list.add(Manifest.permission.RECORD_AUDIO)
    list.add(Manifest.permission.INTERNET)
    list.add(Manifest.permission.ACCESS_WIFI_STATE)
    list.add(Manifest.permission.CHANGE_WIFI_STATE)
    Log.d(TAG, "getPermissions: "+list.joinToString { it })
    return list
  }

  fun getPermissionsNotGranted(): ArrayList<String> {
    val permissionsNotGranted = getPermissions()
      .filter{
        // Keeps only the permissions not currently granted, so an empty result means no request is
        // needed.
        ActivityCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
      }
      .map{ it }
      .toCollection(ArrayList<String>())
    Log.d(TAG, "getPermissionsNotGranted: "+permissionsNotGranted)
    return permissionsNotGranted
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    Log.d(TAG, "onPostCreate")
    super.onPostCreate(savedInstanceState)
    val perms = getPermissionsNotGranted()
    if(perms.isNotEmpty()){
      // Request code 2 must match the branch handled in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, perms.toTypedArray(), 2)
    }
    else{
      preInicio()
    }
  }

  override fun onResume() {
    Log.d(TAG, "onResume")
    super.onResume()
  }

  override fun onDestroy() {
    handler.removeCallbacksAndMessages(null)
    super.onDestroy()
  }

  private fun preInicio(){
    Log.d(TAG, "preInicio")
    try {
      // A stored id takes priority, and ANDROID_ID is read only when the saved value is empty.
      var deviceId :String? = AppPref.get().deviceId()
      if(Strings.isEmpty(deviceId)){
        deviceId = Secure.getString(contentResolver, Secure.ANDROID_ID)
      }
      setDeviceId(deviceId)
      irAlInicioDelay()
    }
    catch (ex: Exception){
      // On any failure during id lookup or key generation, the error is logged, shown and
      // reported, and no navigation is scheduled.
      Log.e(TAG, ex.message, ex)
      AndroidUtils.showLongToast(ex.message)
      App.notificaError(ex)
    }
  }

  @Throws(Exception::class)
  fun setDeviceId(id: String?){
    Log.w(TAG, "setDeviceId id:"+id)
    // Throwing here lets the caller's catch handle a missing id instead of saving an empty one.
    if(Strings.isEmpty(id)){
      throw Exception("No Device ID found")
    }
    val pref = AppPref.get()
    // Upper-casing happens once, so the same value is both saved and passed to generarLlave.
    val deviceId = id?.uppercase(Locale.getDefault())
    Log.w(TAG, "Guardando deviceId:"+deviceId)
    pref.setDeviceId(deviceId)
    pref.guardar()
    AppLicense.get().generarLlave(deviceId)
  }

  private fun irAlInicioDelay(){
    Log.d(TAG, "irAlInicioDelay")
    this.handler.postDelayed({
      irAlInicio()
    }, splashTime)
  }

  private fun irAlInicio(){
    Log.d(TAG, "irAlInicio")
    startActivity(Intent(applicationContext, DashboardActivity::class.java))
    finish()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    Log.d(TAG, "onRequestPermissionsResult()")
    when(requestCode){
      2 -> {
        // Processing stops at the first denied permission, so later results are not examined.
        for(i in grantResults.indices){
          if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
            Log.e(TAG, "permiso denegado: "+permissions[i])
            // If no rationale should be shown after a denial, the user is sent to settings.
            // Otherwise the activity simply closes.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])){
              Log.e(TAG, "permiso bloqueado: "+permissions[i])
              abrirAjustesDeApp(permissions[i])
            }
            else{
              finish()
            }
            return
          }
          else {
            Log.d(TAG, "permiso concedido: "+permissions[i])
          }
        }
        // Reached only when no result in the array was a denial.
        preInicio()
      }
    }
  }

  fun abrirAjustesDeApp(permission: String){
    Log.d(TAG, "abrirAjustesDeApp")
    val msgPermisos = getString(R.string.for_the_app_to_work)
    // The dialog cannot be cancelled, so its only exit is OK, which opens this package's settings
    // page and finishes the activity.
    AlertDialog.Builder(this)
      .setCancelable(false)
      .setTitle(R.string.necessary_permissions)
      .setMessage("${msgPermisos}:\n\n${permission}")
      .setNeutralButton(
        android.R.string.ok
      ) { _, _ ->
        val i = Intent()
          .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
          .setData(Uri.fromParts("package", packageName, null))
        startActivity(i)
        finish()
      }
      .create()
      .show()
  }

}
