/*
 * Shows one stored template's printer, paper, file-watch and filter settings, runs a test print,
 * and opens the screens that edit it. onCreate wires the listeners and the replacements adapter,
 * then onPostCreate loads the template named by the "template_id" extra, and updateUI fills the
 * views from it and keeps it in model for later handlers. Child screens are started for a result.
 * When one returns OK, onActivityResult reloads either the whole template or only the replacement
 * list, depending on the request code. The test print runs in an AsyncTask while showProgress
 * locks the test button.
 */
package com.soltatec.app.template

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.app.template.lib.PrintContext
import com.soltatec.app.template.models.Replacement
import com.soltatec.app.template.models.ServiceModel
import com.soltatec.app.template.models.Template
import com.soltatec.common.widget.SimpleList
import com.soltatec.databinding.ActivityTemplateDetailBinding
import com.soltatec.utils.Dialogs
import com.soltatec.utils.Format
import com.soltatec.utils.ImageUtil
import juno.concurrent.AsyncTask
import juno.util.Strings

class TemplateDetailActivity : AppCompatActivity() {
    val TAG = "TemplateDetailActivity"

    private var binding: ActivityTemplateDetailBinding? = null
    /**
     * Backs the replacements list. It is assigned in onCreate and refilled by
     * updateListReplacmenets each time the template is shown or a replacement screen returns OK.
     */
    lateinit var mReplacementsAdapter: SimpleList<Replacement>
    /**
     * The template currently on screen, set only by updateUI(Template). Handlers that read it must
     * run after the first updateUI, which onPostCreate ensures.
     */
    lateinit var model: Template

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTemplateDetailBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        binding!!.btnTest.setOnClickListener {
            this.btnTestOnClick()
        }

        binding!!.tabReplacements.btnAddReplacement.setOnClickListener { this.btnAddReplacement(it) }
        binding!!.tabReplacements.replacementsListView.setOnItemClickListener { parent, view, position, id -> this.replacementsOnItemClick(parent, view, position, id) }
        // Must be assigned before onPostCreate calls updateUI, because updateListReplacmenets
        // reads this lateinit field and would throw if it were still unset.
        mReplacementsAdapter = SimpleList<Replacement>(this)
        binding!!.tabReplacements.replacementsListView.adapter = mReplacementsAdapter

        binding!!.tabQrCodeForm.btnEditQrCodeForm.setOnClickListener { this.openQrCodeForm() }
        binding!!.tabExtraInputs.btnEditExtraInputs.setOnClickListener { this.openExtraInputs() }

        binding!!.btnFab.setOnClickListener { edit() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Loading happens here rather than in onCreate, so every listener and the adapter are
        // already in place when the views are filled.
        this.updateUI()
    }

    fun updateUI() {
        // A missing extra yields -1, which is passed straight to findById.
        val id = intent.getLongExtra("template_id", -1)
        val model = Template.dao().findById(id)
        updateUI(model as Template)
    }

