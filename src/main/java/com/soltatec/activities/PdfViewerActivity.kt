/*
 * Shows the first page of a PDF and prints it with a template picked from a spinner. The file
 * comes from a VIEW or SEND intent, from restored instance state, or from a document picker opened
 * when neither applies. Each path that yields a file ends in setFile, which renders page 0 into
 * the image view or shows an error dialog. Templates come from the T2bTemplate DAO, and the chosen
 * index is saved to shared preferences only after the stored index has been restored, as gated by
 * Pref.isUpdate. The print button shows once a template is set and is disabled while a print runs.
 */
package com.soltatec.activities

import android.app.Activity
import android.content.Intent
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
import com.soltatec.databinding.ActivityPdfViewerBinding
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.UriUtils
import com.soltatec.utils.graphics.PdfImage
import com.soltatec.utils.printer.PrintRequest
import juno.concurrent.AsyncTask

class PdfViewerActivity : AppCompatActivity() {
    /**
     * Preferences are named after the activity's simple class name. Because Pref is an object,
     * isUpdate is in-memory state shared by every instance of the activity.
     */
    object Pref {
        private val pref = App.getSharedPreferences(PdfViewerActivity::class.java.simpleName)
        /**
         * One editor is reused for every write, and apply() commits each write in the background.
         */
        private val edit = pref.edit()

        fun getTemplateIndex(defValue: Int): Int = pref.getInt("templateIndex", defValue)
        fun setTemplateIndex(index: Int) = edit.putInt("templateIndex", index).apply()

        /**
         * Kept false while the spinner fills, so its automatic first selection of position 0 does
         * not overwrite the stored index.
         */
        var isUpdate = false
    }

    val TAG = "PrintPdfActivity"

    private lateinit var binding: ActivityPdfViewerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        binding = ActivityPdfViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnPrint.setOnClickListener { print() }
        initSpinner()
        showProgress(false)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onPostCreate")
        super.onPostCreate(savedInstanceState)
        // onPostCreate runs after onCreate, so spinnerAdapter is already set. With no templates
        // the dialog finishes the activity and no file is handled.
        if (spinnerAdapter.isEmpty) {
            showDialogServiceIsEmpty()
            return
        }

        handleAction(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")
        // This flag lets handleAction tell restored state apart from a fresh start. The id is
        // written as 0 when no template is set, and only -1 skips the lookup.
        outState.putBoolean("mSaveInstanceState", true)
        outState.putParcelable("mData", mData)
        outState.putString("mType", mType)
        outState.putLong("template_id", mTemplate?.template_id ?: 0)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
    }

    var mData: Uri? = null
    var mType: String? = null
    var mTemplate: T2bTemplate? = null

    fun handleAction(savedInstanceState: Bundle?) {
        Log.i(TAG, "handleAction")
        val action = intent.action
        // The intent action is checked before the saved bundle, so a recreated VIEW or SEND
        // activity reads its file from the intent again.
        if (Intent.ACTION_VIEW == action) {
            Log.e(TAG, "action.view")
            setFile(intent.data, intent.type)
        } else if (Intent.ACTION_SEND == action) {
            Log.e(TAG, "action.send")
            val extras = intent.extras
            // EXTRA_STREAM wins, and intent.data is the fallback when the extra is absent.
            var fileUri = extras?.get(Intent.EXTRA_STREAM) as Uri?
            if (fileUri == null) {
                fileUri = intent.data
            }
            setFile(fileUri, intent.type)
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("mSaveInstanceState")) {
            val id = savedInstanceState.getLong("template_id", -1)
            if (id != -1L) {
                // The spinner listener may later replace this with whichever template it selects.
                mTemplate = T2bTemplate.dao().findById(id)
            }
            mData = savedInstanceState.getParcelable("mData")
            mType = savedInstanceState.getString("mType")
            setFile(mData, mType)
        } else {
            chooseFile()
        }
    }

    fun setFile(data: Uri?, type: String?) {
        Log.i(TAG, "setFile data:$data type:$type")
        try {
            updateUI(data, type)
        } catch (e: Exception) {
            Dialogs(this, e.message, "Error")
                .setCancelable(false)
                .setPositiveButton { clearUI() }
                .show()
        }
    }

    fun updateUI(data: Uri?, type: String?) {
        // mData is assigned even when null, so a later onSaveInstanceState stores null. The early
        // return leaves the current image in place.
        mData = data
        if (data == null) return
        // The type falls back from the given type, to a type resolved from the URI, to "text". For
        // example, a VIEW intent with no type and an unresolvable URI ends as "text".
        mType = type ?: UriUtils.getMimeTypeFromUri(applicationContext, data)
        if (mType == null) mType = "text"
        clearUI()
        renderPdf()
        updateButtons()
    }

    fun clearUI() {
        Log.i(TAG, "clearUI")
        binding.imageView.setImageResource(R.drawable.ic_action_file_light)
    }

