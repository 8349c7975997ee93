/*
 * Edits one T2bService and its template on a single screen: the printer connection, optional label
 * sizes, a watched folder with extension and name filters, what happens to a handled file, LAN
 * sharing and a list of text replacements. setModel copies a model into the widgets and keeps it
 * in mModel, and getModel writes the widgets back into that same object, or into a new T2bService
 * if none was set. save validates with isInputValid before it calls saveModel, which is empty
 * here, as is print. Device, folder and replacement pickers start with startActivityForResult, and
 * onActivityResult sends each answer by request code to a handle* method. setModel must run after
 * onCreate, because it fills mReplacementsAdapter, which onCreate creates.
 */
package com.soltatec.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.soltatec.App
import com.soltatec.R
import com.soltatec.adapter.HtmlAdapter
import com.soltatec.app.printer.BluetoothSelectorActivity as SelectDispositivoBT
import com.soltatec.app.printer.UsbSelectorActivity as SelectDispositivoUsb
import com.soltatec.app.template.ReplacementAddEditActivity
import com.soltatec.model.T2bReplacement
import com.soltatec.model.T2bService
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Utils

import juno.util.Convert
import juno.util.Util

/**
 * Open, so a subclass can supply saveModel and print; the empty versions here make save only
 * validate.
 */