    /**
     * Writes the given template into the views and stores it in model. Values of printerType,
     * printerMode, imageFilterType or postFileAction outside the handled cases leave the matching
     * view as it was.
     */
    fun updateUI(service: Template) {
        this.model = service

        binding!!.txtTitle.text = model.name
        val printername = model.printername()
        // Without a printer name the test button is disabled and an error icon is shown, so no
        // test print can be started.
        if (Strings.isEmpty(printername)) {
            binding!!.txtPrinterName.text = getString(R.string.undefined_printer)
            binding!!.btnTest.isEnabled = false
            binding!!.iconPrinterConnection.setImageResource(R.drawable.ic_action_error_light)
        } else {
            binding!!.txtPrinterName.text = printername
            binding!!.btnTest.isEnabled = true
            // 0 = bluetooth, 1 = network, 2 = usb
            when (model.printerType) {
                0 -> binding!!.iconPrinterConnection.setImageResource(R.drawable.ic_action_bluetooth_light)
                1 -> binding!!.iconPrinterConnection.setImageResource(R.drawable.ic_action_eth_light)
                2 -> binding!!.iconPrinterConnection.setImageResource(R.drawable.ic_action_usb_light)
            }
        }

        // 0 = none, 1 = label, 2 = receipt
        when (model.printerMode) {
            0 -> {
                binding!!.txtPrinterMode.text = getString(R.string.pm_none)
                binding!!.txtPrintDensityL.visibility = View.GONE
                binding!!.txtPrinterDpi.visibility = View.GONE
                binding!!.txtSizeL.visibility = View.GONE
                binding!!.txtSize.visibility = View.GONE
                binding!!.txtGapL.visibility = View.GONE
                binding!!.txtGap.visibility = View.GONE
            }
            1 -> {
                binding!!.txtPrinterMode.text = getString(R.string.pm_label)
                binding!!.txtPrintDensityL.visibility = View.VISIBLE
                binding!!.txtPrinterDpi.visibility = View.VISIBLE
                binding!!.txtSizeL.visibility = View.VISIBLE
                binding!!.txtSize.visibility = View.VISIBLE
                // The gap row appears only in label mode and only when usesGap() is true. Receipt
                // mode always hides it.
                binding!!.txtGapL.visibility = if (model.usesGap()) View.VISIBLE else View.GONE
                binding!!.txtGap.visibility = if (model.usesGap()) View.VISIBLE else View.GONE
                binding!!.txtGap.text = Format.fmm(model.gap) + "mm"
            }
            2 -> {
                binding!!.txtPrinterMode.text = getString(R.string.pm_receipt)
                binding!!.txtPrintDensityL.visibility = View.VISIBLE
                binding!!.txtPrinterDpi.visibility = View.VISIBLE
                binding!!.txtSizeL.visibility = View.VISIBLE
                binding!!.txtSize.visibility = View.VISIBLE
                binding!!.txtGapL.visibility = View.GONE
                binding!!.txtGap.visibility = View.GONE
            }
        }
        // Dpi and size text are set in every mode, even mode 0, where those views are hidden.
        binding!!.txtPrinterDpi.text = model.dpi.toString() + "dpi"
        binding!!.txtSize.text = Format.fmm(model.w) + "mm x " + Format.fmm(model.h) + "mm"

        val serviceInfo = model.serviceInfo
        if (Strings.isNotEmpty(serviceInfo.path)) {
            binding!!.txtPath.text = serviceInfo.path
            // Builds the watched-file pattern. A lookFileName of "abc" with a lookFileExt of "txt"
            // gives "?abc.{txt}", while an empty name gives "$file.{txt}".
            val format = StringBuilder()
            if (Strings.isNotEmpty(serviceInfo.lookFileName)) {
                format.append("?").append(serviceInfo.lookFileName).append(".")
            } else {
                format.append("\$file.")
            }
            format.append("{").append(serviceInfo.lookFileExt).append("}")
            binding!!.txtFile.text = format.toString()
            // 0 = delete, 1 = rename
            if (serviceInfo.postFileAction == ServiceModel.PostFileAction.DELETE) {
                binding!!.txtPostAction.text = "Delete "
            } else if (serviceInfo.postFileAction == ServiceModel.PostFileAction.CHANGE_EXT) {
                binding!!.txtPostAction.text = "Rename to \$file." + serviceInfo.postChangeExt
            }
            binding!!.txtEncoding.text = model.encoding
            binding!!.txtUnZip.text = serviceInfo.isUnzip.toString()

            // The path card is shown only when a path is set. Otherwise its fields are left
            // unfilled and the card is hidden.
            binding!!.cardViewPath.visibility = View.VISIBLE
        } else {
            binding!!.cardViewPath.visibility = View.GONE
        }

        if (model.imageFilterType == Template.ImageFilterType.DITHERED) {
            binding!!.txtDitheringType.setText(R.string.dithering)
        } else if (model.imageFilterType == Template.ImageFilterType.GRAY_SCALE) {
            binding!!.txtDitheringType.setText(R.string.grayscale)
        } else if (model.imageFilterType == Template.ImageFilterType.BINARY) {
            binding!!.txtDitheringType.setText(R.string.monochrome)
        }

        binding!!.tabQrCodeForm.textLabelForm.text = model.label_form

        binding!!.tabExtraInputs.textExtraInputs.text = model.textInyection

        this.updateListReplacmenets()
        // Forces the options menu to be rebuilt after the shown template changes.
        this.invalidateOptionsMenu()
    }

    /**
     * Update list replacmenets
     */
    fun updateListReplacmenets() {
        // Uses the template held in model, so this must not run before updateUI has set it.
        val templates = model.replacements()
        mReplacementsAdapter.setItems(templates)
    }

