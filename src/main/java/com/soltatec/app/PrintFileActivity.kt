/*
 * Takes a file from a VIEW or SEND intent or from the system picker, asks the user to choose a
 * T2bService through ServiciosActivity, and prints the file with that service's template on a
 * background task. On a fresh start, onPostCreate calls handleAction. handleAction leads to
 * handleFile, then selectService; the result comes back through onActivityResult and
 * handleService, which calls print and then MTaskPrint. mData, mType and mService are the state
 * shared between these steps, and the background task reads all three with !!, so they must be set
 * before printing starts. Zip archives are unpacked into temporary private directories, and each
 * extracted file is printed in turn.
 */
package com.soltatec.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.soltatec.App
import com.soltatec.R
import com.soltatec.dialog.Dialogs
import com.soltatec.lib.Archivo
import com.soltatec.lib.KeyGen
import com.soltatec.lib.Uris
import com.soltatec.model.T2bService
import com.soltatec.model.T2bTemplate

import java.io.File
import java.util.Locale

import juno.concurrent.AsyncCall

class PrintFileActivity : AppCompatActivity() {
    /**
     * Content URI to print, set by handleFile or restored from saved state, and read by
     * MTaskPrint.doInBackground.
     */
    var mData: Uri? = null
    /**
     * MIME type of mData, which handleFile sets to "text" when the source gives none; printUri
     * uses it to choose between the zip, image and plain stream paths.
     */
    var mType: String? = null
    /**
     * Service whose template does the printing; it is looked up by id from the service picker
     * result or from saved state.
     */
    var mService: T2bService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("PrintFileActivity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_file)
        findViewById<ImageButton>(R.id.btnPrint)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        print()
                    }
                })
        findViewById<ImageButton>(R.id.btnSelectFile)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        selectFile()
                    }
                })
        findViewById<ImageButton>(R.id.btnSelectT)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        selectService()
                    }
                })
        // Starts with the progress bar hidden and all three buttons enabled.
        showProgress(false)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        Log.d("PrintFileActivity", "onRestoreInstanceState")
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d("PrintFileActivity", "onPostCreate")
        super.onPostCreate(savedInstanceState)
        // The flag written in onSaveInstanceState tells a recreated activity apart from a fresh
        // launch, so handleAction, which may open pickers, runs only on a fresh launch.
        if (savedInstanceState != null && savedInstanceState.getBoolean("mSaveInstanceState")) {
            mData = savedInstanceState.getParcelable("mData")
            mType = savedInstanceState.getString("mType")
            // The -1 default covers a bundle without the key, and in that case no lookup is done.
            val id = savedInstanceState.getLong("service_id", -1)
            if (id != -1.toLong()) {
                mService = T2bService.dao().findById(id)
            }
        } else {
            handleAction()
        }
    }

    override fun onResume() {
        Log.d("PrintFileActivity", "onResume")
        super.onResume()
    }

    override fun onPause() {
        Log.d("PrintFileActivity", "onPause")
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d("PrintFileActivity", "onSaveInstanceState")
        outState.putBoolean("mSaveInstanceState", true)
        outState.putParcelable("mData", mData)
        outState.putString("mType", mType)
        // Stores 0 when no service has been chosen yet.
        outState.putLong("service_id", mService?.service_id ?: 0)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        Log.d("PrintFileActivity", "onDestroy")
        super.onDestroy()
    }

    fun handleAction() {
        Log.d("PrintFileActivity", "handleAction")
        val action = intent.action
        if (Intent.ACTION_VIEW == action) {
            Log.e(PrintFileActivity::class.java.simpleName, "action.view")
            handleFile(intent.data, intent.type)
        } else if (Intent.ACTION_SEND == action) {
            Log.e(PrintFileActivity::class.java.simpleName, "action.send")
            // SEND carries the content in EXTRA_STREAM; intent.data is used only when that extra
            // is absent.
            val data: Uri? = intent.extras?.get(Intent.EXTRA_STREAM) as Uri? ?: intent.data
            handleFile(data, intent.type)
        } else {
            // Any other action, such as a plain launch, goes straight to the file picker.
            selectFile()
        }
    }

    /**
     * Returns the licence check from KeyGen; when it fails, it opens the CodigoReg screen and
     * returns false, so print starts no task.
     */
    fun puedeProbar(): Boolean {
        if (!KeyGen.get().puedeProbar()) {
            startActivity(Intent(applicationContext, CodigoReg::class.java))
            return false
        }
        return true
    }

    fun print() {
        Log.d("PrintFileActivity", "print")
        if (puedeProbar()) {
            // execute disables the buttons on this thread before the printing runs in the
            // background.
            MTaskPrint(this).execute()
        } else {
            Log.d("PrintFileActivity", "no puede probar")
        }
    }

    /**
     * Called from the background task, so the view update is posted to the UI thread; a null
     * bitmap shows the app logo instead.
     */
    fun setImageBmp(bmp: Bitmap?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (bmp != null)
                    findViewById<ImageView>(R.id.imageView).setImageBitmap(bmp)
                else
                    findViewById<ImageView>(R.id.imageView).setImageResource(R.mipmap.logo)
            }
        })
    }

    /**
     * Same posting rule as setImageBmp, but for a URI preview; null shows the logo.
     */
    fun setImageURI(uri: Uri?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (uri != null)
                    findViewById<ImageView>(R.id.imageView).setImageURI(uri)
                else
                    findViewById<ImageView>(R.id.imageView).setImageResource(R.mipmap.logo)
            }
        })
    }

    fun selectFile() {
        Log.d("PrintFileActivity", "selectFile")
        val intent = Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
        // Request code 801 is matched in onActivityResult, which sends the result to
        // handleSelectFile.
        startActivityForResult(
                Intent.createChooser(intent, "Select FILE"),
                801
        )
    }

    fun selectService() {
        Log.d("PrintFileActivity", "selectService")
        val intent = Intent(this, ServiciosActivity::class.java)
        intent.putExtra("EXTRA_IS_SELECT_LIST", true)
        // Request code 40 is matched in onActivityResult, which sends the result to handleService.
        startActivityForResult(intent, 40)
    }

    fun handleSelectFile(result: Intent) {
        Log.d("PrintFileActivity", "handleSelectFile")
        val uri = result.data
        // The resolver's MIME type is passed on, in the same form as the type that VIEW and SEND
        // pass.
        val type = if (uri != null)
            contentResolver.getType(uri)
        else null
        handleFile(uri, type)
    }

    /**
     * A null URI, for example a SEND with neither EXTRA_STREAM nor data, closes the activity
     * because there is nothing to print; otherwise the flow moves on to choosing a service.
     */
    fun handleFile(uri: Uri?, type: String?) {
        Log.d("PrintFileActivity", "handleFile(data=$uri,type=$type")
        mData = uri
        mType = type ?: "text"
        if (mData == null) {
            finish()
        } else {
            selectService()
        }
    }

    fun handleService(result: Intent) {
        Log.d("PrintFileActivity", "handleService")
        // A missing extra gives id 0, which is still passed to findById.
        val id = result.getLongExtra("service_id", 0)
        mService = T2bService.dao().findById(id)
        // Printing starts as soon as a service is chosen, so the file, service and print chain
        // needs no further tap.
        print()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("PrintFileActivity", "onActivityResult")
        // Cancelling either picker, or getting no data back, closes the activity.
        if (requestCode == 801) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSelectFile(data)
            } else {
                finish()
            }
        } else if (requestCode == 40) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleService(data)
            } else {
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates no menu items; it only sets the up arrow and the subtitle.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setSubtitle(R.string.lbl_print_raw_file)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * While printing, the print button is disabled, and the two lines at the end copy its state to
     * the file and service buttons, so all three are disabled or enabled together.
     */
    fun showProgress(show: Boolean) {
        if (show) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.btnPrint).isEnabled = false
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            findViewById<ImageButton>(R.id.btnPrint).isEnabled = true
        }
        findViewById<ImageButton>(R.id.btnSelectFile).isEnabled = findViewById<ImageButton>(R.id.btnPrint).isEnabled
        findViewById<ImageButton>(R.id.btnSelectT).isEnabled = findViewById<ImageButton>(R.id.btnPrint).isEnabled
    }

    /**
     * Background print job that holds the activity and reads its fields. doInBackground does the
     * printing, and onResponse or onFailure restore the buttons.
     */
    class MTaskPrint(val act: PrintFileActivity) : AsyncCall<Boolean>() {

        fun printUri(uri: Uri, type: String) {
            Log.d("MTaskPrint", "printUri(uri=$uri, type=$type)")
            var f: File? = null
            try {
                f = File(Uris.getPath(act, uri))
            } catch (ignore: Exception) {
            }

            if (f != null && f.exists()) {
                printFile(f)
                return
            }
            // Matches types ending in "zip-compressed", such as application/x-zip-compressed, or
            // exactly application/zip.
            if (type.endsWith("zip-compressed") || type == "application/zip") {
                // The timestamp in the name gives each extraction its own directory, and the
                // finally block deletes it even when printing throws.
                val temp = act.getDir("temp_" + System.currentTimeMillis(), Context.MODE_PRIVATE)
                try {
                    val files = Archivo.unzip(act.contentResolver.openInputStream(uri), temp)
                    for (file in files) {
                        if (file.isFile)
                            printFile(file)
                    }
                } finally {
                    temp.deleteRecursively()
                }
            } else {
                if (type.startsWith("image")) {
                    act.setImageURI(uri)
                } else {
                    act.setImageURI(null)
                }
                val stream = act.contentResolver.openInputStream(uri)
                act.mService!!.template.print_uri(stream, type)
            }
        }

        /**
         * Dispatches on the lowercased extension, so "ZIP" and "zip" are treated the same. A zip
         * is unpacked and each regular file inside is passed back through printFile, so nested
         * zips are unpacked into their own temporary directories.
         */
        fun printFile(file: File) {
            Log.d("MTaskPrint", "printFile(file=$file)")
            val ext = Archivo.ext(file).lowercase(Locale.getDefault())
            if (ext == "zip") {
                val temp = act.getDir("temp_" + System.currentTimeMillis(), Context.MODE_PRIVATE)
                try {
                    val files = Archivo.unzip(file, temp)
                    for (file2 in files) {
                        if (file2.isFile)
                            printFile(file2)
                    }
                } finally {
                    temp.deleteRecursively()
                }
            } else {
                if (T2bTemplate.extIsImage(ext)) {
                    // decodeFile returns null for data it cannot decode, and setImageBmp then
                    // shows the logo.
                    act.setImageBmp(BitmapFactory.decodeFile(file.toString()))
                } else {
                    act.setImageBmp(null)
                }
                act.mService!!.template.print(file, ext)
            }
        }

        /**
         * Shows progress before super.execute so the buttons are already disabled when the
         * background work begins.
         */
        override fun execute() {
            Log.d("MTaskPrint", "execute()")
            act.showProgress(true)
            super.execute()
        }

        override fun doInBackground(): Boolean {
            Log.d("MTaskPrint", "doInBackground()")
            printUri(act.mData!!, act.mType!!)
            return true
        }

        /**
         * Re-enables the buttons, shows the error in a dialog and passes it to App.notificaError.
         */
        override fun onFailure(error: Exception) {
            Log.e("MTaskPrint", "onFailure()", error)
            act.showProgress(false)
            Dialogs.showError(act, error)
            App.notificaError(error)
        }

        override fun onResponse(value: Boolean) {
            Log.d("MTaskPrint", "onResponse($value)")
            act.showProgress(false)
            // Sets RESULT_OK but leaves the activity open, so the user can print again.
            act.setResult(Activity.RESULT_OK)
        }
    }
}
