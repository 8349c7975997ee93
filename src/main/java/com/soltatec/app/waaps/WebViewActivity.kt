/*
 * Shows one web page in a WebView with a toolbar, a QR-scan button and an options menu, and passes
 * downloads, file uploads, pop-up windows and permission prompts to Android services. onCreate
 * inflates the layout and registers the download-complete receiver, and onDestroy unregisters it.
 * onPostCreate configures the WebView, then either restores saved state or loads the "url" extra.
 * UriViewClient and UriChromeClient report page events back to the activity's top* methods, which
 * drive the progress bar and call invalidateOptionsMenu so onPrepareOptionsMenu can rebuild the
 * menu state. Pref keeps the QR and download toggles in shared preferences, and results from the
 * scanner and file pickers return through onActivityResult, keyed by request code.
 */
package com.soltatec.app.waaps

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuCompat

import com.google.zxing.integration.android.IntentIntegrator
import com.soltatec.App
import com.soltatec.R
import com.soltatec.app.files.PrintFileActivity
import com.soltatec.common.listeners.HideActionBar
import com.soltatec.databinding.ActivityWebViewBinding
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Dialogs
import com.soltatec.utils.Utils

import java.util.Arrays

import juno.util.Convert
import juno.util.Strings

class WebViewActivity : AppCompatActivity() {

    val TAG = "WebViewAct"
    /**
     * setupWebViewSettings installs this user agent in place of the WebView default, on the main
     * view and on every pop-up window view.
     */
    val USER_AGENT = "Dalvik/2.1.0"

    /**
     * Set in onCreate, so every method that reads v assumes onCreate has already run.
     */
    private lateinit var v: ActivityWebViewBinding
    /**
     * Trimmed "url" extra, set in onPostCreate. It is loaded when there is no saved state and is
     * the subtitle fallback in onPrepareOptionsMenu while webView.url is null.
     */
    var url = "";
    /**
     * Controls the add-favourite menu item. It comes from the "actionBar" extra, is restored from
     * saved state, and becomes false after addToFavorites, so the item stays hidden across
     * recreation.
     */
    var showAddFavorite = true

    /**
     * Stored by openFileChooser and answered in onActivityResult for request code 813, then
     * cleared after a successful pick.
     */
    var filePathCallback: ValueCallback<Uri>? = null     // JellyBean
    /**
     * Stored by onShowFileChooser and answered in onActivityResult for request code 814, then
     * cleared after a successful pick.
     */
    var filePathsCallback: ValueCallback<Array<Uri>>? = null     // Lollipop
    /**
     * Id of the most recent DownloadManager download, -1 until startDownload enqueues one. Each
     * new download overwrites it, so the receiver acts only on the completion of the last one
     * started.
     */
    private var downloadId: Long = -1

    /**
     * Holds the persisted toggles. pref and edit are created once, on first access, and each
     * setter writes through the shared editor with apply(), which saves in the background.
     */
    object Pref {

        private val pref = App.getSharedPreferences("WebViewActivity")
        /**
         * A single Editor is reused by every setter below, and each put is followed at once by
         * apply().
         */
        private val edit = pref.edit()


        //--------------------------------------------------------------------------
        // isActiveQr

        var isActiveQr: Boolean
            get() = pref.getBoolean("isActiveQr", true)
            set(value) {
                // Defaults to true. It controls the scan button's visibility and whether the
                // input-mode submenu is enabled.
                edit.putBoolean("isActiveQr", value).apply()
            }

        //--------------------------------------------------------------------------
        // scanInputMode

        const val INPUT_KEY_PRESSURE = 0
        /**
         * These are the values stored in scanInputMode. Any other stored value means a scan is
         * only copied to the clipboard and neither submenu item is checked in code.
         */
        const val INPUT_TEXT_INJECTION = 1

