/*
 * Shows a PDF as a scrolling list of rendered page bitmaps and prints a chosen page range with a
 * stored template. onCreate sets up the template spinner and the page list, then onPostCreate
 * either ends with a dialog when no templates exist or picks the file from the intent action, the
 * saved state or a document picker. setFile renders the pages in an AsyncTask into a
 * PdfPageAdapter, while print opens the same Uri again, turns the range field into zero-based page
 * indices and hands them to PrintContext. The fields mData, mType and mTemplate are shared by
 * setFile, print, showInfo and onSaveInstanceState.
 */
package com.soltatec.app.files

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soltatec.App
import com.soltatec.R
import com.soltatec.app.template.lib.PrintContext
import com.soltatec.app.template.models.Template
import com.soltatec.databinding.ActivityPdfViewerBinding
import com.soltatec.lib.graphics.PdfImage
import com.soltatec.utils.Dialogs
import com.soltatec.utils.UriUtils

import java.util.ArrayList
import java.util.LinkedHashMap

import juno.concurrent.AsyncTask

class PdfViewerActivity : AppCompatActivity() {
    val TAG = "PrintPdfActivity"

    private lateinit var v: ActivityPdfViewerBinding

    var mData: Uri? = null
    var mType: String? = null
    var mTemplate: Template? = null
    var mOptionsMenu: Menu? = null

    lateinit var templatesAdapter: ArrayAdapter<Template>
    lateinit var pdfRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        v = ActivityPdfViewerBinding.inflate(layoutInflater)
        setContentView(v.root)

        v.btnPrint.setOnClickListener { print() }

        initTemplateAdapter()
        initPdfAdapter()

