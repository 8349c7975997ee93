/*
 * Shows one image, lets the user pick a print template from a spinner, and prints either the image
 * itself or the template's raw label form with a scanned QR code filled in. onCreate wires the
 * print button and fills the spinner from the template DAO. onPostCreate then either stops with a
 * dialog when no templates exist or calls handleAction, which gets the image from the launching
 * intent, the saved state, a downloaded URL or the file chooser. Every image source goes through
 * setFile and updateUI, which store mData and mType, redraw the image and refresh the buttons.
 * showProgress toggles the print button's enabled state, and onPrepareOptionsMenu copies that
 * state to the file menu item.
 */
package com.soltatec.activities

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

import com.google.zxing.Result
import com.soltatec.App
import com.soltatec.R
import com.soltatec.components.Dialogs
import com.soltatec.databinding.ActivityImageViewerBinding
import com.soltatec.model.T2bReplacement
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.AppLicense
import com.soltatec.utils.ImageUtil
import com.soltatec.utils.UriUtils
import com.soltatec.utils.Zxings
import com.soltatec.utils.file.Archivo
import com.soltatec.utils.printer.PrintRequest
import com.soltatec.utils.printer.PrintUtils
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File

import juno.concurrent.AsyncTask
import juno.util.Strings

class ImageViewerActivity : AppCompatActivity() {
    private lateinit var binding: ActivityImageViewerBinding

    val TAG: String = "PrintImageActivity"

    /**
     * mData and mType describe the image being shown, and onSaveInstanceState writes both so they
     * survive recreation.
     */
    var mData: Uri? = null
    var mType: String? = null
    /**
     * mTemplate is the template chosen in the spinner; while it is null the print button stays
     * hidden.
     */
    var mTemplate: T2bTemplate? = null
    /**
     * Only setQR assigns this and clearUI resets it, so any later setFile call drops the scanned
     * code.
     */
    var mScannedCode: String? = null

    /**
     * Assigned in initSpinner during onCreate; onPostCreate reads isEmpty, so initSpinner must run
     * first.
     */
    lateinit var spinnerAdapter: ArrayAdapter<T2bTemplate>
    var mOptionsMenu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        binding = ActivityImageViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnPrint.setOnClickListener {
            print()
        }
        initSpinner()
        // Hides the progress bar and enables the print button, which also enables the file menu
        // item.
        showProgress(false)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onPostCreate")
        super.onPostCreate(savedInstanceState)
        // With no templates there is nothing to print, so the dialog's button finishes the
        // activity instead of loading an image.
        if (spinnerAdapter.isEmpty) {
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
        // Stores 0 when no template is selected.
        outState.putLong("template_id", mTemplate?.template_id ?: 0)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
    }

    /**
     * The intent action is checked before the saved bundle, so a recreated activity that was
     * started with VIEW or SEND reloads from the intent.
     */
    fun handleAction(savedInstanceState: Bundle?) {
        Log.i(TAG, "handleAction")
        val action = intent.action
        if (Intent.ACTION_VIEW == action) {
            Log.e(TAG, "action.view")
            setFile(intent.data, intent.type)

        } else if (Intent.ACTION_SEND == action) {
            Log.e(TAG, "action.send")
            val extras = intent.extras

            // The stream extra is preferred, and intent.data is used only when the stream extra is
            // absent.
            var uri = extras?.get(Intent.EXTRA_STREAM) as Uri?
            if (uri == null) {
                uri = intent.data
            }

            val url = extras?.getString(Intent.EXTRA_TEXT, null)
            // A text extra takes priority over the stream and is treated as a URL to download.
            if (url != null) {
                loadImageFromUrl(url)
            } else {
                setFile(uri, intent.type)
            }

        } else if (savedInstanceState != null && savedInstanceState.getBoolean("mSaveInstanceState")) {
            val id = savedInstanceState.getLong("template_id", -1)
            if (id != -1L) {
                mTemplate = T2bTemplate.dao().findById(id)
            }
            mData = savedInstanceState.getParcelable("mData")
            mType = savedInstanceState.getString("mType")
            setFile(mData, mType)

        } else {
            // With no action and no saved state the chooser opens, and cancelling it finishes the
            // activity in onActivityResult.
            chooseFile()
        }
    }

