/*
 * Shows the text content of a URI in a text view and prints it with a template chosen from a
 * spinner. The URI comes from a VIEW or SEND intent, from saved instance state, or from a file
 * picker. onCreate fills the spinner from the template DAO. onPostCreate then either blocks on a
 * dialog when there are no templates or resolves the file through handleAction. setFile and
 * updateUI store the URI and MIME type, render the text and refresh the print button and menu.
 * Printing runs in an AsyncTask, and showProgress disables the button and the file menu item until
 * the task finishes.
 */
package com.soltatec.activities

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.App
import com.soltatec.R
import com.soltatec.components.Dialogs
import com.soltatec.databinding.ActivityTextViewerBinding
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.UriUtils
import com.soltatec.utils.printer.PrintRequest
import juno.concurrent.AsyncTask
import java.io.IOException

/**
 * Tags the picker launched by chooseFile so that onActivityResult can tell its result apart from
 * other results.
 */
private const val PICK_REQUEST_CODE = 812

class TextViewerActivity : AppCompatActivity() {
    /**
     * Keeps the last selected template position in preferences named after this activity's simple
     * class name. isUpdate stays false until initSpinner's posted restore has run, so selections
     * reported before the restore do not overwrite the stored index.
     */
    object Pref {
        private val pref: SharedPreferences = App.getSharedPreferences(TextViewerActivity::class.java.simpleName)
        /**
         * One editor is shared by every write, and each write is applied at once.
         */
        private val edit: SharedPreferences.Editor = pref.edit()

        var isUpdate = false

        fun getTemplateIndex(defValue: Int): Int {
            return pref.getInt("templateIndex", defValue)
        }

        fun setTemplateIndex(v: Int) {
            edit.putInt("templateIndex", v).apply()
        }
    }

    val TAG = "PrintTextActivity"
    private lateinit var binding: ActivityTextViewerBinding
    lateinit var spinnerAdapter: ArrayAdapter<T2bTemplate>
    var mOptionsMenu: Menu? = null
    /**
     * While this is null the print button stays hidden, so print never runs without a template
     * chosen through the spinner.
     */
    var mTemplate: T2bTemplate? = null
    /**
     * Null means no file has been loaded, and onActivityResult then finishes the activity if the
     * picker is cancelled.
     */
    var mData: Uri? = null
    var mType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        binding = ActivityTextViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnPrint.setOnClickListener { print() }

