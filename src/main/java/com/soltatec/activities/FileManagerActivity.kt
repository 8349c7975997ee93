/*
 * Lets the user browse the device's directories and hands the chosen path back to the caller. It
 * can also pick a single file, or unpack a .zip into a temporary directory and browse that.
 * onPostCreate reads the start path from the intent and passes it through setPath, then setDir or
 * setZip, then updateList, which refills the adapter. mCurrentPath changes only when a listing
 * succeeds, and finish(path) stores that path in the result intent. Every behaviour switch is read
 * fresh from the intent extras each time it is needed.
 */
package com.soltatec.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.soltatec.R
import com.soltatec.components.Dialogs
import com.soltatec.databinding.ActivityFileManagerBinding
import com.soltatec.utils.ZipUtil
import com.soltatec.utils.file.Archivo

import java.io.File
import java.util.Arrays

import juno.concurrent.AsyncTask
import juno.util.Strings

class FileManagerActivity : AppCompatActivity() {

    companion object {
        /**
         * This key is used both to receive the start directory and to return the chosen path; its
         * string value differs from the constant name, so callers must use the constant.
         */
        const val EXTRA_PATH = "EXTRA_DIRECTORY"
        const val EXTRA_IS_ON_BACK = "EXTRA_IS_ON_BACK"
        const val EXTRA_IS_APPLY_BUTTON_DISABLED = "EXTRA_IS_APPLY_BUTTON_DISABLED"
        const val EXTRA_IS_LIST_DISABLED = "EXTRA_IS_LIST_DISABLED"
        const val EXTRA_IS_BACK_DISABLED = "EXTRA_IS_BACK_DISABLED"
        const val EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED = "EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED"
        const val EXTRA_IS_SELECT_FILE = "EXTRA_IS_SELECT_FILE"
    }

    val TAG = "FileManagerActivity"
    private lateinit var v: ActivityFileManagerBinding
    lateinit var MAdapter: ArrayAdapter<ItemFile>
    /**
     * Stays null until the first successful setDir; apply() while it is null finishes without
     * setting a result.
     */
    var mCurrentPath: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        v = ActivityFileManagerBinding.inflate(layoutInflater)
        setContentView(v.root)
        MAdapter = ArrayAdapter<ItemFile>(this, android.R.layout.simple_list_item_1)
        v.listView.apply {
            adapter = MAdapter
            onItemClickListener = AdapterView.OnItemClickListener(::listViewOnItemClick)
        }
        v.btnCancel.setOnClickListener { cancel() }
        v.btnOk.setOnClickListener { apply() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Log.d(TAG, "onPostCreate")
        val path = extraPath()
        // A missing or empty extra falls back to the external storage root; if setPath fails, the
        // list stays empty and mCurrentPath stays null.
        setPath(if(Strings.isEmpty(path)) Environment.getExternalStorageDirectory() else File(path!!))
        // In select-file mode a tap on a file finishes directly, so the OK button is hidden.
        v.btnOk.visibility = if(extraIsApplyButtonDisable() || extraIsSelectFile()) View.GONE else View.VISIBLE
        v.listView.isEnabled = !extraIsListDisabled()
    }

    fun cancel() {
        Log.d(TAG, "cancel")
        finish()
    }

    fun apply() {
        Log.d(TAG, "apply: $mCurrentPath")
        finish(mCurrentPath)
    }

    /**
     * A null path skips setResult, so the caller receives the default RESULT_CANCELED.
     */
    fun finish(path:File?) {
        Log.d(TAG, "finish: $path")
        if(path != null) {
            val data = Intent()
            data.putExtra(EXTRA_PATH, path.toString())
            setResult(Activity.RESULT_OK, data)
        }
        finish()
    }