    fun setFile(data: Uri?, type: String?) {
        Log.i(TAG, "setFile data:$data type:$type")
        // Any exception from updateUI, such as a failed bitmap load, is shown in a dialog that
        // cannot be cancelled, and its button resets the view to the placeholder icon.
        try {
            updateUI(data, type)
        } catch (e: Exception) {
            Dialogs(
                this,
                e.message,
                "Error"
            ).setCancelable(false)
                .setPositiveButton {
                    clearUI()
                }.show()
        }
    }

    fun updateUI(data: Uri?, type: String?) {
        // A null URI returns here before anything is cleared, so the image on screen, mData and
        // mType stay as they were.
        data ?: return
        mData = data
        // The MIME type falls back in order: the given type, then the type resolved from the URI,
        // then "text".
        mType = type ?: UriUtils.getMimeTypeFromUri(applicationContext, data)
        mType = mType ?: "text"

        // clearUI also clears mScannedCode, so callers that need a scanned code must set it after
        // this call.
        clearUI()
        renderImage()
        updateButtons()
    }

    fun clearUI() {
        Log.i(TAG, "clearUI")
        binding.imageView.setImageResource(R.drawable.ic_action_file_light)
        mScannedCode = null
    }

    fun renderImage() {
        Log.i(TAG, "renderImage")
        // mData is non-null here because updateUI assigns it before calling renderImage.
        val bitmap = ImageUtil.getBitmapFromUri(this, mData!!)
        binding.imageView.setImageBitmap(bitmap)
    }

    fun updateButtons() {
        binding.btnPrint.visibility = if (mTemplate != null) View.VISIBLE else View.GONE
        // Re-runs onPrepareOptionsMenu so the menu matches the new button state.
        invalidateOptionsMenu()
    }

    fun setTemplate(template: T2bTemplate) {
        // Returns early when the spinner reports the template that is already selected.
        if (mTemplate == template) return
        Log.d(TAG, "setTemplate: ${template.template_id}")
        mTemplate = template
        updateButtons()
    }

    fun print() {
        Log.d(TAG, "print")
        // Raw label printing needs both a scanned code and a non-empty label_form; every other
        // combination prints the image URI.
        if (Strings.isNotEmpty(mScannedCode)) {
            if (Strings.isNotEmpty(mTemplate!!.label_form)) {
                printAsQrCodeForm()
            } else {
                printAsUri()
            }
        } else {
            printAsUri()
        }
    }

    fun printAsUri() {
        Log.d(TAG, "printAsUri")
        showProgress(true)
        // The lambda runs in AsyncTask; the success callback sets RESULT_OK but leaves the
        // activity open.
        AsyncTask {
            PrintRequest(mTemplate).printUri(this, mData, mType)
            return@AsyncTask true
        }.then({
            showProgress(false)
            setResult(RESULT_OK)
        }, { e ->
            e.printStackTrace()
            Dialogs.showError(this, e)
            showProgress(false)
        })
    }

    fun printAsQrCodeForm() {
        Log.d(TAG, "printAsQrCodeForm")
        showProgress(true)
        AsyncTask {
            val request = PrintRequest(mTemplate)
            // The "%VAR_CODE%" placeholder in the label form is replaced by the scanned text.
            request.replacements.add(T2bReplacement("%VAR_CODE%", mScannedCode))
            request.printRaw(mTemplate!!.label_form)
            return@AsyncTask true
        }.then({
            showProgress(false)
            setResult(RESULT_OK)
        }, { e ->
            e.printStackTrace()
            Dialogs.showError(this, e)
            showProgress(false)
        })
    }