open class TemplateActivity : AppCompatActivity()
{
    //region Propiedades
    var mModel: T2bService? = null
    /**
     * Assigned at the end of onCreate; setModel and the replacement handlers use it, so calling
     * them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mReplacementsAdapter: HtmlAdapter<T2bReplacement>
    //endregion Propiedades

    //region On create
    override fun onCreate(savedInstanceState: Bundle?)
    {
        // setContentView must come before every findViewById below, or those lookups find no
        // views.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template)

        //region Eventos
        findViewById<RadioGroup>(R.id.rgrupConn).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId)
            {
                // Exactly one connection field is shown at a time; any other id, such as -1 after
                // the group is cleared, falls back to the Bluetooth layout.
                R.id.rbtnBth    -> enableRbtnLayout(findViewById(R.id.layoutBth))
                R.id.rbtnEth    -> enableRbtnLayout(findViewById(R.id.layoutEth))
                R.id.rbtnUsb    -> enableRbtnLayout(findViewById(R.id.layoutUsb))
                else            -> enableRbtnLayout(findViewById(R.id.layoutBth))
            }
        }

        // Only hides or shows txtGap; getModel still reads the gap value when Continuous is
        // selected.
        findViewById<RadioGroup>(R.id.rgrupGap).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId)
            {
                R.id.rbtnGap    -> findViewById<TextInputEditText>(R.id.txtGap).visibility = View.VISIBLE
                else            -> findViewById<TextInputEditText>(R.id.txtGap).visibility = View.GONE
            }
        }

        // As with the gap, the hidden extension text stays in place and getModel still saves it.
        findViewById<RadioGroup>(R.id.rgrupPostFileAction).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId)
            {
                R.id.rbtnPostChangeExt  -> findViewById<TextInputEditText>(R.id.txtPostChangeExt).visibility = View.VISIBLE
                else                    -> findViewById<TextInputEditText>(R.id.txtPostChangeExt).visibility = View.GONE
            }
        }

        // The Boolean returned by save is ignored here; validation messages come from save itself.
        findViewById<FloatingActionButton>(R.id.btnSave).setOnClickListener { save() }
        // The device fields open pickers instead of taking typed input; the answers return under
        // request codes 910 and 920.
        findViewById<TextInputEditText>(R.id.txtBth).setOnClickListener { btnSelectBthOnClick(it) }
        findViewById<TextInputEditText>(R.id.txtUsb).setOnClickListener { btnSelectUsbOnClick(it) }

        // isInputValid checks DPI, width and height only while this box is checked, so hiding the
        // layout also turns off those checks.
        findViewById<CheckBox>(R.id.chckPrinterPref).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<LinearLayout>(R.id.layoutPrinterPref).visibility =
                if (isChecked) View.VISIBLE else View.GONE }

        // Tapping the path opens the folder picker with request code 800, seeded with the current
        // path.
        findViewById<TextInputEditText>(R.id.txtPath).setOnClickListener { btnSelectPathOnClick(it) }
        // The button hides itself when pressed, and nothing shown here brings it back.
        findViewById<Button>(R.id.btnAdvancedConf).setOnClickListener { btnAdvancedConfOnClick(it) }

        // isInputValid requires a listen port only while sharing is checked, which matches this
        // visibility.
        findViewById<CheckBox>(R.id.chckLanShared).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<TextInputEditText>(R.id.txtListenPort).visibility =
                if (isChecked) View.VISIBLE else View.GONE }

        //region Reemplazos
        findViewById<Button>(R.id.btnAddReplacement).setOnClickListener { btnAddReplacement(it) }
        // A tapped row goes to the editor under code 31, whose result can mean either an edit or a
        // delete.
        findViewById<ListView>(R.id.replacementsListView).setOnItemClickListener { parent, view, position, id ->
            replacementsOnItemClick(parent, view, position, id) }
        //endregion Reemplazos
        //endregion Eventos

        //region Replacements
        mReplacementsAdapter = HtmlAdapter(this)
        // The adapter is attached once; setModel later clears it and refills it.
        findViewById<ListView>(R.id.replacementsListView).setAdapter(mReplacementsAdapter)
        //endregion Replacements
    }

    override fun onPause()
    {
        super.onPause()
        // txtName is the view handed to AndroidUtils.closeKeyboard, so the keyboard is closed
        // whichever field had focus.
        AndroidUtils.closeKeyboard(findViewById(R.id.txtName))
    }
    //endregion On create

    //region Helpers
    fun enableRbtnLayout(layout: ViewGroup)
    {
        // All three connection layouts are hidden first, so only the layout passed in ends up
        // visible.
        findViewById<TextInputLayout>(R.id.layoutBth).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.layoutEth).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.layoutUsb).visibility = View.GONE
        layout.visibility = View.VISIBLE
    }

    /**
     * The cast uses as, not as?, so an item that is not a T2bReplacement would throw
     * ClassCastException.
     */
    private fun replacementsOnItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long)
    {
        // Se optiene el documento del adaptador
        val replacement: T2bReplacement? = (parent.getItemAtPosition(position) as T2bReplacement)

        // Se crea el intento
        val lIntentAddEdit = Intent(this, ReplacementAddEditActivity::class.java)
        // The "replacement" key matches the key that handleReplacementAddEdit and
        // handleReplacementDelete read back from the result.
        lIntentAddEdit.putExtra("replacement", replacement)

        // Se lanza la acción
        startActivityForResult(lIntentAddEdit, 31)
    }

    /**
     * Runs the checks in a fixed order and stops at the first one that fails, so only one field
     * shows an error at a time; it returns true only when every check passes.
     */
    fun isInputValid(): Boolean
    {
        if (Util.isBlank(findViewById<TextInputEditText>(R.id.txtName).getText()))
        {
            findViewById<TextInputEditText>(R.id.txtName).error =
                resources.getString(R.string.input_required_Field)
            findViewById<TextInputEditText>(R.id.txtName).requestFocus()
            return false
        }

        // Each connection is checked only when its radio is selected, so stale text in the other
        // connection fields passes and is still saved by getModel.
        if (findViewById<RadioButton>(R.id.rbtnBth).isChecked)
        {
            if (Util.isBlank(findViewById<TextInputEditText>(R.id.txtBth).getText()))
            {
                findViewById<TextInputEditText>(R.id.txtBth).error =
                    resources.getString(R.string.input_required_Field)
                findViewById<TextInputEditText>(R.id.txtBth).requestFocus()
                return false
            }
        }

        if (findViewById<RadioButton>(R.id.rbtnEth).isChecked)
        {
            if (Util.isBlank(findViewById<TextInputEditText>(R.id.txtIp).getText()))
            {
                findViewById<TextInputEditText>(R.id.txtIp).error =
                    resources.getString(R.string.input_required_Field)
                findViewById<TextInputEditText>(R.id.txtIp).requestFocus()
                return false
            }

            // The blank check above runs first, so Utils.isIP only sees non-blank text.
            if (!Utils.isIP(findViewById<TextInputEditText>(R.id.txtIp).getText() as CharSequence?))
            {
                findViewById<TextInputEditText>(R.id.txtIp).error =
                    resources.getString(R.string.input_it_is_not_a_valid_ip)
                findViewById<TextInputEditText>(R.id.txtIp).requestFocus()
                return false
            }
        }

        if (findViewById<RadioButton>(R.id.rbtnUsb).isChecked)
        {
            if (Util.isBlank(findViewById<TextInputEditText>(R.id.txtUsb).getText()))
            {
                findViewById<TextInputEditText>(R.id.txtUsb).error =
                    resources.getString(R.string.input_required_Field)
                findViewById<TextInputEditText>(R.id.txtUsb).requestFocus()
                return false
            }
        }

        if (findViewById<CheckBox>(R.id.chckPrinterPref).isChecked)
        {
            // Any value that Convert.toFloat turns into 0 or less, for example "0" or "-5", fails
            // this check.
            if (Convert.toFloat(findViewById<TextInputEditText>(R.id.txtDpi).getText()) <= 0)
            {
                findViewById<TextInputEditText>(R.id.txtDpi).error =
                    resources.getString(R.string.input_required_Field)
                findViewById<TextInputEditText>(R.id.txtDpi).requestFocus()
                return false
            }

            if (Convert.toFloat(findViewById<TextInputEditText>(R.id.txtWidth).getText()) <= 0)
            {
                findViewById<TextInputEditText>(R.id.txtWidth).error =
                    resources.getString(R.string.input_required_Field)
                findViewById<TextInputEditText>(R.id.txtWidth).requestFocus()
                return false
            }

            // Height is required only in gap mode, so a continuous label can keep a height of 0;
            // the gap value itself is never checked.
            if (findViewById<RadioButton>(R.id.rbtnGap).isChecked)
            {
                if (Convert.toFloat(findViewById<TextInputEditText>(R.id.txtHeight).getText()) <= 0)
                {
                    findViewById<TextInputEditText>(R.id.txtHeight).error =
                        resources.getString(R.string.input_required_Field)
                    findViewById<TextInputEditText>(R.id.txtHeight).requestFocus()
                    return false
                }
            }
        }

        // The path uses isEmpty instead of isBlank, which the other text checks use.
        if (Util.isEmpty(findViewById<TextInputEditText>(R.id.txtPath).getText()))
        {
            findViewById<TextInputEditText>(R.id.txtPath).error =
                resources.getString(R.string.input_required_Field)
            findViewById<TextInputEditText>(R.id.txtPath).requestFocus()
            return false
        }

        if (Util.isBlank(findViewById<TextInputEditText>(R.id.txtLookFileExt).getText()))
        {
            findViewById<TextInputEditText>(R.id.txtLookFileExt).error =
                resources.getString(R.string.input_required_Field)
            findViewById<TextInputEditText>(R.id.txtLookFileExt).requestFocus()
            return false
        }

        // The name filter is optional: empty text passes, and only text that Util.isBlank reports
        // as blank fails.
        if (Util.isNotEmpty(findViewById<TextInputEditText>(R.id.txtLookFileName).getText()))
        {
            if (Util.isBlank(findViewById<TextInputEditText>(R.id.txtLookFileName).getText()))
            {
                findViewById<TextInputEditText>(R.id.txtLookFileName).error =
                    resources.getString(R.string.input_required_Field)
                findViewById<TextInputEditText>(R.id.txtLookFileName).requestFocus()
                return false
            }
        }

        if (findViewById<RadioButton>(R.id.rbtnPostChangeExt).isChecked)
        {
            if (Util.isBlank(findViewById<TextInputEditText>(R.id.txtPostChangeExt).getText()))
            {
                findViewById<TextInputEditText>(R.id.txtPostChangeExt).error =
                    resources.getString(R.string.input_required_Field)
                findViewById<TextInputEditText>(R.id.txtPostChangeExt).requestFocus()
                return false
            }

            // This is a substring test: with lookFileExt "json" and postChangeExt "on" the pair is
            // rejected, even though the two differ. Both fields get the error, but neither gets
            // focus.
            if (findViewById<TextInputEditText>(R.id.txtLookFileExt)
                    .getText().toString().contains(findViewById<TextInputEditText>(R.id.txtPostChangeExt).getText().toString()))
            {
                findViewById<TextInputEditText>(R.id.txtLookFileExt).error =
                    resources.getString(R.string.input_cannot_repeat_extension)
                findViewById<TextInputEditText>(R.id.txtPostChangeExt).error =
                    resources.getString(R.string.input_cannot_repeat_extension)
                return false
            }
        }

        // Si esta marcada la opción de compartir la impresora
        if (findViewById<CheckBox>(R.id.chckLanShared).isChecked)
        {
            // El puerto debe de estar establecido
            if (Util.isEmpty(findViewById<TextInputEditText>(R.id.txtListenPort).text))
            {
                // Unlike the other checks, this one requests no focus and does not check that the
                // text is a number; getModel converts it with Convert.toInt.
                findViewById<TextInputEditText>(R.id.txtListenPort).error =
                    resources.getString(R.string.input_required_Field)
                return false
            }
        }

        return true
    }

    /**
     * Codes are 0 for Bluetooth, 1 for network and 2 for USB, and -1 when no radio is checked;
     * setPrinterOpt reads the same codes.
     */
    fun getPrinterOpt(): Int
    {
        if (findViewById<RadioButton>(R.id.rbtnBth).isChecked) return 0
        if (findViewById<RadioButton>(R.id.rbtnEth).isChecked) return 1
        if (findViewById<RadioButton>(R.id.rbtnUsb).isChecked) return 2

        return -1
    }

    fun setPrinterOpt(opt: Int)
    {
        // Checking a radio fires the rgrupConn listener, which shows the matching layout; any code
        // other than 0 to 2 leaves the current selection as it is.
        if (opt == 0) findViewById<RadioButton>(R.id.rbtnBth).isChecked = true
        if (opt == 1) findViewById<RadioButton>(R.id.rbtnEth).isChecked = true
        if (opt == 2) findViewById<RadioButton>(R.id.rbtnUsb).isChecked = true
    }

    fun getPostProccesingFieAction(): Int
    {
        // Code 0 means delete and code 1 means change extension; -1 when neither is checked. The
        // code is stored in postProccesingFieAction.
        if (findViewById<RadioButton>(R.id.rbtnDelete).isChecked) return 0
        if (findViewById<RadioButton>(R.id.rbtnPostChangeExt).isChecked) return 1

        return -1
    }

    fun setPostProccesingFieAction(opt: Int)
    {
        // Codes other than 0 or 1, such as the -1 from getPostProccesingFieAction, leave the
        // radios unchanged.
        if (opt == 0) findViewById<RadioButton>(R.id.rbtnDelete).isChecked = true
        if (opt == 1) findViewById<RadioButton>(R.id.rbtnPostChangeExt).isChecked = true
    }

    fun getDitheringAction(): Int
    {
        // Code 0 means black and white and code 1 means dithering; the code is stored in
        // template.imageFilterType.
        if (findViewById<RadioButton>(R.id.rbtnBlackAndWhite).isChecked) return 0
        if (findViewById<RadioButton>(R.id.rbtnDithering).isChecked) return 1

        return -1
    }

    fun setDitheringAction(opt: Int)
    {
        if (opt == 0) findViewById<RadioButton>(R.id.rbtnBlackAndWhite).isChecked = true
        if (opt == 1) findViewById<RadioButton>(R.id.rbtnDithering).isChecked = true
    }
    //endregion Helpers

    //region Model
    fun getModel(): T2bService
    {
        // Reusing mModel keeps its ids, such as service_id and the template_id that the
        // replacement handlers copy. The object is changed in place, even if a later save fails
        // validation.
        val lt2bService = mModel ?: T2bService()

        lt2bService.template.name = findViewById<TextInputEditText>(R.id.txtName).getText().toString()
        lt2bService.template.printerType = getPrinterOpt()
        lt2bService.template.printerBth = findViewById<TextInputEditText>(R.id.txtBth).getText().toString()
        lt2bService.template.printerIp = findViewById<TextInputEditText>(R.id.txtIp).getText().toString()
        lt2bService.template.printerUsb = findViewById<TextInputEditText>(R.id.txtUsb).getText().toString()
        // Only two printer modes come from this screen: LABEL_MODE when the label box is checked
        // and NONE otherwise.
        lt2bService.template.printerMode = if (findViewById<CheckBox>(R.id.chckPrinterPref).isChecked) T2bTemplate.PrinterMode.LABEL_MODE else T2bTemplate.PrinterMode.NONE
        // DPI is validated with Convert.toFloat but stored with Convert.toInt.
        lt2bService.template.dpi = Convert.toInt(findViewById<TextInputEditText>(R.id.txtDpi).text)
        lt2bService.template.w = Convert.toFloat(findViewById<TextInputEditText>(R.id.txtWidth).text)
        lt2bService.template.h = Convert.toFloat(findViewById<TextInputEditText>(R.id.txtHeight).text)
        lt2bService.template.isGap = findViewById<RadioButton>(R.id.rbtnGap).isChecked
        // The gap is saved whatever gap or continuous mode is chosen; isGap records which mode is
        // in use.
        lt2bService.template.gap = Convert.toFloat(findViewById<TextInputEditText>(R.id.txtGap).text)

        lt2bService.path = findViewById<TextInputEditText>(R.id.txtPath).getText().toString()
        lt2bService.lookFileExt = findViewById<TextInputEditText>(R.id.txtLookFileExt).getText().toString()
        lt2bService.lookFileName = findViewById<TextInputEditText>(R.id.txtLookFileName).getText().toString()
        lt2bService.isUnzip = findViewById<CheckBox>(R.id.chckUnzip).isChecked

        lt2bService.postChangeExt = findViewById<TextInputEditText>(R.id.txtPostChangeExt).getText().toString()
        lt2bService.postProccesingFieAction = getPostProccesingFieAction()
        lt2bService.template.imageFilterType = getDitheringAction()

        lt2bService.isLanShare = findViewById<CheckBox>(R.id.chckLanShared).isChecked
        // The port is converted even when sharing is off, so whatever text sits in the hidden
        // field is still stored.
        lt2bService.listenPort = Convert.toInt(findViewById<TextInputEditText>(R.id.txtListenPort).text)
        lt2bService.template.encoding = findViewById<TextInputEditText>(R.id.txtEnc).getText().toString()
        lt2bService.template.prefix = findViewById<TextInputEditText>(R.id.txtPrefix).getText().toString()
        lt2bService.template.suffix = findViewById<TextInputEditText>(R.id.txtSuffix).getText().toString()

        // The replacements on screen are written by saveModel (ServicioAddEditActivity), so rows
        // removed on screen also disappear from the database.

        return lt2bService
    }

    fun setModel(m: T2bService)
    {
        mModel = m

        // A service_id above 0 means the service already exists, so the subtitle shows its name;
        // otherwise it shows "New". The !! throws if the theme has no action bar.
        if (m.service_id > 0) supportActionBar!!.subtitle = m.template.name
            else supportActionBar!!.subtitle = "New"

        findViewById<TextInputEditText>(R.id.txtName).setText(m.template.name)
        setPrinterOpt(m.template.printerType)
        findViewById<TextInputEditText>(R.id.txtBth).setText(m.template.printerBth)
        findViewById<TextInputEditText>(R.id.txtIp).setText(m.template.printerIp)
        findViewById<TextInputEditText>(R.id.txtUsb).setText(m.template.printerUsb)
        // Setting the box fires its listener, so the label layout's visibility follows the model.
        findViewById<CheckBox>(R.id.chckPrinterPref).isChecked = m.template.printerMode == T2bTemplate.PrinterMode.LABEL_MODE
        // Numbers are shown with toString, so a width of 50 appears as "50.0" and goes back
        // through Convert.toFloat when saved.
        findViewById<TextInputEditText>(R.id.txtDpi).setText(m.template.dpi.toString())
        findViewById<TextInputEditText>(R.id.txtWidth).setText(m.template.w.toString())
        findViewById<TextInputEditText>(R.id.txtHeight).setText(m.template.h.toString())

        // Checking either radio fires the rgrupGap listener, which hides or shows txtGap to match.
        if (m.template.isGap) findViewById<RadioButton>(R.id.rbtnGap).isChecked = true
            else findViewById<RadioButton>(R.id.rbtnContinuos).isChecked = true

        findViewById<TextInputEditText>(R.id.txtGap).setText(m.template.gap.toString())

        findViewById<TextInputEditText>(R.id.txtPath).setText(m.path)
        findViewById<TextInputEditText>(R.id.txtLookFileExt).setText(m.lookFileExt)
        findViewById<TextInputEditText>(R.id.txtLookFileName).setText(m.lookFileName)
        findViewById<CheckBox>(R.id.chckUnzip).isChecked = m.isUnzip

        findViewById<TextInputEditText>(R.id.txtPostChangeExt).setText(m.postChangeExt)
        // Codes outside the known range leave the radios in their current state, so a new model
        // with -1 keeps the layout defaults.
        setPostProccesingFieAction(m.postProccesingFieAction)
        setDitheringAction(m.template.imageFilterType)

        // The checkbox listener runs here too, so the port field's visibility matches isLanShare.
        findViewById<CheckBox>(R.id.chckLanShared).isChecked = m.isLanShare
        findViewById<TextInputEditText>(R.id.txtListenPort).setText(m.listenPort.toString())
        findViewById<TextInputEditText>(R.id.txtEnc).setText(m.template.encoding)
        findViewById<TextInputEditText>(R.id.txtPrefix).setText(m.template.prefix)
        findViewById<TextInputEditText>(R.id.txtSuffix).setText(m.template.suffix)

        // Reemplazos
        mReplacementsAdapter.clearItems()
        // The list is cleared first, so calling setModel again replaces the rows instead of adding
        // duplicates.
        mReplacementsAdapter.addItems(m.template.replacements())
    }
    //endregion Model

    //region Actions
    open fun save(): Boolean
    {
        // When validation fails, the user sees a long toast, saveModel is skipped and false is
        // returned.
        if (!isInputValid()) {
            // Mensaje al usuario
            AndroidUtils.showLongToast(resources.getString(R.string.input_validate_fields))
            return false
        }

        // In this class saveModel is empty, so a save only has effect in a subclass that overrides
        // it.
        saveModel()

        return true
    }

    /**
     * Called by save only after isInputValid has passed.
     */
    open fun saveModel()
    {

    }

    /**
     * Not called anywhere in this class.
     */
    open fun print()
    {

    }
    //endregion Actions

    //region Buttons events
    fun btnSelectBthOnClick(view: View)
    {
        // Se crea la intención
        val lIntent = Intent(this, SelectDispositivoBT::class.java)

        // Se lanza la actividad
        startActivityForResult(lIntent, 910)
    }

    /**
     * The result comes back to handleUsb through request code 920.
     */
    fun btnSelectUsbOnClick(view: View)
    {
        // Se crea la intención
        val lIntent = Intent(this, SelectDispositivoUsb::class.java)

        // Se lanza la actividad
        startActivityForResult(lIntent, 920)
    }

    /**
     * The current path is sent as EXTRA_DIRECTORY so the picker can start there;
     * handleDirectoryChoice reads the same key back.
     */
    fun btnSelectPathOnClick(view: View)
    {
        // Create the intent
        val lIntent = Intent(this, SelectDirActivity::class.java)

        // Extras
        lIntent.putExtra("EXTRA_DIRECTORY", findViewById<TextInputEditText>(R.id.txtPath).getText().toString())

        // Start the activity
        startActivityForResult(lIntent, 800)
    }

    /**
     * Shows the advanced section once; the button stays hidden for the rest of this activity's
     * life.
     */
    fun btnAdvancedConfOnClick(view: View)
    {
        // Oculta el botón
        view.visibility = View.GONE

        // Muesta las opciones adicionales
        findViewById<LinearLayout>(R.id.layoutAdvancedConf).visibility = View.VISIBLE
    }

    /**
     * No replacement extra is sent, so the editor starts empty; code 30 makes the result an add.
     */
    fun btnAddReplacement(view: View)
    {
        // Se crea el intento
        val lIntentAddEdit = Intent(this, ReplacementAddEditActivity::class.java)

        // Se lanza la acción
        startActivityForResult(lIntentAddEdit, 30)
    }
    //endregion Buttons events

    //region Result handling
    fun handleMacAddr(data: Intent)
    {
        val mac = data.getStringExtra("ADDR")
        val name = data.getStringExtra("NAME")

        // The field shows the text "name (address)", and getModel stores that exact text as
        // printerBth.
        findViewById<TextInputEditText>(R.id.txtBth).setText("$name ($mac)")
    }

    fun handleUsb(data: Intent)
    {
        // A missing extra becomes 0. The ids appear in decimal, for example "VID:1155 PID:22304",
        // and getModel stores that text as printerUsb.
        val vid: Int = data.getIntExtra("VID", 0)
        val pid: Int = data.getIntExtra("PID", 0)

        findViewById<TextInputEditText>(R.id.txtUsb).setText("VID:$vid PID:$pid")
    }

    fun handleDirectoryChoice(data: Intent)
    {
        // Whatever string the picker returns under EXTRA_DIRECTORY replaces the path.
        val directory = data.getStringExtra("EXTRA_DIRECTORY")
        findViewById<TextInputEditText>(R.id.txtPath).setText(directory)
    }

    /**
     * Returns early when the result carries no replacement. mModel!! throws if setModel was never
     * called. New items are appended; edits replace the first row with the same replacement_id.
     */
    fun handleReplacementAddEdit(data: Intent, edit: Boolean)
    {
        // Se optiene el documento desde el intento
        val replacement = data.getSerializableExtra("replacement") as T2bReplacement? ?: return

        // Se actualiza el documentl
        replacement.template_id = mModel!!.template_id

        //region Add
        if (!edit)
        {
            // Se agrega el documento al adaptador
            mReplacementsAdapter.addItem(replacement)

            // The return keeps an added item from going through the edit search below.
            return
        }
        //endregion Add

        //region Edit
        // Se busca el documento
        var indexOfReplacement = -1
        // A linear search that keeps the first match. If no row has the returned id, nothing
        // changes; for example, id 7 with no row 7 is dropped.
        for ((index, repl) in mReplacementsAdapter.withIndex())
        {
            if (repl.replacement_id == replacement.replacement_id)
            {
                indexOfReplacement = index
                break
            }
        }

        // Se actualiza el documento
        if (indexOfReplacement != -1) mReplacementsAdapter.setItem(indexOfReplacement, replacement)
        //endregion Edit
    }

    /**
     * Uses the same search as the edit path and removes the first row whose replacement_id
     * matches. template_id is not needed here, so mModel is not read.
     */
    fun handleReplacementDelete(data: Intent)
    {
        //region Delete replacement
        // Se optiene el documento desde el intento
        val replacement = data.getSerializableExtra("replacement") as T2bReplacement? ?: return

        // Se busca el documento
        var indexOfReplacement = -1
        for ((index, repl) in mReplacementsAdapter.withIndex())
        {
            if (repl.replacement_id == replacement.replacement_id)
            {
                indexOfReplacement = index
                break
            }
        }

        // Se remueve el documento si se encontró
        if (indexOfReplacement != -1) mReplacementsAdapter.removeItemPosition(indexOfReplacement)
        //endregion Delete replacement
    }
    //endregion Result handling

    //region On activity result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        // Known request codes with a result other than OK, such as a cancel, are handled here
        // without calling super; only unknown codes reach super.
        if (requestCode == 910)
        {
            if (resultCode == Activity.RESULT_OK && data != null) handleMacAddr(data)
        }

        else if (requestCode == 920)
        {
            if (resultCode == Activity.RESULT_OK && data != null) handleUsb(data)
        }

        else if (requestCode == 800)
        {
            if (resultCode == Activity.RESULT_OK && data != null) handleDirectoryChoice(data)
        }

        //region Replacements
        else if (requestCode == 30) // Agregar nuevo
        {
            // Si se establecio el resultado y devolvió información
            if (resultCode == Activity.RESULT_OK && data != null) handleReplacementAddEdit(data, false)
        }

        else if (requestCode == 31) // Edição o eliminacion
        {
            // Code 31 takes two outcomes: RESULT_OK updates the row, and result code 487 deletes
            // it through handleReplacementDelete.
            if (resultCode == Activity.RESULT_OK && data != null) handleReplacementAddEdit(data, true)
            else if (resultCode == 487 && data != null) handleReplacementDelete(data)
        }
        //endregion Replacements

        else super.onActivityResult(requestCode, resultCode, data)
    }
    //endregion On activity result
}
