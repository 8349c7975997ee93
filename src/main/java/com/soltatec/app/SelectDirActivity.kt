/*
 * Runs a directory picker screen that lists the entries of one directory, goes into a subdirectory
 * when it is tapped and goes up one level on back or the home arrow. The chosen path goes back to
 * the caller in EXTRA_DIRECTORY with RESULT_OK. The adapter and mCurrent are shared state, and
 * setCurrent changes them only after updateList has listed the new directory. The launching
 * intent's boolean extras can hide the OK button, the up arrow and the new-folder action, or
 * disable the list.
 */
package com.soltatec.app

import android.app.Activity
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.soltatec.R
import com.soltatec.app.files.ItemFile
import com.soltatec.utils.Dialogs

import java.io.File
import java.util.Arrays

import juno.util.Util

class SelectDirActivity : AppCompatActivity() {
    /**
     * Filled only by updateList. It is created in onCreate, so no listing may happen before that.
     */
    lateinit var MAdapter: ArrayAdapter<ItemFile>
    /**
     * Stays null until the first listing succeeds, and afterwards it always names the last
     * directory that could be listed.
     */
    var mCurrent: File? = null
    private val listView by lazy { findViewById<ListView>(R.id.listView) }
    private val btnCancel by lazy { findViewById<Button>(R.id.btnCancel) }
    private val btnOk by lazy { findViewById<Button>(R.id.btnOk) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_dir)


        MAdapter = ArrayAdapter<ItemFile>(this, android.R.layout.simple_list_item_1)

        listView.adapter = MAdapter

        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                this@SelectDirActivity.listViewOnItemClicl(parent, view, position, id)
            }
        }

        btnCancel.setOnClickListener { btnCancelOnClick(it) }
        btnOk.setOnClickListener { btnOkOnClick(it) }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_DIRECTORY)
        // A path given in EXTRA_DIRECTORY is opened; otherwise the picker starts at the external
        // storage root.
        val dir = if (!Util.isEmpty(path))
            File(path)
        else
            Environment.getExternalStorageDirectory()
        // If this listing fails, mCurrent stays null, and OK then finishes without setting a
        // result.
        setCurrent(dir)
        btnOk.visibility = if (intent.getBooleanExtra(EXTRA_IS_APPLY_BUTTON_DISABLED, false)) View.GONE else View.VISIBLE
        listView.isEnabled = !intent.getBooleanExtra(EXTRA_IS_LIST_DISABLED, false)
    }

    fun btnCancelOnClick(view: View) {
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnOkOnClick(view: View) {
        // Without a current directory no result is set, so the caller gets the default
        // RESULT_CANCELED.
        if (mCurrent != null) {
            // Reuses the launching intent, so the caller's other extras come back along with the
            // chosen path.
            val i = intent
            i.putExtra(EXTRA_DIRECTORY, mCurrent.toString())
            setResult(Activity.RESULT_OK, i)
        }
        finish()
    }
    fun listViewOnItemClicl(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val e = parent?.getItemAtPosition(position) as ItemFile
        if (e.file.isDirectory) {
            // A directory that cannot be listed leaves the screen on the current one, and the
            // dialog shows that unchanged path.
            if (!setCurrent(e.file)) {
                showError(mCurrent.toString())
            }
        }
        else {
            // Tapping a plain file only highlights it; only the current directory can be returned.
            listView.setSelection(position)
        }
    }

    /**
     * Returns true only for a non-null path that could be listed. For example, a root's parentFile
     * is null, so the call returns false.
     */
    fun setCurrent(path: File?): Boolean {
        if (path != null) {
            Log.d("SelectDirActivity", "set current $path")
            if (updateList(path)) {
                mCurrent = path
                supportActionBar!!.title = mCurrent!!.path
                return true
            }
        }
        return false
    }

    fun updateList(path: File): Boolean {
        // listFiles gives null for a non-directory or an unreadable one. Returning here, before
        // clear, keeps the old entries on screen.
        val files = path.listFiles() ?: return false
        val parent = path.parentFile

        MAdapter.clear()
        // File.compareTo orders the entries by their abstract path names.
        Arrays.sort(files)
        MAdapter.addAll(ItemFile.arrayListOf(files))

        return true
    }


    fun updateList(): Boolean {
        // Requires a current directory, because the !! throws while mCurrent is null.
        return updateList(mCurrent!!)
    }


    fun showError(error: String) {
        AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(error)
                .create().show()
    }

    fun newDir() {
        if (mCurrent != null) {

            Dialogs(this)
                    .setTitle("New folder")
                    .setInput("")
                    .setPositiveButton(object : Dialogs.OnClickListener {
                        override fun onClick(dialogs: Dialogs) {
                                val dir = dialogs.inputStr.toString()
                                createDir(dir)
                        }
                    }).setNegativeButton(null)
                    .create().show()
        }
    }

    fun createDir(dir: String) {
        if (Util.isNotEmpty(dir)) {
            // Creates the folder inside the current directory and then opens it. If it cannot be
            // listed, the view stays where it was.
            val f = File(mCurrent, dir)
            f.mkdir()
            setCurrent(f)
        }
        else
        {
            showError(resources.getString(R.string.input_required_Field))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_back_folder_light)
        supportActionBar!!.setDisplayHomeAsUpEnabled(!intent.getBooleanExtra(EXTRA_IS_BACK_DISABLED, false))

        // The id 700 must match the branch in onOptionsItemSelected.
        val menuNewFolder = menu!!.add(0, 700, 0, R.string.new_folder)
        menuNewFolder.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menuNewFolder.isVisible = !intent.getBooleanExtra(EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED, false)
        return true
    }

    override fun onBackPressed() {
        // Climbs one level. The activity finishes at the root, or when the parent cannot be
        // listed.
        if (!setCurrent(mCurrent?.parentFile)){
           finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow behaves exactly like the back key.
            android.R.id.home -> onBackPressed()
            700 -> {
                newDir()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }


    companion object {
        const val EXTRA_DIRECTORY = "EXTRA_DIRECTORY"
        const val EXTRA_IS_APPLY_BUTTON_DISABLED = "EXTRA_IS_APPLY_BUTTON_DISABLED"
        const val EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED = "EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED"
        const val EXTRA_IS_BACK_DISABLED = "EXTRA_IS_BACK_DISABLED"
        const val EXTRA_IS_LIST_DISABLED = "EXTRA_IS_LIST_DISABLED"
    }
}
