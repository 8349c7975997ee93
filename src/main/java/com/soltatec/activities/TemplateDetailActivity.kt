/*
 * Shows one stored template's printer, file-watch and image settings, looked up by the
 * "template_id" intent extra, and lets the user test-print, edit or delete it and manage its
 * replacements, QR code form and extra inputs. onCreate inflates the binding, wires the listeners
 * and creates the adapter; onPostCreate then calls updateUI, which reloads the template and fills
 * every view. Child screens are started with request codes, and onActivityResult refreshes either
 * the replacement list or the whole screen when they return RESULT_OK. The lateinit model is
 * assigned only in updateUI(service), so click and menu handlers that read it depend on
 * onPostCreate having run.
 */
package com.soltatec.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.adapters.SimpleList
import com.soltatec.components.Dialogs
import com.soltatec.databinding.ActivityTemplateDetailBinding
import com.soltatec.model.T2bReplacement
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.Format
import com.soltatec.utils.ImageUtil
import com.soltatec.utils.graphics.ItImage
import com.soltatec.utils.graphics.SingleImage
import com.soltatec.utils.printer.PrintRequest
import juno.concurrent.AsyncTask
import juno.util.Strings

class TemplateDetailActivity: AppCompatActivity() {

    val TAG = "TemplateDetailActivity"


    /**
     * Assigned only by updateUI(service); reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var model: T2bTemplate

    /**
     * Its whole item list is replaced by updateListReplacmenets after each load or replacement
     * change.
     */
    lateinit var mReplacementsAdapter: SimpleList<T2bReplacement>


    private lateinit var binding: ActivityTemplateDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTemplateDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnTest.setOnClickListener {
            btnTestOnClick()
        }

