/*
 * Shows a WebView that loads the "url" extra from the launching intent and keeps its page history
 * when the activity is recreated, and adds scanning, download and favorite features around it. A
 * link download goes either to JsBlob.request, for blob URLs, or to DownloadManager. A receiver
 * registered in onCreate and unregistered in onDestroy can then open the finished file. A camera
 * scan result is copied to the clipboard and sent to the page either as key presses or as a script
 * that sets the focused element's value. The nested chrome client handles popup windows, file
 * pickers and permission prompts, and picker results come back through onActivityResult and the
 * two callback fields.
 */
package com.soltatec.app.waps

import android.annotation.TargetApi
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuCompat

import com.google.zxing.integration.android.IntentIntegrator
import com.soltatec.App
import com.soltatec.R
import com.soltatec.app.files.PrintFileActivity
import com.soltatec.databinding.ActivityWebViewBinding
import com.soltatec.listeners.HideActionBar
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Dialogs
import com.soltatec.utils.JsBlob
import com.soltatec.utils.Utils

import java.util.Arrays

import juno.util.Convert
import juno.util.Strings

import org.json.JSONObject

class WebViewActivity : AppCompatActivity() {
    /**
     * Each property reads straight from shared preferences on every access, so a value written
     * from the menu is seen by the next read. Writes go through one editor that is created once
     * and reused, and apply stores them asynchronously.
     */
    object Pref {
        private val pref by lazy { App.getSharedPreferences("WebViewActivity") }
        private val edit by lazy { pref.edit() }
        /**
         * When never set, the scan button is shown, because the default is true.
         */
        var isActiveQr: Boolean get() = pref.getBoolean("isActiveQr", true); set(v) = edit.putBoolean("isActiveQr", v).apply()
        /**
         * The default is key-press mode. A stored value equal to neither constant matches no
         * branch in handleEscanearConCamara, so the scan is then only copied to the clipboard.
         */
        fun scanInputMode() = pref.getInt("scanInputMode", INPUT_KEY_PRESSURE)
        fun setScanInputMode(v: Int) = edit.putInt("scanInputMode", v).apply()
        var isOpenOnDownload: Boolean get() = pref.getBoolean("openOnDownload", false); set(v) = edit.putBoolean("openOnDownload", v).apply()
        const val INPUT_KEY_PRESSURE = 0
        const val INPUT_TEXT_INJECTION = 1

    }

    private lateinit var v: ActivityWebViewBinding
    val TAG = "WebViewAct"
    /**
     * setupWebSettings applies this fixed agent string to both the main WebView and every popup
     * WebView, in place of the WebView default.
     */
    val USER_AGENT = "Dalvik/2.1.0"
    /**
     * Holds the trimmed "url" extra, and onPrepareOptionsMenu shows it again as the subtitle.
     */
    var url: String = ""
    /**
     * Controls whether the add-favorite item is visible. It starts from the "actionBar" extra, is
     * cleared by addToFavorites and is kept across recreation.
     */
    var showAddFavorite = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")

        v = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(v.root)
        setSupportActionBar(v.toolbar)

        v.webView.setOnTouchListener(HideActionBar(supportActionBar))
        v.btnScan.setOnClickListener { scanqr() }