    fun renderPdf() {
        Log.i(TAG, "renderPdf")
        // Only page index 0 is drawn.
        binding.imageView.setImageBitmap(PdfImage(mData).getImage(0))
    }

    fun updateButtons() {
        // The button stays hidden until a template is chosen. invalidateOptionsMenu then re-runs
        // onPrepareOptionsMenu.
        binding.btnPrint.visibility = if (mTemplate == null) View.GONE else View.VISIBLE
        invalidateOptionsMenu()
    }

    fun setTemplate(template: T2bTemplate) {
        // Returning early skips redundant button and menu updates when the spinner reports the
        // same template again.
        if (mTemplate == template) return
        Log.d(TAG, "setTemplate: ${template.template_id}")
        mTemplate = template
        updateButtons()
    }

    fun print() {
        Log.d(TAG, "print")
        showProgress(true)
        // In the returned chain, the first lambda handles success and the second reports the
        // thrown error. Both hide the progress, which re-enables the print button.
        AsyncTask {
            PrintRequest(mTemplate).printUri(this, mData, mType)
            true
        }.then(
            {
                showProgress(false)
                setResult(Activity.RESULT_OK)
            },
            {
                it.printStackTrace()
                Dialogs.showError(this, it)
                showProgress(false)
            })
    }

    fun chooseFile() {
        Log.d(TAG, "chooseFile")
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("application/pdf")
        // The request code 812 must match the check in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Pdf File"), 812)
    }

    fun handleChoiceFile(intent: Intent) {
        Log.i(TAG, "handleChoiceFile")
        val data = intent.data
        // With no URI the type is null, and updateUI then returns after clearing mData.
        val type = if (data != null) UriUtils.getMimeTypeFromUri(applicationContext, data) else null
        setFile(data, type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult")
        if (requestCode == 812) {
            // A cancelled or empty pick finishes the activity. This also happens when the picker
            // was opened from the menu while a file was already shown.
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleChoiceFile(data)
            } else {
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    var mOptionsMenu: Menu? = null

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        mOptionsMenu = menu
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        supportActionBar?.subtitle = "PDF"

        menuInflater.inflate(R.menu.menu_pdf_viewer, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu!!.findItem(R.id.action_file)
        // The file action follows the print button's enabled state, so it is disabled while
        // printing.
        item.isEnabled = binding.btnPrint.isEnabled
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
        // LinkedHashMap keeps uri listed before type in the dialog.
        val map = LinkedHashMap<String, Any?>()
        map["uri"] = mData
        map["type"] = mType
        Dialogs(this)
            .setTitle(getString(R.string.action_info))
            .setMessage(map)
            .show()
    }

    fun showProgress(show: Boolean) {
        if (show) {
            binding.progressBar.visibility = View.VISIBLE
            binding.btnPrint.isEnabled = false
        } else {
            // INVISIBLE keeps the bar's layout space, so the screen does not shift between states.
            binding.progressBar.visibility = View.INVISIBLE
            binding.btnPrint.isEnabled = true
        }
        invalidateOptionsMenu()
    }

    lateinit var spinnerAdapter: ArrayAdapter<T2bTemplate>

    fun initSpinner() {
        Log.d(TAG, "initSpinner")
        spinnerAdapter = spinnerAdapter()
        Pref.isUpdate = false
        binding.spinner.adapter = spinnerAdapter
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>, view: View?, position: Int, id: Long) {
                Log.d(TAG, "spinner.onItemSelected $position")
                val template = adapter.getItemAtPosition(position) as T2bTemplate
                setTemplate(template)
                // The index is saved only after the restore in post has run.
                if (Pref.isUpdate) {
                    Pref.setTemplateIndex(position)
                }
            }

            override fun onNothingSelected(adapter: AdapterView<*>?) {
            }
        }
        // Restore the last selected template once the spinner is laid out; only then start persisting selections
        binding.spinner.post {
            if (binding.spinner.count > 0) {
                // The stored index is clamped to the current count. For example, a stored 5 with 3
                // templates selects 2.
                binding.spinner.setSelection(Pref.getTemplateIndex(0).coerceIn(0, binding.spinner.count - 1))
                Pref.isUpdate = true
            }
        }
    }

    private fun spinnerAdapter(): ArrayAdapter<T2bTemplate> {
        // drop_title draws the selected item and drop_list draws the dropdown rows. ArrayAdapter
        // labels each template with its toString().
        val adapter = ArrayAdapter<T2bTemplate>(this, R.layout.drop_title)
        adapter.setDropDownViewResource(R.layout.drop_list)
        val list = T2bTemplate.dao().queryForAll()
        for (item in list) {
            adapter.add(item)
        }
        return adapter
    }

    private fun showDialogServiceIsEmpty() {
        // The only button finishes the activity, since nothing can be printed without a template.
        Dialogs(this, getString(R.string.no_printer_conf_yet))
            .setCancelable(false)
            .setPositiveButton { finish() }
            .show()
    }
}