        /**
         * The default 0 equals INPUT_KEY_PRESSURE, so scans are sent as key presses until the user
         * picks text injection.
         */
        @get:JvmName("scanInputMode")
        var scanInputMode: Int
            get() = pref.getInt("scanInputMode", 0)
            set(value) {
                edit.putInt("scanInputMode", value).apply()
            }


        //--------------------------------------------------------------------------
        // isOpenOnDownload

        var isOpenOnDownload: Boolean
            get() = pref.getBoolean("openOnDownload", true)
            set(value) {
                // Defaults to true. openFile reads it each time before launching
                // PrintFileActivity.
                edit.putBoolean("openOnDownload", value).apply()
            }

        //--------------------------------------------------------------------------
        // isReloadPageOnDownload

        var isReloadPageOnDownload: Boolean
            get() = pref.getBoolean("reloadPageOnDownload", false)
            set(value) {
                // Defaults to false. When true, openFile reloads the page after each finished
                // download.
                edit.putBoolean("reloadPageOnDownload", value).apply()
            }


    }

    //---------------------------------------------------------------------------------
    // onCreate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")

        v = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(v.root)

        // Must come before the next line, which passes supportActionBar to HideActionBar.
        setSupportActionBar(v.toolbar)
        v.webView.setOnTouchListener(HideActionBar(supportActionBar))
        // The button's visibility is not set here. updateButtons sets it from Pref.isActiveQr in
        // onResume.
        v.btnScan.setOnClickListener { scanqr() }

