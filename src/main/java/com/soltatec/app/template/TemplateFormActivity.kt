/*
 * Edits a printer Template in a form and returns its id to the calling screen. The form covers the
 * connection type, printer mode and media, folder-watching options, image filter, LAN sharing and
 * text encoding. onCreate inflates the layout and wires listeners that show or hide sections.
 * onPostCreate loads the model from saved state or the DAO and fills the form through setModel;
 * because the listeners already exist, filling the form also sets section visibility. getModel
 * copies widget values back into the same Template. save runs isInputValid before saveModel writes
 * the Template. Picker screens fill the Bluetooth, USB and folder fields through onActivityResult.
 */
package com.soltatec.app.template

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import com.soltatec.R
import com.soltatec.app.files.FileManagerActivity
import com.soltatec.app.printer.BluetoothSelectorActivity
import com.soltatec.app.printer.UsbSelectorActivity
import com.soltatec.app.template.lib.PrinterSocketFactory
import com.soltatec.app.template.models.Template
import com.soltatec.databinding.ActivityTemplateFormBinding
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.SysUtils
import com.soltatec.utils.Utils
import juno.util.Convert
import juno.util.Strings
import androidx.appcompat.app.AppCompatActivity

/**
 * Open so subclasses can override save; the other members assume onCreate has set binding before
 * they run.
 */
