/*
 * Shows one image and prints it on a label template picked from a spinner. The image comes from a
 * VIEW intent, a SEND intent (a stream or a text URL), saved instance state or the image picker.
 * Every source goes through setFile and updateUI, which set mData and mType, redraw the image and
 * reset the scanned code. print() reads mTemplate, mData and mScannedCode. When findQR has decoded
 * a code and the template has a label_form, the code is put into that form and sent raw; otherwise
 * the image stream is printed. onCreate must build the template adapter before onPostCreate checks
 * whether it is empty.
 */
package com.soltatec.app.files

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.canhub.cropper.CropImage
import com.google.zxing.Result
import com.dalvitro.sdk.Unit
import com.soltatec.App
import com.soltatec.R
import com.soltatec.app.more.LicenseActivity
import com.soltatec.app.template.lib.PrintContext
import com.soltatec.app.template.models.Template
import com.soltatec.databinding.ActivityImageViewerBinding
import com.soltatec.utils.Dialogs
import com.soltatec.utils.FileManager
import com.soltatec.utils.ImageUtil
import com.soltatec.utils.LicenseManager
import com.soltatec.utils.UriUtils
import com.soltatec.utils.Zxings
import java.io.File
import juno.concurrent.AsyncTask
import juno.util.Strings

class ImageViewerActivity : AppCompatActivity() {

    /**
     * Stores the last chosen spinner position under the "templateIndex" key of this activity's
     * shared preferences, so it survives restarts.
     */
    object Pref {
        private val pref = App.getSharedPreferences("ImageViewerActivity")
        /**
         * One editor is made when Pref is first used and is reused for every write.
         */
        private val edit = pref.edit()
        fun getTemplateIndex(defValue: Int): Int {
            return pref.getInt("templateIndex", defValue)
        }

        fun setTemplateIndex(v: Int) =
            edit.putInt("templateIndex", v).apply()

        /**
         * Held in memory only. initTemplateAdapter clears it and sets it again only after the
         * stored index has been applied, so selections made before that are not written back.
         */
        var isUpdate: Boolean = false
    }

    val TAG = "PrintImageActivity"
    private lateinit var v: ActivityImageViewerBinding
    var mData: Uri? = null
    var mType: String? = null
    var mTemplate: Template? = null
    var mOptionsMenu: Menu? = null
    /**
     * Text of a decoded QR code. While it is non-null, print() may use the template's label form
     * instead of the image.
     */
    var mScannedCode: String? = null
    /**
     * Assigned in onCreate through initTemplateAdapter and read in onPostCreate, so it is always
     * initialised before that check.
     */
    lateinit var spinnerAdapter: ArrayAdapter<Template>

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        v = ActivityImageViewerBinding.inflate(layoutInflater)
        setContentView(v.root)
        v.btnPrint.setOnClickListener { print() } // btn print
        initTemplateAdapter()
        // Starts with the progress bar hidden and the print button enabled, which also enables the
        // file menu item through onPrepareOptionsMenu.
        showProgress(false)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onPostCreate")
        super.onPostCreate(savedInstanceState)
        // With no templates in the database, only the blocking dialog is shown, and no intent is
        // handled and no picker is opened.
        if (spinnerAdapter.isEmpty) {
            showDialogServiceIsEmpty()
            return
        }
        handleAction(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")
        outState.putBoolean("mSaveInstanceState", true)
        outState.putParcelable("mData", mData)
        outState.putString("mType", mType)
        // With no template, 0 is stored. The restore path compares against -1, so findById(0) is
        // queried in that case.
        outState.putLong("template_id", mTemplate?.template_id ?: 0)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
    }

    // known action view
    fun handleAction(savedInstanceState: Bundle?) {
        Log.i(TAG, "handleAction")
        val action = intent.action
        if (Intent.ACTION_VIEW == action) {
            Log.e(TAG, "action.view")
            setFile(intent.data, intent.type)
        } else if (Intent.ACTION_SEND == action) {
            Log.e(TAG, "action.send")
            val ex = intent.extras
            // A stream extra is used if present; otherwise the intent's data Uri is used.
            val uri: Uri? = ex?.get(Intent.EXTRA_STREAM) as Uri? ?: intent.data
            val url: String? = ex?.getString(Intent.EXTRA_TEXT, null)
            // A text extra takes priority over any stream, and it is treated as a URL to download.
            if (url != null) {
                loadImageFromUrl(url)
            } else {
                setFile(uri, intent.type)
            }
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("mSaveInstanceState")) {
            val id = savedInstanceState.getLong("template_id", -1)
            if (id != -1L) {
                mTemplate = Template.dao().findById(id)
            }
            mData = savedInstanceState.getParcelable<Parcelable>("mData") as Uri?
            mType = savedInstanceState.getString("mType")
            setFile(mData, mType)
        } else {
            // A plain launch with no usable intent or saved state goes straight to the picker.
            chooseFile()
        }
    }