        // Get attachmentDownloadCompleteReceive notified when the download is complete.
        val attachmentDownloadCompleteFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // From API 33, registerReceiver takes an export flag. The receiver is exported so the
        // broadcast sent by the system download service reaches it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(attachmentDownloadCompleteReceive, attachmentDownloadCompleteFilter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(attachmentDownloadCompleteReceive, attachmentDownloadCompleteFilter)
        }
    }

    /**
     * Created with the activity instance, so it already exists when onCreate registers it, and
     * onDestroy unregisters the same object.
     */
    val attachmentDownloadCompleteReceive = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            Log.d(TAG, "Download complete: ${intent.action}")
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

                // Comprueba si el download ID coincide
                if (downloadId == this@WebViewActivity.downloadId) {
                    openDownloadedFile(context!!, downloadId)
                } else {
                    Log.w("WebViewActivity", "Ignoring download ID: $downloadId.")
                }
            }
        }
    }

    //---------------------------------------------------------------------------------
    // onPostCreate()

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Log.d(TAG, "onPostCreate")

        // get and store url(used for favorites), and showFavButton
        url = Strings.trim(intent.getStringExtra("url"))
        // The "actionBar" extra decides whether the add-favourite item is offered and defaults to
        // false when absent.
        showAddFavorite = intent.getBooleanExtra("actionBar", false)

        // initialize
        v.webView.initializeWebView()

        // load page
        if (savedInstanceState?.getBoolean("saveInstanceState") ?: false) {
            // Restoring the WebView history keeps the page the user had navigated to instead of
            // reloading the starting url.
            v.webView.restoreState(savedInstanceState!!.getBundle("webViewState")!!)
            Log.i(TAG, "restoreState: ${v.webView.url}")
            showAddFavorite = savedInstanceState.getBoolean("showAddFavorite", showAddFavorite)
        } else {
            Log.i(TAG, "loadUrl: ${url}")
            v.webView.loadUrl(url)
        }
    }

    //---------------------------------------------------------------------------------
    // onSaveInstanceState

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")
        val webViewState = Bundle()
        // Stores the WebView's history in a nested bundle that onPostCreate reads back under the
        // same "webViewState" key.
        v.webView.saveState(webViewState)
        outState.putBundle("webViewState", webViewState)
        outState.putBoolean("showAddFavorite", this.showAddFavorite)
        outState.putBoolean("saveInstanceState", true)
        super.onSaveInstanceState(outState)
    }

    //---------------------------------------------------------------------------------
    // onResume()

    override fun onResume() {
        super.onResume()
        // Reapplies the Pref toggles each time the activity returns to the foreground.
        updateButtons()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(attachmentDownloadCompleteReceive)
    }

    //===================================================================================
    // METODOS PRIVADOS

    //---------------------------------------------------------------------------------
    // initializeWebView()

    private fun WebView.initializeWebView() {
        // Static call, so it turns off remote debugging for every WebView in the process, pop-up
        // windows included.
        WebView.setWebContentsDebuggingEnabled(false)

        // setupWebViewSettings and setupWebViewCache are also called by
        // UriChromeClient.onCreateWindow, but setupWebViewClient is not, so pop-up views get no
        // download listener or JsBlob interface.
        setupWebViewSettings(this)
        setupWebViewClient(this)
        setupWebViewCache(this)
    }

    //---------------------------------------------------------------------------------
    // setupWebViewSettings()

    private fun setupWebViewSettings(wv: WebView) {

        Log.d(TAG, "setupWebViewSettings: ${USER_AGENT}")
        val ws = wv.settings
        // The setting requires a string identifier to identify the encoding of the web page's content.
        ws.setDefaultTextEncodingName("utf-8")
        // Enables JavaScript execution
        ws.javaScriptEnabled = true
        // Allows JavaScript applications to open windows without user interaction.
        // This makes the window.open(...) JavaScript function work.
        ws.javaScriptCanOpenWindowsAutomatically = true
        // Enables/disables geolocation API.
        ws.setGeolocationEnabled(true)
        // Overwrites the default user agent string completely, so pages see this value and not the
        // WebView's own one.
        ws.userAgentString = USER_AGENT

        // Enable Multiple Windows
        ws.setSupportMultipleWindows(true)

        // Set Cache Mode
        ws.cacheMode = WebSettings.LOAD_DEFAULT // Valor por defecto, usa el caché si está disponible

        // Enable the options
        ws.savePassword = true
        // Form data is remembered by the WebView between visits.
        ws.saveFormData = true

        // Enable DOM storage, database and file access
        ws.domStorageEnabled = true
        ws.databaseEnabled = true
        ws.allowFileAccess = true
        ws.allowContentAccess = true
        ws.allowFileAccessFromFileURLs = false
        ws.allowUniversalAccessFromFileURLs = false
    }

    /**
     * Cookie acceptance is global on CookieManager, but third-party acceptance is set per WebView,
     * so onCreateWindow calls this again for each pop-up view.
     */
    fun setupWebViewCache(wv: WebView) {

        //Accept cookies
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // enabling third-party cookies to be accepted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(wv, true)
        }

    }

    //---------------------------------------------------------------------------------
    // setupWebViewClient()

    open fun setupWebViewClient(wv: WebView) {
        // Both clients hold this activity and call back into its top* and showWebError methods.
        wv.webChromeClient = UriChromeClient(this)
        wv.webViewClient = UriViewClient(this)
        wv.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            Log.d(TAG, "webView.onDownloadListener url=${url} userAgent=${userAgent} contentDisposition=${contentDisposition} mimetype=${mimetype} contentLength=${contentLength}")
            // blob: URLs exist only inside the page, so they go to JsBlob together with the
            // WebView. Other URLs go to startDownload, which drops anything that is not http or
            // https.
            if (url.startsWith("blob")) {
                JsBlob.startDownload(wv, url, mimetype)
            } else {
                startDownload(url, userAgent, contentDisposition, mimetype)
            }
        }
        // Exposed to page JavaScript under the name "JsBlob". Its callback passes the uri and
        // mimetype to openFile, the same path a finished DownloadManager download takes.
        wv.addJavascriptInterface(
            JsBlob(this) { it, uri, mimetype ->
                openFile(it, uri, mimetype)
            }, "JsBlob")
    }

    //---------------------------------------------------------------------------------
    // reload()

    fun reload() {

        Log.d(TAG, "Recargando url:" + v.webView.url)

        v.webView.reload()
    }

    //---------------------------------------------------------------------------------
    // clearCache()

    fun clearCache() {
        // clear cache
        v.webView.clearCache(true)

        // clear history
        v.webView.clearHistory()
    }

    //---------------------------------------------------------------------------------
    // clearCookies()

    fun clearCookies() {
        // clear system cookies
        val cookieManager = CookieManager.getInstance()
        // Below Lollipop nothing is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        }

    }

    //---------------------------------------------------------------------------------
    // topPageStarted()

    fun topPageStarted(newUrl: String?, title: String?) {
        Log.d(TAG, "Página iniciada: $newUrl")

        // Show progress bar
        v.progressBar.visibility = View.VISIBLE

        supportActionBar?.subtitle = newUrl
        // Re-runs onPrepareOptionsMenu, which hides the sync item while the progress bar is
        // visible.
        invalidateOptionsMenu()
    }

    //---------------------------------------------------------------------------------
    // topProgressChanged()

    fun topProgressChanged(newProgress: Int) {
        // Show progress bar
        v.progressBar.visibility = View.VISIBLE
        v.progressBar.progress = newProgress
    }

    //---------------------------------------------------------------------------------
    // topPageFinished()

    fun topPageFinished(newUrl: String?, title: String?) {
        Log.d(TAG, "Página cargada: $newUrl")

        // Hide progress bar
        v.progressBar.visibility = View.GONE
        // With the bar now gone, the re-prepared menu shows the sync item again.
        invalidateOptionsMenu()
    }


    /**
     * Only logs the message and hides the progress bar. Nothing is shown to the user here.
     */
    fun showWebError(msg: String) {
        Log.e(TAG, "WEB ERROR >>>\n$msg")
        v.progressBar.visibility = View.GONE
    }

    //---------------------------------------------------------------------------------
    // startDownload()

    fun startDownload(url: String, userAgent: String, contentDisposition: String, mimetype: String) {
        Log.d("WebViewActivity", "startDownload: ${url}, ${userAgent}, ${contentDisposition}, ${mimetype}")
        // DownloadManager accepts only http and https, so other schemes are logged and dropped.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            Log.w(TAG, "startDownload: unsupported scheme for DownloadManager: ${url}")
            return
        }

        // download through the DownloadManager
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri).apply {
            setMimeType(mimetype)
            setDescription("Downloading file...")
            // guessFileName builds a name from Content-Disposition, the URL and the mimetype. The
            // same name is used as the notification title and as the file name in the public
            // Downloads folder.
            setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
            // The WebView's cookies for this URL are forwarded, so the download runs in the same
            // session as the page.
            val cookies = CookieManager.getInstance().getCookie(url)
            addRequestHeader("cookie", cookies)
            addRequestHeader("User-Agent", userAgent)
            allowScanningByMediaScanner()
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, contentDisposition, mimetype)
            )
        }

        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Overwrites any earlier id, so only this download will be opened when it completes.
        downloadId = downloadManager.enqueue(request)
        Log.d(TAG, "Download started. ID: ${downloadId}")
    }

    /**
     * Looks up the download by id. An empty cursor, for example a removed download, does nothing.
     * A finished row is opened, and any other status shows an error dialog.
     */
    private fun openDownloadedFile(context: Context, downloadId: Long) {
        Log.d(TAG, "openDownloadedFile: ID: ${downloadId}")

        // Obtén el archivo descargado y ábrelo con un Intent
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(downloadId)

        val cursor = downloadManager.query(query)
        if (cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            val uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
            val mimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))

            Log.d(TAG, "Download status: ${status}")
            Log.d(TAG, "Download URI: ${uriString}")

            if (status == DownloadManager.STATUS_SUCCESSFUL) {

                val uri = Uri.parse(uriString)
                // Uses the context delivered with the broadcast, with the stored media type as the
                // Intent type.
                openFile(context, uri, mimeType)

            } else {
                Dialogs.showMessage(this, "Error", "Failed to download file.")
            }
        }
        // Runs whether or not a row was found, so the cursor is closed on both paths.
        cursor.close()
    }


    /**
     * Shared by DownloadManager completions and the JsBlob callback. The two Pref toggles are
     * independent, so one file can both open and trigger a reload.
     */
    private fun openFile(context: Context, attachmentUri: Uri, attachmentMimeType: String) {
        Log.d(TAG, "openFile: ${attachmentUri}, ${attachmentMimeType}")

        // Open the file with an Intent
        if (Pref.isOpenOnDownload) {
            // Explicit Intent to PrintFileActivity. ACTION_VIEW with data and type carries the
            // file, and the read grant lets the target read a content URI.
            val openAttachmentIntent = Intent(this, PrintFileActivity::class.java)
                .apply {
                    action = Intent.ACTION_VIEW
                    setDataAndType(attachmentUri, attachmentMimeType)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

            context.startActivity(openAttachmentIntent)
        }

        if (Pref.isReloadPageOnDownload)
            reload()

    }

    //---------------------------------------------------------------------------------
    // updateButtons()

    fun updateButtons() {
        // Called after every menu toggle and on resume. It syncs the scan button, and
        // invalidateOptionsMenu brings the check marks back in line with Pref.
        Log.d(TAG, "updateButtons")

        v.btnScan.visibility = if (Pref.isActiveQr) View.VISIBLE else View.GONE

        invalidateOptionsMenu()
    }

    //---------------------------------------------------------------------------------
    // onBackPressed()

    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed")
        // Walks back through WebView history first, so leaving the activity takes as many presses
        // as there are history entries plus one.
        if (v.webView.canGoBack()) {
            // Cuando hay historial, regresa una pagina en el historial
            v.webView.goBack()
        } else {
            // Si no hay historial, el back se salta la WebView
            super.onBackPressed()
        }
    }

    // ---------------------------------------------------------------------------------
    // scanqr

    private fun scanqr() {
        // Builds the scanner Intent with IntentIntegrator but starts it with request code 8, which
        // onActivityResult handles by reading the "SCAN_RESULT" extra directly.
        val integrator = IntentIntegrator(this)
        val scanIntent = integrator.createScanIntent()
        startActivityForResult(scanIntent, 8)
    }

    private fun handleEscanearConCamara(data: Intent) {
        // The scanned text is copied to the clipboard in every input mode, before the mode is
        // checked.
        val sqr = Convert.toString(data.getStringExtra("SCAN_RESULT"))
        val result = sqr

        // Copiar el resultado al portapapeles
        AndroidUtils.copyToClipboard(result)

        if (Pref.scanInputMode == Pref.INPUT_KEY_PRESSURE) {
            handleKeyPressure(result)
        } else if (Pref.scanInputMode == Pref.INPUT_TEXT_INJECTION) {
            handleTextInjection(result)
        }
    }

    private fun handleTextInjection(result: String) {
        Log.d(TAG, "handleTextInjection $result")
        // Escape backslashes, quotes and line breaks so the text stays inside the JS string literal
        val jsCode = "javascript:document.activeElement.value = '" + result.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'"
        // Backslashes are escaped first so the ones added for quotes are not doubled again. For
        // example, a\b'c becomes a\\b\'c. The leading "javascript:" is read by the JS engine as a
        // statement label. Assigning value changes only the focused element and dispatches no
        // input or change event.
        v.webView.evaluateJavascript(jsCode, null)
    }

    private fun handleKeyPressure(result: String) {
        Log.d(TAG, "handleKeyPressure $result")
        // keyPressure runs asynchronously. Success needs no action, and a failure is printed and
        // shown in an error dialog.
        AndroidUtils.keyPressure(result).async(
            {
            },
            {
                it.printStackTrace()
                Dialogs.showError(this, it)
            }
        )
    }



    //---------------------------------------------------------------------------------
    // onActivityResult()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult")

        // The codes 8, 813 and 814 must match the ones passed by scanqr and pickFile.
        when (requestCode) {
            // QR scan
            8 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleEscanearConCamara(data)
                }
            }

            // Legacy file chooser (openFileChooser)
            813 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (filePathCallback == null) return
                    if (data!!.data == null) return
                    Log.d(TAG, "REQUEST_FILE_JELLY:" + data.data)
                    filePathCallback!!.onReceiveValue(data.data)
                    filePathCallback = null
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(TAG, "RESULT_CANCELED")
                    filePathCallback?.onReceiveValue(null)
                }

            }

            // File chooser (onShowFileChooser)
            814 -> {
                // From Lollipop on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (filePathsCallback == null) return
                        // parseResult turns the returned Intent into the array the WebView
                        // expects, or null when it holds nothing usable.
                        val res = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                        Log.d(TAG, "REQUEST_FILE_LOLI:${Arrays.toString(res)}")
                        // Answers the WebView's pending chooser, then drops the reference so a
                        // later chooser gets a fresh callback.
                        filePathsCallback!!.onReceiveValue(res)
                        filePathsCallback = null
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        Log.d(TAG, "RESULT_CANCELED")
                        filePathsCallback?.onReceiveValue(null)
                    }
                }
            }
        }
    }

    //-------------------------------------------------------------------------------v
    // Navigation

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_web_view, menu)

        // The up button shows a close icon, and onOptionsItemSelected finishes the activity for
        // android.R.id.home.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true) // show back button
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_close_light) //set icon button back
        MenuCompat.setGroupDividerEnabled(menu, true)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        // The title is blanked so the subtitle, the current URL or the starting url, is the only
        // text shown.
        supportActionBar?.setTitle("")
        supportActionBar?.subtitle = v.webView.url ?: url
        menu!!.findItem(R.id.action_add).isVisible = showAddFavorite
        // Sync is offered only while the progress bar is hidden, meaning no load is running
        // according to topPageStarted and topPageFinished.
        menu!!.findItem(R.id.action_sync).isVisible = v.progressBar.visibility == View.GONE

        // Show check state of the QR options
        menu!!.findItem(R.id.action_active_qr).isChecked = Pref.isActiveQr
        // The input-mode submenu is disabled while the QR button is off, because no scans can
        // arrive.
        menu!!.findItem(R.id.action_input_mode)!!.apply { this.isEnabled = Pref.isActiveQr }

        // Show check state of the download options
        menu!!.findItem(R.id.action_open_on_down).isChecked = Pref.isOpenOnDownload
        menu!!.findItem(R.id.action_reload_page_on_down).isChecked = Pref.isReloadPageOnDownload


        menu!!.findItem(R.id.action_input_mode)?.subMenu?.let { submenu ->
            val itemTextInjection = submenu.findItem(R.id.action_text_injection)
            val itemKeyPressure = submenu.findItem(R.id.action_key_pressure)

            // Checks the submenu item that matches the stored mode, so the radio group reflects
            // Pref each time the menu opens.
            if (Pref.scanInputMode == Pref.INPUT_TEXT_INJECTION) {
                itemTextInjection.isChecked = true
            } else if (Pref.scanInputMode == Pref.INPUT_KEY_PRESSURE) {
                itemKeyPressure.isChecked = true
            }


        }



        return super.onPrepareOptionsMenu(menu);
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Stays true for every listed id. Only unknown ids return what the superclass reports.
        var handled = true

        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> finish()
            R.id.action_add -> addToFavorites()
            R.id.action_sync -> reload()

            R.id.action_share_url -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, v.webView.url)
                    type = "text/plain"
                }

                val shareIntent = Intent.createChooser(sendIntent, getString(R.string.action_share))
                startActivity(shareIntent)
            }

            R.id.action_active_qr -> {

                // The stored value is the inverse of the check state onPrepareOptionsMenu showed.
                // For example, isActiveQr true shows a check, a tap stores false, and
                // updateButtons hides the button and clears the check.
                Pref.isActiveQr = !item.isChecked
                updateButtons()
            }

            R.id.action_text_injection -> {
                Pref.scanInputMode = Pref.INPUT_TEXT_INJECTION
                updateButtons()
            }

            R.id.action_key_pressure -> {
                Pref.scanInputMode = Pref.INPUT_KEY_PRESSURE
                updateButtons()
            }

            R.id.action_open_on_down -> {
                Pref.isOpenOnDownload = !item.isChecked
                updateButtons()
            }

            R.id.action_reload_page_on_down -> {
                Pref.isReloadPageOnDownload = !item.isChecked
                updateButtons()
            }

            R.id.action_clear_cache -> {
                // Clearing is followed by a reload so the page is fetched again without cache or
                // history.
                clearCache()
                reload()
            }

            R.id.action_clear_cookies -> {
                clearCookies()
                reload()
            }

            else -> handled = super.onOptionsItemSelected(item)
        }

        return handled
    }

    /**
     * Sends title, Utils.urlToDns of the URL, the URL and the favicon bitmap back to the caller as
     * the activity result, which the caller receives when this activity finishes. The activity
     * stays open.
     */
    private fun addToFavorites() {

        val resultIntent = Intent()
        resultIntent.putExtra("name", v.webView.title)
        resultIntent.putExtra("dns", Utils.urlToDns(v.webView.url))
        resultIntent.putExtra("url", v.webView.url)
        resultIntent.putExtra("favicon", v.webView.favicon)

        setResult(RESULT_OK, resultIntent)

        // Hides the item so the same page is not offered again, and saved state keeps it hidden
        // after recreation.
        showAddFavorite = false
        invalidateOptionsMenu()
    }

    //===================================================================================
    // SubClasses

    open class UriViewClient(val activity: WebViewActivity) : WebViewClient() {

        /**
         * Passes the view's current title along with the URL. The view is assumed non-null.
         */
        override fun onPageStarted(view: WebView?, newUrl: String?, favicon: Bitmap?) {
            super.onPageStarted(view, newUrl, favicon)
            activity.topPageStarted(newUrl, view!!.title)
        }

        override fun onPageFinished(view: WebView?, newUrl: String?) {
            super.onPageFinished(view, newUrl)
            activity.topPageFinished(newUrl, view!!.title)
        }

        /**
         * Older overload: every failure, including subresources, is logged and hides the progress
         * bar.
         */
        @Suppress("DEPRECATION")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            Log.e("UriViewClient", "onReceivedError<21>: code=$errorCode desc=$description url=$failingUrl")
            val msg = "Error de carga ($errorCode): $description\n$failingUrl"
            activity.showWebError(msg)
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        /**
         * Newer overload: every error is logged, but only main-frame failures reach showWebError,
         * so a failed image or script does not hide the progress bar.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val errorCode = error?.errorCode
                val msg = error?.description
                val url = request?.url
                Log.e("UriViewClient", "onReceivedError: code=$errorCode desc=$msg url=$url")
                if (request?.isForMainFrame == true) {
                    activity.showWebError("Error de carga ($errorCode): $msg\n$url")
                }
            }
            super.onReceivedError(view, request, error)
        }

        /**
         * For example, a main-frame 404 produces "HTTP 404: Not Found" followed by the URL.
         * Subresource HTTP errors are ignored.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            val errorCode = errorResponse?.statusCode
            val reason = errorResponse?.reasonPhrase
            val url = request?.url
            if (request?.isForMainFrame == true) {
                Log.e("UriViewClient", "HTTP $errorCode $reason url=$url")
                activity.showWebError("HTTP $errorCode: $reason\n$url")
            }
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            val err = error?.primaryError
            val url = error?.url
            Log.e("UriViewClient", "SSL error: $err $url")
            activity.showWebError("SSL: $err\n$url")
            // The default WebViewClient handler cancels the request, so the page with the
            // certificate error does not load.
            super.onReceivedSslError(view, handler, error)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Logged only. The return value below is false for every URL.
                Log.d("UriViewClient", "shouldOverrideUrlLoading: ${request?.url}")
            }

            // Returning false lets the WebView load the URL itself.
            return false
        }

    }

    open class UriChromeClient(val activity: WebViewActivity) : WebChromeClient() {

        /**
         * Maps each pop-up WebView to its dialog so onCloseWindow can find and dismiss it. The
         * dismiss listener removes the entry and destroys the view.
         */
        private val dialogMap = mutableMapOf<WebView, AlertDialog>()

        /**
         * The new WebView is placed in the transport and sendToTarget is called, so the engine
         * loads the new window into it. This client instance is reused, so nested pop-ups share
         * dialogMap. Returning true confirms that a window was created.
         */
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            Log.d("UriChromeClient", "onCreateWindow called - URL: ${view?.url}")
            val context: Context = view!!.context
            val newWebView = WebView(context)
            val transport: WebView.WebViewTransport = resultMsg!!.obj as WebView.WebViewTransport
            transport.webView = newWebView
            resultMsg.sendToTarget()
            newWebView.webChromeClient = this
            newWebView.webViewClient = UriViewClient(activity)
            // Pop-up views get the same settings and cookie rules as the main view.
            activity.setupWebViewSettings(newWebView)
            activity.setupWebViewCache(newWebView)

            val dialogBuilder = AlertDialog.Builder(view.context)
            dialogBuilder.setView(newWebView)
            dialogBuilder.setCancelable(true)
            val dialog = dialogBuilder.create()
            dialog.show()

            // Let the dialog take focus and show the soft keyboard
            dialog.window?.apply {
                // Dialogs that hold a WebView are not focusable for text input by default.
                // Clearing these flags and requesting a visible, resizing keyboard lets page
                // fields receive typing.
                clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }

            dialogMap[newWebView] = dialog
            dialog.setOnDismissListener {
                newWebView.destroy()
                dialogMap.remove(newWebView)
            }
            return true
        }

        override fun onCloseWindow(window: WebView?) {
            Log.d("UriChromeClient", "onCloseWindow called - URL: ${window?.url}")
            super.onCloseWindow(window)
            // Dismissing also triggers the dismiss listener, which destroys the view and removes
            // the entry. The remove here finds nothing left or removes the same key.
            dialogMap[window]?.apply {
                this.dismiss()
                dialogMap.remove(window)
            }
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Reports from pop-up views drive the main progress bar as well.
            activity.topProgressChanged(newProgress)
        }

        override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
            val level = cm.messageLevel()
            val msg = cm.message()
            val line = cm.lineNumber()
            val source = cm.sourceId()
            Log.w("UriChromeClient", "onConsoleMessage [$level]: $msg --> From line $line of $source")
            // Returning true marks the message as handled, so it is logged only by the line above.
            return true
        }

        // Legacy file chooser
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            Log.d("UriChromeClient", "openFileChooser")
            // The callback is kept on the activity because the answer comes back through
            // onActivityResult with code 813.
            activity.filePathCallback = uploadMsg
            pickFile(813)
        }


        //---------------------------------------------------------------------------------
        // Implementation for Android 5.0+

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            Log.d("UriChromeClient", "onShowFileChooser")
            activity.filePathsCallback = filePathCallback
            // Returning true tells the WebView a chooser is showing, so it waits for
            // filePathsCallback to be answered in onActivityResult with code 814.
            pickFile(814)
            return true
        }

        /**
         * Asks for any openable content of any type. The request code routes the result to the
         * matching callback.
         */
        private fun pickFile(requestFile: Int) {
            val chooserIntent = Intent(Intent.ACTION_GET_CONTENT)
            chooserIntent.addCategory(Intent.CATEGORY_OPENABLE)
            chooserIntent.type = "*/*"
            activity.startActivityForResult(chooserIntent, requestFile)
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            Log.d("UriChromeClient", "onPermissionRequest")
            // The dialog is built on the UI thread. It shows the requesting origin and every
            // requested resource. OK grants all of them, and Cancel or back denies the request.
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
