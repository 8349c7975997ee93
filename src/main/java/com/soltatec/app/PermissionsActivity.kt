/*
 * Runs a permission flow that first requests any missing runtime permissions and then steps
 * through special settings-screen permissions before finishing with a result code.
 * requestPermissions asks the system with request code 7. onRequestPermissionsResult then either
 * stops on a denial or moves on to requestExtraPermissions. Pending extras live in extras, with
 * index as a cursor: each onActivityResult advances it and launches the next one, and success
 * re-checks them all to choose RESULT_OK or RESULT_CANCELED. check lets a caller test both lists
 * and start this activity when anything is missing.
 */
package com.soltatec.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.soltatec.App
import com.soltatec.R

import java.util.ArrayList

class PermissionsActivity : AppCompatActivity() {
	/**
	 * Pairs a settings intent with its request code; the base check returns true, so only an
	 * overriding subclass can ever count as missing.
	 */
	open class ExtraPermission(val intent:Intent, val requestCode:Int) {
		open fun check(context:Context):Boolean {
			return true
		}
	}
	companion object {
		@JvmStatic
		fun necessaryPermits(context:Context, permissions:Array<String>):ArrayList<String> {
			Log.d("PermissionsActivity", "necessaryPermits()")
			val pms = ArrayList<String>(permissions.size)
			// Keeps input order and drops granted entries; given two permissions with one granted,
			// the result holds one.
			permissions.toList().forEach { permit->
				if (ActivityCompat.checkSelfPermission(context, permit)!=PackageManager.PERMISSION_GRANTED) {
					pms.add(permit)
				}
			}
			return pms
		}
		@JvmStatic
		fun necessaryPermits(context:Context, permissions:Array<ExtraPermission>):ArrayList<ExtraPermission> {
			Log.d("PermissionsActivity", "necessaryPermits()")
			val pms = ArrayList<ExtraPermission>(permissions.size)
			permissions.forEach { permission->
				if (!permission.check(context)) {
					pms.add(permission)
				}
			}
			return pms
		}
		@JvmStatic
		fun necessaryPermits(permissions:Array<String>):ArrayList<String> {
			// Delegates to the string overload using the context from App.getAppContext().
			val context = App.getAppContext()
			return necessaryPermits(context, permissions)
		}
	}
	fun permissions(context:Context):ArrayList<String> {
		val list = ArrayList<String>()
		list.add(Manifest.permission.READ_EXTERNAL_STORAGE)
		// WRITE_EXTERNAL_STORAGE is added only below Android R, and FOREGROUND_SERVICE only from
		// Android P up.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		}
		list.add(Manifest.permission.BLUETOOTH)
		list.add(Manifest.permission.BLUETOOTH_ADMIN)
		list.add(Manifest.permission.ACCESS_FINE_LOCATION)
		list.add(Manifest.permission.ACCESS_COARSE_LOCATION)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			list.add(Manifest.permission.FOREGROUND_SERVICE)
		}
		list.add(Manifest.permission.CAMERA)
		list.add(Manifest.permission.INTERNET)
		list.add(Manifest.permission.ACCESS_WIFI_STATE)
		list.add(Manifest.permission.CHANGE_WIFI_STATE)
		// Only ungranted entries come back, so an empty list means everything is already granted.
		return necessaryPermits(context, list.toTypedArray())
	}
	fun extraPermissions(context:Context):ArrayList<ExtraPermission> {
		val list = ArrayList<ExtraPermission>()
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
				.setData(Uri.fromParts("package", context.packageName, null))
			// From Android R, all-files access for this package is an extra with code 6 that stays
			// missing while isExternalStorageManager is false.
			list.add(object : ExtraPermission(intent, 6) {
				override fun check(context: Context):Boolean {
					return Environment.isExternalStorageManager()
				}
			})
		}
		return necessaryPermits(context, list.toTypedArray())
	}
	val extras = ArrayList<ExtraPermission>()
	/**
	 * Position in extras of the next settings screen to launch.
	 */
	var index = 0
	override fun onCreate(savedInstanceState:Bundle?) {
		Log.d("PermissionsActivity", "onCreate()")
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		requestPermissions()
	}
	private fun requestPermissions() {
		Log.d("PermissionsActivity", "requestPermissions()")
		val pending = permissions(this)
		if (pending.isNotEmpty()) {
			// Code 7 is the one onRequestPermissionsResult reacts to.
			ActivityCompat.requestPermissions(this, pending.toTypedArray(), 7)
		} else {
			requestExtraPermissions()
		}
	}
	fun requestExtraPermissions() {
		Log.d("PermissionsActivity", "requestExtraPermissions()")
		// Rebuilt on each call, so extras already granted are dropped and the cursor restarts at
		// zero.
		extras.clear()
		extras.addAll(extraPermissions(this))
		index = 0
		startRequestExtraPermissions()
	}
	fun startRequestExtraPermissions() {
		if (index < extras.size) {
			Log.d("PermissionsActivity", "startRequestExtraPermissions()")
			val extra = extras.get(index)
			startActivityForResult(extra.intent, extra.requestCode)
		} else {
			// Reached once the cursor passes the end, including right away when no extras are
			// pending.
			success()
		}
	}
	override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<out String?>, grantResults:IntArray) {
		Log.d("PermissionsActivity", "onRequestPermissionsResult()")
		if (requestCode == 7) {
			if (grantResults.isEmpty()) {
				// An empty result array means the request was interrupted, so the activity closes
				// without setting a result.
				finish()
				return
			}
			grantResults.indices.forEach { item ->
				Log.d("PermissionsActivity", "permiso: ${permissions[item]!!}")
				if (grantResults[item] != PackageManager.PERMISSION_GRANTED) {
					Log.e("PermissionsActivity", "permiso denegado: ${permissions[item]!!}")
					// The first denial ends the loop. If no rationale should be shown, the system
					// will not ask again, so the user is sent to app settings.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[item]!!)) {
						Log.e("PermissionsActivity", "permiso bloqueado: ${permissions[item]!!}")
						// abrir ajustes de la apps
						abrirAjustesDeApp()
					} else {
						finish()
					}
					return
				}
			}
			requestExtraPermissions()
		}
	}
	fun abrirAjustesDeApp() {
		Log.d("MainActivity", "abrirAjustesDeApp")
		// Non-cancellable, so the only exit is OK, which opens this app's details screen and
		// finishes the activity.
		val dialog =
			AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(R.string.necessary_permissions)
				.setMessage(R.string.for_the_app_to_work)
				.setNeutralButton(android.R.string.ok,
					object:DialogInterface.OnClickListener {
						override fun onClick(dialog:DialogInterface, which:Int) {
							val intent = Intent()
								.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
								.setData(Uri.fromParts("package", packageName, null))
							startActivity(intent)
							finish()
						}
					}
				)
				.create()
		dialog.show()
	}
	override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
		Log.d("PermissionsActivity", "onActivityResult(requestCode=$requestCode, resultCode=$resultCode)")
		// Advances regardless of requestCode or resultCode; whether the extra was granted is
		// judged later in success.
		index++
		startRequestExtraPermissions()
		super.onActivityResult(requestCode, resultCode, data)
	}
	fun success() {
		val total = extras.size
		// With one pending extra still unchecked, granted is 0 and total is 1, giving
		// RESULT_CANCELED.
		val granted = extras.fold(0) { acc, item ->
			acc + if (item.check(this)) 1 else 0
		}
		val success = total == granted
		Log.d("PermissionsActivity", "success($success)")
		setResult(
			if (success) {
				Activity.RESULT_OK
			} else {
				Activity.RESULT_CANCELED
			}
		)
		finish()
	}
	fun check(context:Activity):Boolean {
		Log.d("PermissionsActivity", "check()")
		val pending = permissions(context)
		val pendingExtras = extraPermissions(context)
		if (pending.isEmpty() && pendingExtras.isEmpty()) {
			return true
		}
		// Returns false so the caller waits for request code 5 in its own onActivityResult.
		context.startActivityForResult(Intent(context, PermissionsActivity::class.java), 5)
		return false
	}
}
