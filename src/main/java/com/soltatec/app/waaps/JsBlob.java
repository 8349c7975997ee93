/*
 * Saves a file that a page in a WebView can reach by URL, including blob URLs, to the public
 * Downloads folder. startDownload injects a script that fetches the URL inside the page as a blob,
 * turns it into a base64 data URL and passes it to JsBlob.postMessage, so an instance must be
 * exposed to the page under the name JsBlob for the data to reach postMessage. postMessage decodes
 * the data, writes it under a timestamped name and hands a FileProvider content URI to the
 * OnDownloadListener; the round trip is asynchronous, with nothing returned to startDownload.
 */
package com.soltatec.app.waaps;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.soltatec.utils.Format;
import com.soltatec.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads blob URLs of a WebView through JavaScript and saves them to the Downloads folder.
 */

public class JsBlob {

    private static final String TAG = "JsBlob";

    private final Context context;
    private final OnDownloadListener onDownloadListener;

    public JsBlob(Context context, OnDownloadListener onDownloadListener) {
        this.context = context;
        this.onDownloadListener = onDownloadListener;
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Null stays null and then concatenates into the script as the text null; backslashes are
        // escaped first so the backslashes added by the later replacements are not doubled, e.g.
        // it's becomes it\'s.
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static void startDownload(WebView webView, String url, String mimetype) {
        Log.d(TAG, "startDownload: " + url + " mimetype=" + mimetype);
        // The fetch runs in the page's own context, which is what lets it read blob URLs the page
        // created; only status 200 reaches postMessage, while other statuses and network errors
        // show an alert instead.
        String jsCode = "var xhr = new XMLHttpRequest();\n" +
                "xhr.open('GET', '" + escapeJs(url) + "', true);\n" +
                "xhr.setRequestHeader('Content-Type', '" + escapeJs(mimetype) + "');\n" +
                "xhr.responseType = 'blob';\n" +
                "\n" +
                "xhr.onload = function() {\n" +
                "   if (xhr.status == 200) {\n" +
                "       var blobFile = xhr.response;\n" +
                "       var reader = new FileReader();\n" +
                "       reader.onloadend = function() {\n" +
                "           base64data = reader.result;\n" +
                "           JsBlob.postMessage(base64data, '" + escapeJs(mimetype) + "');\n" +
                "       };\n" +
                "       reader.readAsDataURL(blobFile);\n" +
                "   } else {\n" +
                "       console.log(xhr.status);\n" +
                "       alert(\"Error \" + xhr.status);\n" +
                "   }\n" +
                "};\n" +
                "xhr.onerror = function(error) {\n" +
                "   console.log(error.type);\n" +
                "   alert(\"Error \" + xhr.status);\n" +
                "};\n" +
                "xhr.send();\n" +
                "\n";
        Log.d(TAG, jsCode);
        // The callback only logs the script's result value; the file data arrives later through
        // postMessage.
        webView.evaluateJavascript(jsCode, value -> Log.d(TAG, "onReceiveValue:" + value));
    }


    /**
     * Get Blob data
     * @param base64 Blob data URL
     * @param mimetype Blob mime type
     */
    @JavascriptInterface
    public void postMessage(String base64, String mimetype) {
        try {
            Log.d(TAG, "postMessage blob=" + base64 + " mimeType=" + mimetype);
            // The nanoTime suffix keeps two downloads started within the same second from sharing
            // a name.
            String fileName = Format.fdate("yyyy_MM_dd__HH_mm_ss__") + System.nanoTime();
            String extension = Utils.getExtensionFromMimeType(mimetype);
            String targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName + "." + extension;
            File file = new File(targetPath);
            // This strips the "data:<type>;base64," prefix before decoding, whatever type and
            // parameters it names, since the blob's own type may differ from mimetype or be empty.
            byte[] byteArray = Base64.decode(base64.replaceFirst("^data:[^,]*;base64,", ""), Base64.DEFAULT);
            // try-with-resources closes the stream before the existence check and the URI lookup.
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(byteArray);
            }
            if (file.exists()) {
                // FileProvider.getUriForFile throws when the authority or the file's directory is
                // not configured for the provider; that lands in the catch below, so the listener
                // is not called.
                String providerAuthority = context.getApplicationContext().getPackageName() + ".provider";
                Uri uri = FileProvider.getUriForFile(context, providerAuthority, file);
                onDownloadListener.onDownload(context, uri, mimetype);
            }
        } catch (Exception e) {
            // Any failure, such as malformed base64 or a write error, ends here with a short toast
            // and no listener call.
            e.printStackTrace();
            Toast.makeText(context, "FAILED TO DOWNLOAD THE FILE!", Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnDownloadListener {
        void onDownload(Context context, Uri uri, String contentType);
    }
}
