/*
 * Shows the text of a file that arrives through a view or send intent, comes back from saved state
 * or is picked in the system chooser, and prints that file's raw bytes with a template picked in a
 * spinner. onCreate builds the views and fills the spinner from the stored templates. onPostCreate
 * then either closes the screen behind a dialog when there is no template, or passes control to
 * handleAction, which ends in setFile. The Uri, type and template id go into the saved state so a
 * recreated activity reloads the same file. The spinner position is kept in shared preferences
 * through Pref.
 */
package com.soltatec.app.files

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
import com.soltatec.app.template.lib.PrintContext
import com.soltatec.app.template.models.Template
import com.soltatec.databinding.ActivityTextViewerBinding
import com.soltatec.utils.Dialogs
import com.soltatec.utils.UriUtils
import juno.concurrent.AsyncTask
import java.io.IOException

class TextViewerActivity : AppCompatActivity() {
    val TAG = "PrintTextActivity"

    private lateinit var binding: ActivityTextViewerBinding
    var mOptionsMenu: Menu? = null
    var mTemplate: Template? = null
    var mData: Uri? = null
    var mType: String? = null

    lateinit var spinnerAdapter: ArrayAdapter<Template>


    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        binding = ActivityTextViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnPrint.setOnClickListener { print() }
        initTemplateAdapter()
        showProgress(false)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onPostCreate")
        super.onPostCreate(savedInstanceState)