    fun setFile(data: Uri?, type: String?) {
        Log.i(TAG, "setFile data:$data type:$type")
        try {
            updateUI(data, type)
        } catch (e: Exception) {
            // The dialog can't be cancelled. Its button resets the image, but mData and mType keep
            // the values updateUI had already set before it failed.
            Dialogs(this, e.message,"Error" ).setCancelable(false).setPositiveButton {
                clearUI()
            }.show()
        }
    }

    // as callback
    fun updateUI(data: Uri?, type: String?) {
        // A null Uri returns before anything changes, so the image on screen and mData stay as
        // they were.
        if (data == null) return
        mData = data
        // The given type wins, then the type resolved from the Uri, then "text".
        mType = type ?: UriUtils.getMimeTypeFromUri(applicationContext, data) ?: "text"
        // clearUI also nulls mScannedCode, so any newly loaded image prints as an image until a QR
        // code is decoded again.
        clearUI()
        renderImage()
        updateButtons()
    }

    fun clearUI() {
        Log.i(TAG, "clearUI")
        v.imageView.setImageResource(R.drawable.ic_action_file_light)
        mScannedCode = null
    }

    fun renderImage() {
        Log.i(TAG, "renderImage")
        // mData is non-null here because updateUI sets it first. Decoding errors propagate up to
        // the catch in setFile.
        val bitmap = ImageUtil.getBitmapFromUri(this, mData!!)
        v.imageView.setImageBitmap(bitmap)
    }

