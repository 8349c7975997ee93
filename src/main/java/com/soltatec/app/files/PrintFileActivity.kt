/*
 * Sends a file to a viewer screen chosen by its type, whether the file comes from an outside
 * intent or from a pick made later in the app's file manager. On first creation, onPostCreate
 * calls handleAction, which takes the URI and type from the launching intent and hands them to
 * openFileViewer. The image, PDF and text branches start their viewer with read permission on the
 * URI and then close this screen. The zip branch first resolves a file path, then opens
 * FileManagerActivity for result under request code 801. The path that comes back passes through
 * handleSelectFileFromList and into openFileViewer again.
 */
package com.soltatec.app.files

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.databinding.ActivityPrintFileBinding
import com.soltatec.utils.Dialogs
import com.soltatec.utils.FileManager
import com.soltatec.utils.UriUtils
import com.soltatec.utils.Utils
import java.io.File
import juno.util.Strings

class PrintFileActivity : AppCompatActivity() {
    /**
     * Shared by every log call in this activity.
     */
    val TAG = "PrintFileActivity"
    /**
     * Assigned in onCreate; the button listeners and the layout depend on it.
     */
    private lateinit var v: ActivityPrintFileBinding

    //region Activity State
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        v = ActivityPrintFileBinding.inflate(layoutInflater)
        setContentView(v.root)
        v.btnChooseText.setOnClickListener { chooseTextFile() }
        v.btnChooseImage.setOnClickListener { chooseImageFile() }
        v.btnChoosePdf.setOnClickListener { choosePdfFile() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onPostCreate")
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate has bound the layout, so the dialogs below have a window to show in.
        // A recreated activity already handled its intent and may still be waiting on a result.
        if (savedInstanceState == null) handleAction(savedInstanceState)
    }
    //endregion Activity State

    //region Activity Result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult")
        // 801 is the request code openZipViewer uses; a cancelled or empty result finishes the
        // activity because there is nothing left to show.
        if (requestCode == 801) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSelectFileFromList(data)
            } else
                finish()
        } else super.onActivityResult(requestCode, resultCode, data)
    }
    //endRegion Activity Result

    //region Action
    fun handleAction(savedInstanceState: Bundle?){
        Log.i(TAG, "handleAction")
        val action = intent.action
        // Only VIEW and SEND are routed; any other action, such as a plain launch, leaves the
        // three choose buttons on screen.
        if (Intent.ACTION_VIEW == action) {
            Log.e(TAG, "action.view")
            val data: Uri? = intent.data
            val type: String? = intent.type
            openFileViewer(data, type)
        } else if (Intent.ACTION_SEND == action) {
            Log.e(TAG, "action.send")
            // EXTRA_STREAM wins over intent.data.
            val data: Uri? = intent.extras?.get(Intent.EXTRA_STREAM) as Uri? ?: intent.data
            val type: String? = intent.type
            openFileViewer(data, type)
        }
    } //endregion Action

    //region File Type
    fun openFileViewer(data: Uri?, type: String?){
        Log.i(TAG, "openFileViewer data:$data type:$type")
        // When either the URI or the type is null, nothing is opened and the activity stays on its
        // button layout.
        if(data != null && type != null)
            // The branches are tested in order and the first matching check decides the viewer.
            when {
                Utils.typeIsImage(type) -> {
                    startActivity(Intent(this, ImageViewerActivity::class.java).apply {
                        action = Intent.ACTION_VIEW
                        setDataAndType(data, type)
                        // Passes this activity's read grant on a content URI to the viewer, which
                        // could not open the URI without it.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    })
                    finish()
                }
                Utils.typeIsPdf(type) -> {
                    startActivity(Intent(this, PdfViewerActivity::class.java).apply {
                        action = Intent.ACTION_VIEW
                        setDataAndType(data, type)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    })
                    finish()
                }
                // Unlike the other branches this one does not finish, since the activity must stay
                // alive to receive the 801 result.
                Utils.typeIsZip(type) -> {
                    openZipViewer(data)
                }
                Utils.typeIsText(type) || Utils.typeIsRaw(type) -> {
                    startActivity(Intent(this, TextViewerActivity::class.java).apply {
                        action = Intent.ACTION_VIEW
                        setDataAndType(data, type)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    })
                    finish()
                }
                else -> {
                    Dialogs(this, getString(R.string.format_x_is_invalid, type), "Error")
                        .setCancelable(false)
                        .setPositiveButton { finish() }
                        .show()
                }
            }
    }
    private fun openZipViewer(uri: Uri) {
        Log.i(TAG, "openZipViewer $uri")
        // Runs asynchronously; the first callback gets the resolved path as it, the second gets
        // the failure.
        UriUtils.loadFilePathFromUri(this, uri).async({
            startActivityForResult(Intent(applicationContext, FileManagerActivity::class.java).apply {
                putExtra("EXTRA_DIRECTORY", it)
                putExtra("EXTRA_IS_ON_BACK", false)
                putExtra("EXTRA_IS_SELECT_FILE", true)
            }, 801)
        }, {
            // Failure shows the exception message in a non-cancelable dialog whose button closes
            // the activity.
            Dialogs(this, it.message, "Error")
                .setCancelable(false)
                .setPositiveButton {
                    finish()
                }.show()
        })
    }
    //endregion File Type

    //region Choose File
    private fun choosePdfFile() {
        // The choose buttons start a viewer with no data or action, and this activity stays open
        // behind it.
        startActivity(Intent(this, PdfViewerActivity::class.java))
    }

    private fun chooseImageFile() {
        startActivity(Intent(this, ImageViewerActivity::class.java))
    }

    private fun chooseTextFile() {
        startActivity(Intent(this, TextViewerActivity::class.java))
    }
    //endregion Choose File

    fun handleSelectFileFromList(intent: Intent){
        Log.i(TAG, "handleSelectFileFromList")
        // The file manager returns the selected path under the same key that was used to send the
        // directory.
        val file: String? = intent.getStringExtra("EXTRA_DIRECTORY")
        if(Strings.isNotEmpty(file)){
            // The extension from FileManager.ext is passed as the type, so the type checks in
            // openFileViewer see it instead of a MIME type.
            openFileViewer(Uri.fromFile(File(file!!)), FileManager.ext(file))
        }
        else finish()
    }

    //region Menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Requires a theme that provides an action bar; the up arrow it shows is handled in
        // onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.print_file)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow closes this screen instead of going to a parent activity.
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
    //endregion Menu
}