    private fun btnTestOnClick() {
        val model = this.model
        val bmp: Bitmap
        // Picks a test image by orientation. A template 80mm wide and 50mm high prints the banner,
        // while a square or taller one, such as 50 x 50, prints the logo.
        if (model.w > model.h) {
            bmp = ImageUtil.decodeResource(R.mipmap.t2b_banner)
        } else {
            bmp = ImageUtil.decodeResource(R.mipmap.logo)
        }

        // Locks the test button until the job ends, so a second print cannot start while one is
        // running.
        this.showProgress(true)
        AsyncTask {
            // Printing runs in the AsyncTask body. The first callback clears the progress on
            // success. The second logs the exception, clears the progress and shows the exception
            // in an error dialog.
            val ctx = PrintContext(model)
            ctx.printImage(bmp)
            true
        }.async({
            this.showProgress(false)
        }, { ex ->
            ex.printStackTrace()
            this.showProgress(false)
            Dialogs.showError(this, ex)
        })
    }

    fun btnAddReplacement(view: View) {
        val intent = Intent(this, ReplacementAddEditActivity::class.java)
        intent.putExtra("template_id", model.template_id)
        // Request code 30 marks an added replacement, and an OK result refreshes only the
        // replacement list.
        startActivityForResult(intent, 30)
    }

    private fun replacementsOnItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Sends the clicked row's own template and replacement ids. Code 31 tells onActivityResult
        // to refresh only the list.
        val model = parent.getItemAtPosition(position) as Replacement
        val intent = Intent(this, ReplacementAddEditActivity::class.java)
        intent.putExtra("template_id", model.template_id)
        intent.putExtra("replacement_id", model.replacement_id)
        startActivityForResult(intent, 31)
    }

    /**
     * true shows the bar and locks the test button. false hides the bar but keeps its space, and
     * re-enables the button.
     */
    fun showProgress(v: Boolean) {
        if (v) {
            binding!!.progressBar.visibility = View.VISIBLE
            binding!!.btnTest.isEnabled = false
        } else {
            binding!!.progressBar.visibility = View.INVISIBLE
            binding!!.btnTest.isEnabled = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Codes 20 and 21 reload the whole template from the database, and 30 and 31 reload only
        // the replacements. A non-OK result changes nothing, and other codes go to the superclass.
        when (requestCode) {
            20 -> {
                if (resultCode == Activity.RESULT_OK) {
                    updateUI()
                }
            }
            21 -> {
                if (resultCode == Activity.RESULT_OK) {
                    updateUI()
                }
            }
            30 -> {
                if (resultCode == Activity.RESULT_OK) {
                    this.updateListReplacmenets()
                }
            }
            31 -> {
                if (resultCode == Activity.RESULT_OK) {
                    this.updateListReplacmenets()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The up arrow is handled in onOptionsItemSelected, which just finishes this screen.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.printers)
        supportActionBar!!.setSubtitle(R.string.details)

        menuInflater.inflate(R.menu.menu_template_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                true
            }
            R.id.action_delete -> {
                // Asks for confirmation before deleting the template currently shown.
                this.delete(model)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun edit() {
        val intent = Intent(applicationContext, TemplateFormActivity::class.java)
        intent.putExtra("template_id", model.template_id)
        // With these flags, an existing TemplateFormActivity in the task is brought back, with the
        // activities above it cleared, instead of a new copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(intent, 21)
    }

    private fun openQrCodeForm() {
        val intent = Intent(applicationContext, QrCodeFormDetailActivity::class.java)
        intent.putExtra("template_id", model.template_id)
        // Shares request code 21 with edit and openExtraInputs, so any of them returning OK
        // reloads the whole template.
        startActivityForResult(intent, 21)
    }

    private fun openExtraInputs() {
        val intent = Intent(applicationContext, TemplateTextInyectionActivity::class.java)
        intent.putExtra("template_id", model.template_id)
        startActivityForResult(intent, 21)
    }

    fun delete(obj: Template) {
        AlertDialog.Builder(this)
                .setTitle(R.string.action_delete)
                .setIcon(R.drawable.ic_action_delete_dark)
                .setMessage(getString(R.string.you_want_to_delete_the_record, obj.name))
                .setPositiveButton(R.string.ok) { _, _ ->
                    val dao = Template.dao()
                    // Removes the record, then returns RESULT_OK so the calling screen can react.
                    // It then closes this screen, since the template no longer exists.
                    dao.destroy(obj)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
    }
}