    fun updateButtons() {
        // The print button is hidden until a template is selected, which keeps the mTemplate!!
        // calls in print() from meeting null through the button.
        v.btnPrint.visibility = if (mTemplate != null) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    fun setTemplate(template: Template) {
        // Uses equals, so selecting the same template again skips the button update and the menu
        // invalidation.
        if (mTemplate == template) return
        Log.d(TAG, "setTemplate: ${template.template_id}")
        mTemplate = template
        updateButtons()
    }

    fun print() {
        Log.d(TAG, "print")
        // Both the scanned code and the template's form must be non-empty to print the form;
        // otherwise the picked image is printed.
        if (Strings.isNotEmpty(mScannedCode) && Strings.isNotEmpty(mTemplate!!.label_form)) {
            printAsQrCodeForm()
        } else {
            printAsUri()
        }
    }

    fun printAsUri() {
        Log.d(TAG, "printAsUri")
        showProgress(true)
        // The block runs off the main thread. Success and failure both hide the progress bar, and
        // only success sets RESULT_OK.
        AsyncTask {
            val ctx = PrintContext(mTemplate)
            ctx.printImage(contentResolver.openInputStream(mData!!))
            true
        }.async(
            { b ->
                showProgress(false)
                setResult(RESULT_OK)
            }, { ex ->
                ex.printStackTrace()
                Dialogs.showError(this, ex)
                showProgress(false)
            }
        )
    }

    fun printAsQrCodeForm() {
        Log.d(TAG, "printAsQrCodeForm")
        showProgress(true)
        AsyncTask {
            // Every case-sensitive occurrence of the placeholder is replaced; for example,
            // "CODE=%VAR_CODE%" with code "ABC" becomes "CODE=ABC".
            val form = mTemplate!!.label_form.replace("%VAR_CODE%", mScannedCode!!, false)
            val ctx = PrintContext(mTemplate)
            ctx.printRaw(form)
            true
        }.async(
            { b ->
                showProgress(false)
                setResult(RESULT_OK)
            }, { ex ->
                ex.printStackTrace()
                Dialogs.showError(this, ex)
                showProgress(false)
            }
        )
    }

    private fun findQR() {
        Log.d(TAG, "findQR")
        if (LicenseManager.get().canTry()) {
            // Decodes a bitmap captured from the image container, not the source file, so the
            // image is read as it is displayed.
            ImageUtil.loadBitmapFromView(v.imageContainer, window).async(
                { bitmap: Bitmap ->
                    val result = Zxings.decode(bitmap)
                    setQR(result)
                }, { ex: Exception ->
                    ex.printStackTrace()
                    Dialogs.showError(this, ex)
                }
            )
        } else {
            startActivity(Intent(applicationContext, LicenseActivity::class.java))
        }
    }

    fun setQR(code: Result) {
        Log.d(TAG, "setQR " + code.text)
        try {
            val t = mTemplate!!
            // Redraws the decoded code as a QR bitmap sized to the template's width and height,
            // converted with the template dpi. With no template the !! throws, and the catch shows
            // it.
            val bitmap = Zxings.createQR(code, Unit.MM.toDots(t.w, t.dpi), Unit.MM.toDots(t.h, t.dpi))
            val file = ImageUtil.createTmp(bitmap)
            val uri = Uri.fromFile(file)
            setFile(uri, FileManager.ext(file))
            // Set after setFile, because setFile clears mScannedCode through clearUI.
            mScannedCode = code.text
        } catch (e: Exception) {
            e.printStackTrace()
            Dialogs.showError(this, e)
        }
    }

    fun chooseFile() {
        Log.d(TAG, "chooseFile")
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("image/*")
        val intent = Intent.createChooser(chooseFile, "Select Image File")
        // 812 is the request code that onActivityResult matches for the picker result.
        startActivityForResult(intent, 812)
    }

    fun cropImage() {
        Log.d(TAG, "cropImage")
        // The crop result comes back through onActivityResult under the library's crop request
        // code.
        CropImage.activity(mData).start(this)
        // clean cache temp file
        val tmps = FileManager.privateCacheDir().listFiles { f: File -> f.isFile && f.name.startsWith("cropped") }
        FileManager.cleanUpFiles(tmps, 10485760L)
    }

    fun editImage() {
        Log.d(TAG, "editImage")
     }

    fun handleChoiceFile(intent: Intent) {
        Log.i(TAG, "handleChoiceFile")
        val uri: Uri? = intent.data
        // Without a Uri, setFile receives null and updateUI returns without changing anything.
        val type = if (uri != null) UriUtils.getMimeTypeFromUri(applicationContext, uri) else null
        setFile(uri, type)
    }

    fun handleEditImage(data: Intent) {
    }

    fun handleCropImage(data: CropImage.ActivityResult) {
        Log.i(TAG, "handleCropImage")
        // A null type lets updateUI resolve the MIME type from the cropped Uri.
        setFile(data.uriContent, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult")
        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                if (resultCode == RESULT_OK && result != null) {
                    handleCropImage(result)
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE && result != null) {
                    Dialogs.showError(this, result.error)
                }
            }
            // Any cancelled or empty pick closes the activity, including a pick started later from
            // the menu.
            812 -> if (resultCode == RESULT_OK && data != null) {
                handleChoiceFile(data)
            } else {
                finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        mOptionsMenu = menu
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        supportActionBar?.subtitle = "IMG"
        menuInflater.inflate(R.menu.menu_image_viewer, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The file item follows the print button's enabled state, so choosing another file is
        // disabled while a print or a download is running.
        menu!!.findItem(R.id.action_file)!!.isEnabled = v.btnPrint.isEnabled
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
            R.id.action_crop -> {
                cropImage()
                true
            }
            R.id.action_qr -> {
                findQR()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun showInfo() {
        // LinkedHashMap keeps insertion order, so the dialog lists the uri and type first, then
        // the image size when a bitmap can be read.
        val l = LinkedHashMap<String, Any?>()
        l["uri"] = mData
        l["type"] = mType
        val b = ImageUtil.getBitmap(v.imageView, null)
        if (b != null) {
            l["image width"] = b.width
            l["image height"] = b.height
        }
        Dialogs(this)
            .setTitle(getString(R.string.action_info))
            .setMessage(l)
            .show()
    }

    fun showProgress(visible: Boolean) {
        if (visible) {
            v.progressBar.visibility = View.VISIBLE
            v.btnPrint.isEnabled = false
        } else {
            v.progressBar.visibility = View.INVISIBLE
            v.btnPrint.isEnabled = true
        }
        // Invalidating the menu makes onPrepareOptionsMenu re-read the print button state that was
        // just set.
        invalidateOptionsMenu()
    }

    fun initTemplateAdapter() {
        Log.d(TAG, "initTemplateAdapter")
        spinnerAdapter = createTemplatesAdapter()
        // Cleared so the selection that occurs when the adapter is attached does not overwrite the
        // stored index.
        Pref.isUpdate = false
        v.spinner.adapter = spinnerAdapter
        v.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, i: Int, id: Long) {
                Log.d(TAG, "spinner.onItemSelected $i")
                val t = parent.getItemAtPosition(i) as Template
                setTemplate(t)
                if (Pref.isUpdate) {
                    Pref.setTemplateIndex(i)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Posted so the stored index is applied once the spinner has its items.
        v.spinner.post {
            val i = Pref.getTemplateIndex(0)
            // An out-of-range index, for example a stored 5 with only 3 templates, leaves the
            // selection alone and keeps isUpdate false, so later choices are not saved while this
            // activity runs.
            if (i in 0 until v.spinner.count) {
                v.spinner.setSelection(i)
                Pref.isUpdate = true
            }
        }
    }

    private fun createTemplatesAdapter(): ArrayAdapter<Template> {
        val adapter = ArrayAdapter<Template>(this, R.layout.drop_title)
        adapter.setDropDownViewResource(R.layout.drop_list)
        // The spinner lists templates in the order queryForAll returns them, and the stored index
        // refers to positions in that order.
        val list = Template.dao().queryForAll()
        for (t in list) {
            adapter.add(t)
        }
        return adapter
    }

    private fun loadImageFromUrl(url: String) {
        Log.d(TAG, "loadImageFromUrl:$url")
        showProgress(true)
        ImageUtil.loadImageFromUrlString(url).async(
            { uri ->
                showProgress(false)
                // The downloaded image is always given the type "image/png".
                setFile(uri, "image/png")
            }, {
                showProgress(false)
                Dialogs(this, "Invalid '$url' URL").setPositiveButton {
                    finish()
                }.show()
            })
    }

    private fun showDialogServiceIsEmpty() {
        // Not cancellable, so its button, which finishes the activity, is the only way out.
        Dialogs(this, getString(R.string.no_printer_conf_yet))
            .setCancelable(false)
            .setPositiveButton {
                finish()
            }.show()
    }
}