        // The receiver gets every download-complete broadcast. onReceive compares the id with the
        // one this activity enqueued.
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // From API 33 the export flag can be passed. The completion broadcast is sent by the
        // system download service, not by this app, so the receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(attachmentDownloadCompleteReceive, filter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(attachmentDownloadCompleteReceive, filter)
        }
    }

    /**
     * This runs after onCreate and after any saved-state restore, so the WebView is configured
     * here before it either loads a URL or restores its state.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Log.d(TAG, "onPostCreate")

        url = Strings.trim(intent.getStringExtra("url"))
        showAddFavorite = intent.getBooleanExtra("actionBar", false)
        setupWebView(v.webView)
        // Only onSaveInstanceState writes the "saveInstanceState" flag. A first launch loads the
        // intent URL; a recreation restores the WebView history and does not reload.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("saveInstanceState")) {
            Log.i(TAG, "loadUrl: $url")
            v.webView.loadUrl(url)
        } else {
            // onSaveInstanceState writes this bundle together with the flag, so it is present
            // whenever the flag is true.
            val bundle = savedInstanceState.getBundle("webViewState")!!
            v.webView.restoreState(bundle)
            Log.i(TAG, "restoreState: ${v.webView.url}")
            // The saved value replaces the value from the intent, so a favorite that was already
            // added stays hidden after a rotation.
            showAddFavorite = savedInstanceState.getBoolean("showAddFavorite", showAddFavorite)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")

        // The WebView state goes into its own nested bundle so that its keys stay apart from the
        // activity's own keys.
        val bundle = Bundle()
        v.webView.saveState(bundle)
        outState.putBundle("webViewState", bundle)
        outState.putBoolean("showAddFavorite", showAddFavorite)
        outState.putBoolean("saveInstanceState", true)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        updateButtons()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the registration in onCreate, which is done once for each activity
        // instance.
        unregisterReceiver(attachmentDownloadCompleteReceive)
    }

    private fun setupWebView(webView: WebView) {
        // This is a static setting, so it turns off remote debugging for every WebView in the
        // process.
        WebView.setWebContentsDebuggingEnabled(false)
        setupWebSettings(webView)
        setupClientWebView(webView)
        setupCacheWebView(webView)
    }

    private fun setupWebSettings(webView: WebView) {
        Log.d(TAG, "setupWebSettings: $USER_AGENT")
        webView.settings.apply {
            defaultTextEncodingName = "utf-8"
            javaScriptEnabled = true
            // With setSupportMultipleWindows, this sends window.open and target=_blank to
            // UriChromeClient.onCreateWindow instead of loading them in the same view.
            javaScriptCanOpenWindowsAutomatically = true
            userAgentString = USER_AGENT
            setSupportMultipleWindows(true)
            cacheMode = WebSettings.LOAD_DEFAULT
            savePassword = true
            saveFormData = true
            domStorageEnabled = true
            databaseEnabled = true
            // file: URLs may be loaded, but pages loaded from them cannot read other files or
            // reach other origins.
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }
    }

    fun setupCacheWebView(webView: WebView) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        }
    }

    fun setupClientWebView(webView: WebView) {
        // The progress bar appears when a page starts, follows the chrome client's progress and
        // hides when the page finishes. The subtitle shows the URL being loaded.
        webView.webChromeClient = object : UriChromeClient(this) {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                v.progressBar.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }
        webView.webViewClient = object : UriViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                v.progressBar.visibility = View.VISIBLE
                supportActionBar?.subtitle = url
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                v.progressBar.visibility = View.GONE
            }
        }
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            Log.d(TAG, "onDownloadListener url=$url userAgent=$userAgent contentDisposition=$contentDisposition mimetype=$mimetype contentLength=$contentLength")
            // A blob: URL only exists inside the page's JavaScript context, so DownloadManager
            // cannot fetch it. Such URLs go to JsBlob.request with the WebView instead.
            if (url.startsWith("blob")) {
                JsBlob.request(webView, url, mimetype)
            } else {
                down(url, userAgent, contentDisposition, mimetype)
            }
        }
        webView.addJavascriptInterface(JsBlob(this), "JsBlob")
    }

    /**
     * Holds the id of the latest enqueued download, or -1 before any download.
     */
    private var downloadId: Long = -1
    fun down(url: String, userAgent: String, contentDisposition: String, mimetype: String) {
        Log.d("WebViewActivity", "down: $url, $userAgent, $contentDisposition, $mimetype")
        // The page's cookies and user agent are sent along, so the server sees the same session as
        // in the WebView. The file name is guessed from the URL, the Content-Disposition and the
        // MIME type; for example, "attachment; filename=report.pdf" gives report.pdf. That name is
        // used as the title and as the file name in the public Downloads folder.
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setMimeType(mimetype)
            addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
            addRequestHeader("User-Agent", userAgent)
            setDescription("Downloading file...")
            setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
            allowScanningByMediaScanner()
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype))
        }
        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // This overwrites any earlier id, so only the most recent download can trigger the open in
        // onReceive.
        downloadId = dm.enqueue(request)
    }

    val attachmentDownloadCompleteReceive: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            Log.d("WebViewActivity", "onReceive: ${intent.action}")
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // The qualified this refers to the activity's field, because the local downloadId
                // shadows it.
                if (downloadId == this@WebViewActivity.downloadId) {
                    openDownloadedAttachment(context!!, downloadId)
                } else {
                    Log.w("WebViewActivity", "Ignorando descarga no iniciada por la app.")
                }
            }
        }
    }

    /**
     * Queries the download by its id and reads the status, the local URI and the media type. Only
     * a successful download goes on to be opened. The cursor is closed whether or not a row was
     * found.
     */
    private fun openDownloadedAttachment(context: Context, downloadId: Long) {
        Log.d("WebViewActivity", "openDownloadedAttachment: $downloadId")
        val mDownloadManager = context.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        val cursor = mDownloadManager.query(DownloadManager.Query().setFilterById(downloadId))
        if (cursor.moveToFirst()) {
            val downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            val downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
            val downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))
            Log.d("WebViewActivity", "Download status: $downloadStatus")
            Log.d("WebViewActivity", "Download URI: $downloadLocalUri")
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType)
            }
        }
        cursor.close()
    }

    /**
     * Acts only when the open-on-download preference is set. It then starts PrintFileActivity with
     * ACTION_VIEW and the file's URI and type, and grants read permission on that URI.
     */
    private fun openDownloadedAttachment(context: Context, attachmentUri: Uri, attachmentMimeType: String) {
        Log.d("WebViewActivity", "openDownloadedAttachment: $attachmentUri, $attachmentMimeType")
        if (Pref.isOpenOnDownload) {
            val openAttachmentIntent = Intent(this, PrintFileActivity::class.java)
            openAttachmentIntent.action = Intent.ACTION_VIEW
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType)
            openAttachmentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(openAttachmentIntent)
        }
    }

    /**
     * Re-reads the preferences: the scan button follows isActiveQr, and invalidating the menu
     * makes onPrepareOptionsMenu refresh the check marks. onResume and every settings toggle call
     * this.
     */
    fun updateButtons() {
        Log.d(TAG, "updateButtons")
        v.btnScan.visibility = if (Pref.isActiveQr) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed")
        // Back steps through the WebView history first and leaves the activity only when there is
        // no history left.
        if (v.webView.canGoBack()) {
            v.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun scanqr() {
        // The scan activity uses request code 8, which onActivityResult sends to
        // handleEscanearConCamara.
        IntentIntegrator(this).createScanIntent()
            .also { startActivityForResult(it, 8) }
    }

    private fun handleEscanearConCamara(data: Intent) {
        // The result is copied to the clipboard in every mode, before it is delivered to the page.
        val contents = Convert.toString(data.getStringExtra("SCAN_RESULT"))
        AndroidUtils.copyToClipboard(contents)
        // There is no else branch, so a mode value other than the two constants delivers nothing
        // to the page.
        when {
            Pref.scanInputMode() == Pref.INPUT_KEY_PRESSURE -> handleKeyPressure(contents)
            Pref.scanInputMode() == Pref.INPUT_TEXT_INJECTION -> handleTextInjection(contents)
        }
    }

    private fun handleTextInjection(contents: String) {
        Log.d(TAG, "handleTextInjection $contents")
        // The scanned text is quoted as a JS string literal so it cannot break out of the assignment
        val script = "javascript:document.activeElement.value = ${JSONObject.quote(contents)}"
        // The result of the script is ignored, because the callback is empty.
        v.webView.evaluateJavascript(script) {}
    }

    private fun handleKeyPressure(contents: String) {
        Log.d(TAG, "handleKeyPressure $contents")
        // On failure, the error is printed and shown in a dialog; on success, nothing happens.
        AndroidUtils.keyPressure(contents)
            .execute({
                // onDone
            }, { e ->
                e.printStackTrace()
                Dialogs.showError(this, e)
            })
    }

    /**
     * Code 8 is the scan, 813 is the single-URI picker started by openFileChooser, and 814 is the
     * multi-URI picker started by onShowFileChooser. On cancel, a pending picker callback receives
     * null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult")
        when (requestCode) {
            8 -> if (resultCode == RESULT_OK && data != null) {
                handleEscanearConCamara(data)
            }
            813 -> {
                if(resultCode == RESULT_OK && filePathCallback != null) {
                    val result = data!!.data
                    if(result != null) {
                        Log.d(TAG, "REQUEST_FILE_JELLY:$result")
                        filePathCallback!!.onReceiveValue(result)
                        filePathCallback = null
                        // Returns as soon as the URI is delivered and the callback is cleared.
                        return
                    }
                } else if(resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "RESULT_CANCELED")
                    filePathCallback?.onReceiveValue(null)
                }
            }
            814 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (resultCode == RESULT_OK) {
                    if (filePathsCallback == null) return
                    // parseResult turns the picker intent into an array of URIs, or into null when
                    // nothing was picked.
                    val result: Array<Uri>? = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                    Log.d(TAG, "REQUEST_FILE_LOLI:${Arrays.toString(result)}")
                    filePathsCallback!!.onReceiveValue(result)
                    filePathsCallback = null
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "RESULT_CANCELED")
                    filePathsCallback?.onReceiveValue(null)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_web_view, menu)
        // The home button shows a close icon, and onOptionsItemSelected finishes the activity for
        // it instead of navigating up.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_close_light)
        MenuCompat.setGroupDividerEnabled(menu, true)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs after each invalidateOptionsMenu. The title is cleared and the subtitle is reset to the
     * launch url, which replaces the page URL that onPageStarted set.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        supportActionBar?.title = ""
        supportActionBar?.subtitle = url
        menu?.findItem(R.id.action_add)!!.also { m -> m.isVisible = showAddFavorite }
        menu?.findItem(R.id.action_active_qr)!!.also { m -> m.isChecked = Pref.isActiveQr }
        // The input-mode submenu is disabled while QR scanning is off.
        val inputMode = menu?.findItem(R.id.action_input_mode)!!.also { m -> m.isEnabled = Pref.isActiveQr }
        menu?.findItem(R.id.action_open_on_down)!!.also { m -> m.isChecked = Pref.isOpenOnDownload }
        inputMode.subMenu?.run {
            val textInjection = findItem(R.id.action_text_injection)
            val keyPressure = findItem(R.id.action_key_pressure)
            if (Pref.scanInputMode() == Pref.INPUT_TEXT_INJECTION) {
                textInjection.isChecked = true
            } else if (Pref.scanInputMode() == Pref.INPUT_KEY_PRESSURE) {
                keyPressure.isChecked = true
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_add -> addToFavorites()
            R.id.action_active_qr -> {
                // The framework does not toggle checkable items itself, so the new value is the
                // inverse of the current check. updateButtons then rebuilds the menu, which sets
                // the check from the preference.
                Pref.isActiveQr = !item.isChecked
                updateButtons()
            }
            R.id.action_text_injection -> {
                Pref.setScanInputMode(Pref.INPUT_TEXT_INJECTION)
                updateButtons()
            }
            R.id.action_key_pressure -> {
                Pref.setScanInputMode(Pref.INPUT_KEY_PRESSURE)
                updateButtons()
            }
            R.id.action_open_on_down -> {
                Pref.isOpenOnDownload = !item.isChecked
                updateButtons()
            }
            R.id.action_clear -> {
                // clearCache(true) also deletes the cached files on disk, and then the activity
                // closes.
                v.webView.clearCache(true)
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Sets a RESULT_OK result with the current title, URL, host from Utils.urlToDns and favicon.
     * The caller receives it when this activity finishes. The add item is then hidden so the same
     * page is not offered again.
     */
    private fun addToFavorites() {
        val intent = Intent()
        intent.putExtra("name", v.webView.title)
        intent.putExtra("dns", Utils.urlToDns(v.webView.url))
        intent.putExtra("url", v.webView.url)
        intent.putExtra("favicon", v.webView.favicon)
        setResult(RESULT_OK, intent)
        showAddFavorite = false
        invalidateOptionsMenu()
    }

    /**
     * Picker callbacks are set by UriChromeClient and answered in onActivityResult: the array form
     * for onShowFileChooser (814) and the single-URI form for openFileChooser (813).
     */
    var filePathsCallback: ValueCallback<Array<Uri>>? = null
    var filePathCallback: ValueCallback<Uri>? = null

    /**
     * On API 23 and above, logs each load error with its code, description and URL, then falls
     * back to the default handling.
     */
    open class UriViewClient : WebViewClient() {
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val errorCode = error!!.errorCode
                val errorDesc = "${error.description}"
                Log.e("UriViewClient", "onReceivedError: code=$errorCode, desc=$errorDesc, url=${request!!.url}")
            }
            super.onReceivedError(view, request, error)
        }
    }

    /**
     * parent and child track the hidden opener and the popup WebView shown over it while a popup
     * is open.
     */
    open class UriChromeClient(val activity: WebViewActivity) : WebChromeClient() {
        var parent: WebView? = null
        var child: WebView? = null
        /**
         * Creates a full-size child WebView with the same settings, hides the opener, adds the
         * child to the container and passes it back through the transport message. Returning true
         * tells the WebView that a window was created; a null message returns false.
         */
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            Log.d("UriChromeClient", "onCreateWindow")
            if (resultMsg == null) return false
            if (resultMsg.obj != null && resultMsg.obj is WebView.WebViewTransport) {
                val transport = resultMsg.obj as WebView.WebViewTransport
                parent = view
                child = WebView(view!!.context).apply { layoutParams = ViewGroup.LayoutParams(-1, -1) }
                activity.setupWebSettings(child!!)
                child?.webViewClient = UriViewClient()
                // The child gets a new UriChromeClient. Its onCloseWindow calls closeDialog on
                // this outer client, which holds the parent and child references.
                child?.webChromeClient = object : UriChromeClient(activity) {
                    override fun onCloseWindow(window: WebView) {
                        super.onCloseWindow(window)
                        this@UriChromeClient.closeDialog()
                    }
                }
                parent!!.visibility = View.GONE
                activity.v.container.addView(child)
                transport.webView = child
                resultMsg.sendToTarget()
            }
            return true
        }

        /**
         * Does nothing when no popup is open. Otherwise it removes the popup, shows the opener
         * again and destroys the child.
         */
        private fun closeDialog() {
            Log.d("UriChromeClient", "closeDialog")
            if (!isDialogOpened) return
            activity.v.container.removeView(child)
            parent!!.visibility = View.VISIBLE
            child?.destroy()
            child = null
        }

        private val isDialogOpened: Boolean get() = child != null

        /**
         * Returning true marks the message as handled. Messages of every level are logged as
         * warnings.
         */
        override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
            val level = cm.messageLevel()
            Log.w("UriChromeClient", "onConsoleMessage [$level]: ${cm.message()} --> From line ${cm.lineNumber()} of ${cm.sourceId()}")
            return true
        }

        // Legacy file chooser callback used by older WebView versions
        fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            // Stores the callback on the activity before the picker starts with code 813. The
            // accept type and capture arguments are not used.
            Log.d("UriChromeClient", "openFileChooser")
            activity.filePathCallback = uploadMsg
            pickFile(813)
        }

        /**
         * Returning true means the callback will be answered later from onActivityResult. The
         * params are ignored, so any file type can be picked.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            Log.d("UriChromeClient", "onShowFileChooser")
            activity.filePathsCallback = filePathCallback
            pickFile(814)
            return true
        }

        /**
         * Asks for one openable item of any MIME type, and the activity receives the result under
         * the given code.
         */
        private fun pickFile(requestFile: Int) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            activity.startActivityForResult(intent, requestFile)
        }

        /**
         * Shows the requesting origin and the requested resources on the UI thread. OK grants all
         * of them, while Cancel or dismissing the dialog denies the request.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onPermissionRequest(request: PermissionRequest) {
            Log.d("UriChromeClient", "onPermissionRequest")
            activity.runOnUiThread {
                AlertDialog.Builder(activity)
                    .setTitle(request.origin.toString())
                    .setMessage(request.resources.joinToString("\n"))
                    .setPositiveButton(android.R.string.ok) { _, _ -> request.grant(request.resources) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
                    .setOnCancelListener { request.deny() }
                    .show()
            }
        }
    }
}