        binding.tabReplacements.btnAddReplacement.setOnClickListener { view -> btnAddReplacement(view) }
        binding.tabReplacements.replacementsListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> replacementsOnItemClick(parent, view, position, id) }
        // Must exist before onPostCreate, because updateUI ends by filling this adapter.
        mReplacementsAdapter = SimpleList(this)
        binding.tabReplacements.replacementsListView.adapter = mReplacementsAdapter

        binding.tabQrCodeForm.btnEditQrCodeForm.setOnClickListener { openQrCodeForm() }

        binding.tabExtraInputs.btnEditExtraInputs.setOnClickListener { openExtraInputs() }

    }

    /**
     * Runs after onCreate, so binding and adapter are ready when updateUI fills them.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        updateUI()
    }

    fun updateUI() {
        // Reads the template again from the dao on every call, so changes saved by child screens
        // show up; a missing extra gives id -1.
        val id = intent.getLongExtra("template_id", -1)
        val s = T2bTemplate.dao().findById(id) as T2bTemplate
        updateUI(s)
    }


    fun updateUI(service: T2bTemplate) {
        this.model = service

        binding.txtTitle.text = model!!.name

        val printerName = model!!.printername()
        // Without a printer name the test button is disabled and the connection icon shows an
        // error.
        if (Strings.isEmpty(printerName)) {
            binding.txtPrinterName.text = getString(R.string.undefined_printer)
            binding.btnTest.setEnabled(false)
            binding
                .iconPrinterConnection.setImageResource(R.drawable.ic_action_error_light)
        } else {
            binding.txtPrinterName.text = printerName
            binding.btnTest.setEnabled(true)

            // 0 = bluetooth, 1 = ethernet, 2 = usb
            when (model!!.printerType) {
                // A printerType outside 0..2 leaves the icon as it was.
                0 -> binding
                    .iconPrinterConnection.setImageResource(R.drawable.ic_action_bluetooth_light)

                1 -> binding
                    .iconPrinterConnection.setImageResource(R.drawable.ic_action_eth_light)

                2 -> binding
                    .iconPrinterConnection.setImageResource(R.drawable.ic_action_usb_light)
            }
        }

        // 0 = none, 1 = label, 2 = receipt
        when (model!!.printerMode) {
            // Mode 0 hides the density, size and gap rows; modes 1 and 2 show density and size.
            0 -> {
                binding.txtPrinterMode.text = getString(R.string.pm_none)

                binding.txtPrintDensityL.visibility = View.GONE
                binding.txtPrinterDpi.visibility = View.GONE

                binding.txtSizeL.visibility = View.GONE
                binding.txtSize.visibility = View.GONE

                binding.txtGapL.visibility = View.GONE
                binding.txtGap.visibility = View.GONE
            }

            1 -> {
                binding.txtPrinterMode.text = getString(R.string.pm_label)

                binding.txtPrintDensityL.visibility = View.VISIBLE
                binding.txtPrinterDpi.visibility = View.VISIBLE

                binding.txtSizeL.visibility = View.VISIBLE
                binding.txtSize.visibility = View.VISIBLE

                // The gap rows appear only in label mode, and only when is_gap() is true.
                binding.txtGapL.visibility = if (model!!.is_gap()) View.VISIBLE else View.GONE
                binding.txtGap.visibility = if (model!!.is_gap()) View.VISIBLE else View.GONE
                binding.txtGap.text = Format.fmm(model!!.gap) + "mm"
            }

            2 -> {
                binding.txtPrinterMode.text = getString(R.string.pm_receipt)

                binding.txtPrintDensityL.visibility = View.VISIBLE
                binding.txtPrinterDpi.visibility = View.VISIBLE

                binding.txtSizeL.visibility = View.VISIBLE
                binding.txtSize.visibility = View.VISIBLE

                binding.txtGapL.visibility = View.GONE
                binding.txtGap.visibility = View.GONE
            }
        }

        // Density and size text are set in every mode, even when those rows are hidden.
        binding.txtPrinterDpi.text = "" + model!!.dpi + "dpi"
        binding.txtSize.text = Format.fmm(model!!.w) + "mm x " + Format.fmm(model!!.h) + "mm"


        // The path card appears only when a watch path is set; otherwise all its fields are
        // skipped.
        if (Strings.isNotEmpty(model!!.serviceInfo.path)) {
            binding.txtPath.text = model!!.serviceInfo.path

            // Builds the file pattern: name "orders" with ext "txt" gives "?orders.{txt}", an
            // empty name gives "$file.{txt}".
            val sbfile = StringBuilder()
            if (Strings.isNotEmpty(model!!.serviceInfo.lookFileName)) {
                sbfile.append("?").append(model!!.serviceInfo.lookFileName).append(".")
            } else {
                // The escaped dollar makes a literal "$file", not a string template.
                sbfile.append("\$file").append(".")
            }
            sbfile.append("{").append(model!!.serviceInfo.lookFileExt).append("}")
            binding.txtFile.text = sbfile.toString()

            // 0 = delete the file, 1 = change its extension
            if (model!!.serviceInfo.postProccesingFieAction == 0) {
                // Any other action value leaves this text as it was.
                binding.txtPostAction.text = "Delete "
            } else if (model!!.serviceInfo.postProccesingFieAction == 1) {
                binding.txtPostAction.text = "Rename to " + "\$file." + model!!.serviceInfo.postChangeExt
            }

            binding.txtEncoding.text = model!!.encoding
            binding.txtUnZip.text = model!!.serviceInfo.isUnzip.toString()

            binding.cardViewPath.visibility = View.VISIBLE
        } else {
            binding.cardViewPath.visibility = View.GONE
        }

        // Only type 1 shows dithering; every other value shows black and white.
        if (model!!.imageFilterType == 1) {
            binding.txtDitheringType.setText(R.string.dithering)
        } else {
            binding.txtDitheringType.setText(R.string.lbl_black_and_white)
        }

        binding.tabQrCodeForm.textLabelForm.text = model!!.label_form

        binding.tabExtraInputs.textExtraInputs.text = model!!.extraInputs

        updateListReplacmenets()
        // Makes the framework call onCreateOptionsMenu again, which also resets the action bar
        // title.
        invalidateOptionsMenu()
    }

    fun updateListReplacmenets() {
        val list = model.replacements()
        mReplacementsAdapter.setItems(list)
    }

    private fun btnTestOnClick() {
        // The local reference keeps the print tied to this template even if updateUI swaps the
        // model while the task runs.
        val templateService = model

        // The bundled logo is decoded on the main thread before the task and printed as a single
        // image.
        val bitmap = ImageUtil.decodeResource(R.mipmap.logo)

        // Disables the test button so a second print can't start while this one runs.
        showProgress(true)

        // The print runs in the lambda; success only hides the progress, while failure also logs
        // the trace and shows an error dialog.
        AsyncTask {
            val req = PrintRequest(templateService)
            req.printImages(SingleImage(bitmap) as ItImage)
            true
        }
            .then({ result -> showProgress(false) }, { error ->
                error.printStackTrace()
                showProgress(false)
                Dialogs.showError(this, error)
            })
    }



    /**
     * Request code 30 reloads the replacement list on RESULT_OK.
     */
    fun btnAddReplacement(view: View) {
        val i = Intent(this, ReplacementAddEditActivity::class.java)
        i.putExtra("template_id", model!!.template_id)
        startActivityForResult(i, 30)
    }

    private fun replacementsOnItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // This local shadows the field; both ids sent to the edit screen come from the clicked
        // replacement.
        val model = parent.getItemAtPosition(position) as T2bReplacement

        val i = Intent(this, ReplacementAddEditActivity::class.java)
        i.putExtra("template_id", model.template_id)
        i.putExtra("replacement_id", model.replacement_id)

        // Request code 31 reloads the replacement list on RESULT_OK.
        this.startActivityForResult(i, 31)
    }


    fun showProgress(show: Boolean) {
        if (show) {
            binding.progressBar.visibility = View.VISIBLE
            binding.btnTest.setEnabled(false)
        } else {
            // INVISIBLE keeps the bar's space, so the layout doesn't shift when it toggles.
            binding.progressBar.visibility = View.INVISIBLE
            binding.btnTest.setEnabled(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 30/31: replacement added/edited, 20/21: template data changed
        when (requestCode) {
            30 -> {
                if (resultCode == RESULT_OK) {
                    updateListReplacmenets()
                }
            }

            31 -> {
                if (resultCode == RESULT_OK) {
                    updateListReplacmenets()
                }
            }

            // Codes 20 and 21 reload the whole template from the dao, since header, printer and
            // tab data may all have changed.
            20 -> {
                if (resultCode == RESULT_OK) {
                    updateUI()
                }
            }

            21 -> {
                if (resultCode == RESULT_OK) {
                    updateUI()
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The non-null asserts need the activity theme to supply an action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.printers)
        supportActionBar!!.setSubtitle(R.string.lbl_details)
        menuInflater.inflate(R.menu.menu_template_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete -> {
                // Asks for confirmation first; nothing is removed until the user presses OK.
                delete(this.model)
                true
            }

            R.id.action_edit -> {
                edit()
                true
            }

            android.R.id.home -> {
                // Up simply closes this screen and returns to whatever started it.
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun edit() {
        val intent = Intent(applicationContext, TemplateFormActivity::class.java)
        intent.putExtra("template_id", model.template_id)
        // If the form is already in the task, it is reused and the activities above it are cleared
        // instead of a new one being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        this.startActivityForResult(intent, 21)
    }

    private fun openQrCodeForm() {
        val intent = Intent(applicationContext, QrCodeFormDetailActivity::class.java)
        intent.putExtra("template_id", model.template_id)
        // Shares code 21 with edit, so saving this form reloads the whole screen.
        this.startActivityForResult(intent, 21)
    }

    private fun openExtraInputs() {
        val intent = Intent(applicationContext, ExtraInputsActivity::class.java)
        intent.putExtra("template_id", model.template_id)
        // Also code 21, so returning with RESULT_OK refreshes the extra inputs text through
        // updateUI.
        this.startActivityForResult(intent, 21)
    }

    fun delete(obj: T2bTemplate) {
        // Cancel only closes the dialog; OK destroys the record through the dao right away.
        AlertDialog.Builder(this).setTitle(R.string.action_delete)
            .setIcon(R.drawable.ic_action_delete_dark)
            .setMessage(getString(R.string.you_want_to_delete_the_record, obj.name))
            .setPositiveButton(R.string.ok) { dialog, which ->
                T2bTemplate.dao().destroy(obj)
                // RESULT_OK tells the caller a template was removed, and finish closes this now
                // stale screen.
                setResult(RESULT_OK)
                finish()
            }
            .setNegativeButton(R.string.cancel, null).create().show()
    }

}