        initSpinner()
        showProgress(false)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onPostCreate")
        super.onPostCreate(savedInstanceState)
        // This runs after onCreate, so initSpinner has already filled the adapter from the DAO;
        // with zero templates no file is handled at all.
        when {
            spinnerAdapter.isEmpty -> showDialogServiceIsEmpty()
            else -> handleAction(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")
        outState.putBoolean("mSaveInstanceState", true)
        outState.putParcelable("mData", mData)
        outState.putString("mType", mType)
        // Writes 0 when no template is selected; handleAction only skips the lookup for -1.
        outState.putLong("template_id", mTemplate?.template_id ?: 0)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
    }

    fun handleAction(savedInstanceState: Bundle?) {
        Log.i(TAG, "handleAction")
        val action = intent.action
        when {
            // Intent actions are checked before the saved bundle, so a recreated activity that was
            // opened by VIEW or SEND reloads from the intent rather than from saved state.
            Intent.ACTION_VIEW == action -> {
                Log.e(TAG, "action.view")
                setFile(intent.data, intent.type)
            }
            Intent.ACTION_SEND == action -> {
                Log.e(TAG, "action.send")
                // Prefers the shared stream and falls back to the intent data.
                val data = intent.extras?.get(Intent.EXTRA_STREAM) as Uri? ?: intent.data
                setFile(data, intent.type)
            }
            // Only bundles written by onSaveInstanceState carry this flag; a fresh launch with no
            // action falls through to the picker.
            savedInstanceState != null && savedInstanceState.getBoolean("mSaveInstanceState") -> {
                val id = savedInstanceState.getLong("template_id", -1)
                if (id != -1L) {
                    mTemplate = T2bTemplate.dao().findById(id)
                }
                mData = savedInstanceState.getParcelable("mData")
                mType = savedInstanceState.getString("mType")
                setFile(mData, mType)
            }
            else -> {
                chooseFile()
            }
        }
    }

    /**
     * Any failure while reading shows a dialog that cannot be cancelled, and its button clears the
     * text; mData has already been replaced by then.
     */
    fun setFile(data: Uri?, type: String?) {
        Log.i(TAG, "setFile data:$data type:$type")
        try {
            updateUI(data, type)
        } catch (e: Exception) {
            Dialogs(this, e.message, "Error").setCancelable(false).setPositiveButton {
                clearUI()
            }.show()
        }
    }

    @Throws(IOException::class)
    fun updateUI(data: Uri?, type: String?) {
        mData = data
        // A null URI still clears mData, which leaves the previously rendered text and buttons as
        // they were.
        if (data == null) return
        // The MIME type is the given one first, then the one resolved from the URI, and "text"
        // when both are null.
        mType = type ?: UriUtils.getMimeTypeFromUri(applicationContext, data) ?: "text"
        // Clearing before reading means a read that throws leaves an empty view rather than the
        // previous file's text.
        clearUI()
        renderText()
        updateButtons()
    }

    fun clearUI() {
        Log.i(TAG, "clearUI")
        binding.textView.setText("")
    }

    @Throws(IOException::class)
    fun renderText() {
        Log.i(TAG, "renderText")
        val text = UriUtils.readChars(applicationContext, mData)
        binding.textView.setText(text)
    }

    fun updateButtons() {
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again and re-read the button state.
        binding.btnPrint.visibility = if (mTemplate == null) View.GONE else View.VISIBLE
        invalidateOptionsMenu()
    }

    fun setTemplate(template: T2bTemplate) {
        // The spinner can report the same item again, and this check skips the redundant button
        // and menu refresh.
        if (mTemplate == template) return
        Log.d(TAG, "setTemplate: ${template.template_id}")
        mTemplate = template
        updateButtons()
    }

    fun print() {
        Log.d(TAG, "print")
        showProgress(true)
        // The lambda's true is the success value; the first callback handles success and the
        // second handles a thrown error, and both hide the progress bar.
        AsyncTask<Boolean> {
            val request = PrintRequest(mTemplate)
            request.printUri(this, mData, mType)
            true
        }.then({
            showProgress(false)
            // RESULT_OK is only set after a print request completes without an exception.
            setResult(RESULT_OK)
        }, {
            it.printStackTrace()
            Dialogs.showError(this, it)
            showProgress(false)
        })
    }

    fun chooseFile() {
        Log.d(TAG, "chooseFile")
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("text/*")
        intent.putExtra(
            Intent.EXTRA_MIME_TYPES, arrayOf(
                "text/plain",
                "application/prn",
                "application/zpl",
                "application/text",
                "application/eti",
                "application/octet-stream"
            )
        )
        startActivityForResult(Intent.createChooser(intent, "Select Text File"), PICK_REQUEST_CODE)
    }

    fun handleChoiceFile(intent: Intent) {
        Log.i(TAG, "handleChoiceFile")
        val data = intent.data
        val type = if (data != null) UriUtils.getMimeTypeFromUri(applicationContext, data) else null
        setFile(data, type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult")
        when {
            // A successful pick loads the file; a cancel keeps any file already shown, but
            // finishes when there is nothing to show.
            requestCode == PICK_REQUEST_CODE ->
                if (resultCode == RESULT_OK && data != null) handleChoiceFile(data)
                else if (mData == null) finish()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        mOptionsMenu = menu
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        supportActionBar?.subtitle = "TXT"
        menuInflater.inflate(R.menu.menu_text_viewer, menu)
        return true;
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The file item follows the print button's enabled state, which showProgress turns off
        // while printing, so no new file can be chosen mid-print.
        menu!!.findItem(R.id.action_file).isEnabled = binding.btnPrint.isEnabled
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_file -> {
                chooseFile()
                true
            }
            R.id.action_info -> {
                showInfo()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showInfo() {
        Dialogs(this)
            .setTitle(getString(R.string.action_info))
            .setMessage(linkedMapOf<String, Any?>().apply {
                // The dialog shows the current URI and MIME type in insertion order.
                put("uri", mData)
                put("type", mType)
            })
            .show()
    }

    fun showProgress(enabled: Boolean) {
        when {
            enabled -> {
                binding.progressBar.visibility = View.VISIBLE
                binding.btnPrint.isEnabled = false
            }
            else -> {
                // INVISIBLE keeps the bar's layout space, so the button does not move when
                // progress toggles.
                binding.progressBar.visibility = View.INVISIBLE
                binding.btnPrint.isEnabled = true
            }
        }
        invalidateOptionsMenu()
    }

    fun initSpinner() {
        Log.d(TAG, "initSpinner")
        spinnerAdapter = spinnerAdapter()
        Pref.isUpdate = false
        binding.spinner.adapter = spinnerAdapter
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapter: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                Log.d(TAG, "spinner.onItemSelected $position")
                val item = adapter.getItemAtPosition(position) as T2bTemplate
                setTemplate(item)
                // Only selections made after the initial restore are saved as the new default.
                if (Pref.isUpdate) Pref.setTemplateIndex(position)
            }

            override fun onNothingSelected(adapter: AdapterView<*>) {
            }
        }
        // Restore the last chosen template once the spinner is laid out
        binding.spinner.post {
            if (binding.spinner.count > 0) {
                // The stored index is clamped to the current template count; for example, a stored
                // 5 with 3 templates selects position 2.
                binding.spinner.setSelection(Pref.getTemplateIndex(0).coerceIn(0, binding.spinner.count - 1))
                Pref.isUpdate = true
            }
        }
    }

    private fun spinnerAdapter(): ArrayAdapter<T2bTemplate> = ArrayAdapter<T2bTemplate>(
        this, R.layout.drop_title
    ).apply {
        setDropDownViewResource(R.layout.drop_list)
        // All templates are loaded once here, and onPostCreate uses the adapter's emptiness to
        // decide whether the screen is usable.
        T2bTemplate.dao().queryForAll().forEach {
            add(it)
        }
    }

    private fun showDialogServiceIsEmpty() {
        // The only way out of this dialog is its button, which closes the activity.
        Dialogs(this, getString(R.string.no_printer_conf_yet))
            .setCancelable(false)
            .setPositiveButton {
                finish()
            }.show()
    }
}
