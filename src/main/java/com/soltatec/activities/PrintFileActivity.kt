/*
 * Routes a file handed to the app by a view or share intent to a viewer activity chosen by its
 * type, and otherwise shows buttons that open each viewer with no file. Control runs from
 * onPostCreate to handleAction to openFileViewer, which starts the image, PDF or text viewer with
 * read access to the URI and then finishes. Zip types take a detour: openZipViewer resolves a file
 * path and opens FileManagerActivity for result under request code 801, and onActivityResult
 * passes the chosen path through handleSelectFileFromList back into openFileViewer. Any other type
 * gets an error dialog whose only button finishes the activity.
 */
package com.soltatec.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.components.Dialogs
import com.soltatec.databinding.ActivityPrintFileBinding
import com.soltatec.utils.UriUtils
import com.soltatec.utils.Utils
import com.soltatec.utils.file.Archivo
import java.io.File
import juno.util.Strings

class PrintFileActivity : AppCompatActivity() {

    val TAG = "PrintFileActivity"

    private lateinit var binding: ActivityPrintFileBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        binding = ActivityPrintFileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnChooseText.setOnClickListener { chooseTextFile() }
        binding.btnChooseImage.setOnClickListener { chooseImageFile() }
        binding.btnChoosePdf.setOnClickListener { choosePdfFile() }
    }

     override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onPostCreate")
        super.onPostCreate(savedInstanceState)
        // The incoming intent is routed only on the first creation, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            handleAction(savedInstanceState)
        }
    }

    /**
     * Only VIEW and SEND are routed; with any other action, such as a plain launch, the activity
     * stays open on its chooser buttons.
     */
    fun handleAction(savedInstanceState: Bundle?) {
        Log.i(TAG, "handleAction")

        val action = intent.action
        if (Intent.ACTION_VIEW == action) {
            Log.e(TAG, "action.view")
            openFileViewer(intent.data, intent.type)
        } else if (Intent.ACTION_SEND == action) {
            Log.e(TAG, "action.send")
            // The file normally comes in EXTRA_STREAM, and intent.data is used only when that is
            // absent.
            val uri = intent.extras?.get(Intent.EXTRA_STREAM) as Uri?
            openFileViewer(uri ?: intent.data, intent.type)
        }
    }

    /**
     * Does nothing when either the URI or the type is null, so the screen stays as it is. The
     * branches are checked in order (image, PDF, zip, text or raw), and the first one that matches
     * the type wins.
     */
    fun openFileViewer(data: Uri?, type: String?) {
        Log.i(TAG, "openFileViewer data:$data type:$type")
        if (data != null && type != null) {
            if (Utils.typeIsImage(type)) {
                val intent = Intent(this, ImageViewerActivity::class.java)
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(data, type)
                // Passes read access on the received URI to the viewer so it can open content this
                // activity was granted.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)
                // Finishing here means that Back from the viewer skips this routing screen.
                finish()
            } else if (Utils.typeIsPdf(type)) {
                val intent = Intent(this, PdfViewerActivity::class.java)
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(data, type)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)
                finish()
            } else if (Utils.typeIsZip(type)) {
                // There is no finish here, because this activity must stay alive to receive the
                // file manager's result.
                openZipViewer(data)
            } else if (Utils.typeIsText(type) || Utils.typeIsRaw(type)) {
                val intent = Intent(this, TextViewerActivity::class.java)
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(data, type)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)
                finish()
            } else {
                // The dialog cannot be cancelled, so the only way out is the button, which closes
                // the activity.
                Dialogs(this, getString(R.string.lbl_format_is_invalid, type), "Error")
                    .setCancelable(false)
                    .setPositiveButton { finish() }
                    .show()
            }
        }
    }

    private fun openZipViewer(uri: Uri) {
        Log.i(TAG, "openZipViewer $uri")
        // then takes a success handler that receives the resolved path and a failure handler whose
        // message is shown in a dialog that finishes the activity.
        UriUtils.loadFilePathFromUri(this, uri)
            .then<Unit>({ filePath ->
                val intent = Intent(applicationContext, FileManagerActivity::class.java)
                intent.putExtra("EXTRA_DIRECTORY", filePath)
                intent.putExtra("EXTRA_IS_ON_BACK", false)
                intent.putExtra("EXTRA_IS_SELECT_FILE", true)
                // 801: request code for picking a file out of the archive
                startActivityForResult(intent, 801)
            }, { failure ->
                Dialogs(this, failure.message, "Error")
                    .setCancelable(false)
                    .setPositiveButton {
                        finish()
                    }
                    .show()
            })
    }

    /**
     * The chooser buttons start a viewer without data and keep this activity in the back stack.
     */
    private fun choosePdfFile() {
        val intent = Intent(this, PdfViewerActivity::class.java)
        startActivity(intent)
    }

    private fun chooseImageFile() {
        val intent = Intent(this, ImageViewerActivity::class.java)
        startActivity(intent)
    }

    private fun chooseTextFile() {
        val intent = Intent(this, TextViewerActivity::class.java)
        startActivity(intent)
    }

    /**
     * Reads the picked path from the result's EXTRA_DIRECTORY extra. The type handed on is
     * whatever Archivo.ext returns for that path. When the path is not non-empty, the activity
     * finishes.
     */
    fun handleSelectFileFromList(intent: Intent) {
        Log.i(TAG, "handleSelectFileFromList")
        val path = intent.getStringExtra("EXTRA_DIRECTORY")
        if (Strings.isNotEmpty(path)) {
            openFileViewer(Uri.fromFile(File(path)), Archivo.ext(path))
        } else {
           finish()
        }
    }

    /**
     * For request 801, a cancelled result or one without data closes the activity instead of
     * leaving an empty router on screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult")
        when (requestCode) {
            801 ->
                if (resultCode == RESULT_OK && data != null) {
                    handleSelectFileFromList(data)
                } else {
                    finish()
                }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // No menu is inflated; the action bar only gets the Up arrow and title, and Up finishes
        // the activity.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.print_file)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else
            super.onOptionsItemSelected(item)
    }

}