        showProgress(false)
    }

    fun initPdfAdapter() {
        pdfRecyclerView = v.pdfRecyclerView
        pdfRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onPostCreate")
        super.onPostCreate(savedInstanceState)
        // templatesAdapter is filled during onCreate, so its emptiness is known here; with no
        // templates nothing can be printed, and the dialog's button finishes the activity.
        if (templatesAdapter.isEmpty) {
            showDialogServiceIsEmpty()
        } else {
            handleAction(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")

        outState.putBoolean("mSaveInstanceState", true)
        outState.putParcelable("mData", mData)
        outState.putString("mType", mType)
        outState.putLong("template_id", mTemplate?.template_id ?: 0L)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
    }

    fun handleAction(savedInstanceState: Bundle?) {
        Log.i(TAG, "handleAction")

        val action = intent.action

        // The intent action is checked before the saved state, so after recreation a VIEW or SEND
        // intent is read again and the saved mData is not used.
        if (Intent.ACTION_VIEW == action) {
            Log.e(TAG, "action.view")
            setFile(intent.data, intent.type)
        } else if (Intent.ACTION_SEND == action) {
            Log.e(TAG, "action.send")

            val extras = intent.extras
            // Falls back to intent.data when EXTRA_STREAM is absent.
            val uri = extras?.get(Intent.EXTRA_STREAM) as Uri?
            setFile(uri ?: intent.data, intent.type)
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("mSaveInstanceState")) {
            // Restore the selected template and file from the saved state
            val template_id = savedInstanceState.getLong("template_id", -1)

            if (template_id != -1L) {
                mTemplate = Template.dao().findById(template_id)
            }
            mData = savedInstanceState.getParcelable("mData")
            mType = savedInstanceState.getString("mType")

            setFile(mData, mType)
        } else {
            // With neither a usable intent nor saved state, the picker opens and its answer
            // arrives in onActivityResult under request code 812.
            chooseFile()
        }
    }

    fun setFile(data: Uri?, type: String?) {
        Log.i(TAG, "setFile data:$data type:$type")

        mData = data
        // mData is cleared on null, but clearUI is not reached, so any pages already shown stay on
        // screen.
        if (data == null) return

        // The intent's type wins, then the type resolved from the Uri, and "text" when both are
        // null; mType is only read by showInfo and onSaveInstanceState.
        mType = type ?: UriUtils.getMimeTypeFromUri(applicationContext, data)
        if (mType == null) mType = "text"

        // Clearing first keeps the previous document's pages from showing while the new one
        // renders.
        clearUI()

        AsyncTask {
            PdfImage(data).renderAndClose()
        }.async({
            // updateButtons runs after the pages arrive, so the print button appears only once
            // pages exist and a template is set.
            updateList(it!!)
            updateButtons()
        }, {
            // Exception
            Dialogs(this, it.message, "Error").setCancelable(false).setPositiveButton {
                clearUI()
            }.show()
        })
    }

    fun clearUI() {
        Log.i(TAG, "clearUI")

        pdfRecyclerView.adapter = null
    }


    fun updateList(pages: List<Bitmap>) {
        Log.i(TAG, "updateList")

        pdfRecyclerView.adapter = PdfPageAdapter(pages);
    }

    fun updateButtons() {
        // GONE rather than INVISIBLE, so the button takes no space until a template is chosen.
        v.btnPrint.setVisibility(if (mTemplate == null) View.GONE else View.VISIBLE)
        invalidateOptionsMenu()
    }

    fun setTemplate(template: Template) {
        // Skips the update when the spinner reports the template that is already selected.
        if (mTemplate == template) {
            return
        }
        Log.d(TAG, "setTemplate: " + template.template_id)
        mTemplate = template

        updateButtons()
    }

    fun print() {
        Log.d(TAG, "print")

        showProgress(true)

        AsyncTask {
            val rangeString = v.etPageRange.text.toString().trim()

            val pdfImage = PdfImage(mData);
            val indices = ArrayList<Int>()

            // An empty field prints every page, indices 0 through pageCount - 1.
            if (rangeString.isEmpty()) {
                for (i in 0..<pdfImage.pageCount) {
                    indices.add(i)
                }
            } else {
                // For "3-5" the split gives ["3","5"], so start is 2 and end is 4 and the loop
                // adds 2, 3, 4. A reversed range such as "5-3" adds nothing. Non-numeric text
                // makes toInt throw, and that exception reaches the error callback below.
                if (rangeString.contains("-")) {
                    val startEnd = rangeString.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    var start = startEnd[0].toInt() - 1
                    val end = startEnd[1].toInt() - 1

                    if (start <= end) {
                        // Adds start through end inclusive; the break before the increment stops
                        // exactly on end.
                        while (true) {
                            indices.add(start)
                            if (start == end) break
                            start++
                        }
                    }
                } else {
                    // A single number is one-based, so "4" gives index 3.
                    val pageNumber = rangeString.toInt() - 1
                    indices.add(pageNumber)
                }
            }

            PrintContext(mTemplate).printImageSequence(pdfImage, indices)
            true
        }.async({ b: Boolean ->
            showProgress(false)
            // Hiding the progress also re-enables the print button and the file menu item.
            setResult(RESULT_OK)
        }, { e: Exception ->
            e.printStackTrace()
            Dialogs.showError(this, e)
            showProgress(false)
        })
    }

    fun chooseFile() {
        Log.d(TAG, "chooseFile")

        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("application/pdf")
        startActivityForResult(Intent.createChooser(intent, "Select Pdf File"), 812);
    }

    fun handleChoiceFile(intent: Intent) {
        Log.i(TAG, "handleChoiceFile")

        val data = intent.data
        // The picker result carries no separate type here, so the type is resolved from the Uri.
        val type = if (data == null) null else UriUtils.getMimeTypeFromUri(applicationContext, data)

        setFile(data, type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult")

        if (requestCode == 812) {
            if (resultCode == RESULT_OK && data != null) {
                handleChoiceFile(data!!)
            } else {
                // A cancelled or empty pick finishes the activity, even when the picker was opened
                // from the menu while a file was already shown.
                finish()
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(mOptionsMenu: Menu?): Boolean {
        this.mOptionsMenu = mOptionsMenu
        // The non-null assertions require a theme that provides an action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("")
        supportActionBar?.subtitle = "PDF"
        menuInflater.inflate(R.menu.menu_pdf_viewer, mOptionsMenu)


        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val menuItem: MenuItem = menu!!.findItem(R.id.action_file)
        // The file action follows the print button's enabled state, which showProgress toggles;
        // its invalidateOptionsMenu call makes this run again, so no new file can be chosen while
        // printing.
        menuItem.isEnabled = v.btnPrint.isEnabled

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            R.id.action_info -> {
                showInfo()
                return true
            }

            R.id.action_file -> {
                chooseFile();
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showInfo() {
        // LinkedHashMap keeps insertion order, so the dialog lists uri before type.
        val map: MutableMap<String, Any?> = LinkedHashMap()
        map.put("uri", mData)
        map.put("type", mType)


        Dialogs(this)
            .setTitle(getString(R.string.action_info))
            .setMessage(map)
            .show()
    }

    /**
     * The parameter v shadows the binding field, so the binding is reached through this.v.
     */
    fun showProgress(v: Boolean) {
        if (v) {
            this.v.progressBar.visibility = View.VISIBLE
            this.v.btnPrint.isEnabled = false
        } else {
            // INVISIBLE keeps the bar's layout space, so the screen does not shift between states.
            this.v.progressBar.visibility = View.INVISIBLE
            this.v.btnPrint.isEnabled = true
        }
        invalidateOptionsMenu()
    }

    fun initTemplateAdapter() {
        Log.d(TAG, "initTemplateAdapter")
        templatesAdapter = createTemplatesAdapter()
        // isUpdate stays false during setup so the spinner's first automatic selection does not
        // overwrite the stored index. It becomes true only after the stored index is restored, so
        // if that index is out of range later choices are not saved.
        Pref.isUpdate = false

        v.templateSpinner.adapter = templatesAdapter
        v.templateSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>, view: View?, position: Int, l: Long) {
                Log.d(TAG, "spinner.onItemSelected $position")

                val template = adapter.getItemAtPosition(position) as Template
                setTemplate(template)

                if (Pref.isUpdate) Pref.setTemplateIndex(position)
            }

            override fun onNothingSelected(adapter: AdapterView<*>?) {
            }
        }

        // post defers the restore until the spinner has been handed its adapter and laid out, so
        // count reflects the loaded templates.
        v.templateSpinner.post {
            val tpid = Pref.getTemplateIndex(0)
            if (tpid >= 0 && tpid < v.templateSpinner.count) {
                v.templateSpinner.setSelection(tpid)
                Pref.isUpdate = true
            }
        }
    }

    private fun createTemplatesAdapter(): ArrayAdapter<Template> {
        val adapter = ArrayAdapter<Template>(
            this,
            R.layout.drop_title
        )
        adapter.setDropDownViewResource(R.layout.drop_list)

        // The stored spinner position refers to this query order, so a change in the template list
        // can make it restore a different template.
        val templates: List<Template> = Template.dao().queryForAll()
        for (template in templates) {
            adapter.add(template)
        }

        return adapter
    }

    private fun showDialogServiceIsEmpty() {
        // The dialog cannot be cancelled, so the only way out is its button, which finishes the
        // activity.
        Dialogs(this, getString(R.string.no_printer_conf_yet)).setCancelable(false)
            .setPositiveButton { finish() }.show()
    }


    /**
     * Keeps the last spinner position in shared preferences named after the class's simple name.
     * isUpdate is only held in memory, and being on an object it is shared by every instance of
     * the activity.
     */
    object Pref {
        private val pref = App.getSharedPreferences(PdfViewerActivity::class.java.simpleName)
        /**
         * One editor is created once and reused; apply writes each change without waiting for it
         * to finish.
         */
        private val edit = pref.edit()

        var isUpdate: Boolean = false

        fun getTemplateIndex(defValue: Int): Int {
            return pref.getInt("templateIndex", defValue)
        }

        fun setTemplateIndex(v: Int) {
            edit.putInt("templateIndex", v).apply()
        }
    }
}
