/*
 * Lets the user browse directories and pick a directory or file, then returns the choice to the
 * caller through the EXTRA_PATH result extra. Intent extras, read by the extra* methods, set the
 * start path and switch the OK button, list, back navigation, New folder item and file-selection
 * mode on or off. Navigation from the list, back and menu goes through setDir, which rejects the
 * app's private files and database directories and refills the adapter via updateList. Only after
 * that does it record mCurrentPath and rebuild the menu. Picking a .zip in file-selection mode
 * unzips it to a temporary directory off the main thread, then browses that directory.
 */
package com.soltatec.app.files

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
import com.soltatec.databinding.ActivityFileManagerBinding
import com.soltatec.utils.Dialogs
import com.soltatec.utils.FileManager
import com.soltatec.utils.ZipUtil
import java.io.File
import java.util.Arrays
import juno.concurrent.AsyncTask
import juno.util.Strings

class FileManagerActivity : AppCompatActivity() {
    val TAG = "FileManagerActivity"
    private lateinit var v: ActivityFileManagerBinding
    lateinit var MAdapter: ArrayAdapter<ItemFile>
    /**
     * Directory shown in the list; null until the first successful setDir, and changed only after
     * its listing succeeded.
     */
    var mCurrentPath: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        v = ActivityFileManagerBinding.inflate(layoutInflater)
        setContentView(v.root)
        MAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        v.listView.adapter = MAdapter
        v.listView.setOnItemClickListener { parent, view, position, id ->
            listViewOnItemClick(parent, view, position, id)
        }
        v.btnCancel.setOnClickListener { cancel() }
        v.btnOk.setOnClickListener { apply() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Log.d(TAG, "onPostCreate")
        val directory = extraPath()
        // An absent or empty EXTRA_PATH falls back to external storage; a path naming a .zip opens
        // as an archive only in file-selection mode, and other non-directories leave the list
        // empty.
        val dir = if (Strings.isEmpty(directory)) Environment.getExternalStorageDirectory() else File(directory)
        setPath(dir)
        // In file-selection mode a tapped file finishes the activity directly, so the OK button is
        // hidden.
        v.btnOk.visibility = if (extraIsApplyButtonDisable() || extraIsSelectFile()) View.GONE else View.VISIBLE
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
     * Sets RESULT_OK with the path only for a non-null file; with null the activity closes without
     * a result, so the caller sees the default canceled result.
     */
    fun finish(directory: File?) {
        Log.d(TAG, "finish: $directory")
        if (directory != null) {
            val intent = Intent()
            intent.putExtra(EXTRA_PATH, directory.toString())
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    fun listViewOnItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(TAG, "listViewOnItemClick")
        val file = parent?.getItemAtPosition(position) as ItemFile
        if (file.file.isDirectory) {
            // Private directories already get the permission dialog inside setDir, so this error
            // dialog appears only for other directories that can't be listed.
            if (!setDir(file.file) && !FileManager.startsWith(file.file, FileManager.privateFilesDir()) && !FileManager.startsWith(file.file, FileManager.privateDbDir()))
                showError(file.file.toString())
        } else if (file.file.isFile) {
            // Outside file-selection mode a tapped file is only highlighted; inside it, a .zip is
            // opened for browsing and any other file is returned as the result.
            if (extraIsSelectFile()) {
                if (file.file.name.endsWith(".zip"))
                    setZip(file.file)
                else
                    finish(file.file)
            }
            v.listView.setSelection(position)
        }
    }

    /**
     * Returns true when a directory was listed or a zip was queued for unzipping; in the zip case
     * it returns before the unzip finishes.
     */
    fun setPath(path: File?) : Boolean {
        if (path == null) return false
        Log.d(TAG, "setPath: $path")
        if (path.isDirectory)
            return setDir(path)
        else {
            if (extraIsSelectFile()) {
                if (path.name.endsWith(".zip")) {
                    setZip(path)
                    return true
                }
            }
        }
        return false
    }

    fun setDir(dir: File?): Boolean {
        if (dir == null) return false
        Log.d(TAG, "setDir: $dir")
        if (FileManager.startsWith(dir, FileManager.privateFilesDir()) || FileManager.startsWith(dir, FileManager.privateDbDir())) {
            // The dialog's button closes the whole activity rather than staying in the current
            // directory.
            showPermissionDenied(dir)
            return false
        }
        // mCurrentPath and the menu change only after the listing succeeded, so an unreadable
        // directory leaves the previous one displayed.
        if (updateList(dir)) {
            mCurrentPath = dir
            // Rebuilds the menu so the title and New folder item reflect the new directory.
            invalidateOptionsMenu()
            return true
        }
        return false
    }

    fun setZip(zip: File) {
        Log.d(TAG, "setZip: $zip")

        // The archive is extracted on a background thread; setDir and showError run on the main
        // thread because they touch views.
        AsyncTask{
            // to background thread
            val dir = FileManager.createTempDir("unzip")
            ZipUtil.unzip(zip, dir)
            return@AsyncTask dir
        }.async({ dir ->
            // listener in main thread
            setDir(dir)
        }, {
            // in main thread
            e -> e.printStackTrace()
            showError(e.message)
        })
    }

    fun isDir() = mCurrentPath?.isDirectory ?: false

    fun updateList(dir: File): Boolean {
        Log.d(TAG, "updateList: $dir")
        // listFiles returns null when dir isn't a directory or can't be read, which makes this
        // return false without touching the adapter.
        val files = dir.listFiles() ?: return false
        // File compares by pathname, so entries are ordered by name, with directories and files
        // intermixed.
        Arrays.sort(files)
        MAdapter.clear()
        MAdapter.addAll(ItemFile.arrayListOf(files))
        return true
    }

    /**
     * Requires mCurrentPath to be set; throws if called before any directory was shown.
     */
    fun updateList(): Boolean = updateList(mCurrentPath!!)

    fun createDir(dir: String) {
        if (Strings.isNotEmpty(dir)) {
            val newDir = File(mCurrentPath, dir)
            Log.d(TAG, "createDir: $newDir")
            // If mkdir fails, setDir's listing of the missing directory fails too and the current
            // directory stays shown.
            newDir.mkdir()
            setDir(newDir)
        } else
            showError(resources.getString(R.string.input_required_Field))
    }

    fun newDir() {
        // Does nothing until a directory has been shown.
        mCurrentPath?.run {
            Log.d(TAG, "newDir: in $mCurrentPath")
            Dialogs(this@FileManagerActivity)
                .setTitle("New folder")
                .setInput("")
                .setPositiveButton { dialogs -> createDir(dialogs.inputStr.toString()) }
                .create()
                .show()
        }
    }

    fun showError(error: String?) {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle("Error").setMessage(error).create()
        alertDialog.show()
    }

    fun showPermissionDenied(dir: File) {
        Dialogs(this).setCancelable(false).setTitle("Permission denied")
            .setMessage("Can't access '$dir' directory")
            .setPositiveButton { finish() }
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.run {
            setHomeAsUpIndicator(R.drawable.ic_action_back_folder_light)
            // EXTRA_IS_BACK_DISABLED defaults to true, so the up arrow appears only when the
            // caller passes false.
            setDisplayHomeAsUpEnabled(!extraIsBackDisabled()) // show back button
            setTitle(mCurrentPath?.name)
        }

        val add = menu!!.add(Menu.NONE, 700, Menu.NONE, R.string.new_folder)
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        // Item 700 is hidden by default and also while no current directory exists;
        // onOptionsItemSelected maps the same id to newDir.
        add.setVisible(!extraIsNewFolderButtonDisabled() && isDir())
        return true
    }

    override fun onBackPressed() {
        val back = mCurrentPath?.parentFile
        Log.d(TAG, "onBackPressed back=$back")
        // EXTRA_IS_ON_BACK defaults to false, so back closes the activity; when true it climbs to
        // the parent and closes once setDir refuses it, e.g. at the root where parentFile is null.
        if (extraIsOnBack()) {
            if (!setDir(back))
                finish()
        } else finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> { // back button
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

    /**
     * EXTRA_PATH is both the starting path read here and the key of the result written by
     * finish(File).
     */
    fun extraPath(): String? {
        return intent.getStringExtra(EXTRA_PATH)
    }

    fun extraIsOnBack(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_ON_BACK, false)
    }

    fun extraIsApplyButtonDisable(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_APPLY_BUTTON_DISABLED, false)
    }

    fun extraIsListDisabled(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_LIST_DISABLED, false)
    }

    fun extraIsBackDisabled(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_BACK_DISABLED, true)
    }

    fun extraIsNewFolderButtonDisabled(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED, true)
    }

    fun extraIsSelectFile(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_SELECT_FILE, false)
    }

    companion object {
        const val EXTRA_PATH = "EXTRA_DIRECTORY"
        const val EXTRA_IS_ON_BACK = "EXTRA_IS_ON_BACK"
        const val EXTRA_IS_APPLY_BUTTON_DISABLED = "EXTRA_IS_APPLY_BUTTON_DISABLED"
        const val EXTRA_IS_LIST_DISABLED = "EXTRA_IS_LIST_DISABLED"
        const val EXTRA_IS_BACK_DISABLED = "EXTRA_IS_BACK_DISABLED"
        const val EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED = "EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED"
        const val EXTRA_IS_SELECT_FILE = "EXTRA_IS_SELECT_FILE"
    }
}