    fun listViewOnItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(TAG, "listViewOnItemClick")
        val item = parent?.getItemAtPosition(position) as ItemFile
        if(item.file.isDirectory) {
            // Private app directories are excluded here because setDir has already shown the
            // permission dialog for them, which avoids two dialogs.
            if (!setDir(item.file) && !Archivo.startsWith(item.file, Archivo.privateFilesDir()) && !Archivo.startsWith(item.file, Archivo.privateDbDir()))
                showError(item.file.toString())
        } else if(item.file.isFile) {
            if(extraIsSelectFile()) {
                val file = item.file
                if(file.name.endsWith(".zip"))
                    setZip(file)
                else
                    finish(file)
            }
            // Runs for any file tap, including when select-file mode is off.
            v.listView.setSelection(position)
        }
    }

    fun setPath(path:File?): Boolean {
        if (path != null) {
            Log.d(TAG, "setPath: $path")
            if (path.isDirectory)
                return setDir(path)
            else if (extraIsSelectFile())
                if (path.name.endsWith(".zip")) {
                    setZip(path)
                    // Returns true before extraction has finished, because setZip works
                    // asynchronously.
                    return true
                }
        }
        return false
    }

    fun setDir(dir:File?): Boolean {
        if(dir != null) {
            Log.d(TAG, "setDir: $dir")
            // Navigation into the app's private files or database directories is refused, and the
            // dialog's button closes the activity.
            if (Archivo.startsWith(dir, Archivo.privateFilesDir()) || Archivo.startsWith(dir, Archivo.privateDbDir())) {
                showPermissionDenied(dir)
            } else if (updateList(dir)) {
                mCurrentPath = dir
                // Rebuilds the options menu so the title and the new-folder item follow the new
                // path.
                invalidateOptionsMenu()
                return true
            }
        }
        return false
    }

    // Extracts the zip into a temporary directory and browses it
    fun setZip(zip:File) {
        Log.d(TAG, "setZip: $zip")

        // The unzip runs in the task; on success the temporary directory is browsed like any
        // other, and on failure the exception message is shown.
        AsyncTask {
            val tmpDir = Archivo.createTempDir("unzip")
            ZipUtil.unzip(zip, tmpDir)
            tmpDir
        }.then({ dir ->
            setDir(dir)
        }, { e ->
            e.printStackTrace()
            showError(e.message)
        })
    }

    fun isDir(): Boolean {
        return mCurrentPath?.isDirectory == true
    }

    fun updateList(dir: File): Boolean {
        Log.d(TAG, "updateList: $dir")
        // listFiles returns null for unreadable or non-directory paths; the adapter and
        // mCurrentPath are then left unchanged.
        val files = dir.listFiles() ?: return false
        // Files compare by path string, so on Unix "Zeta" sorts before "alpha".
        Arrays.sort(files)
        MAdapter.clear()
        MAdapter.addAll(ItemFile.arrayListOf(files))
        return true
    }

    fun updateList(): Boolean {
        // Requires mCurrentPath to be set; it throws if no directory has been opened yet.
        return updateList(mCurrentPath!!)
    }

    fun createDir(dir: String) {
        if(Strings.isNotEmpty(dir)) {
            val f = File(mCurrentPath, dir)
            Log.d(TAG, "createDir: $f")
            // The mkdir result is ignored; if the folder already exists, setDir simply opens it.
            f.mkdir()
            setDir(f)
        } else {
            showError(resources.getString(R.string.input_required_Field))
        }
    }

    fun newDir() {
        if(mCurrentPath != null) {
            Log.d(TAG, "newDir: in $mCurrentPath")
            Dialogs(this)
                    .setTitle("New folder").setInput("")
                    .setPositiveButton { createDir(it.inputStr.toString()) }
                    .create().show()
        }
    }

    fun showError(error: String?) {
        AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(error)
                .create().show()
    }

    fun showPermissionDenied(dir: File) {
        Dialogs(this).setCancelable(false).setTitle("Permission denied").setMessage("Can't access '$dir' directory")
                .setPositiveButton { finish() }.show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_back_folder_light)
        supportActionBar!!.setDisplayHomeAsUpEnabled(!extraIsBackDisabled())
        supportActionBar!!.setTitle(mCurrentPath?.name)
        // Item id 700 is matched in onOptionsItemSelected to open the new-folder dialog.
        val newFolder = menu!!.add(0, 700, 0, R.string.new_folder)
        newFolder.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        newFolder.isVisible = !extraIsNewFolderButtonDisabled() && isDir()
        return true
    }

    override fun onBackPressed() {
        val back = mCurrentPath?.parentFile
        Log.d(TAG, "onBackPressed back=$back")
        if(extraIsOnBack()) {
            // At the root, parentFile is null, so setDir returns false and the activity closes.
            if(!setDir(back))
                finish()
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            700 -> {
                newDir()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun extraPath() = intent.getStringExtra(EXTRA_PATH)

    fun extraIsOnBack() = intent.getBooleanExtra(EXTRA_IS_ON_BACK, false)

    fun extraIsApplyButtonDisable() = intent.getBooleanExtra(EXTRA_IS_APPLY_BUTTON_DISABLED, false)

    fun extraIsListDisabled() = intent.getBooleanExtra(EXTRA_IS_LIST_DISABLED, false)

    /**
     * Defaults to true, so the up arrow is hidden unless the caller passes false.
     */
    fun extraIsBackDisabled() = intent.getBooleanExtra(EXTRA_IS_BACK_DISABLED, true)

    /**
     * Defaults to true, so the new-folder item appears only when the caller explicitly enables it.
     */
    fun extraIsNewFolderButtonDisabled() = intent.getBooleanExtra(EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED, true)

    fun extraIsSelectFile() = intent.getBooleanExtra(EXTRA_IS_SELECT_FILE, false)

}