open class TemplateFormActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTemplateFormBinding

    var isEdit = false
    var mModel: Template? = null

    /**
     * Keys are the integer codes stored in Template, mapped to their radio buttons. The map is
     * lazy because binding only exists after onCreate, and the map is built on first use.
     */
    private val printerTypeMap: Map<Int, RadioButton> by lazy {
        mapOf(0 to binding.rbtnBth,
            1 to binding.rbtnEth,
            2 to binding.rbtnUsb)
    }

    private val postFileActionMap: Map<Int, RadioButton> by lazy {
        mapOf(0 to binding.rbtnDelete,
            1 to binding.rbtnPostChangeExt)
    }

    private val printerModeMap: Map<Int, RadioButton> by lazy {
        mapOf(0 to binding.rbtnNoneMode,
            1 to binding.rbtnLabelMode,
            2 to binding.rbtnReceiptMode)
    }

    private val printerMediaType: Map<Int, RadioButton> by lazy {
        mapOf(0 to binding.rbtnContinuos,
            1 to binding.rbtnGap)
    }

    private val imageFilterMap: Map<Int, RadioButton> by lazy {
        mapOf(0 to binding.rbtnGrayScale,
            1 to binding.rbtnDithering,
            2 to binding.rbtnMonochrome)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTemplateFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The Bluetooth and USB text fields act as buttons that open picker screens, and the
        // pickers' results are written back into the fields.
        binding.txtBth.setOnClickListener { this.btnSelectBthOnClick(it) }

        binding.txtUsb.setOnClickListener { this.btnSelectUsbOnClick(it) }

        // Exactly one connection section is shown at a time. A cleared group reports an id that
        // matches no button, and that falls back to the Bluetooth section.
        binding.rgrupConn.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbtnBth -> this.enableRgrupConn(binding.layoutBth)
                R.id.rbtnEth -> this.enableRgrupConn(binding.layoutEth)
                R.id.rbtnUsb -> this.enableRgrupConn(binding.layoutUsb)
                else -> this.enableRgrupConn(binding.layoutBth)
            }
        }

        // None hides DPI, width, height and gap; Label shows all four; Receipt shows only DPI and
        // width. With no else branch, clearing the group leaves the visibility unchanged.
        binding.rgrupPrinterMode.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbtnNoneMode -> this.enableRgrupPrinterMode(false, false, false, false)
                R.id.rbtnLabelMode -> this.enableRgrupPrinterMode(true, true, true, true)
                R.id.rbtnReceiptMode -> this.enableRgrupPrinterMode(true, true, false, false)
            }
        }

        binding.rgrupGap.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbtnGap) {
                binding.txtGapLayout.visibility = View.VISIBLE
            } else {
                binding.txtGapLayout.visibility = View.GONE
            }
        }

        binding.rgrupPostFileAction.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbtnPostChangeExt) {
                binding.txtPostChangeExt.visibility = View.VISIBLE
            } else {
                binding.txtPostChangeExt.visibility = View.GONE
            }
        }

        binding.txtPath.setOnClickListener { this.btnSelectPathOnClick(it) }

        binding.btnAdvancedConf.setOnClickListener { this.btnAdvancedConfOnClick(it) }

        binding.chckLanShared.setOnCheckedChangeListener { _, isChecked ->
            binding.txtListenPort.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        // Appends the address from SysUtils.ip(true) to the checkbox label, so the user sees which
        // address other devices would use.
        binding.chckLanShared.text = "${resources.getString(R.string.lan_share)} (${SysUtils.ip(true)})"

        binding.rgrupImageFilter.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbtnMonochrome) {
                binding.umbralLayout.visibility = View.VISIBLE
            } else {
                binding.umbralLayout.visibility = View.GONE
            }
        }

        binding.btnSave.setOnClickListener { this.save() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        val model: Template?
        val id: Long
        // The saved flag is used only to confirm that the bundle came from onSaveInstanceState.
        // Otherwise the template_id extra is looked up, with 0 when it is absent. isEdit is true
        // only when the DAO returns a row.
        if (savedInstanceState != null && savedInstanceState.getBoolean("mSaveInstanceState")) {
            model = savedInstanceState.getSerializable("mModel") as Template?
            isEdit = savedInstanceState.getBoolean("isEdit")
        } else {
            id = intent.getLongExtra("template_id", 0)
            model = Template.dao().findById(id) as Template?
            isEdit = model != null
        }

        // Runs after onCreate, so the select calls inside setModel fire the group listeners and
        // the visible sections match the loaded values.
        this.setModel(model ?: Template())
    }

    override fun onPause() {
        super.onPause()
        AndroidUtils.closeKeyboard(binding.txtName)
    }

    /**
     * getModel first copies the current widget values into mModel, so in-progress edits survive
     * recreation through the serialized Template.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("mSaveInstanceState", true)
        outState.putSerializable("mModel", this.getModel())
        outState.putBoolean("isEdit", isEdit)
        super.onSaveInstanceState(outState)
    }

    /**
     * Callers should run isInputValid first, as save does. The id is read after the DAO save and
     * returned together with isEdit, so the caller can tell a new record from an edited one.
     */
    fun saveModel() {
        val model = this.getModel()
        Template.dao().save(model)

        val result = Intent()
        result.putExtra("id", model.template_id)
        result.putExtra("isEdit", isEdit)
        setResult(RESULT_OK, result)
        finish()
    }

    /**
     * Hides all three sections before showing the given one. This keeps only one visible, even
     * when called again with a different layout.
     */
    fun enableRgrupConn(layout: ViewGroup) {
        binding.layoutBth.visibility = View.GONE
        binding.layoutEth.visibility = View.GONE
        binding.layoutUsb.visibility = View.GONE

        layout.visibility = View.VISIBLE
    }

    fun enableRgrupPrinterMode(dpi: Boolean, w: Boolean, h: Boolean, gap: Boolean) {
        binding.txtDpiLayout.visibility = if (dpi) View.VISIBLE else View.GONE
        binding.txtWidthLayout.visibility = if (w) View.VISIBLE else View.GONE
        binding.txtHeightLayout.visibility = if (h) View.VISIBLE else View.GONE
        binding.layoutGap.visibility = if (gap) View.VISIBLE else View.GONE
    }

    /**
     * Checks run in a fixed order, and the first failure marks its field, focuses it and returns
     * false, so only one error is shown per attempt. Only the fields for the checked connection
     * type and mode are checked.
     */
    fun isInputValid(): Boolean {
        if (Strings.isBlank(binding.txtName.text)) {
            binding.txtName.setError(resources.getString(R.string.input_required_Field))
            binding.txtName.requestFocus()
            return false
        }

        if (binding.rbtnBth.isChecked) {
            if (Strings.isBlank(binding.txtBth.text)) {
                binding.txtBth.setError(resources.getString(R.string.input_required_Field))
                binding.txtBth.requestFocus()
                return false
            }
        }

        if (binding.rbtnEth.isChecked) {
            if (Strings.isBlank(binding.txtIp.text)) {
                binding.txtIp.setError(resources.getString(R.string.input_required_Field))
                binding.txtIp.requestFocus()
                return false
            } else if (!Utils.isIP(binding.txtIp.text)) {
                binding.txtIp.setError(resources.getString(R.string.input_it_is_not_a_valid_ip))
                binding.txtIp.requestFocus()
                return false
            }
        }

        if (binding.rbtnUsb.isChecked) {
            if (Strings.isBlank(binding.txtUsb.text)) {
                binding.txtUsb.setError(resources.getString(R.string.input_required_Field))
                binding.txtUsb.requestFocus()
                return false
            }
        }

        if (binding.rbtnLabelMode.isChecked) {
            // A DPI of 0 or any value below it fails. Width and height must also be above zero,
            // but only in label mode with gap media.
            if (Convert.toFloat(binding.txtDpi.text) <= 0f) {
                binding.txtDpi.setError(resources.getString(R.string.input_required_Field))
                binding.txtDpi.requestFocus()
                return false
            }

            if (binding.rbtnGap.isChecked) {
                if (Convert.toFloat(binding.txtWidth.text) <= 0f) {
                    binding.txtWidth.setError(resources.getString(R.string.input_required_Field))
                    binding.txtWidth.requestFocus()
                    return false
                }

                if (Convert.toFloat(binding.txtHeight.text) <= 0f) {
                    binding.txtHeight.setError(resources.getString(R.string.input_required_Field))
                    binding.txtHeight.requestFocus()
                    return false
                }
            }
        }

        // Folder options are checked only when a path has been chosen; an empty path skips this
        // whole block.
        if (Strings.isNotEmpty(binding.txtPath.text)) {
            if (Strings.isBlank(binding.txtLookFileExt.text)) {
                binding.txtLookFileExt.setError(resources.getString(R.string.input_required_Field))
                binding.txtLookFileExt.requestFocus()
                return false
            }

            if (Strings.isNotEmpty(binding.txtLookFileName.text)) {
                // Runs only for text that is not empty, so it fails only on whitespace, for
                // example "  ".
                if (Strings.isBlank(binding.txtLookFileName.text)) {
                    binding.txtLookFileName.setError(resources.getString(R.string.input_required_Field))
                    binding.txtLookFileName.requestFocus()
                    return false
                }
            }

            if (binding.rbtnPostChangeExt.isChecked) {
                if (Strings.isBlank(binding.txtPostChangeExt.text)) {
                    binding.txtPostChangeExt.setError(resources.getString(R.string.input_required_Field))
                    binding.txtPostChangeExt.requestFocus()
                    return false
                } else if (binding.txtLookFileExt.text.toString().contains(binding.txtPostChangeExt.text.toString())) {
                    binding.txtLookFileExt.setError(resources.getString(R.string.input_cannot_repeat_extension))
                    binding.txtPostChangeExt.setError(resources.getString(R.string.input_cannot_repeat_extension))
                    return false
                }
            }
        }

        if (binding.chckLanShared.isChecked) {
            // Only an empty port fails here; the text is not parsed at this point.
            if (Strings.isEmpty(binding.txtListenPort.text)) {
                binding.txtListenPort.setError(resources.getString(R.string.input_required_Field))
                return false
            }
        }

        return true
    }

    // Key of the first checked button, or defaultValue if none is checked.
    private fun <K> getSelected(map: Map<K, CompoundButton>, defaultValue: K? = null): K? {
        return (map.entries.firstOrNull { (_, v) -> v.isChecked })?.key ?: defaultValue
    }

    private fun <K> select(map: Map<K, CompoundButton>, value: K) {
        // Checks the button whose key equals value and unchecks the rest. A value with no key, for
        // example printerMode 5, leaves the whole group unchecked.
        map.forEach { (k, v) -> v.isChecked = k == value }
    }

    /**
     * Writes into the existing mModel instance, so its id and any fields not shown in the form are
     * kept. When mModel is null, a fresh Template is filled and returned without being stored in
     * mModel.
     */
    fun getModel(): Template {
        var model = this.mModel
        if (model == null) {
            model = Template()
        }

        model.name = binding.txtName.text.toString()

        // Each group is read as its map key, for example rbtnUsb checked gives printerType 2.
        model.printerType = getSelected(this.printerTypeMap) ?: 0
        model.printerBth = binding.txtBth.text.toString()
        model.printerIp = binding.txtIp.text.toString()
        model.printerUsb = binding.txtUsb.text.toString()
        model.printerMode = getSelected(this.printerModeMap) ?: 0
        model.dpi = Convert.toInt(binding.txtDpi.text)
        model.w = Convert.toFloat(binding.txtWidth.text)
        model.h = Convert.toFloat(binding.txtHeight.text)
        model.mediaType = getSelected(this.printerMediaType) ?: 0
        model.gap = Convert.toFloat(binding.txtGap.text)

        model.serviceInfo.path = binding.txtPath.text.toString()
        model.serviceInfo.lookFileExt = binding.txtLookFileExt.text.toString()
        model.serviceInfo.lookFileName = binding.txtLookFileName.text.toString()
        model.serviceInfo.isUnzip = binding.chckUnzip.isChecked
        model.serviceInfo.postChangeExt = binding.txtPostChangeExt.text.toString()
        model.serviceInfo.postFileAction = getSelected(this.postFileActionMap) ?: 0

        model.imageFilterType = getSelected(this.imageFilterMap) ?: 0
        // Threshold passes an explicit fallback of 0 to Convert.toInt; the other numeric fields
        // use the single-argument overload.
        model.threshold = Convert.toInt(binding.txtThreshold.text, 0)
        model.serviceInfo.isLanShare = binding.chckLanShared.isChecked
        model.serviceInfo.listenPort = Convert.toInt(binding.txtListenPort.text)

        model.encoding = binding.txtEnc.text.toString()
        model.prefix = binding.txtPrefix.text.toString()
        model.suffix = binding.txtSuffix.text.toString()

        return model
    }

    /**
     * Requires an action bar, because of the !!. A template_id above 0 selects the edit subtitle,
     * and anything else selects the create subtitle.
     */
    fun setModel(m: Template) {
        this.mModel = m
        supportActionBar!!.setSubtitle(if (m.template_id > 0) R.string.edit_configuration
                                       else R.string.create_configuration)

        binding.txtName.setText(m.name)

        select(printerMediaType, m.mediaType)
        select(printerTypeMap, m.printerType)
        binding.txtBth.setText(m.printerBth)
        binding.txtIp.setText(m.printerIp)
        binding.txtUsb.setText(m.printerUsb)

        select(printerModeMap, m.printerMode)
        // Numbers are shown with toString, so a width of 50f appears as "50.0" and getModel parses
        // it back.
        binding.txtDpi.setText(m.dpi.toString())
        binding.txtWidth.setText(m.w.toString())
        binding.txtHeight.setText(m.h.toString())
        binding.txtGap.setText(m.gap.toString())

        binding.txtPath.setText(m.serviceInfo.path)
        binding.txtLookFileExt.setText(m.serviceInfo.lookFileExt)
        binding.txtLookFileName.setText(m.serviceInfo.lookFileName)
        binding.chckUnzip.setChecked(m.serviceInfo.isUnzip)
        binding.txtPostChangeExt.setText(m.serviceInfo.postChangeExt)
        select(postFileActionMap, m.serviceInfo.postFileAction)

        select(imageFilterMap, m.imageFilterType)
        binding.txtThreshold.setText(m.threshold.toString())
        binding.chckLanShared.setChecked(m.serviceInfo.isLanShare)
        binding.txtListenPort.setText(m.serviceInfo.listenPort.toString())

        binding.txtEnc.setText(m.encoding)
        binding.txtPrefix.setText(m.prefix)
        binding.txtSuffix.setText(m.suffix)

        // Esconder opção automatizar.
        binding.linearLayoutAutoPrint.visibility = View.GONE
    }

    /**
     * Returns true only when the input passed validation and saveModel has run; otherwise it shows
     * a toast and the activity stays open.
     */
    open fun save(): Boolean {
        if (this.isInputValid()) {
            this.saveModel()
            return true
        } else {
            AndroidUtils.showLongToast(this.resources.getString(R.string.input_validate_fields))
        }
        return false
    }

    fun btnSelectBthOnClick(view: View) {
        // Request codes 910, 920 and 800 must match the branches in onActivityResult.
        startActivityForResult(Intent(this, BluetoothSelectorActivity::class.java), 910)
    }

    fun btnSelectUsbOnClick(view: View) {
        startActivityForResult(Intent(this, UsbSelectorActivity::class.java), 920)
    }

    fun btnSelectPathOnClick(view: View) {
        val intent = Intent(this, FileManagerActivity::class.java)
        // The current path is passed in as the folder the file manager starts in.
        intent.putExtra("EXTRA_DIRECTORY", binding.txtPath.getText().toString())
        intent.putExtra("EXTRA_IS_ON_BACK", true)
        intent.putExtra("EXTRA_IS_BACK_DISABLED", false)
        intent.putExtra("EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED", false)
        startActivityForResult(intent, 800)
    }

    fun btnAdvancedConfOnClick(view: View) {
        // Hides the button that was clicked and shows the advanced section. Nothing here hides the
        // section again.
        view.visibility = View.GONE
        binding.layoutAdvancedConf.visibility = View.VISIBLE
    }

    fun handleMacAddr(data: Intent) {
        // Either extra can be null if the picker did not set it, and both values are passed on as
        // they are to build the field text.
        val mac = data.getStringExtra("ADDR")
        val name = data.getStringExtra("NAME")

        binding.txtBth.setText(PrinterSocketFactory.descriptionBthPrinter(name, mac))
    }

    fun handleUsb(data: Intent) {
        // Missing extras become 0.
        val vid = data.getIntExtra("VID", 0)
        val pid = data.getIntExtra("PID", 0)
        binding.txtUsb.setText(PrinterSocketFactory.descriptionUsbPrinter(vid, pid))
    }

    fun handleSelectDirectory(data: Intent) {
        binding.txtPath.setText(data.getStringExtra("EXTRA_DIRECTORY"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 910: bluetooth printer, 800: directory, 920: USB printer
        when (requestCode) {
            // For the three known codes, a cancelled result or missing data is ignored, and the
            // field keeps its previous text.
            910 -> if (resultCode == RESULT_OK && data != null) {
                this.handleMacAddr(data)
            }

            800 -> if (resultCode == RESULT_OK && data != null) {
                this.handleSelectDirectory(data)
            }

            920 -> if (resultCode == RESULT_OK && data != null) {
                this.handleUsb(data)
            }

            else -> {
                // Only codes this screen did not start are passed to the superclass.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * No menu is inflated; this only sets up the action bar with the up arrow and title.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.printers)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handle = false
        when (item.itemId) {
            // The up arrow closes the form without saving or setting a result.
            android.R.id.home -> {
                handle = true
                finish()
            }
        }
        // Items other than home go to the superclass.
        return if (handle) true else super.onOptionsItemSelected(item)
    }
}