        when {
            // spinnerAdapter is filled in onCreate, so it is ready here. With no templates the
            // dialog's button finishes the activity and no file is ever loaded.
            spinnerAdapter.isEmpty -> showDialogServiceIsEmpty()

            else -> handleAction(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")
        // This flag tells handleAction that the activity is being recreated. The template id is
        // stored as 0 when none is set.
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

    fun handleAction(savedInstanceState: Bundle?) {
        Log.i(TAG, "handleAction")
        // After recreation the intent still carries its first action, so a true flag forces null
        // here and the restore branch runs instead of loading the intent again.
        val action = if (savedInstanceState?.getBoolean("mSaveInstanceState") == true) null else intent.action

        when (action) {
            Intent.ACTION_VIEW -> {
                Log.e(TAG, "action.view")
                setFile(intent.data, intent.type)
            }

            Intent.ACTION_SEND -> {
                Log.e(TAG, "action.send")

                (intent.extras?.get("android.intent.extra.STREAM") as Uri?).let { uri ->
                    setFile(uri ?: intent.data, intent.type)
                }
            }

            else -> when {
                // With no saved state and no view or send action, the user is sent to the file
                // chooser.
                savedInstanceState?.getBoolean("mSaveInstanceState") ?: false -> {
                    // mTemplate is restored before setFile so that updateButtons can show the
                    // print button. The spinner selection may still replace it later.
                    savedInstanceState!!.getLong("template_id", -1).let {
                        if (it != -1L) mTemplate = Template.dao().findById(it)
                    }
                    mData = savedInstanceState.getParcelable("mData")
                    mType = savedInstanceState.getString("mType")
                    setFile(mData, mType)
                }

                else -> chooseFile()
            }
        }
    }

    fun setFile(data: Uri?, type: String?) {
        Log.i(TAG, "setFile data:$data type:$type")
        // A failure while reading, including IOException, shows a dialog that cannot be dismissed
        // by cancelling. Its button only empties the text, and mData keeps the failed Uri.
        try {
            updateUI(data, type)
        } catch (ex: Exception) {
            Dialogs(this, ex.message, "Error")
                .setCancelable(false)
                .setPositiveButton { clearUI() }
                .show()
        }
    }

    @Throws(IOException::class)
    fun updateUI(data: Uri?, type: String?) {
        // A null Uri still replaces mData, but the method returns before the old text is cleared.
        mData = data
        data ?: return

        // A type the caller does not give is looked up from the content. If the lookup also
        // returns null, the type becomes "text".
        mType = type ?: UriUtils.getMimeTypeFromUri(applicationContext, data)
        if (mType == null)
            mType = "text"

        clearUI()
        renderText()
        updateButtons()
    }

    fun clearUI() {
        Log.i(TAG, "clearUI")
        binding.textView.text = ""
    }

    @Throws(IOException::class)
    fun renderText() {
        Log.i(TAG, "renderText")
        binding.textView.text = UriUtils.readChars(applicationContext, mData)
    }

    fun updateButtons() {
        // Printing needs a template, so the button stays hidden until one is set.
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again.
        binding.btnPrint.visibility = if (mTemplate == null) View.GONE else View.VISIBLE
        invalidateOptionsMenu()
    }

    fun setTemplate(template: Template) {
        // This skips the work when the spinner reports the template that is already set.
        if (mTemplate == template) return
        Log.d(TAG, "setTemplate: ${template.template_id}")
        mTemplate = template
        updateButtons()
    }

    fun print() {
        Log.d(TAG, "print")
        // The progress state disables the print button, which blocks a second print while this
        // task runs.
        showProgress(true)
        AsyncTask {
            // A new stream is opened from mData, so the file's bytes are sent as read, not the
            // text shown on screen.
            PrintContext(mTemplate).printRaw(contentResolver.openInputStream(mData!!))
            return@AsyncTask true
        }
            .async({
                showProgress(false)
                // On success the result is set for the caller, and the activity stays open.
                setResult(RESULT_OK)
            }, { e ->
                e.printStackTrace()
                Dialogs.showError(this, e)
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
        // Request code 812 is matched in onActivityResult to tell this result apart.
        startActivityForResult(Intent.createChooser(intent, "Select Text File"), 812)
    }

    fun handleChoiceFile(intent: Intent) {
        Log.i(TAG, "handleChoiceFile")
        val data = intent.data
        val type = if (data != null) UriUtils.getMimeTypeFromUri(applicationContext, data) else null
        setFile(data, type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult")
        if (requestCode == 812) {
            // Cancelling the picker or getting no result closes the activity only when no file is
            // shown yet.
            if (resultCode == RESULT_OK && data != null)
                handleChoiceFile(data)
            else if (mData == null)
                finish()
        }
        else
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        mOptionsMenu = menu
        // This assumes the theme provides a support action bar; the !! throws otherwise.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("")
        supportActionBar?.subtitle = "TXT"

        menuInflater.inflate(R.menu.menu_text_viewer, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu!!.findItem(R.id.action_file)
        // The file item follows the print button's enabled state, so picking another file is
        // blocked while a print runs.
        item.isEnabled = binding.btnPrint.isEnabled

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.action_info -> {
                showInfo()
                true
            }

            R.id.action_file -> {
                chooseFile()
                true
            }

            else
            -> super.onOptionsItemSelected(item)
        }
    }

    private fun showInfo() {
        val map = mutableMapOf<String, Any?>()
        map["uri"] = mData
        map["type"] = mType

        Dialogs(this)
            .setTitle(getString(R.string.action_info))
            .setMessage(map)
            .show()
    }

    fun showProgress(show: Boolean) {
        when (show) {
            true -> {
                binding.progressBar.visibility = View.VISIBLE
                binding.btnPrint.isEnabled = false
            }
            else -> {
                binding.progressBar.visibility = View.INVISIBLE
                binding.btnPrint.isEnabled = true
            }
        }
        // This refreshes the menu so that onPrepareOptionsMenu copies the new button state.
        invalidateOptionsMenu()
    }


    // TEMPLATES
    fun initTemplateAdapter() {
        Log.d(TAG, "initTemplateAdapter")

        spinnerAdapter = createTemplatesAdapter()

        // isUpdate stays false while the spinner is wired and its first selection is applied, so
        // selection events in this phase do not overwrite the stored index.
        Pref.isUpdate = false
        binding.spinner.adapter = spinnerAdapter
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>, view: View?, position: Int, l: Long) {
                Log.d(TAG, "spinner.onItemSelected $position")
                val template = adapter.getItemAtPosition(position) as Template

                setTemplate(template)

                if (Pref.isUpdate)
                    Pref.setTemplateIndex(position)
            }

            override fun onNothingSelected(adapter: AdapterView<*>?) {}
        }

        // The post defers this until the spinner is attached. A stored index is applied only when
        // 0 <= index < count. For example, a stored 3 with two templates leaves the spinner on its
        // first item.
        binding.spinner.post {
            if (binding.spinner.count > 0) {
                var index = Pref.getTemplateIndex(0)
                if (index >= 0) {
                    if (index < binding.spinner.count) {
                        binding.spinner.setSelection(index)
                    }
                }
            }
            // Only after this point do user selections get saved as the new index.
            Pref.isUpdate = true
        }
    }

    private fun createTemplatesAdapter(): ArrayAdapter<Template> {
        val adapter = ArrayAdapter<Template>(this, R.layout.drop_title)
        adapter.setDropDownViewResource(R.layout.drop_list)

        // Each stored template becomes one item, in the order queryForAll returns them, appended
        // at the end.
        for (tplConf in Template.dao().queryForAll())
            adapter.insert(tplConf, adapter.count)

        return adapter
    }

    private fun showDialogServiceIsEmpty() {
        Dialogs(this, getString(R.string.no_printer_conf_yet))
            .setCancelable(false)
            .setPositiveButton { finish() }
            .show()
    }

    // PREFERENCES
    object Pref {
        /**
         * Pref is a single object for the whole process, so isUpdate and this preferences file are
         * shared by every instance of the activity.
         */
        private val pref = App.getSharedPreferences("TextViewerActivity")
        /**
         * One editor is created once and reused, and each write applies it asynchronously.
         */
        private val edit = pref.edit()

        var isUpdate = false

        fun getTemplateIndex(defValue: Int): Int = pref.getInt("templateIndex", defValue)

        fun setTemplateIndex(value: Int) {
            edit.putInt("templateIndex", value).apply()
        }

    }

}
