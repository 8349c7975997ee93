/*
 * Lets the user browse folders, starting from a path given in the intent or the external storage
 * root, and return a folder with the OK button or, in select-file mode, a tapped file. In
 * select-file mode a tapped zip is extracted into a cache folder and browsed like a directory.
 * onPostCreate sends the start path through setPath, which hands directories to setDir and zips to
 * setZip. setDir lists the folder through updateList and only then records mCurrentPath and
 * rebuilds the menu. The chosen path goes back under EXTRA_PATH with RESULT_OK, and extracted
 * folders are deleted in onDestroy unless the result lies inside one of them.
 */
package com.soltatec.activity.commons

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
import com.soltatec.app.files.ItemFile
import com.soltatec.components.XDialog
import com.soltatec.databinding.ActivitySelectDirBinding
import com.soltatec.lib.Archivo
import com.soltatec.utils.FileManager
import java.io.File
import java.util.Arrays
import juno.concurrent.Promise
import juno.concurrent.Sender
import juno.util.Util

class SelectFileActivity : AppCompatActivity() {
    companion object {
        /**
         * The same key carries the start path in the launching intent and the chosen path in the
         * result intent.
         */
        const val EXTRA_PATH = "EXTRA_DIRECTORY"

        /**
         * extraIsOnBack defaults this to true, so Back climbs to the parent folder unless the
         * caller passes false.
         */
        const val EXTRA_IS_ON_BACK = "EXTRA_IS_ON_BACK"
        const val EXTRA_IS_APPLY_BUTTON_DISABLED = "EXTRA_IS_APPLY_BUTTON_DISABLED"
        const val EXTRA_IS_LIST_DISABLED = "EXTRA_IS_LIST_DISABLED"
        const val EXTRA_IS_BACK_DISABLED = "EXTRA_IS_BACK_DISABLED"
        const val EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED = "EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED"

        /**
         * Lets files be picked and zips opened, and also hides the OK button, because a pick
         * happens by tapping a file.
         */
        const val EXTRA_IS_SELECT_FILE = "EXTRA_IS_SELECT_FILE"
    }

    private lateinit var v: ActivitySelectDirBinding

    val TAG = "SelectFileActivity"
    lateinit var MAdapter: ArrayAdapter<ItemFile>
    /**
     * Set only after setDir lists a folder, so it stays null if the start path could not be
     * listed.
     */
    var mCurrentPath: File? = null
    /**
     * Holds every extraction folder created by setZip, for cleanup in onDestroy.
     */
    private val mUnzipDirs = ArrayList<File>()
    /**
     * The last non-null path passed to finish(path), which onDestroy checks so it does not delete
     * the folder holding the result.
     */
    private var mResultPath: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")

        v = ActivitySelectDirBinding.inflate(layoutInflater)
        setContentView(v.root)
        MAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        v.listView.setAdapter((MAdapter))