    private fun findQR() {
        Log.d(TAG, "findQR")
        // When the license does not allow trying, the license screen opens instead of the scan.
        if (AppLicense.get().canTry()) {
            // Decodes from a capture of the on-screen image container rather than from the file at
            // mData.
            ImageUtil.loadBitmapFromView(binding.imageContainer, window).then({ bitmap ->
                val result = Zxings.decode(bitmap)
                setQR(result)
            }, { e ->
                e.printStackTrace()
                Dialogs.showError(this, e)
            })
        } else {
            startActivity(Intent(applicationContext, LicenciaActivity::class.java))
        }
    }

    fun setQR(code: Result) {
        Log.d(TAG, "setQR " + code.text)
        try {
            // The QR bitmap is rebuilt at the template's size, converted from millimetres at the
            // template dpi into pixels.
            val bitmap: Bitmap? = Zxings.createQR(
                code,
                PrintUtils.mmToPx(mTemplate!!.w, mTemplate!!.dpi),
                PrintUtils.mmToPx(mTemplate!!.h, mTemplate!!.dpi)
            )
            val file: File? = ImageUtil.createTmp(bitmap)
            val uri = Uri.fromFile(file)
            setFile(uri, Archivo.ext(file!!))
            // Assigned after setFile because setFile clears mScannedCode through clearUI.
            mScannedCode = code.text
        } catch (e: Exception) {
            e.printStackTrace()
            Dialogs.showError(this, e)
        }
    }

    fun chooseFile() {
        Log.d(TAG, "chooseFile")
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("image/*")
        // The result arrives in onActivityResult under REQUEST_CHOOSE_FILE.
        startActivityForResult(Intent.createChooser(intent, "Select Image File"), REQUEST_CHOOSE_FILE)
    }

    fun cropImage() {
        Log.d(TAG, "cropImage")
        // The crop screen returns under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE and is handled
        // by handleCropImage.
        CropImage.activity(mData)
            .start(this)
        // Keep the cropped images in the cache below 10 MB
        Archivo.cleanUpFiles(
            Archivo.privateCacheDir().listFiles { pathname: File -> pathname.isFile && pathname.name.startsWith("cropped") },
            (10 * 0x100000).toLong()
        )
    }

    fun editImage() {
        Log.d(TAG, "editImage")
    }

    fun handleChoiceFile(intent: Intent) {
        Log.i(TAG, "handleChoiceFile")
        val uri = intent.data

        // A null URI skips type lookup, and setFile then ignores it because updateUI returns
        // early.
        val type = if (uri != null) UriUtils.getMimeTypeFromUri(applicationContext, uri) else null
        setFile(uri, type)
    }

    fun handleCropImage(result: CropImage.ActivityResult) {
        Log.i(TAG, "handleCropImage")
        val uri = result.uri
        // A null type makes updateUI resolve the MIME type from the cropped URI.
        setFile(uri, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult")

        when (requestCode) {
            // Cancelling the chooser finishes the activity even when the chooser was opened from
            // the file menu item.
            REQUEST_CHOOSE_FILE -> if (resultCode == RESULT_OK && data != null) {
                handleChoiceFile(data)
            } else {
                finish()
            }

            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                // Result codes other than OK and the crop error code, such as a cancelled crop,
                // leave the current image unchanged.
                when (resultCode) {
                    RESULT_OK -> handleCropImage(result)
                    CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> Dialogs.showError(this, result.error)
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        mOptionsMenu = menu
        // The forced unwrap requires a theme that provides a support action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        supportActionBar?.subtitle = "IMG"
        menuInflater.inflate(R.menu.menu_image_viewer, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The file item follows the print button, so it is disabled while a print or download is
        // in progress.
        menu.findItem(R.id.action_file).isEnabled = binding.btnPrint.isEnabled
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            R.id.action_crop -> {
                cropImage()
                return true
            }

            R.id.action_file -> {
                chooseFile()
                return true
            }

            R.id.action_info -> {
                showInfo()
                return true
            }

            R.id.action_qr -> {
                findQR()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun showInfo() {
        val info: MutableMap<String, Any?> = LinkedHashMap()
        info["uri"] = mData
        info["type"] = mType

        // The reported size is that of the ImageView, not of the bitmap, and it is added only when
        // a bitmap can be read from the view.
        ImageUtil.getBitmap(binding.imageView, null)?.let {
            info["image width"] = binding.imageView.width
            info["image height"] = binding.imageView.height
        }

        Dialogs(this)
            .setTitle(getString(R.string.action_info))
            .setMessage(info)
            .show()
    }

    fun showProgress(show: Boolean) {
        if (show) {
            binding.progressBar.visibility = View.VISIBLE
            binding.btnPrint.isEnabled = false
        } else {
            binding.progressBar.visibility = View.INVISIBLE
            binding.btnPrint.isEnabled = true
        }
        invalidateOptionsMenu()
    }

    /**
     * A single process-wide object whose one editor is reused for every write.
     */
    object Pref {
        private val pref = App.getSharedPreferences("ImageViewerActivity")
        private val edit = pref.edit()
        /**
         * isUpdate stays false until the stored index has been applied, so selections made before
         * then are not saved as the user's choice.
         */
        var isUpdate = false

        fun getTemplateIndex(defValue: Int) : Int {
            return pref.getInt("templateIndex", defValue)
        }

        fun setTemplateIndex(index: Int) {
            edit.putInt("templateIndex", index).apply()
        }
    }

    fun initSpinner() {
        Log.d(TAG, "initSpinner")
        spinnerAdapter = spinnerAdapter()
        Pref.isUpdate = false
        binding.spinner.adapter = spinnerAdapter
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>, view: View?, position: Int, id: Long) {
                Log.d(TAG, "spinner.onItemSelected $position")
                val template: T2bTemplate = adapter.getItemAtPosition(position) as T2bTemplate
                setTemplate(template)
                if (Pref.isUpdate) {
                    Pref.setTemplateIndex(position)
                }
            }

            override fun onNothingSelected(adapter: AdapterView<*>) {
            }
        }

        // Posted so that it runs after the spinner is attached; coerceIn clamps the stored index,
        // so a stored 5 with 3 templates selects position 2.
        binding.spinner.post {
            if (binding.spinner.count > 0) {
                // Saving resumes only after the restored selection is applied.
                binding.spinner.setSelection(Pref.getTemplateIndex(0).coerceIn(0, binding.spinner.count - 1))
                Pref.isUpdate = true
            }
        }
    }

    private fun spinnerAdapter(): ArrayAdapter<T2bTemplate> {
        // drop_title draws the closed spinner, and drop_list draws each row of the dropdown.
        val adapter = ArrayAdapter<T2bTemplate>(this, R.layout.drop_title).apply {
            setDropDownViewResource(R.layout.drop_list)
        }
        val list = T2bTemplate.dao().queryForAll()
        for (temp in list) adapter.add(temp)
        return adapter
    }

    private fun loadImageFromUrl(url: String) {
        Log.d(TAG, "loadImageFromUrl:$url")
        showProgress(true)
        ImageUtil.loadImageFromUrlString(url).then({ uri ->
            showProgress(false)
            // The downloaded image is always given the type "image/png".
            setFile(uri, "image/png")
        }, {
            showProgress(false)
            // A failed download leaves nothing to show, so the dialog's button finishes the
            // activity.
            Dialogs(
                this,
                "Invalid '$url' URL"
            ).setPositiveButton { finish() }.show()
        })
    }

    private fun showDialogServiceIsEmpty() {
        Dialogs(this, getString(R.string.no_printer_conf_yet)).setCancelable(false).setPositiveButton {
            finish()
        }.show()
    }

    fun handleEditImage(data: Intent) {
    }

    companion object {
        /**
         * 812 keeps the chooser result apart from the crop library's request code in
         * onActivityResult.
         */
        private const val REQUEST_CHOOSE_FILE = 812
    }
}