        v.listView.setOnItemClickListener { parent, view, position, id ->
            listViewOnItemClick(
                parent,
                view,
                position,
                id
            )
        }
        v.btnCancel.setOnClickListener { cancel() }
        v.btnOk.setOnClickListener { apply() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Log.d(TAG, "onPostCreate")

        // Runs after onCreate has set up the adapter, which updateList fills through setPath.
        val path: String? = this.extraPath()
        val file: File
        // A missing or empty extra falls back to the external storage root.
        file = if (Util.isEmpty(path)) {
            Environment.getExternalStorageDirectory()
        } else {
            File(path!!)
        }
        // The result is ignored, so an unlistable start path leaves the list empty and
        // mCurrentPath null.
        this.setPath(file)

        val isApplyButtonDisabled = extraIsApplyButtonDisable() || extraIsSelectFile()

        v.btnOk.visibility = if (isApplyButtonDisabled) View.GONE else View.VISIBLE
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
     * A null path finishes without setting a result, so the caller receives Android's default
     * RESULT_CANCELED.
     */
    fun finish(path: File?) {
        Log.d(TAG, "finish: $path")
        if (path != null) {
            mResultPath = path
            val intent = Intent()
            intent.putExtra(EXTRA_PATH, path.toString())
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    fun listViewOnItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        Log.d(TAG, "listViewOnItemClick")

        val file = parent?.getItemAtPosition(position) as ItemFile

        if (file.file.isDirectory) {
            if (!setDir(file.file)) {
                showError(mCurrentPath.toString())
            }
        } else if (file.file.isFile) {
            // Outside select-file mode, tapping a file only moves the selection.
            if (extraIsSelectFile()) {
                val fileName = file.file.name
                // The check is case-sensitive, so "a.ZIP" is returned as a plain file instead of
                // being extracted.
                if (fileName.endsWith(".zip")) {
                    setZip(file.file)
                } else {
                    finish(file.file)
                }
            }
            this@SelectFileActivity.v.listView.setSelection(position)
        }
    }

    /**
     * Returns true for a listed directory or, in select-file mode, any .zip; for a zip, true only
     * means extraction has started.
     */
    fun setPath(path: File?): Boolean {
        val flag: Boolean
        flag = if (path != null) {
            Log.d(TAG, "setPath: $path")
            if (path.isDirectory) {
                setDir(path)
            } else if (extraIsSelectFile()) {
                val fileName: String? = path.name
                if (fileName!!.endsWith(".zip")) {
                    setZip(path)
                    true
                } else {
                    false
                }
            } else {
                false
            }
        } else {
            false
        }
        return flag
    }

    fun setDir(dir: File?): Boolean {
        if (dir != null) {
            Log.d(TAG, "setDir: " + dir.toString())

            // Paths inside the app's private files or database folders are refused before listing,
            // and mCurrentPath keeps its old value.
            if (FileManager.startsWith(dir, FileManager.privateFilesDir()) || FileManager.startsWith(dir, FileManager.privateDbDir())) {
                showPermissionDenied(dir)
                return false
            }
            // Path and menu change only when listing succeeds, so a failure leaves the previous
            // listing on screen.
            if (updateList(dir)) {
                mCurrentPath = dir
                invalidateOptionsMenu()
                return true
            }
        }
        return false
    }

    // Extracts the zip into a temporary cache folder and browses it
    fun setZip(zip: File) {
        Log.d(TAG, "setZip: $zip")
        // Each extraction goes into cache/unzip/<current millis>, giving every opened zip its own
        // folder; deleteOnExit removes a directory only if it is empty, so onDestroy does the
        // recursive cleanup.
        Promise<Any> { sender: Sender ->
            val dir =
                Archivo.path(Archivo.path(FileManager.privateCacheDir(), "unzip"), System.currentTimeMillis())
            dir.deleteOnExit()
            Archivo.unzip(zip, dir)
            sender.resolve(dir)
        }.then({file ->
            mUnzipDirs.add(file as File)
            setDir(file) }, {err ->
            err.printStackTrace()
            showError(err.message) })
    }

    /**
     * Returns false before any folder is listed, which hides the new-folder item.
     */
    fun isDir(): Boolean {
        if (mCurrentPath != null) {
            return mCurrentPath!!.isDirectory
        }
        return false
    }

    fun updateList(dir: File): Boolean {
        Log.d(TAG, "updateList: $dir")
        
        // listFiles returns null for a non-directory or an I/O error; returning early keeps the
        // old adapter contents.
        val files = dir.listFiles() ?: return false
        // Files compare by path, case-sensitively on Android, so "B.txt" sorts before "a.txt".
        Arrays.sort(files)

        MAdapter.clear()
        MAdapter.addAll(ItemFile.arrayListOf(files))
        return true
    }

    /**
     * Requires mCurrentPath to be set; it throws otherwise.
     */
    fun updateList(): Boolean {
        return updateList(mCurrentPath!!)
    }

    /**
     * The mkdir result is ignored: if the folder already exists, setDir simply opens it, and an
     * empty name shows the required-field error.
     */
    fun createDir(dir: String) {
        if (Util.isNotEmpty(dir)) {
            val newDir = File(mCurrentPath, dir)
            Log.d(TAG, "createDir: $newDir")
            newDir.mkdir()
            setDir(newDir)
        } else {
            showError(resources.getString(R.string.input_required_Field))
        }
    }

    /**
     * Does nothing until a folder has been listed.
     */
    fun newDir() {
        if (mCurrentPath != null) {
            Log.d(TAG, "newDir: in $mCurrentPath")

            XDialog(this)
                .setTitle("New folder")
                .setInput("")
                .setPositiveButton  { dialog: XDialog -> createDir(dialog.getInputStr().toString()) }
                .create()
                .show()
        }
    }

    fun showError(error: String?) {
        val dialog = AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage(error)
            .create()
        dialog.show()
    }

    /**
     * The dialog cannot be dismissed, and its button closes the whole activity.
     */
    fun showPermissionDenied(dir: File) {
        XDialog(this)
            .setCancelable(false)
            .setTitle("Permission denied")
            .setMessage("Can't access '$dir' directory")
            .setPositiveButton { dialog: XDialog -> finish() }
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_back_folder_light)
        supportActionBar!!.setDisplayHomeAsUpEnabled(!extraIsBackDisabled())
        supportActionBar!!.title = mCurrentPath?.name

        // Id 700 is matched in onOptionsItemSelected; the title above is the current folder's
        // name, or null before any listing.
        val item = menu!!.add(Menu.NONE, 700, 0, R.string.new_folder)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        item.isVisible = !extraIsNewFolderButtonDisabled() && isDir()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Extracted folders are removed unless the returned path lies inside one of them.
        for (dir in mUnzipDirs) {
            val result = mResultPath
            // Example: a result of cache/unzip/123/a.txt starts with cache/unzip/123, so that
            // folder is kept while the other folders are deleted.
            if (result == null || !result.startsWith(dir)) {
                dir.deleteRecursively()
            }
        }
    }

    override fun onBackPressed() {
        val back = mCurrentPath?.parentFile
        Log.d(TAG, "onBackPressed back=$back")

        if (extraIsOnBack()) {
            // At the root the parent is null, and the private folders are refused, so setDir
            // returns false and the activity closes.
            if (!setDir(back)) {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            700 -> {
                newDir()
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun extraPath(): String? {
        return intent.getStringExtra(EXTRA_PATH)
    }

    fun extraIsOnBack(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_ON_BACK, true)
    }

    fun extraIsApplyButtonDisable(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_APPLY_BUTTON_DISABLED, false)
    }

    fun extraIsListDisabled(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_LIST_DISABLED, false)
    }

    fun extraIsBackDisabled(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_BACK_DISABLED, false)
    }

    fun extraIsNewFolderButtonDisabled(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED, false)
    }

    /**
     * Defaults to false, which keeps folder-only selection with the OK button shown.
     */
    fun extraIsSelectFile(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_SELECT_FILE, false)
    }
}
